<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the errors of a failed report: their count and messages, given as parameters. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:param name="errorCount" select="0"/>
	<xsl:param name="error.0.message"/>
	<xsl:param name="error.1.message"/>
	<xsl:template match="/">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" margin="2cm"><fo:region-body/></fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-size="16pt">Error</fo:block>
					<fo:block>Errors: <xsl:value-of select="$errorCount"/></fo:block>
					<fo:block><xsl:value-of select="$error.0.message"/></fo:block>
					<fo:block><xsl:value-of select="$error.1.message"/></fo:block>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>

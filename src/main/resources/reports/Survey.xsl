<?xml version="1.0" encoding="UTF-8"?>
<!-- A survey report: the survey, its type, the customer and each question with its answer. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:template match="/report">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" margin="2cm"><fo:region-body/></fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-size="16pt"><xsl:value-of select="survey/name"/></fo:block>
					<fo:block>Type: <xsl:value-of select="surveyType/info/name"/></fo:block>
					<fo:block>Customer: <xsl:value-of select="customer/name"/></fo:block>
					<xsl:for-each select="surveyType/questions">
						<xsl:variable name="questionId" select="questionId"/>
						<fo:block space-before="6pt"><xsl:value-of select="info/name"/></fo:block>
						<fo:block><xsl:value-of select="/report/survey/answers[questionId = $questionId]/value"/></fo:block>
					</xsl:for-each>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>

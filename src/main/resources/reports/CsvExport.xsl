<?xml version="1.0" encoding="UTF-8"?>
<!-- Exported surveys as CSV: a line for each answer of each survey, with its type and question. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/surveysExport">
		<xsl:text>"survey","type","question","answer"&#10;</xsl:text>
		<xsl:for-each select="reports/survey">
			<xsl:variable name="survey" select="."/>
			<xsl:variable name="type" select="/surveysExport/surveyTypes[typeId = $survey/typeId]"/>
			<xsl:for-each select="answers">
				<xsl:variable name="questionId" select="questionId"/>
				<xsl:value-of select="concat('&quot;', $survey/name, '&quot;,&quot;', $type/info/name, '&quot;,&quot;',
					$type/questions[questionId = $questionId]/info/name, '&quot;,&quot;', value, '&quot;&#10;')"/>
			</xsl:for-each>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>

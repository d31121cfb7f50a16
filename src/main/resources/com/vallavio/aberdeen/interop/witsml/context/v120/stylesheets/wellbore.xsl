<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows each wellbore of the document as an HTML table (common.xsl). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:include href="common.xsl"/>
	<xsl:param name="object" select="'wellbore'"/>
</xsl:stylesheet>

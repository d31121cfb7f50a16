<?xml version="1.0" encoding="UTF-8"?>
<!-- Renders WITSML objects as HTML: one table per object, one row per element, nested elements as
     nested tables. The object stylesheets include this one and name the object in the parameter "object". -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/">
		<html>
			<head><title><xsl:value-of select="local-name(/*)"/></title></head>
			<body>
				<xsl:for-each select="/*/*[local-name() = $object or $object = '']">
					<h2><xsl:value-of select="local-name()"/><xsl:text> </xsl:text><xsl:value-of select="*[starts-with(local-name(), 'name')][last()]"/></h2>
					<xsl:apply-templates select="." mode="table"/>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="*" mode="table">
		<table border="1">
			<xsl:for-each select="@*">
				<tr><th><xsl:value-of select="local-name()"/></th><td><xsl:value-of select="."/></td></tr>
			</xsl:for-each>
			<xsl:for-each select="*">
				<tr>
					<th><xsl:value-of select="local-name()"/></th>
					<td>
						<xsl:choose>
							<xsl:when test="*"><xsl:apply-templates select="." mode="table"/></xsl:when>
							<xsl:otherwise><xsl:value-of select="."/><xsl:if test="@uom"><xsl:text> </xsl:text><xsl:value-of select="@uom"/></xsl:if></xsl:otherwise>
						</xsl:choose>
					</td>
				</tr>
			</xsl:for-each>
		</table>
	</xsl:template>
</xsl:stylesheet>

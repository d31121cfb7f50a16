<?xml version="1.0" encoding="UTF-8"?>
<!-- Maps a WITSML document between versions 1.2.0 and 1.3.1: a 1.2.0 document becomes 1.3.1 and a
     1.3.1 document becomes 1.2.0; any other document is copied as it is. The element and attribute
     names that differ, the 1.2.0 log header and the dropped elements come from the schema
     difference file, units of measure from the two unit dictionaries, and enumerated values from
     the enumeration file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
	<xsl:output method="xml" encoding="UTF-8" indent="no"/>

	<xsl:param name="unitDictionary120"/>
	<xsl:param name="schemaDiff120-131"/>
	<xsl:param name="unitDictionary131"/>
	<xsl:param name="enumFile"/>

	<xsl:variable name="ns120" select="'http://www.witsml.org/schemas/120'"/>
	<xsl:variable name="ns131" select="'http://www.witsml.org/schemas/131'"/>
	<xsl:variable name="diff" select="document($schemaDiff120-131)/schemaDiff"/>
	<xsl:variable name="units120" select="document($unitDictionary120)//UnitOfMeasure"/>
	<xsl:variable name="units131" select="document($unitDictionary131)//UnitOfMeasure"/>
	<xsl:variable name="enums" select="document($enumFile)/enumValues/enum"/>
	<!-- up: 1.2.0 to 1.3.1; down: 1.3.1 to 1.2.0 -->
	<xsl:variable name="up" select="namespace-uri(/*) = $ns120"/>
	<xsl:variable name="down" select="namespace-uri(/*) = $ns131"/>
	<xsl:variable name="targetNs">
		<xsl:choose>
			<xsl:when test="$up"><xsl:value-of select="$ns131"/></xsl:when>
			<xsl:otherwise><xsl:value-of select="$ns120"/></xsl:otherwise>
		</xsl:choose>
	</xsl:variable>

	<xsl:template match="/">
		<xsl:choose>
			<xsl:when test="$up or $down"><xsl:apply-templates select="*"/></xsl:when>
			<xsl:otherwise><xsl:copy-of select="*"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- the plural root: new namespace, version and schema location -->
	<xsl:template match="/*">
		<xsl:element name="{local-name()}" namespace="{$targetNs}">
			<xsl:copy-of select="@*[local-name() != 'version' and local-name() != 'schemaLocation']"/>
			<xsl:if test="@xsi:schemaLocation">
				<xsl:attribute name="xsi:schemaLocation">
					<xsl:value-of select="concat($targetNs, ' ', $targetNs, '/obj_', substring(local-name(), 1, string-length(local-name()) - 1), '.xsd')"/>
				</xsl:attribute>
			</xsl:if>
			<xsl:attribute name="version">
				<xsl:choose>
					<xsl:when test="$up"><xsl:value-of select="$diff/@to"/></xsl:when>
					<xsl:otherwise><xsl:value-of select="$diff/@from"/></xsl:otherwise>
				</xsl:choose>
			</xsl:attribute>
			<xsl:apply-templates select="node()"/>
		</xsl:element>
	</xsl:template>

	<xsl:template match="*">
		<xsl:variable name="object" select="local-name((ancestor-or-self::*)[2])"/>
		<xsl:variable name="name" select="local-name()"/>
		<xsl:variable name="header" select="$diff/header[@object = $object]"/>
		<xsl:choose>
			<xsl:when test="$up and $diff/drop[(@object = $object or @object = '*') and @v120 = $name]"/>
			<!-- 1.2.0 header: its members move up into the object -->
			<xsl:when test="$up and $header/@element = $name and count(ancestor::*) = 2">
				<xsl:apply-templates select="node()"/>
			</xsl:when>
			<!-- 1.3.1 header members: the first one opens the 1.2.0 header holding them all -->
			<xsl:when test="$down and count(ancestor::*) = 2 and $header/member = $name">
				<xsl:if test="not(preceding-sibling::*[local-name() = $header/member])">
					<xsl:element name="{$header/@element}" namespace="{$targetNs}">
						<xsl:for-each select="../*[local-name() = $header/member]">
							<xsl:call-template name="element"/>
						</xsl:for-each>
					</xsl:element>
				</xsl:if>
			</xsl:when>
			<xsl:otherwise>
				<xsl:call-template name="element"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template name="element">
		<xsl:variable name="object" select="local-name((ancestor-or-self::*)[2])"/>
		<xsl:variable name="name" select="local-name()"/>
		<xsl:variable name="rename" select="$diff/rename[@object = $object or @object = '*']"/>
		<xsl:variable name="newName">
			<xsl:choose>
				<xsl:when test="$up and $rename[@v120 = $name]"><xsl:value-of select="$rename[@v120 = $name]/@v131"/></xsl:when>
				<xsl:when test="$down and $rename[@v131 = $name and (@object = $object or not($diff/rename[@object = $object and @v131 = $name]))]">
					<xsl:value-of select="$rename[@v131 = $name and (@object = $object or not($diff/rename[@object = $object and @v131 = $name]))][1]/@v120"/>
				</xsl:when>
				<xsl:otherwise><xsl:value-of select="$name"/></xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<xsl:element name="{$newName}" namespace="{$targetNs}">
			<xsl:for-each select="@*">
				<xsl:call-template name="attribute">
					<xsl:with-param name="object" select="$object"/>
					<xsl:with-param name="isObject" select="count(ancestor::*) = 2"/>
				</xsl:call-template>
			</xsl:for-each>
			<xsl:choose>
				<xsl:when test="not(*) and $enums[@element = $name]">
					<xsl:call-template name="enum">
						<xsl:with-param name="values" select="$enums[@element = $name]/value"/>
						<xsl:with-param name="value" select="normalize-space(.)"/>
					</xsl:call-template>
				</xsl:when>
				<xsl:otherwise><xsl:apply-templates select="node()"/></xsl:otherwise>
			</xsl:choose>
		</xsl:element>
	</xsl:template>

	<xsl:template name="attribute">
		<xsl:param name="object"/>
		<xsl:param name="isObject"/>
		<xsl:variable name="name" select="local-name()"/>
		<xsl:variable name="renamed" select="$diff/attribute[$isObject and @object = $object]"/>
		<xsl:variable name="value" select="string(.)"/>
		<xsl:choose>
			<xsl:when test="$up and $renamed[@v120 = $name]">
				<xsl:attribute name="{$renamed[@v120 = $name]/@v131}"><xsl:value-of select="$value"/></xsl:attribute>
			</xsl:when>
			<xsl:when test="$down and $renamed[@v131 = $name]">
				<xsl:attribute name="{$renamed[@v131 = $name]/@v120}"><xsl:value-of select="$value"/></xsl:attribute>
			</xsl:when>
			<xsl:when test="$name = 'uom' and $up and $units131[@annotation = $units120[@annotation = $value]/SameUnit/@uom]">
				<xsl:attribute name="uom"><xsl:value-of select="$units120[@annotation = $value]/SameUnit/@uom"/></xsl:attribute>
			</xsl:when>
			<xsl:when test="$name = 'uom' and $down and $units120[SameUnit/@uom = $value]">
				<xsl:attribute name="uom"><xsl:value-of select="$units120[SameUnit/@uom = $value]/@annotation"/></xsl:attribute>
			</xsl:when>
			<xsl:otherwise>
				<xsl:copy-of select="."/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template name="enum">
		<xsl:param name="values"/>
		<xsl:param name="value"/>
		<xsl:choose>
			<xsl:when test="$up and $values[@v120 = $value]"><xsl:value-of select="$values[@v120 = $value]"/></xsl:when>
			<xsl:when test="$down and $values[. = $value and @v120]"><xsl:value-of select="$values[. = $value and @v120]/@v120"/></xsl:when>
			<xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template match="text()">
		<xsl:if test="normalize-space(.) != '' or not(../*)">
			<xsl:value-of select="."/>
		</xsl:if>
	</xsl:template>

	<xsl:template match="comment() | processing-instruction()"/>
</xsl:stylesheet>

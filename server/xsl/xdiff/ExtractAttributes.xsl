<?xml version="1.0" encoding="UTF-8"?>
<!--
  XML diff output filter (DiffMgr default out-filter chain, first): run by the XML diff service on
  the delta of the two specs, before ERF.xsl. The delta holds the attributes that differ in a
  deltaxml:attributes child, one element per attribute with its value in A (old revision) and B
  (new revision). This filter takes them out into plain attributes again: each attribute gets its
  new value (empty when it was removed), and erfdelta:old-<name> keeps the old value (empty when
  it was added), so ERF.xsl can show the change next to the attribute.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:deltaxml="http://www.deltaxml.com/ns/well-formed-delta-v1"
    xmlns:erfdelta="urn:erfsa:delta">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*[deltaxml:attributes]">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:for-each select="deltaxml:attributes/*">
        <xsl:variable name="old" select="deltaxml:attributeValue[@deltaxml:deltaV2 = 'A']"/>
        <xsl:variable name="new" select="deltaxml:attributeValue[@deltaxml:deltaV2 = 'B']"/>
        <xsl:attribute name="{local-name()}">
          <xsl:value-of select="$new"/>
        </xsl:attribute>
        <xsl:attribute name="erfdelta:old-{local-name()}">
          <xsl:value-of select="$old"/>
        </xsl:attribute>
      </xsl:for-each>
      <xsl:apply-templates select="node()[not(self::deltaxml:attributes)]"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>

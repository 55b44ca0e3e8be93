<?xml version="1.0" encoding="UTF-8"?>
<!--
  XML diff input filter (DiffMgr default in-filter chain, second): run by the XML diff service on
  each of the two ERF spec documents (ERFSPEC of ErfSpecToXML) before they are compared. Copies
  the document and makes the splits orderless: the splits of a PD list are keyed by their split
  and merge operation, the split lots of a split by their lot name, so splits and lots added in
  another order are matched with each other and not reported as changes.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:deltaxml="http://www.deltaxml.com/ns/well-formed-delta-v1">
  <xsl:output method="xml" encoding="UTF-8"/>

  <!-- PDID (module + number) is unique over the whole spec; splits and merges name PDs by it -->
  <xsl:key name="pd" match="PD" use="@PDID"/>

  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="SPLITMERGELIST">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="deltaxml:ordered">false</xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="SPLITMERGE">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="deltaxml:ordered">false</xsl:attribute>
      <xsl:attribute name="deltaxml:key">
        <xsl:value-of select="concat(key('pd', @SPLIT_PDID)/@OPERID, '-', key('pd', @MERGE_PDID)/@OPERID, '-',
            count(preceding-sibling::SPLITMERGE[@SPLIT_PDID = current()/@SPLIT_PDID][@MERGE_PDID = current()/@MERGE_PDID]))"/>
      </xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="SPLITMERGE/*">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="deltaxml:key">
        <xsl:choose>
          <xsl:when test="self::SPLITMERGELOT">lot-<xsl:value-of select="PDLIST/@LOTNAME"/></xsl:when>
          <xsl:otherwise><xsl:value-of select="name()"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>

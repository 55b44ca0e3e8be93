<?xml version="1.0" encoding="UTF-8"?>
<!--
  Spec type ERF (the main ERF spec), run by SpecTransformMgr when an ERF is submitted and for the
  preview. Input: the spec XML of ErfSpecToXML (root ERFSPEC). Output: the content stored in
  SpecSys, the ERFSPEC element as it is: EMService reads its SOFTWAREVERSION and the MODULE of each
  PD back from the stored content. Any other input gives no output, so the spec type is left out.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:copy-of select="ERFSPEC"/>
  </xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  XML diff input filter (DiffMgr default in-filter chain, first): run by the XML diff service on
  each of the two spec documents before they are compared. Copies the document and marks the
  element that holds the sub specs (the Spec elements the project stores them in) as orderless,
  each child keyed by its name and the name of its content, so sub specs listed in another order
  are not reported as changes.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:deltaxml="http://www.deltaxml.com/ns/well-formed-delta-v1">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@* | node()">
    <xsl:copy>
      <xsl:apply-templates select="@* | node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="*[Spec]">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="deltaxml:ordered">false</xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>

  <!-- children of the same kind keep their order among themselves -->
  <xsl:template match="*[Spec]/*">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="deltaxml:key">
        <xsl:value-of select="concat(name(), '-', name(*[1]), '-',
            count(preceding-sibling::*[name() = name(current())][name(*[1]) = name(current()/*[1])]))"/>
      </xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>

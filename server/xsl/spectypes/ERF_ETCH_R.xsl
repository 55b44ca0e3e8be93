<?xml version="1.0" encoding="UTF-8"?>
<!--
  Spec type ERF_ETCH_R (the recipe sub spec of module ETCH; PanelRMSModul names it ERF_<module>_R),
  run by SpecTransformMgr when the sub spec is saved. Input: the XML of ErfRMSToXML (root
  RecipeSpec). Output: the RecipeSpec element as it is; it is stored wrapped in a Spec element and
  read back by SpecTransformMgr.applySpec. Any other input gives no output.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:copy-of select="RecipeSpec"/>
  </xsl:template>
</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  Spec type ERF_SV (the SiView setup sub spec), run by SpecTransformMgr when the sub spec is saved.
  Input: the XML of ErfSVSetupToXML (root SIVIEWSETUP). Output: the SIVIEWSETUP element as it is;
  it is stored wrapped in a Spec element and read back by SpecTransformMgr.applySpec. Any other
  input (the ERF spec in a preview) gives no output.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:copy-of select="SIVIEWSETUP"/>
  </xsl:template>
</xsl:stylesheet>

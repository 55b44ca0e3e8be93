<?xml version="1.0" encoding="UTF-8"?>
<!--
  Setup report, the view stylesheet the client names in the spec view URL
  (SpecMgr.viewSetupReport: "&stylesheet=SetupReport.xsl"). Input: the stored spec content; the
  report reads the SiView setup sub spec (ERF_SV, the SIVIEWSETUP element of ErfSVSetupToXML,
  stored wrapped in a Spec element) wherever it is in the document, and the ERF header when the
  ERFSPEC element is there too. Output: an HTML page per setup lot with its SiView route, wafers,
  split/join/merge points and the ERF and SiView values of each operation, then the split points
  with their hold flag. The parameters specid and specrev (the viewed spec) name the spec in the
  header; without them the ERFSPEC element's attributes do.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>
  <xsl:param name="specid" select="//ERFSPEC/@SPECID"/>
  <xsl:param name="specrev" select="//ERFSPEC/@SPECREV"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>Setup report <xsl:value-of select="//ERFSPEC/@SPECNAME"/></title>
        <style>
          table { border-collapse: collapse; margin-bottom: 1em; }
          th, td { border: 1px solid #888; padding: 2px 6px; text-align: left; vertical-align: top; }
          th { background: #ddd; }
        </style>
      </head>
      <body>
        <h1>Setup report <xsl:value-of select="//ERFSPEC/@SPECNAME"/></h1>
        <xsl:for-each select="//ERFSPEC">
          <p>ERF <xsl:value-of select="@ERFID"/>, spec <xsl:value-of select="$specid"/>/<xsl:value-of select="$specrev"/>,
            product <xsl:value-of select="@PRODUCT"/></p>
        </xsl:for-each>
        <xsl:if test="not(//SIVIEWSETUP)">
          <p>The spec has no SiView setup.</p>
        </xsl:if>
        <xsl:apply-templates select="//SIVIEWSETUP"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="SIVIEWSETUP">
    <xsl:apply-templates select="LOT"/>
    <xsl:if test="PSM">
      <h2>Split points</h2>
      <table>
        <tr><th>Route</th><th>Operation</th><th>PD</th><th>Hold at split</th></tr>
        <xsl:for-each select="PSM">
          <tr>
            <td><xsl:value-of select="SPLITPD/NAMEMAINPD"/></td>
            <td><xsl:value-of select="SPLITPD/OPERID"/></td>
            <td><xsl:value-of select="SPLITPD/PD"/></td>
            <td><xsl:value-of select="ACTIONHOLD"/></td>
          </tr>
        </xsl:for-each>
      </table>
    </xsl:if>
    <xsl:if test="COMMENT">
      <h2>Comment</h2>
      <p><xsl:value-of select="COMMENT"/></p>
    </xsl:if>
  </xsl:template>

  <xsl:template match="LOT">
    <h2>Lot <xsl:value-of select="@LOTNAME"/> - SiView route <xsl:value-of select="ROUTENAME"/></h2>
    <table>
      <tr><th>Wafers</th><td><xsl:value-of select="WAFERSTRING"/> (<xsl:value-of select="@WAFERCNT"/>)</td></tr>
      <xsl:apply-templates select="SPLITPD | JOINPD | MERGEPD"/>
    </table>
    <table>
      <tr>
        <th>Operation</th><th>SiView operation</th><th>PD</th><th>SiView PD</th><th>Logical recipe</th>
        <th>SiView logical recipe</th><th>Machine recipe</th><th>Tool</th><th>Process hold</th>
        <th>Carrier category</th><th>Photo layer</th><th>Reticle</th><th>Instructions</th>
      </tr>
      <xsl:for-each select="PD">
        <tr>
          <td><xsl:value-of select="OPERID"/></td>
          <td><xsl:value-of select="OPERID_SV"/></td>
          <td><xsl:value-of select="PD"/></td>
          <td><xsl:value-of select="PD_SV"/></td>
          <td><xsl:value-of select="RECIPE"/></td>
          <td><xsl:value-of select="RECIPE_SV"/></td>
          <td><xsl:value-of select="EQPRECIPE"/></td>
          <td><xsl:value-of select="ENTITY"/></td>
          <td>
            <xsl:if test="PHOLD_ACTIVE = 'true'">
              <xsl:value-of select="PHOLD_REASONCODE"/><xsl:text> </xsl:text><xsl:value-of select="PHOLD_CLAIMMEMO"/>
            </xsl:if>
          </td>
          <td><xsl:value-of select="CARRIER_CATEGORY"/><xsl:if test="CARRIER_CATEGORY_SV"> / <xsl:value-of select="CARRIER_CATEGORY_SV"/></xsl:if></td>
          <td><xsl:value-of select="PHOTOLAYER"/><xsl:if test="PHOTOLAYER_SV"> / <xsl:value-of select="PHOTOLAYER_SV"/></xsl:if></td>
          <td><xsl:value-of select="RETICLE_ID"/></td>
          <td><xsl:value-of select="INSTRUCTIONS"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>

  <xsl:template match="SPLITPD | JOINPD | MERGEPD">
    <tr>
      <th>
        <xsl:choose>
          <xsl:when test="self::SPLITPD">Split at</xsl:when>
          <xsl:when test="self::JOINPD">Join at</xsl:when>
          <xsl:otherwise>Merge at</xsl:otherwise>
        </xsl:choose>
      </th>
      <td><xsl:value-of select="NAMEMAINPD"/><xsl:text> </xsl:text><xsl:value-of select="OPERID"/><xsl:text> </xsl:text><xsl:value-of select="PD"/></td>
    </tr>
  </xsl:template>
</xsl:stylesheet>

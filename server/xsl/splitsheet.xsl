<?xml version="1.0" encoding="UTF-8"?>
<!--
  Split sheet, run by ErfXMLServlet for ?method=splitsheet (the URL of EMService.getSplitSheetURL).
  Input: the spec XML of ErfSpecToXML (root ERFSPEC) of the edited spec. Output: an HTML page
  with the split table of each ERF area: the lot's operations, then per split the lots with
  their wafers, where they join and merge, and the operations of each split lot.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <!-- PDID (module + number) is unique over the whole spec; splits, merges and joins name PDs by it -->
  <xsl:key name="pd" match="PD" use="@PDID"/>

  <xsl:template match="/ERFSPEC">
    <html>
      <head>
        <title>Split sheet <xsl:value-of select="@SPECNAME"/></title>
        <style>
          table { border-collapse: collapse; margin-bottom: 1em; }
          th, td { border: 1px solid #888; padding: 2px 6px; text-align: left; vertical-align: top; }
          th { background: #ddd; }
        </style>
      </head>
      <body>
        <h1>Split sheet <xsl:value-of select="@SPECNAME"/></h1>
        <table>
          <tr><th>ERF</th><td><xsl:value-of select="@ERFID"/></td></tr>
          <tr><th>Spec</th><td><xsl:value-of select="@SPECID"/>/<xsl:value-of select="@SPECREV"/></td></tr>
          <tr><th>Product</th><td><xsl:value-of select="@PRODUCT"/></td></tr>
          <tr><th>Requestor</th><td><xsl:value-of select="REQUESTOR/NAME"/> (<xsl:value-of select="REQUESTOR/USERID"/>)</td></tr>
        </table>
        <xsl:apply-templates select="MAINPDLIST/PDLIST"/>
      </body>
    </html>
  </xsl:template>

  <!-- an ERF area -->
  <xsl:template match="MAINPDLIST/PDLIST">
    <h2>Lot <xsl:value-of select="@LOTNAME"/> - route <xsl:value-of select="@NAMEMAINPD"/></h2>
    <xsl:call-template name="operations"/>
    <xsl:apply-templates select="SPLITMERGELIST/SPLITMERGE"/>
  </xsl:template>

  <xsl:template match="SPLITMERGE">
    <h3>
      Split of lot <xsl:value-of select="@LOTNAME_PARENTLOT"/> at
      <xsl:apply-templates select="key('pd', @SPLIT_PDID)" mode="name"/>, merge at
      <xsl:apply-templates select="key('pd', @MERGE_PDID)" mode="name"/>
    </h3>
    <table>
      <tr><th>Lot</th><th>Wafer count</th><th>Wafers</th><th>Join at</th><th>Operations</th></tr>
      <tr>
        <td><xsl:value-of select="@LOTNAME_PARENTLOT"/></td>
        <td><xsl:value-of select="@WAFERCNT"/></td>
        <td><xsl:value-of select="WAFERSTRING"/></td>
        <td/>
        <td>main route</td>
      </tr>
      <xsl:for-each select="SPLITMERGELOT">
        <tr>
          <td>
            <xsl:value-of select="PDLIST/@LOTNAME"/>
            <xsl:if test="PDLIST/@LOT_DESC"> (<xsl:value-of select="PDLIST/@LOT_DESC"/>)</xsl:if>
          </td>
          <td><xsl:value-of select="PDLIST/@WAFERCNT"/></td>
          <td><xsl:value-of select="PDLIST/WAFERSTRING"/></td>
          <td><xsl:apply-templates select="key('pd', @JOIN_PDID)" mode="name"/></td>
          <td><xsl:for-each select="PDLIST"><xsl:call-template name="operations"/></xsl:for-each></td>
        </tr>
      </xsl:for-each>
    </table>
    <!-- splits of the split lots -->
    <xsl:apply-templates select="SPLITMERGELOT/PDLIST/SPLITMERGELIST/SPLITMERGE"/>
  </xsl:template>

  <xsl:template match="PD" mode="name">
    <xsl:value-of select="@OPERID"/><xsl:text> </xsl:text><xsl:value-of select="@PD"/>
  </xsl:template>

  <!-- the operations of the PDLIST in context -->
  <xsl:template name="operations">
    <table>
      <tr><th>Operation</th><th>PD</th><th>Module</th><th>Recipe</th><th>Tool</th><th>Instructions</th></tr>
      <xsl:for-each select="PDELEMENTS/PD">
        <tr>
          <td><xsl:value-of select="@OPERID"/></td>
          <td><xsl:value-of select="@PD"/></td>
          <td><xsl:value-of select="@MODULE"/></td>
          <td><xsl:value-of select="RECIPE"/></td>
          <td><xsl:value-of select="ENTITY"/></td>
          <td><xsl:value-of select="INSTRUCTIONS"/></td>
        </tr>
      </xsl:for-each>
    </table>
  </xsl:template>
</xsl:stylesheet>

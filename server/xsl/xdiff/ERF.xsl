<?xml version="1.0" encoding="UTF-8"?>
<!--
  XML diff output filter (DiffMgr default out-filter chain, last): turns the ERF spec XML into the
  HTML view of the spec that the browser shows. Each element is a box with its name, its
  attributes and its text, its children inside. In the delta of two revisions the parts only in
  the old revision (deltaV2 A) are struck out in red, the parts only in the new one (B) are green,
  changed attributes (erfdelta:old-<name> of ExtractAttributes.xsl) and texts show old and new
  value. A spec without delta marks is shown as it is.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:deltaxml="http://www.deltaxml.com/ns/well-formed-delta-v1"
    xmlns:erfdelta="urn:erfsa:delta"
    exclude-result-prefixes="deltaxml erfdelta">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/">
    <html>
      <head>
        <title>ERF <xsl:value-of select="(//ERFSPEC)[1]/@SPECNAME"/></title>
        <style>
          div.e { margin-left: 1.5em; border-left: 1px solid #ccc; padding-left: 4px; }
          .A { color: #b00; text-decoration: line-through; }
          .B { color: #070; }
          .old { color: #b00; text-decoration: line-through; }
          .new { color: #070; }
          .n { font-weight: bold; }
          .att { color: #555; }
        </style>
      </head>
      <body>
        <h1>ERF <xsl:value-of select="(//ERFSPEC)[1]/@SPECNAME"/>
          <xsl:text> </xsl:text><xsl:value-of select="(//ERFSPEC)[1]/@SPECID"/></h1>
        <xsl:apply-templates select="*"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="*">
    <div class="e {@deltaxml:deltaV2[. = 'A' or . = 'B']}">
      <span class="n"><xsl:value-of select="local-name()"/></span>
      <xsl:apply-templates select="@*[namespace-uri() = '']"/>
      <xsl:apply-templates select="text()[normalize-space()] | deltaxml:textGroup"/>
      <xsl:apply-templates select="*[not(self::deltaxml:textGroup)]"/>
    </div>
  </xsl:template>

  <xsl:template match="@*">
    <xsl:variable name="old" select="../@erfdelta:*[local-name() = concat('old-', local-name(current()))]"/>
    <xsl:text> </xsl:text>
    <span class="att">
      <xsl:value-of select="local-name()"/>=<xsl:choose>
        <xsl:when test="$old">
          <span class="old"><xsl:value-of select="$old"/></span>
          <xsl:text> </xsl:text>
          <span class="new"><xsl:value-of select="."/></span>
        </xsl:when>
        <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
      </xsl:choose>
    </span>
  </xsl:template>

  <xsl:template match="text()">
    <xsl:text>: </xsl:text><xsl:value-of select="."/>
  </xsl:template>

  <!-- a changed text: old and new -->
  <xsl:template match="deltaxml:textGroup">
    <xsl:text>: </xsl:text>
    <span class="old"><xsl:value-of select="deltaxml:text[@deltaxml:deltaV2 = 'A']"/></span>
    <xsl:text> </xsl:text>
    <span class="new"><xsl:value-of select="deltaxml:text[@deltaxml:deltaV2 = 'B']"/></span>
  </xsl:template>
</xsl:stylesheet>

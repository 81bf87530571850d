<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">
    <xsl:param name="ref_doc"/>
    <xsl:param name="code_tiers"/>
    <xsl:param name="type_tiers"/>
    <xsl:param name="commentaires"/>
    <xsl:param name="current_date"/>
    <xsl:template match="/">
        <fo:root>
            <fo:layout-master-set>
                <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
                    <fo:region-body/>
                </fo:simple-page-master>
            </fo:layout-master-set>
            <fo:page-sequence master-reference="A4">
                <fo:flow flow-name="xsl-region-body">
                    <fo:block font-size="16pt">Document <xsl:value-of select="$ref_doc"/></fo:block>
                    <fo:block>Tiers : <xsl:value-of select="$code_tiers"/> (<xsl:value-of select="$type_tiers"/>)</fo:block>
                    <fo:block>Date : <xsl:value-of select="$current_date"/></fo:block>
                    <fo:block>Commentaires : <xsl:value-of select="$commentaires"/></fo:block>
                    <xsl:for-each select="//ligne">
                        <fo:block>- <xsl:value-of select="."/></fo:block>
                    </xsl:for-each>
                </fo:flow>
            </fo:page-sequence>
        </fo:root>
    </xsl:template>
</xsl:stylesheet>

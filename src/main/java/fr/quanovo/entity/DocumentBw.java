/*
 * Holds the fields of one routed document, read from the direct children of a single XML element,
 * plus the path of the file that element came from. The constructor walks those children once and
 * stores the text of each recognised element. A field stays null unless its element is present or
 * its setter is called.
 */
package fr.quanovo.entity;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentBw {

    static Logger logger = Logger.getLogger(DocumentBw.class);

    String refDoc;
    String refOrdre;
    String refXsl;
    String type_tiers;
    String code_tiers;
    String commentaires;
    String fullFileName;

    /**
     * fullFileName may be null, since DocumentRoutage passes null when it reads a stream. It is
     * stored after the loop, whatever the children contain.
     */
    public DocumentBw(Node node, String fullFileName) {


        NodeList nodes = node.getChildNodes();

            // Only direct children are scanned, and text nodes report names like #text, so they
            // match nothing. If an element name repeats, the last occurrence wins because each
            // match overwrites the field.
            for (int i = 0; i < nodes.getLength(); i++) {

                // getTextContent() joins all descendant text, so nested markup inside, say,
                // <ref_doc> is flattened into one string.
                logger.debug(nodes.item(i).getNodeName() + ":" + nodes.item(i).getTextContent());
                        if (nodes.item(i).getNodeName().equals("ref_ordre")) {
                            setRefOrdre(nodes.item(i).getTextContent());
                        }
                        if (nodes.item(i).getNodeName().equals("ref_doc")) {
                            setRefDoc(nodes.item(i).getTextContent());
                        }
                        if (nodes.item(i).getNodeName().equals("ref_xsl")) {
                            setRefXsl(nodes.item(i).getTextContent());
                        }
                        if (nodes.item(i).getNodeName().equals("type_tiers")) {
                    setType_tiers(nodes.item(i).getTextContent());
                }
                        if (nodes.item(i).getNodeName().equals("code_tiers")) {
                    setCode_tiers(nodes.item(i).getTextContent());
                }
                        if (nodes.item(i).getNodeName().equals("commentaires")) {
                    setCommentaires(nodes.item(i).getTextContent());
                }

            }
        setFullFileName(fullFileName);

    }

    public String getRefDoc() {
        return refDoc;
    }

    public String getRefOrdre() {
        return refOrdre;
    }

    public String getRefXsl() {
        return refXsl;
    }

    public void setRefDoc(String refDoc) {
        this.refDoc = refDoc;
    }

    public void setRefOrdre(String refOrdre) {
        this.refOrdre = refOrdre;
    }

    public void setRefXsl(String refXsl) {
        this.refXsl = refXsl;
    }

    public String getCode_tiers() {
        return code_tiers;
    }

    public void setCode_tiers(String code_tiers) {
        this.code_tiers = code_tiers;
    }

    public String getType_tiers() {
        return type_tiers;
    }

    public void setType_tiers(String type_tiers) {
        this.type_tiers = type_tiers;
    }

    public String getCommentaires() {
        return commentaires;
    }

    public void setCommentaires(String commentaires) {
        this.commentaires = commentaires;
    }

    public String getFullFileName() {
        return fullFileName;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }
}

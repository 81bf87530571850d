/*
 * Holds nine string settings read from the direct children of one <route> element, each child name
 * mapping to one field. The constructor scans those children once; the remaining members are plain
 * getters and setters.
 */
package fr.quanovo.entity;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Route {

    static Logger logger = Logger.getLogger(Route.class);

    /**
     * All fields start null, so a missing child element leaves its value null rather than empty.
     */
    String adresse = null;
    String moyen = null;
    String sujet = null;
    String contenu = null;
    String from = null;
    String replyTo = null;
    String env_code = null;
    String ord_ref = null;
    String format = null;


    /**
     * Unrecognised children, including whitespace text nodes, are ignored. A repeated element
     * overwrites the earlier value because matching continues through the loop.
     */
    public Route(Node noeud) {

        NodeList nodes = noeud.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Logs every child, text nodes included, at debug level; getTextContent() flattens
            // nested markup into one string.
            logger.debug(nodes.item(i).getNodeName() + ":" + nodes.item(i).getTextContent());

            // The tests are separate ifs rather than else-ifs, so each child is checked against
            // all nine names even though at most one can match.
            if (nodes.item(i).getNodeName().equals("moyen")) {
                setMoyen(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("adresse")) {
                setAdresse(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("sujet")) {
                setSujet(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("contenu")) {
                setContenu(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("from")) {
                setFrom(nodes.item(i).getTextContent());
            }
            // The element name is all lowercase (replyto) while the field is replyTo. Matching is
            // case-sensitive, so <replyTo> would be ignored.
            if (nodes.item(i).getNodeName().equals("replyto")) {
                setReplyTo(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("env_code")) {
                setEnv_code(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("ord_ref")) {
                setOrd_ref(nodes.item(i).getTextContent());
            }
            if (nodes.item(i).getNodeName().equals("format")) {
                setFormat(nodes.item(i).getTextContent());
            }


        }
    }

    public String getAdresse() {
        return adresse;
    }

    public String getMoyen() {
        return moyen;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }

    public void setMoyen(String moyen) {
        this.moyen = moyen;
    }


    public String getContenu() {
        return contenu;
    }

    public void setContenu(String contenu) {
        this.contenu = contenu;
    }

    public String getSujet() {
        return sujet;
    }

    public void setSujet(String sujet) {
        this.sujet = sujet;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getEnv_code() {
        return env_code;
    }

    public void setEnv_code(String env_code) {
        this.env_code = env_code;
    }

    public String getOrd_ref() {
        return ord_ref;
    }

    public void setOrd_ref(String ord_ref) {
        this.ord_ref = ord_ref;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}

package fr.quanovo.entity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DocumentRoutage {

    static Logger logger = Logger.getLogger(DocumentRoutage.class);

    DocumentBw document;
    /**
     * Collects every DocumentBw in parse order across all parsed files; this class only ever
     * appends to it.
     */
    Vector<DocumentBw> multipledocuments = new Vector<DocumentBw>();
    /**
     * Raw Vector that parseDoc fills with Route objects; setRoute can replace it wholesale.
     */
    Vector route = new Vector<Route>();

    /**
     * The file-based constructors turn off external entities on this factory before they create
     * the builder, because a builder takes the factory's settings at creation.
     */
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder documentBuilder = null;


    /**
     * An unreadable routing file raises IllegalArgumentException. A listed file that is unreadable
     * or lies outside xml_src_dir is logged and skipped.
     */
    public DocumentRoutage(File currentFile, String xml_src_dir) {

        try {
            // pas d'entites externes dans les fichiers lus
            getDocumentBuilderFactory().setFeature("http://xml.org/sax/features/external-general-entities", false);
            getDocumentBuilderFactory().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = getDocumentBuilderFactory().newDocumentBuilder();
            setDocumentBuilder(db);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = null;
        try {
            doc = getDocumentBuilder().parse(currentFile);


            parseDocMultiple(doc, xml_src_dir);
        } catch (SAXException e) {
            throw new IllegalArgumentException("Fichier de routage illisible : " + currentFile, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Fichier de routage illisible : " + currentFile, e);
        }
    }

    public DocumentRoutage(File currentFile) {

        try {
            // pas d'entites externes dans les fichiers lus
            getDocumentBuilderFactory().setFeature("http://xml.org/sax/features/external-general-entities", false);
            getDocumentBuilderFactory().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = getDocumentBuilderFactory().newDocumentBuilder();
            setDocumentBuilder(db);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = null;
        try {
            doc = getDocumentBuilder().parse(currentFile);

            // Passing the canonical path gives every DocumentBw an absolute, normalised file name.
            parseDoc(doc, currentFile.getCanonicalPath());
        } catch (SAXException e) {
            throw new IllegalArgumentException("Fichier de routage illisible : " + currentFile, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Fichier de routage illisible : " + currentFile, e);
        }
    }


    private void parseDocMultiple(Document doc, String xml_src_dir) {

        // Construction de la liste de documents a traiter
        doc.getDocumentElement().normalize();

        logger.info("Root element " + doc.getDocumentElement().getNodeName());

        NodeList listNoeudFile = doc.getElementsByTagName("file");
        int nbNoeudFile = listNoeudFile.getLength();

        for (int i = 0; i < nbNoeudFile; i++) {
            // recuperer le nom du fichier
            String fileName = listNoeudFile.item(i).getTextContent();
            // A name such as ../other.xml that resolves outside xml_src_dir is rejected before any
            // parse.
            if (!isInDirectory(xml_src_dir, xml_src_dir + "/" + fileName)) {
                logger.error("Fichier hors du repertoire " + xml_src_dir + " : " + fileName);
                continue;
            }
            // ajouter ce fichier et le parser pour recuperer les doc auquels il se refere
            Document sousdocument = null;

            try {
                // The same stored builder parses each listed file in turn.
                sousdocument = getDocumentBuilder().parse(new File(xml_src_dir + "/" + fileName));
            } catch (SAXException e) {
                e.printStackTrace();
                continue;
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            // parser le document pour construire le multiple document
               parseDoc(sousdocument, xml_src_dir+"/"+fileName);

        }
    }

    /**
     * Compares canonical paths, so .. segments are resolved first. The trailing separator blocks
     * prefix matches: with directory /data/xml the base becomes /data/xml/, so /data/xml2/a.xml
     * fails and /data/xml/a.xml passes. An IOException counts as outside.
     */
    private static boolean isInDirectory(String directory, String fullFileName) {
        try {
            String basePath = new File(directory + "/").getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(fullFileName).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Entries parsed from a stream get a null file name. The builder is local, so
     * getDocumentBuilder() stays null for this instance.
     */
    public DocumentRoutage(ByteArrayInputStream inputStream) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            // pas d'entites externes dans le flux lu
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Document doc = null;
        try {
            doc = db.parse(inputStream);
            parseDoc(doc, null);
        } catch (SAXException e) {
            throw new IllegalArgumentException("Flux de routage illisible", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Flux de routage illisible", e);
        }

    }


    /**
     * Every <doc> element, anywhere in the tree, becomes a DocumentBw, and every <route> becomes a
     * Route. In the multiple case this runs once per listed file, so both lists grow across calls.
     */
    private void parseDoc(Document doc, String fullFileName) {
        doc.getDocumentElement().normalize();
        logger.info("Root element " + doc.getDocumentElement().getNodeName());

        // liste la balise multiple document
        // recuperer la liste des documents
        // parametrer la balise route
        NodeList listNoeudDoc = doc.getElementsByTagName("doc");
        int nbNoeudDoc = listNoeudDoc.getLength();
        for (int i = 0; i < nbNoeudDoc; i++) {
            // Each <doc> needs at least one child node here, because getFirstChild() is
            // dereferenced for this log message.
            logger.info("liste Noeud <doc> : " + i + " \ufffdme noeud" + listNoeudDoc.item(i).getFirstChild().getNodeName());
            DocumentBw documentBW = new DocumentBw(listNoeudDoc.item(i), fullFileName);
            // The first <doc> of each parsed file becomes the main document, so with several
            // listed files the one parsed last decides it.
            if (i == 0)
                setDocument(documentBW);
            multipledocuments.add(documentBW);
        }


        NodeList nodesRoute = doc.getElementsByTagName("route");


        /*
             Chaque document doit decrire son ou ses voies de routage

             On attend ici plusieurs fois la balise route qui
             reprend les caracteristiques de la route
         */

        Node noeud;

        for (int i = 0; i < nodesRoute.getLength(); i++) {

            noeud = nodesRoute.item(i);

            // Routes are added in document order.
            Route currentRoute = new Route(noeud);
            getRoute().add(currentRoute);

        }

    }

    public DocumentBw getDocument() {
        return document;
    }

    public void setDocument(DocumentBw document) {
        this.document = document;
    }

    public Vector getRoute() {
        return route;
    }

    public void setRoute(Vector route) {
        this.route = route;
    }

    public Vector<DocumentBw> getMultipledocuments() {
        return multipledocuments;
    }

    public DocumentBuilder getDocumentBuilder() {
        return documentBuilder;
    }

    public void setDocumentBuilder(DocumentBuilder documentBuilder) {
        this.documentBuilder = documentBuilder;
    }

    public DocumentBuilderFactory getDocumentBuilderFactory() {
        return documentBuilderFactory;
    }

    public void setDocumentBuilderFactory(DocumentBuilderFactory documentBuilderFactory) {
        this.documentBuilderFactory = documentBuilderFactory;
    }
}

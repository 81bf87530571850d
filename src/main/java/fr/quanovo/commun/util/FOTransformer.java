package fr.quanovo.commun.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopyFields;
import com.itextpdf.text.pdf.PdfReader;

import fr.quanovo.entity.DocumentBw;
import fr.quanovo.entity.DocumentRoutage;
import fr.quanovo.session.Tools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;
import nu.xom.converters.DOMConverter;
import nu.xom.xinclude.BadParseAttributeException;
import nu.xom.xinclude.InclusionLoopException;
import nu.xom.xinclude.NoIncludeLocationException;
import nu.xom.xinclude.XIncludeException;
import nu.xom.xinclude.XIncluder;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;
import org.apache.log4j.Logger;
import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FOTransformer {

    static Logger logger = Logger.getLogger(FOTransformer.class);

    public String transformXSL_FO_PDF(
            String rootDirectory, String fopconfigfile,
            String pdfDirectory, String xslfoDirectory,
            DocumentBw documentBW) throws IOException, TransformerException, FOPException {


        // Recuperation feuille de style
        String xslFileName = resolveInDirectory(xslfoDirectory, documentBW.getRefXsl());
        logger.info("transformation du fichier : " + documentBW.getFullFileName());
        logger.info("Avec feuille de style : " + xslFileName);

        // nom du pdf produit en sortie
        String pdfFileName = documentBW.getRefDoc() + ".pdf";
        String pdfFullFileName = resolveInDirectory(pdfDirectory, pdfFileName);

        // Step 1: Construct a FopFactory
        FopFactory fopFactory = FopFactory.newInstance();

        // configuration de fop via le fichier de configuration
        try {
            logger.info("Fichier FOP Config " + fopconfigfile);
            fopFactory.setUserConfig(fopconfigfile);
            fopFactory.setBaseURL(rootDirectory);
        } catch (SAXException e1) {
            throw new FOPException(e1);
        }

        // Step 2: Set up output stream.
        // Note: Using BufferedOutputStream for performance reasons (helpful with FileOutputStreams).
        // Use a FOUserAgent for more control over PDF rendering
        FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
        OutputStream out = new FileOutputStream(pdfFullFileName);
        out = new BufferedOutputStream(out);

        try {
            // Step 3: Construct fop with desired output format
            Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, foUserAgent, out);

            // Step 4: Setup JAXP with the XSL stylesheet
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(new StreamSource(xslFileName));

            transformer.setParameter("versionParam", "2.0");
            transformer.setParameter("ref_doc",documentBW.getRefDoc());
            transformer.setParameter("code_tiers",documentBW.getCode_tiers());
            transformer.setParameter("type_tiers",documentBW.getType_tiers());
            transformer.setParameter("commentaires",documentBW.getCommentaires());
            transformer.setParameter("current_date", Tools.currentDate());

            // on recupere ici le fichier XML du document qui peut
            // etre incomplet. (xi:include)
            Source src = null;
            try {
                XMLReader reader = new SAXParser();
                Builder builder = new Builder(reader, false);
                // pas d'entites externes dans le document lu ni dans ses parties incluses
                // (apres le Builder, qui les active)
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                // Build original document
                Document doc = builder.build(new File(documentBW.getFullFileName()));
                // Perform inclusions
                Document docResolved = XIncluder.resolve(doc, builder);
                // convert le document resolu en dom pour la transfo xslt
                org.w3c.dom.Document w3cDocument = DOMConverter.convert(docResolved, new DOMImplementationImpl());
                src = new DOMSource(w3cDocument);
            } catch (ValidityException e) {
                throw new TransformerException(e);
            } catch (ParsingException e) {
                throw new TransformerException(e);
            } catch (BadParseAttributeException e) {
                throw new TransformerException(e);
            } catch (InclusionLoopException e) {
                throw new TransformerException(e);
            } catch (NoIncludeLocationException e) {
                throw new TransformerException(e);
            } catch (XIncludeException e) {
                throw new TransformerException(e);
            } catch (SAXException e) {
                throw new TransformerException(e);
            }

            // Resulting SAX events (the generated FO) must be piped through to FOP
            Result res = new SAXResult(fop.getDefaultHandler());

            // Step 5: Start XSLT transformation and FOP processing
            transformer.transform(src, res);
        } finally {
            // Clean-up
            out.close();
        }

        logger.info("Transformation XML + XSL FO OK vers" + pdfFullFileName);

        return pdfFileName;

    }

    public ByteArrayOutputStream transformXSL_FO_PDF_Flux(
            String rootDirectory, String fopconfigfile,
            String xslfoDirectory, ByteArrayInputStream currentStream,
            DocumentRoutage routage)
            throws IOException, TransformerException, FOPException {


        // Recuperation feuille de style
        String xslFileName = resolveInDirectory(xslfoDirectory, routage.getDocument().getRefXsl());
        logger.info("Feuille de style pour transfo vers PDF: " + xslFileName);


        // Step 1: Construct a FopFactory
        FopFactory fopFactory = FopFactory.newInstance();

        // configuration de fop via le fichier fopconfigfile
        try {
            fopFactory.setUserConfig(fopconfigfile);
        } catch (SAXException e1) {
            throw new FOPException(e1);
        }

        // Step 2: Set up output stream.
        // Use a FOUserAgent for more control over PDF rendering
        FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Step 3: Construct fop with desired output format
        Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, foUserAgent, out);

        // Step 4: Setup JAXP with the XSL stylesheet
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try {
            transformer = factory.newTransformer(new StreamSource(new File(xslFileName)));
        } catch (Exception te) {
            //  Transformation impossible
            logger.error("Erreur dans la transformation " + te.getMessage());
            throw new TransformerException(te.getMessage());
        }

        if (transformer != null) {
            transformer.setParameter("versionParam", "2.0");
            transformer.setParameter("ref_doc", routage.getDocument().getRefDoc());
            transformer.setParameter("code_tiers", routage.getDocument().getCode_tiers());
            transformer.setParameter("type_tiers", routage.getDocument().getType_tiers());
            transformer.setParameter("commentaires", routage.getDocument().getCommentaires());
            transformer.setParameter("current_date", Tools.currentDate());

            // le flux XML source est relu depuis le debut
            currentStream.reset();
            Source src = new StreamSource(currentStream);


            // Resulting SAX events (the generated FO) must be piped through to FOP
            Result res = new SAXResult(fop.getDefaultHandler());

            // Step 5: Start XSLT transformation and FOP processing
            transformer.transform(src, res);

            logger.info("Transformation XML + XSL FO vers Flux OK");
            return out;
        } else {
            throw new TransformerException("Erreur dans la transformation : pointeur null");
        }
    }

    public String transformXSL_FO_PDF_multiple(
            String rootDirectory, String fopconfigfile,
            String pdfDirectory, String xslfoDirectory,
            File currentFile,
            DocumentRoutage routage)
            throws IOException, TransformerException, FOPException {

        Vector<DocumentBw> listDocs = routage.getMultipledocuments();

        Vector<String> pdfListe = new Vector<String>();

        long time = (new Date()).getTime();
        String pdfFileName = "concatenatedPDF" + time + ".pdf";

        String pdfConcatFullFileName = pdfDirectory + "/" + pdfFileName;

        logger.info("Pr\ufffdparation du pdf concat " + pdfConcatFullFileName);

        Iterator<DocumentBw> iter = listDocs.iterator();
        DocumentBw docBw;
        // produire tous les pdf
        while (iter.hasNext()) {
            // Produire le pdf individuel
            docBw = iter.next();
            String unPdf = transformXSL_FO_PDF(rootDirectory, fopconfigfile, pdfDirectory, xslfoDirectory, docBw);
            pdfListe.add(unPdf);
        }


        //recuperer les documents de la liste pour les concatener ensuite
        // et retourner un seul et unique document
        Iterator<String> iterator = pdfListe.iterator();

        PdfCopyFields copy = null;
        FileOutputStream concatOut = new FileOutputStream(pdfConcatFullFileName);
        try {
            copy = new PdfCopyFields(concatOut);

            String pdf;

            while (iterator.hasNext()) {
                pdf = pdfDirectory + "/" + iterator.next();
                logger.info("Pdf a concatener : " + pdf);
                PdfReader reader = new PdfReader(pdf);
                copy.addDocument(reader);


            }
            copy.close();

        } catch (DocumentException e) {
            throw new IOException(e);
        } finally {
            concatOut.close();
        }


        // retourner le nom du pdf concatene
        return pdfFileName;

    }

    private static String resolveInDirectory(String directory, String name) throws IOException {
        String fullFileName = directory + "/" + name;
        String basePath = new File(directory + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!new File(fullFileName).getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Fichier hors du repertoire " + directory + " : " + name);
        }
        return fullFileName;
    }

    public String convertStreamToString(InputStream generatedInputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // available() peut valoir 0 : un tampon vide bouclerait sans fin
        byte[] b = new byte[Math.max(generatedInputStream.available(), 1024)];
        int n;
        while ((n = generatedInputStream.read(b)) != -1) {
            out.write(b, 0, n);
        }

        return out.toString();

    }

}

/*
 * Tests FOTransformer end to end with the sample XML, stylesheets and FOP configuration under
 * example/, so the tests must run from the project root. Each test writes into a fresh temporary
 * folder and passes "." as the root. Rendered PDFs are checked by extracting page text with iText
 * and looking for expected strings. The tests also check that a stylesheet outside the stylesheet
 * directory is refused before any output is written, that a broken XInclude fails the transform,
 * and that stream reading does not depend on available().
 */
package fr.quanovo.commun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.transform.TransformerException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import fr.quanovo.entity.DocumentBw;
import fr.quanovo.entity.DocumentRoutage;
import fr.quanovo.session.Tools;

public class FOTransformerTest {

    static final String XML = "example/xml";
    static final String XSL = "example/xsl";
    static final String FOP = "example/fop.xconf";

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so output from one
     * test is never seen by another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FOTransformer transformer = new FOTransformer();

    /**
     * Page numbers start at 1, as iText expects.
     */
    static String texte(PdfReader reader, int page) throws IOException {
        return PdfTextExtractor.getTextFromPage(reader, page);
    }

    @Test
    public void produitUnFichierPdf() throws Exception {
        DocumentBw doc = new DocumentRoutage(new File(XML, "facture.xml")).getDocument();
        File pdfDir = tmp.getRoot();

        // Only the file name is returned; the full path is rebuilt from pdfDir below.
        String nom = transformer.transformXSL_FO_PDF(".", FOP, pdfDir.getPath(), XSL, doc);

        // The name is the document reference FAC-001 followed by ".pdf".
        assertEquals("FAC-001.pdf", nom);
        String texte = texte(new PdfReader(new File(pdfDir, nom).getPath()), 1);
        assertTrue(texte, texte.contains("Document FAC-001"));
        assertTrue(texte, texte.contains("C042 (CLIENT)"));
        // The stylesheet receives today's date in dd/MM/yyyy form, so the expected text is
        // computed with the same helper.
        assertTrue(texte, texte.contains("Date : " + Tools.currentDate()));
        assertTrue(texte, texte.contains("Conseil : 3 jours"));
    }

    @Test
    public void refuseUneFeuilleHorsDuRepertoireOuUneInclusionIllisible() throws Exception {
        DocumentBw doc = new DocumentRoutage(new File(XML, "facture.xml")).getDocument();
        // The path climbs out of the XSL directory and must be refused.
        doc.setRefXsl("../fop.xconf");

        try {
            transformer.transformXSL_FO_PDF(".", FOP, tmp.getRoot().getPath(), XSL, doc);
            fail("feuille de style hors du repertoire acceptee");
        } catch (IOException e) {
            // An empty output folder shows the check happens before any PDF file is created.
            assertEquals(0, tmp.getRoot().list().length);
        }

        doc.setRefXsl("document.xsl");
        File xml = tmp.newFile("document.xml");
        // The include points at a sibling file that is written next, with an unclosed root
        // element.
        Files.write(xml.toPath(), "<doc xmlns:xi='http://www.w3.org/2001/XInclude'><xi:include href='lignes.xml'/></doc>".getBytes());
        Files.write(tmp.newFile("lignes.xml").toPath(), "<lignes>".getBytes());
        // The transform takes its XML source from fullFileName, so pointing it here makes the
        // broken include part of the input.
        doc.setFullFileName(xml.getPath());
        assertThrows(TransformerException.class, () -> transformer.transformXSL_FO_PDF(".", FOP, tmp.getRoot().getPath(), XSL, doc));
    }

    @Test
    public void produitUnPdfEnMemoire() throws Exception {
        ByteArrayInputStream flux = new ByteArrayInputStream(Files.readAllBytes(new File(XML, "relance.xml").toPath()));
        DocumentRoutage routage = new DocumentRoutage(flux);

        // The same stream serves both the routing parse and the rendering.
        byte[] pdf = transformer.transformXSL_FO_PDF_Flux(".", FOP, XSL, flux, routage).toByteArray();

        String texte = texte(new PdfReader(pdf), 1);
        assertTrue(texte, texte.contains("Document REL-002"));
        assertTrue(texte, texte.contains("Solde du : 1200 EUR"));
    }

    @Test
    public void concateneLesPdfDansLOrdre() throws Exception {
        File liste = new File(XML, "liste.xml");
        DocumentRoutage routage = new DocumentRoutage(liste, XML);
        File pdfDir = tmp.getRoot();

        String nom = transformer.transformXSL_FO_PDF_multiple(".", FOP, pdfDir.getPath(), XSL, liste, routage);

        // The name is "concatenatedPDF" followed by digits, for example concatenatedPDF42.pdf.
        assertTrue(nom, nom.matches("concatenatedPDF\\d+\\.pdf"));
        PdfReader reader = new PdfReader(new File(pdfDir, nom).getPath());
        // There is one page per listed document, in list order: FAC-001, then REL-002.
        assertEquals(2, reader.getNumberOfPages());
        assertTrue(texte(reader, 1).contains("Document FAC-001"));
        assertTrue(texte(reader, 2).contains("Document REL-002"));
    }

    @Test
    public void litLeTexteDUnFlux() throws Exception {
        // 500 lines of 6 characters give 3000 characters, so a single small read cannot return
        // them all.
        String texte = "ligne\n".repeat(500);
        // available() a 0 : la lecture doit tout de meme aller jusqu'au bout
        FilterInputStream flux = new FilterInputStream(new ByteArrayInputStream(texte.getBytes())) {
            public int available() {
                return 0;
            }
        };

        // Exact equality checks that every line and newline survives the conversion.
        assertEquals(texte, transformer.convertStreamToString(flux));
    }
}

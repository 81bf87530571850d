/*
 * Runs each library service on the sample data under example/. It first reads one routing file
 * into a DocumentBw and its routes, then renders that document to a PDF file. It then renders a
 * second document held only in memory to an in-memory PDF, and finally renders every file named in
 * a list into one concatenated PDF. All paths are relative, so the program must be started from
 * the project root. The same in-memory stream object is handed first to DocumentRoutage and then
 * to the transform.
 */
import fr.quanovo.commun.util.FOTransformer;
import fr.quanovo.entity.DocumentBw;
import fr.quanovo.entity.DocumentRoutage;
import fr.quanovo.entity.Route;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

// Exemple d'appelant : chaque service de la bibliotheque sur les donnees de example/
public class Example {

    public static void main(String[] args) throws Exception {
        // The canonical form of the working directory is passed to every transform as its root.
        String root = new File(".").getCanonicalPath();
        String xmlDir = "example/xml";
        String xslDir = "example/xsl";
        String fopConfig = "example/fop.xconf";
        File pdfDir = new File("target/example-pdf");
        // The output directory is created if absent; if it already exists, mkdirs does nothing and
        // its result is ignored.
        pdfDir.mkdirs();
        FOTransformer transformer = new FOTransformer();

        // lecture d'un fichier de routage
        DocumentRoutage routage = new DocumentRoutage(new File(xmlDir, "facture.xml"));
        DocumentBw doc = routage.getDocument();
        System.out.println("Document " + doc.getRefDoc() + " ordre " + doc.getRefOrdre() + " xsl " + doc.getRefXsl()
                + " tiers " + doc.getType_tiers() + " " + doc.getCode_tiers() + " : " + doc.getCommentaires());
        // getRoute returns a raw list, hence the Object loop variable and the cast on the next
        // line.
        for (Object o : routage.getRoute()) {
            Route route = (Route) o;
            System.out.println("Route " + route.getMoyen() + " -> " + route.getAdresse());
        }

        // un document vers un fichier PDF
        System.out.println("PDF ecrit : " + transformer.transformXSL_FO_PDF(root, fopConfig, pdfDir.getPath(), xslDir, doc));

        // un document en memoire vers un PDF en memoire
        ByteArrayInputStream flux = new ByteArrayInputStream(Files.readAllBytes(new File(xmlDir, "relance.xml").toPath()));
        DocumentRoutage routageFlux = new DocumentRoutage(flux);
        // size() gives the byte count of the PDF buffer returned by the transform.
        System.out.println("PDF en memoire : " + transformer.transformXSL_FO_PDF_Flux(root, fopConfig, xslDir, flux, routageFlux).size() + " octets");

        // une liste de fichiers de routage, dont les PDF sont concatenes
        File liste = new File(xmlDir, "liste.xml");
        // try-with-resources closes the list file once its text has been printed.
        try (FileInputStream in = new FileInputStream(liste)) {
            System.out.println("Liste :\n" + transformer.convertStreamToString(in));
        }
        // The second argument is the directory against which each file entry of the list is
        // resolved.
        DocumentRoutage routageListe = new DocumentRoutage(liste, xmlDir);
        System.out.println(routageListe.getMultipledocuments().size() + " documents, PDF concatene : "
                + transformer.transformXSL_FO_PDF_multiple(root, fopConfig, pdfDir.getPath(), xslDir, liste, routageListe));
    }
}

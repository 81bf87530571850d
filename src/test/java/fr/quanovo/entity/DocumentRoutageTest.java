/*
 * Tests how DocumentRoutage reads routing XML from a single file, from a list of files resolved
 * against a directory, and from an in-memory stream. The tests check the document fields and each
 * route field, and the merging of routes across listed files. List entries that escape the
 * directory or cannot be read are skipped. An unreadable source makes every constructor throw
 * IllegalArgumentException.
 */
package fr.quanovo.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocumentRoutageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void litUnFichierDeRoutage() throws Exception {
        File fichier = new File("example/xml/facture.xml");
        DocumentRoutage routage = new DocumentRoutage(fichier);

        DocumentBw doc = routage.getDocument();
        assertEquals("ORD-001", doc.getRefOrdre());
        assertEquals("FAC-001", doc.getRefDoc());
        assertEquals("document.xsl", doc.getRefXsl());
        assertEquals("CLIENT", doc.getType_tiers());
        assertEquals("C042", doc.getCode_tiers());
        assertEquals("Facture de decembre", doc.getCommentaires());
        // The single-file constructor stores the canonical path, unlike the list constructor
        // below.
        assertEquals(fichier.getCanonicalPath(), doc.getFullFileName());
        // A single file still fills the document list, with one entry.
        assertEquals(1, routage.getMultipledocuments().size());

        // There are two routes, kept in file order: mail first, then courrier.
        assertEquals(2, routage.getRoute().size());
        Route route = (Route) routage.getRoute().get(0);
        assertEquals("mail", route.getMoyen());
        assertEquals("compta@client.example", route.getAdresse());
        assertEquals("Votre facture", route.getSujet());
        assertEquals("Veuillez trouver votre facture ci-jointe.", route.getContenu());
        assertEquals("factures@quanovo.example", route.getFrom());
        assertEquals("support@quanovo.example", route.getReplyTo());
        assertEquals("PROD", route.getEnv_code());
        assertEquals("ORD-001", route.getOrd_ref());
        assertEquals("PDF", route.getFormat());
        assertEquals("courrier", ((Route) routage.getRoute().get(1)).getMoyen());
    }

    @Test
    public void litUneListeDeFichiers() {
        DocumentRoutage routage = new DocumentRoutage(new File("example/xml/liste.xml"), "example/xml");

        assertEquals(2, routage.getMultipledocuments().size());
        assertEquals("FAC-001", routage.getMultipledocuments().get(0).getRefDoc());
        assertEquals("REL-002", routage.getMultipledocuments().get(1).getRefDoc());
        // Here the path is the directory joined with the entry exactly as written, not
        // canonicalised.
        assertEquals("example/xml/relance.xml", routage.getMultipledocuments().get(1).getFullFileName());
        // Routes from both files are merged: the two from facture.xml plus the one from
        // relance.xml.
        assertEquals(3, routage.getRoute().size());
    }

    @Test
    public void ignoreUnFichierListeHorsDuRepertoireOuIllisible() throws Exception {
        File src = tmp.newFolder("src");
        // facture.xml sits one level above src, so "../facture.xml" exists but lies outside the
        // base directory.
        Files.copy(new File("example/xml/facture.xml").toPath(), new File(tmp.getRoot(), "facture.xml").toPath());
        Files.copy(new File("example/xml/relance.xml").toPath(), new File(src, "relance.xml").toPath());
        File liste = tmp.newFile("liste.xml");
        Files.write(liste.toPath(), "<liste><file>../facture.xml</file><file>absent.xml</file><file>relance.xml</file></liste>".getBytes());

        DocumentRoutage routage = new DocumentRoutage(liste, src.getPath());

        // Only relance.xml is kept; the escaping entry and the missing absent.xml are dropped
        // without an exception.
        assertEquals(1, routage.getMultipledocuments().size());
        // getDocument returns the kept document, REL-002.
        assertEquals("REL-002", routage.getDocument().getRefDoc());
    }

    @Test
    public void refuseUnRoutageIllisible() {
        File absent = new File(tmp.getRoot(), "absent.xml");

        assertThrows(IllegalArgumentException.class, () -> new DocumentRoutage(absent, tmp.getRoot().getPath()));
        assertThrows(IllegalArgumentException.class, () -> new DocumentRoutage(absent));
        // "<routage>" is unclosed XML, so parsing fails and the stream constructor must throw.
        assertThrows(IllegalArgumentException.class, () -> new DocumentRoutage(new ByteArrayInputStream("<routage>".getBytes())));
    }

    @Test
    public void litUnDocumentEnMemoire() throws Exception {
        byte[] xml = Files.readAllBytes(new File("example/xml/relance.xml").toPath());
        DocumentRoutage routage = new DocumentRoutage(new ByteArrayInputStream(xml));

        assertEquals("REL-002", routage.getDocument().getRefDoc());
        assertEquals("F007", routage.getDocument().getCode_tiers());
        // The first route of relance.xml is a fax.
        assertEquals("fax", ((Route) routage.getRoute().get(0)).getMoyen());
    }
}

/*
 * Runs JwsPackager on the sample configuration and checks its three outputs: one JAR per archive
 * in out/demo/lib, a deploy.xml descriptor listing the archives, and the JNLP with its
 * placeholders replaced. The expected layout is a base zip for top-level files, one zip per
 * subfolder of the app folder, and one zip for the options folder. The descriptor marks the
 * options zip with an optionsDir attribute and lists it last.
 */
package ro.dalvetec.jws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JwsPackagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void packsTheFolderZipByZipInJarsAndRewritesTheJnlp() throws Exception {
    File config = PackedApp.configure(tmp.getRoot());
    JwsPackager.main(new String[] {config.getPath()});

    File lib = new File(tmp.getRoot(), "out/demo/lib");
    String[] jars = lib.list();
    // File.list gives no fixed order, so the names are sorted before comparing.
    Arrays.sort(jars);
    assertEquals("[app.zip.jar, app_docs.zip.jar, app_lib.zip.jar, deploy.xml.jar, options.zip.jar]",
        Arrays.toString(jars));

    try (JarFile jar = new JarFile(new File(lib, "deploy.xml.jar"))) {
      NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(jar.getInputStream(jar.getEntry("deploy.xml"))).getElementsByTagName("zipEntry");
      List<String> names = new ArrayList<>();
      for (int i = 0; i < entries.getLength(); i++) {
        Element e = (Element) entries.item(i);
        // A '*' suffix marks entries that carry optionsDir, so one string comparison covers both
        // the name and the flag.
        names.add(e.getAttribute("name") + (e.hasAttribute("optionsDir") ? "*" : ""));
        assertTrue(Long.parseLong(e.getAttribute("timestamp")) > 0);
      }
      // The order in the descriptor is checked before sorting: the base zip must come first and
      // the options zip last.
      assertEquals("app.zip", names.get(0));
      assertEquals("options.zip*", names.get(names.size() - 1));
      Collections.sort(names);
      assertEquals("[app.zip, app_docs.zip, app_lib.zip, options.zip*]", names.toString());
    }

    // The base zip holds the top files but not the launcher scripts.
    try (JarFile jar = new JarFile(new File(lib, "app.zip.jar"));
        ZipInputStream zip = new ZipInputStream(jar.getInputStream(jar.getEntry("app.zip")))) {
      assertEquals("readme.txt", zip.getNextEntry().getName());
      // A null second entry means readme.txt is the zip's only entry.
      assertEquals(null, zip.getNextEntry());
    }

    String jnlp = PackedApp.read(new File(tmp.getRoot(), "out/demo/Demo.jnlp"));
    // The codebase placeholder must be replaced, and the jar list must begin right after
    // <resources>.
    assertTrue(jnlp, jnlp.startsWith("<jnlp codebase=\"http://example.test/demo/\"><resources><jar href=\"lib/"));
    for (String jar : jars) {
      // Every packed JAR must be listed under lib/ as an eager download.
      assertTrue(jnlp, jnlp.contains("<jar href=\"lib/" + jar + "\" download=\"eager\"/>"));
    }
  }
}

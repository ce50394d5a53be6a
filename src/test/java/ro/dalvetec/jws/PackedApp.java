/*
 * Sets up, under a given root, the input that JwsPackager reads and the jws tests then check: an
 * app folder, a separate options folder, an output folder holding a JNLP template, and a
 * properties file tying them together. configure returns that properties file, whose path the
 * tests pass to JwsPackager.main. write and read are small text helpers used here and by the
 * tests.
 */
package ro.dalvetec.jws;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Builds a small application folder (HelloApp in lib/, a readme, a docs folder, an options
 * folder) and the configuration that JwsPackager reads.
 */
class PackedApp {

  static File configure(File root) throws Exception {
    File app = new File(root, "app");
    File classDir = new File(app, "lib/ro/dalvetec/jws");
    classDir.mkdirs();
    // Copies the compiled HelloApp from the test class path so the packed application has a real
    // main class. Paths.get on the resource URI works only when the class sits as a file in a
    // folder, not inside a JAR.
    Files.copy(Paths.get(HelloApp.class.getResource("HelloApp.class").toURI()),
        new File(classDir, "HelloApp.class").toPath());
    write(new File(app, "readme.txt"), "v1");
    // The packager test expects this launcher script to be left out of the base zip.
    write(new File(app, "start.sh"), "#!/bin/sh");
    new File(app, "docs").mkdir();
    write(new File(app, "docs/guide.txt"), "guide");
    File options = new File(root, "options");
    options.mkdir();
    write(new File(options, "o.properties"), "a=1");
    File out = new File(root, "out");
    new File(out, "demo").mkdirs();
    // @CB@ and @JARS@ are the placeholders registered below as the codebase and jar-list
    // templates, and the packager test checks that both are replaced.
    write(new File(out, "demo/Demo.jnlp"), "<jnlp codebase=\"@CB@\"><resources>@JARS@</resources></jnlp>");

    Properties props = new Properties();
    props.setProperty(JwsPackager.TO_PACK, app.getPath());
    props.setProperty(JwsPackager.OPTIONS_DIR, options.getPath());
    props.setProperty(JwsPackager.PACKAGE_NAME, "demo");
    props.setProperty(JwsPackager.PRODUCT_NAME, "Demo");
    props.setProperty(JwsPackager.OUTPUT_DIR, out.getPath());
    props.setProperty(JwsPackager.JNLP_JARS_TEMPLATE, "@JARS@");
    props.setProperty(JwsPackager.JNLP_CODEBASE_TEMPLATE, "@CB@");
    props.setProperty(JwsPackager.JNLP_CODEBASE, "http://example.test/demo/");
    File config = new File(root, "pack.properties");
    try (FileWriter w = new FileWriter(config)) {
      // Properties.store escapes characters such as ':' and '\', so the stored paths read back
      // intact through Properties.load.
      props.store(w, null);
    }
    return config;
  }

  static void write(File file, String content) throws IOException {
    try (FileWriter w = new FileWriter(file)) {
      w.write(content);
    }
  }

  static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }
}

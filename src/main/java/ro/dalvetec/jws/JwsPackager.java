package ro.dalvetec.jws;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serializer.ToXMLStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.dalvetec.io.FileSystemUtil;

/**
 * Class used for packaging the oXygen like applications in a form compatible
 * with Java Web Start.
 */
public class JwsPackager implements JWSConstants {

  /*
   * Configuration properties.
   */
  /**
   * The directory to be packaged.
   */
  public static final String TO_PACK = "toPack";
  /**
   * The options directory to package.
   */
  public static final String OPTIONS_DIR = "optionsDir";
  /**
   * Name of output package.
   */
  public static final String PACKAGE_NAME = "packageName";
  /**
   * Name of the application, used as the name of the JNLP file.
   */
  public static final String PRODUCT_NAME = "productName";
  /**
   * Output directory for the package.
   */
  public static final String OUTPUT_DIR = "outputDir";
  /**
   * The template from JNLP with the JARs location template which will be
   * replaced with JARs href.
   */
  public static final String JNLP_JARS_TEMPLATE = "jnlpTemplate";
  /**
   * The template from JNLP with the codebase template which will be
   * replaced with the codebase value.
   */
  public static final String JNLP_CODEBASE_TEMPLATE = "codebaseTemplate";
  /**
   * The JNLP codebase value.
   */
  public static final String JNLP_CODEBASE = "codebase";

  /**
   * Zips the directory given in the configuration, packs the archives and
   * deploy.xml in JARs and updates the JNLP file.
   * 
   * @param args
   *          First argument is the config file to read package properties from.
   */
  public static void main(String[] args) throws Exception {
    Properties props = new Properties();
    InputStream configStream = new FileInputStream(args[0]);
    try {
      props.load(configStream);
    } finally {
      configStream.close();
    }

    // The path is made canonical so that getName returns a real directory name even for paths like
    // ".".
    File toPackDirectory = new File(props.getProperty(TO_PACK)).getCanonicalFile();
    String toPackName = toPackDirectory.getName();

    File destDir = FileSystemUtil.createTempDir("oxy_", "toPackDir");
    destDir.mkdir();
    try {
      List<File> zips = new ArrayList<File>();

      /*
       * first zip the base files (everything except subdirectories and
       * .bat, .sh and .vmoptions files)
       */
      File baseZipFile = new File(destDir, toPackName + ".zip");
      baseZipFile.createNewFile();
      // Only regular files directly under the directory to pack go into the base zip. Directories
      // are rejected here and zipped separately below, and launcher scripts and .vmoptions files
      // are left out.
      FileSystemUtil.zip(baseZipFile, toPackDirectory, new FileFilter() {
        public boolean accept(File file) {
          if (file.isFile()){
            String name = file.getName();
            if (name.endsWith(".bat")){
              return false;
            }
            if (name.endsWith(".sh")){
              return false;
            }
            if (name.endsWith(".vmoptions")){
              return false;
            }
            return true;
          }
          
          return false;
        }
      }, false, false);
      zips.add(baseZipFile);

      /*
       * now zip subdirectories
       */
      File[] dirs = toPackDirectory.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          if (file.isDirectory()){
            String name = file.getName();
            // Directories ending in ".app" are not zipped at all.
            return !name.endsWith(".app");
          }
          
          return false;
        }
      });

      for (File dir : dirs) {
        // The name joins the packed directory and the subdirectory. For example, "oxygen" and
        // "lib" give "oxygen_lib.zip".
        File zipFile = new File(destDir, toPackName + "_" + dir.getName() + ".zip");
        zipFile.createNewFile();
        FileSystemUtil.zip(zipFile, dir, new FileFilter() {
          @Override
          public boolean accept(File pathname) {
            return true;
          }
        }, true, true);
        zips.add(zipFile);

      }

      // The deploy.xml list holds one entry per zip, in the order the zips were created: the base
      // zip first, then one per subdirectory.
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element deployElement = doc.createElement(DEPLOY_ELEMENT);
      doc.appendChild(deployElement);
      for (File zip : zips) {
        Element zipEntry = doc.createElement(ZIP_ENTRY);
        zipEntry.setAttribute(NAME_ATTR, zip.getName());
        // The timestamp is the zip's modification time in milliseconds, which FileSystemUtil.zip
        // sets to the newest file or folder in it, so an unchanged folder keeps its value.
        zipEntry.setAttribute(TIMESTAMP_ATTR, String.valueOf(zip.lastModified()));
        deployElement.appendChild(zipEntry);
      }

      /*
       * Add the options directory zip entry.
       */
      if (props.containsKey(OPTIONS_DIR)) {
        File optionsDir = new File(props.getProperty(OPTIONS_DIR));
        if (optionsDir.exists()) {
          // The zip is named only after the options directory. For example, "options" gives
          // "options.zip".
          File zipFile = new File(destDir, optionsDir.getName() + ".zip");
          zipFile.createNewFile();
          FileSystemUtil.zip(zipFile, optionsDir, new FileFilter() {
            public boolean accept(File file) {
              return true;
            }
          }, true, true);

          Element zipEntry = doc.createElement(ZIP_ENTRY);
          zipEntry.setAttribute(NAME_ATTR, zipFile.getName());
          zipEntry.setAttribute(TIMESTAMP_ATTR, String.valueOf(zipFile.lastModified()));
          // The extra attribute sets the options archive apart from the application archives,
          // which carry only a name and a timestamp.
          zipEntry.setAttribute(OPTIONS_DIR_ATTR, "true");
          deployElement.appendChild(zipEntry);
        }
      }

      // Written in UTF-8, the encoding the serializer declares in the XML header.
      Writer deployWriter = new OutputStreamWriter(new FileOutputStream(new File(destDir, DEPLOY_XML_FILE)), "UTF-8");
      ToXMLStream xmlStream = new ToXMLStream();
      xmlStream.setEncoding("UTF-8");
      xmlStream.setIndent(true);
      xmlStream.setIndentAmount(2);
      xmlStream.setWriter(deployWriter);
      xmlStream.serialize(doc);
      deployWriter.close();

      // Now create the JARs from the packaged zip archives
      String jwsHome = props.getProperty(OUTPUT_DIR);
      // The product name is used only as the JNLP file name.
      String productName = props.getProperty(PRODUCT_NAME);
      String jwsName = props.getProperty(PACKAGE_NAME);
      // Both the JARs directory and the JNLP path are built from the output directory plus the
      // package name. The lib directory therefore sits next to the JNLP file.
      File jarsDestDir = new File(jwsHome + "/" + jwsName + "/lib");
      //Pack the JARs.
      List<File> packJars = packInJars(destDir, jarsDestDir);

      // Update JNLP file.
      File jnlpFile = new File(jwsHome + "/" + jwsName + "/" + productName + ".jnlp");
      String template = props.getProperty(JNLP_JARS_TEMPLATE);
      String jnlpCodebase = props.getProperty(JNLP_CODEBASE);
      String jnlpCodebaseTemplate = props.getProperty(JNLP_CODEBASE_TEMPLATE);
      updateJNLP(jnlpFile, template, packJars, jnlpCodebaseTemplate, jnlpCodebase);
    } finally {
      // Deleting the temporary directory runs even when packaging fails. The JARs were already
      // written to the output directory by then, so they survive.
      FileSystemUtil.deleteRecursivelly(destDir);
    }
  }

  /**
   * Pack each file of the deploy dir in its own JAR in the specified destination.
   * File contents: <br/>
   *  - deploy.xml file with the names and timestamps of the zip archives <br/>
   *  - the zip archives. 
   *
   * @param sourceDir deploy dir containing the zip archives.
   *
   * @param jarsDestDir deploy destination dir.
   *
   * @return A list containing the packed JAR files.
   * 
   * @throws FileNotFoundException If a file cannot be opened or created.
   * @throws IOException If packing fails. 
   */
  public static List<File> packInJars(File sourceDir, File jarsDestDir)
          throws FileNotFoundException, IOException {
    List<File> generatedJars = new ArrayList<File>();
    // The destination folder may not exist yet.
    jarsDestDir.mkdirs();

    // Pack zip archives in JARs.
    File[] listFiles = sourceDir.listFiles();
    
    // Every file in the temporary directory becomes its own JAR, deploy.xml included. The JNLP
    // lists the JARs in the order listFiles returns them, and that order is not specified.
    for (int i = 0; i < listFiles.length; i++) {
      File jarFile = new File(jarsDestDir, listFiles[i].getName() + ".jar");
      generatedJars.add(jarFile);

      JarOutputStream outputStream = new JarOutputStream(new FileOutputStream(jarFile));
      InputStream is = new FileInputStream(listFiles[i]);
      try {
        // Each JAR holds one entry named after the source file and placed at the root, for example
        // "oxygen_lib.zip" inside "oxygen_lib.zip.jar".
        outputStream.putNextEntry(new JarEntry(listFiles[i].getName()));
        FileSystemUtil.copyInputStreamToOutputStream(is, outputStream, true);
      } finally {
        is.close();
      }
    }
    return generatedJars;
  }

  /**
   * Reads the given file into a string.
   * 
   * @param jnlpFile
   *          The file to read.
   * @return The file as a string.
   * @throws IOException
   *           If error occurs when reading the file.
   */
  private static String getFileContent(File jnlpFile) throws IOException {
    BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(jnlpFile)));
    try {
      StringBuilder buf = new StringBuilder();

      String line = rd.readLine();
      boolean first = true;
      while (line != null) {
        if (!first)
          buf.append('\n');
        else
          first = false;

        // A trailing carriage return is stripped, so CRLF files are read like LF files. Lines are
        // joined with "\n", so the rewritten JNLP uses LF endings and has no final newline.
        if (line.endsWith("\r"))
          line = line.substring(0, line.length() - 1);

        buf.append(line);

        line = rd.readLine();
      }

      return buf.toString();
    } finally {
      rd.close();
    }
  }

  /**
   * Update the JNLP file from the given application directory.
   * @param jnlpFile The JNLP file to update.
   * @param template The string that is the template of the text in the JNLP
   * file that should be replaced with JARs locations.
   * @param jars List of application JARs.
   * @param jnlpCodebaseTemplate The template for the codebase tag value.
   * @param jnlpCodebase The codebase value to place in the codebase tag.
   * @throws IOException If reading or writing the JNLP file fails.
   */
  public static void updateJNLP(File jnlpFile, String template, List<File> jars,
          String jnlpCodebaseTemplate, String jnlpCodebase) throws IOException {
    // The parent directory is made canonical so that it matches the canonical JAR paths when the
    // relative path is computed.
    String jnlpDir = jnlpFile.getParentFile().getCanonicalPath();
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < jars.size(); i++) {
      File jarFile = jars.get(i);
      String jarsRelativePath = FileSystemUtil.getRelativePath(jnlpDir, jarFile.getCanonicalPath());
      // Backslashes are turned into slashes so that hrefs built on Windows are still valid
      // relative URLs. A JAR at "<jnlpDir>/lib/x.zip.jar" gives "lib/x.zip.jar".
      builder.append("<jar href=\"").append(jarsRelativePath.replace('\\', '/')).
              append("\" download=\"eager\"/>\n");
    }
    // Update JNLP with the new list of JARs.
    String jnlpContent = getFileContent(jnlpFile);
    // Every occurrence of the template is replaced with the full list of jar elements. If the
    // template does not occur, the JAR list is left as it was.
    jnlpContent = jnlpContent.replace(template, builder.toString());

    // Update the codebase tag.
    jnlpContent = jnlpContent.replace(jnlpCodebaseTemplate, jnlpCodebase);
    // Write the JNLP to disk.
    PrintWriter printWriter = new PrintWriter(new FileOutputStream(jnlpFile, false), false);
    printWriter.write(jnlpContent);
    printWriter.close();
  }
}

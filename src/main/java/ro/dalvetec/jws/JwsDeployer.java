package ro.dalvetec.jws;

import java.awt.Image;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.dalvetec.ecss.extensions.api.component.sync.Resource2Synchronize;
import ro.dalvetec.ecss.extensions.api.component.sync.ResourcesSynchronizer;
import ro.dalvetec.ecss.extensions.api.component.sync.ResourcesSynchronizerListener;
import ro.dalvetec.io.FileSystemUtil;
import ro.dalvetec.util.PlatformDetector;

/**
 * Oxygen JWS installer.
 */
public class JwsDeployer implements JWSConstants {
  /**
   * Synchronizes the deployed resources and launches the application.
   * 
   * @param args Arguments passed on to the launched application.
   */
  public static void main(final String[] args) {
    // One element array so anonymous runnables can reach the frame, which is created later in the
    // try block.
    final InstallProgressFrame ipf[] = new InstallProgressFrame[1];
    try {
      System.out.println("oXygen JWS Installer started...");
      
      // Tries to change the look and feel.
      try{
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }catch(Throwable t){
        t.printStackTrace();
      }
      
      // Stays empty when no code base is found, so the install directory becomes the home folder
      // itself.
      String installPath = "";
      String codeBase = getCodeBase();
      if(codeBase != null) {
        // Use the code base path as installation folder name.
        installPath = FileSystemUtil.proposeValidFileName(codeBase);
      }

      File userHomeFolder = new File(System.getProperty("user.home"));
      if(PlatformDetector.isMacOS()){
        // On Mac OS install under the Application Support folder.
        userHomeFolder = new File(userHomeFolder.getAbsolutePath() + "/Library/Application Support");
      }
      File installDirectory = new File(userHomeFolder, installPath);
      installDirectory.mkdirs();

      // Show the progress bar.
      final ClassLoader classLoader = JwsDeployer.class.getClassLoader();
      
      Image specificImage = null;
      // When the property is unset the name becomes "etc/null", which normally finds nothing and
      // leaves the default icon.
      InputStream iconStream = classLoader.getResourceAsStream("etc/" + System.getProperty(JWS_DEPLOYER_IMAGE));
      if (iconStream != null) {
    	try (iconStream) {
			specificImage = new ImageIcon(readImageStream(iconStream)).getImage();
		} catch (IOException e) {
			e.printStackTrace();
		}
      }
      ipf[0] = new InstallProgressFrame(specificImage);
      // Shown from a separate thread so this thread moves on to parsing and checking at once.
      new Thread(new Runnable() {
        public void run() {
          invokeAndWait(new Runnable() {
            public void run() {
              ipf[0].setVisible(true);
            }
          });
        }
      }).start();
    

      // Load deploy.xml data.
      InputStream descriptorStream = classLoader.getResourceAsStream(DEPLOY_XML_FILE);
      // On a parse error this returns the entries read up to the failure, possibly none, and
      // installation goes on.
      List<DeployEntry> deployEntries = getDescriptorInformation(descriptorStream);

      // Units: one per entry check, one per synchronizing callback, plus refreshing and finished;
      // 3 entries give a maximum of 8.
      ipf[0].setMaximum(2 * deployEntries.size() + 2);

      final int count[] = new int[1];

      DeployEntry optionsEntry = null;

      // Check resources
      Resource2Synchronize zipResources[] = new Resource2Synchronize[deployEntries.size()];
      for (int j = 0; j < zipResources.length; j++) {
        // The name of the file
        final DeployEntry deployEntry = deployEntries.get(j);
        invokeAndWait(new Runnable() {
          public void run() {
            ipf[0].changeTask("Check: " + deployEntry.zipEntry);
            ipf[0].worked(++count[0]);
          }
        });
        // A resource that is missing gives a null URL and stream; that is only logged, and sync
        // still gets the entry.
        zipResources[j] = new Resource2Synchronize(classLoader.getResource(deployEntry.zipEntry), classLoader.getResourceAsStream(deployEntry.zipEntry),
            deployEntry.timestamp);
        
        // If several entries are flagged, the last one wins.
        if (deployEntry.isOptionsDir) {
          optionsEntry = deployEntry;
        }
        
        if (zipResources[j].getURL() == null) {
          System.err.println("Unnable to locate " + deployEntry.zipEntry);
        }
      }

      // Perform the syncronization.
      ResourcesSynchronizer resourcesSynchronizer = new ResourcesSynchronizer(installDirectory,
          new ResourcesSynchronizerListener() {
            public boolean synchronizing(final URL url) {
              invokeAndWait(new Runnable() {
                public void run() {
                  if (url != null) {
                    ipf[0].changeTask(
                          "Synchronizing: "
                          + FileSystemUtil.getName(url.getFile()));
                  }
                  ipf[0].worked(++count[0]);
                }
              });
              // Returning true asks the synchronizer to stop.
              return ipf[0].isCanceled();
            }

            public void refreshing() {
              // Runs on the event thread, like the other callbacks, so the count is updated there.
              invokeAndWait(
                new Runnable() {
                  public void run() {
                    ipf[0].setVisible(true);
                    ipf[0].changeStatus("Synchronizing...");
                    ipf[0].worked(++count[0]);
                  }
                }
              );
            }

            public void finished() {
              invokeAndWait(new Runnable() {
                public void run() {
                  ipf[0].worked(++count[0]);
                }
              });
            }
          });
      resourcesSynchronizer.sync(zipResources);

      // Spawn the java vm
      String[] cmd = null;
      List<String> cmdLine = new ArrayList<String>();
     
      String jnlpJava = System.getProperty("jnlpx.jvm");
      // The JNLP launcher property names the JVM to use; otherwise java.home/bin/java is used.
      if (jnlpJava == null || jnlpJava.trim().length() == 0) {
        jnlpJava = System.getProperty("java.home");
        if (jnlpJava != null && jnlpJava.trim().length() > 0) {
          jnlpJava += "/bin/java";
        } else {
          throw new Exception("Could not establish the java location");
        }
      }

      cmdLine.add(jnlpJava);
      
      String vmArgs = System.getProperty(VM_ARGS);
      try{
        // An unset property adds no arguments.
        if (vmArgs != null) {
          cmdLine.addAll(Arrays.asList(vmArgs.split(" ")));
        }
      }catch(PatternSyntaxException e){}
      
      if(PlatformDetector.isMacOS()){
        vmArgs = System.getProperty(VM_ARGS_MAC);
        try{
          if (vmArgs != null) {
            cmdLine.addAll(Arrays.asList(vmArgs.split(" ")));
          }
        }catch(PatternSyntaxException e){}
      }
      
      // The Oxygen preferences folder.
      if (optionsEntry != null && optionsEntry.zipEntry.endsWith(".zip")) {        
        // Drops the 4 characters of ".zip": "options.zip" becomes the folder "options".
        String optionsDirName = optionsEntry.zipEntry.substring(0, optionsEntry.zipEntry.length() - 4);
        File optionsDir = new File(installDirectory, optionsDirName);
        if (optionsDir.exists()) {
          try {
            cmdLine.add("-D" + COM_VALTEVIK_CUSTOM_OPTIONS_DIR + "=" + optionsDir.getCanonicalPath());
          } catch (IOException e) {
            // Ignore
          }
        }
      }
      
      // Pass all the oxy system properties from the JWS jvm to the Oxygen jvm.
      Iterator<Object> iter = System.getProperties().keySet().iterator();
      while (iter.hasNext()) {
        String property = (String) iter.next();
        // The 3 character prefix is removed: "oxyfoo.bar=x" is passed on as "-Dfoo.bar=x".
        if (property.startsWith("oxy")) {
          cmdLine.add("-D" + property.substring(3) + "=" + System.getProperty(property));
        }        
      }
      
      // Create the command line and run it.
      String libDir = System.getProperty(CLASS_PATH_DIR);
      cmdLine.add("-cp");
      StringBuilder sb = new StringBuilder();
      // listFiles returns null if the folder is missing, which is reported below.
      File libDirectory = new File(installDirectory, libDir).getAbsoluteFile();
      File[] libs = libDirectory.listFiles(new FileFilter() {
        public boolean accept(File file) {
          boolean accept = file.isFile();

          if (accept) {
            String name = file.getName();
            accept = !name.endsWith(".LICENSE.txt");
          }
          
          return accept;
        }
      });
      if (libs == null) {
        throw new Exception("Could not find the library folder " + libDirectory);
      }

      for (File file : libs) {
        // Entries are written as folder name plus file name, relative to the install directory,
        // which is the working directory of the new process.
        sb.append(file.getParentFile().getName()).append(File.separatorChar).append(file.getName());
        sb.append(File.pathSeparatorChar);
      }
      
      // Add the library folder itself to the classpath.
      sb.append(libDir).append(File.pathSeparatorChar);
      cmdLine.add(sb.toString());
      
      // Add the main class.
      String mainClass = System.getProperty(MAIN_CLASS);
      cmdLine.add(mainClass);
      
      if (args != null && args.length > 0) {
        // Pass the options to the Oxygen client.
        cmdLine.addAll(Arrays.asList(args));
      }
      
      
      for (String command : cmdLine) {
        System.out.println(command);
      }
      
      cmd = cmdLine.toArray(new String[0]);
      
      // The child process is not waited for; the finally block then ends this JVM.
      Runtime.getRuntime().exec(cmd, null,  installDirectory.getAbsoluteFile());

    } catch(Throwable t) {
      // Errors are reported in a dialog parented to the frame, which may still be null.
      JOptionPane.showMessageDialog(ipf[0], t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      t.printStackTrace();
    } finally {
      if (ipf[0] != null) {
        ipf[0].setVisible(false);
      }
      // Always exits, which also stops the frame's event thread.
      System.exit(0);
    }
  }


  static void invokeAndWait(Runnable r) {
    try {
      // SwingUtilities.invokeAndWait throws when called on the event thread, so the runnable is
      // run directly there.
      if (SwingUtilities.isEventDispatchThread()) {
        r.run();
      } else {
        SwingUtilities.invokeAndWait(r);
      }
    } catch (InvocationTargetException ex) {
      ex.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }


  private static String getCodeBase() {
    try{
      // Loaded by reflection so the class still loads without the JNLP API; outside Java Web Start
      // this fails and null is returned.
      Class<?> serviceManagerClass = JwsDeployer.class.getClassLoader().loadClass("javax.jnlp.ServiceManager");
      Method lookupMethod = serviceManagerClass.getDeclaredMethod("lookup", String.class);
      Object basicServiceObject = lookupMethod.invoke(null, "javax.jnlp.BasicService");
      Method getCodeBaseMethod = basicServiceObject.getClass().getDeclaredMethod("getCodeBase");
      URL url = (URL)getCodeBaseMethod.invoke(basicServiceObject);
      
      if(url == null){
        return null;
      }
      
      return url.toExternalForm();
    }catch(Throwable t){
      t.printStackTrace();
    }
    
    return null;
  }


  /**
   * Gets the list of deploy entries from the deploy descriptor.
   * 
   * @param descriptorStream The input stream for the descriptor.
   * @return The list of deploy entries.
   */
  private static List<DeployEntry> getDescriptorInformation(InputStream descriptorStream) {
    List<DeployEntry> zipEntriesList = new ArrayList<DeployEntry>();
    
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptorStream);
      NodeList zipEntries = doc.getElementsByTagName(ZIP_ENTRY);
      for (int i = 0; i < zipEntries.getLength(); i++) {
        Element zipEntry = (Element) zipEntries.item(i);
        String name = zipEntry.getAttribute(NAME_ATTR);
        String timestamp = zipEntry.getAttribute(TIMESTAMP_ATTR);
        //Check if optionsDir attribute is present on the zipEntry.
        String optionsDir = zipEntry.getAttribute(OPTIONS_DIR_ATTR);
        boolean isOptionsDir = false;
        // A missing attribute yields an empty string, which counts as false.
        if (optionsDir != null && optionsDir.length() > 0) {
          isOptionsDir = Boolean.parseBoolean(optionsDir);
        }
        
        // A missing or non-numeric timestamp throws, which ends parsing of the remaining entries.
        DeployEntry entry = new DeployEntry(name, Long.parseLong(timestamp), isOptionsDir);

        zipEntriesList.add(entry);
      }
    } catch (Throwable t){
      t.printStackTrace();
    }
    return zipEntriesList;
  }

  

  /**
   * An entry describes a resource with the timestamp of last modification.
   */
  private static class DeployEntry {
    /**
     * The name of the resource.
     */
    public String zipEntry;
    /**
     * The timestamp of last modification.
     */
    public long timestamp;
    
    /**
     * Flag which specifies if the Deploy entry is an options directory. 
     */
    public boolean isOptionsDir;
    
    /**
     * Constructor.
     * 
     * @param zipEntry The name of the resource.
     * @param timestamp The timestamp of the resource.
     * @param isOptionsDir The flag which specifies that the deploy entry points to the options directory.
     */
    public DeployEntry(String zipEntry, long timestamp, boolean isOptionsDir) {
      this.zipEntry = zipEntry;
      this.timestamp = timestamp;
      this.isOptionsDir = isOptionsDir;
    }
  }
  
  /**
   * Grows the result by copying on each read. An empty stream returns null, not an empty array.
   */
  private static byte[] readImageStream(InputStream is) throws IOException {
	  byte[] buffer = new byte[4096];
	  byte[] result = null;
	  int readQuantity = 0;
	  while ((readQuantity = is.read(buffer)) > 0) {
		  /* Resize buffer. */
		  int actualSize = result == null ? 0 : result.length;
		  byte[] newBuf = new byte[actualSize + readQuantity];
		  if (actualSize > 0) {
			  System.arraycopy(result, 0, newBuf, 0, actualSize);
		  }
		  System.arraycopy(buffer, 0, newBuf, actualSize, readQuantity);
		  result = newBuf;
	  }
	  
	  return result;
  }
}

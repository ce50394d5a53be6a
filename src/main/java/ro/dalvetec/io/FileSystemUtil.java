package ro.dalvetec.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import ro.dalvetec.util.Equaler;
import ro.dalvetec.util.PlatformDetector;

/**
 * 
 * FileSystemUtil contains methods for copying, deleting files and folders etc:
 *  
 * 
 *
 */
public class FileSystemUtil {
  
  private static int BUFFERED_SIZE = 130000;
  
  private static final String ILLEGAL_PATH_CHARS = "[^A-Za-z0-9.]";
  /**
   * The collator to use for file name comparators.
   */
  public final static Collator FILE_NAME_COLLATOR = Collator.getInstance();
  /**
   * A comparator for files. The folders are first then the files sorted by name, alphabetically.
   */
  public final static Comparator<File> FILE_NAME_COMPARATOR = new Comparator<File>() {
    public int compare(File f1,
        File f2) {
      // Directories always sort before files. Two entries of the same kind are ordered by the
      // collator on their names only.
      if (f1.isDirectory()) {
        if (f2.isDirectory()) {
          return FILE_NAME_COLLATOR.compare(f1.getName(), f2.getName());
        } else {
          return -1;
        }
      } else {
        if (f2.isDirectory()) {
          return 1;
        } else {
          return FILE_NAME_COLLATOR.compare(f1.getName(), f2.getName());
        }
      }
    }
  };
  static {
    // The collator is created before this block runs and is only read when compare is called, so
    // these settings apply to every comparison. TERTIARY keeps case and accent differences
    // significant, and NO_DECOMPOSITION compares characters without Unicode normalization.
    FILE_NAME_COLLATOR.setDecomposition(Collator.NO_DECOMPOSITION);
    FILE_NAME_COLLATOR.setStrength(Collator.TERTIARY);
  }
  
  /**
   * A subdirectory name in java.io.tmpdir where Oxygen puts temporary files
   */
  public final static String OXYGEN_TEMP_DIR = "ValteVikTemp";
  
  private static final String[] SIZE_UNIT = new String[]{" KB", " MB", " GB"};
  
  /**
   * Copy a file. copyFile will overwrite the target file if already exists.
   * 
   * @param srcFile
   *          srcFile
   * @param dstFile
   *          dstFile
   * @param ignoreReadOnlyFlag
   *          <code>false</code> to check the read-only flag on the source file. If
   *          <code>true</code> then the destination file will always be writable by
   *          it's owner (even if the source file is read-only).
   * @exception IOException
   *              read / write errors
   */
  public static void copyFile(File srcFile, File dstFile, boolean ignoreReadOnlyFlag) throws IOException {
    try (FileInputStream in = new FileInputStream(srcFile)) {
      copyInputStreamToOutputStream(in, new FileOutputStream(dstFile), true);
    }
    // The timestamp is set after the stream is closed, so the final write cannot overwrite it.
    dstFile.setLastModified(srcFile.lastModified());
    // Read-only is applied last because the content could not be written after it.
    if (!ignoreReadOnlyFlag && !srcFile.canWrite()) {
      dstFile.setReadOnly();
    }
  }

  /**
   * Very basic copy of an {@link InputStream} to an {@link OutputStream}. The input stream is always closed.
   * 
   * @param is
   *          The InputStream reading from
   * @param os
   *          The OutputStream to write the content into
   * @param closeOutputStream
   *          If <code>true</code> the output stream will be closed, otherwise it is only flushed.
   * @throws IOException
   *           If an input or output exception occurred
   */
  public static void copyInputStreamToOutputStream(InputStream is, OutputStream os, boolean closeOutputStream) throws IOException {
    // Closing the buffered wrappers also closes is and os. When os is kept open, the flush pushes
    // any buffered bytes into it.
    BufferedOutputStream bos = new BufferedOutputStream(os, BUFFERED_SIZE);
    BufferedInputStream bis = new BufferedInputStream(is, BUFFERED_SIZE);

    try {
      byte[] buff = new byte[16384];
      int count;

      while ((count = bis.read(buff)) != -1) {
        bos.write(buff, 0, count);
      }
    } finally {
      if (bis != null) {
        bis.close();
      }
      if (bos != null) {
        if (closeOutputStream) {
          bos.close();
        }else {
          bos.flush();
        }
      }
    }
  }

  /**
   * Copy recursively a folder. If the destination folder not exists, it will be created.
   * 
   * @param source
   *          The source folder.
   * @param destination
   *          The destination folder.
   * @param recursive
   *          TRUE if all the subfolders of the source folder should be copies over destination.
   * @param ignoreReadOnlyFlag
   *          - see {@link #copyFile(File, File, boolean)}
   * @exception FileNotFoundException
   *              If any filename on the way cannot be found
   * @exception IOException
   *              read / write errors
   */
  public static void copyDir(File source, File destination, boolean recursive, boolean ignoreReadOnlyFlag)
      throws FileNotFoundException, IOException {
    copyDir(source, destination, recursive, ignoreReadOnlyFlag, null);
  }
  
  /**
   * Copy recursively a folder. If the destination folder not exists, it will be created.
   * 
   * @param source
   *          The source folder.
   * @param destination
   *          The destination folder.
   * @param recursive
   *          TRUE if all the subfolders of the source folder should be copies over destination.
   * @param ignoreReadOnlyFlag
   *          - see {@link #copyFile(File, File, boolean)}
   * @param filter The file filter used when listing the entries from source directory. 
   * 
   * @exception FileNotFoundException
   *              If any filename on the way cannot be found
   * @exception IOException
   *              read / write errors
   */
  public static void copyDir(File source, File destination, boolean recursive, boolean ignoreReadOnlyFlag, FileFilter filter)
      throws FileNotFoundException, IOException {
    if (source == null || !source.isDirectory()) {
      return;
    } else {
      boolean makeReadOnly = false;
      if (!destination.exists()) {
        if (!destination.mkdirs()) {
          throw new IOException("The destination folder \""
              + destination.getAbsolutePath()
              + "\" cannot be created.");
        }
        
        // A newly created destination copies the source's read-only state, once its content is
        // copied. An existing destination must already be writable.
        makeReadOnly = !source.canWrite();
      } else {
        if (!destination.canWrite()) {
          throw new IOException("The destination folder \""
              + destination.getAbsolutePath()
              + "\" is not accessible.");
        }
      }

      File[] content = null;
      // The filter is applied at every level, including to subfolders. A folder it rejects is
      // neither copied nor descended into.
      if (filter == null) {
        content = source.listFiles();
      }
      else {
        content = source.listFiles(filter);
      }

      // listFiles returns null on an I/O error, in which case nothing is copied and no error is
      // raised.
      if (content != null) {
        for (int i = 0; i < content.length; i++) {
          if (content[i].isDirectory()) {
            // When recursive is false, subfolders are skipped entirely and not even created.
            if (recursive) {
              copyDir(content[i], new File(destination, content[i].getName()), true, ignoreReadOnlyFlag, filter);
            }
          } else {
            copyFile(content[i], new File(destination, content[i].getName()), ignoreReadOnlyFlag);
          }
        }
      }
      if (makeReadOnly) {
        destination.setReadOnly();
      }
    }
  }
  
  /**
   * Delete the given file/directory (recursively)
   * 
   * @param file The file to delete
   */
  public static void deleteRecursivelly(File file) {
    if (! file.exists()) {
      return;
    }
    
    // Children are deleted first because File.delete fails on a non-empty directory. Every delete
    // result is ignored, so failures are silent.
    if (file.isDirectory()) {
      File [] files = file.listFiles();
      if (files != null) {
        for (int i = 0; i < files.length; i++) {
          deleteRecursivelly(files[i]);
        }
      }
      file.delete();
    } else {
      file.delete();
    }
  }
  
  /**
   * Checks whether you can perform certain important operations on the file
   * system inside <code>dir</code> (such as creating a file, reanming a file).
   * 
   * @param dir
   *          The directory to check.
   * 
   * @return <code>true</code> if you can create files and rename files inside
   *         <code>dir</code>, <code>false</code> otherwise.
   */
  public static boolean canCreateAndRename(File dir) {
    boolean canCreateAndRename = false;

    if (dir != null && dir.exists() && dir.isDirectory()) {

      // The suffixes "0" and "1" keep the two names different even when both are taken in the same
      // millisecond.
      String fileName = System.currentTimeMillis() + "0";
      File toCreate = new File(dir, fileName);
      try {
        // createNewFile returns false if the name is already taken, which leaves the result false.
        boolean created = toCreate.createNewFile();
        if (created && toCreate.exists()) {

          String newFileName = System.currentTimeMillis() + "1";
          File renamed = new File(dir, newFileName);
          boolean couldRename = toCreate.renameTo(renamed);

          if (couldRename) {
            canCreateAndRename = true;
          }

          // delete the file renamed
          renamed.delete();
        }
      } catch (IOException e) {
        // Any I/O failure means the check failed. The finally block still removes the probe file.
        return canCreateAndRename;
      } finally {
        // delete the file toCreate
        // if for some reason it's left
        toCreate.delete();
      }
    }
    return canCreateAndRename;
  }

  /**
   * Lists all files from the provided array and subfolders (recursively)
   * 
   * @param files
   *          Files array
   * @param addFolders
   *          <code>true</code> if folders must be added to the file list.
   * @param filter The file filter.
   * @param fileList
   *          The list to which add the file/folders.
   */
  public static void listRecursively(File[] files, boolean addFolders, FileFilter filter, List<File> fileList) {
    // The filter is used only when listing children, never on the given array itself. Entries that
    // do not exist are skipped.
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      if (file.exists()) {
        if (file.isDirectory()) {
          if (addFolders) {
            // A folder is added before its contents.
            fileList.add(file);
          }
          File[] children = file.listFiles(filter);
          if (children != null) {
            listRecursively(children, addFolders, filter, fileList);
          }
        } else {
          fileList.add(file);
        }
      }
    }
  }
  
  /**
   * Create a temporary file.
   * 
   * @param prefix
   *          The prefix to the file name.
   * @param suffix
   *          The suffix for the file name.
   * @return The temporary file that was created.
   * @throws IOException
   *           If the file could not be created.
   */
  public static File createTempFile(String prefix, String suffix) throws IOException {
    return createTempFile(prefix, suffix, null);
  }
  
  /**
   * Create a temporary file.
   * 
   * @param prefix
   *          The prefix to the file name.
   * @param suffix
   *          The suffix for the file name.
   * @param parent Preferred parent folder. If <code>null</code>, the Oxygen temporary folder is used; if that does not exist and cannot be created, the java temporary folder will be used
   * @return The temporary file that was created.
   * @throws IOException
   *           If the file could not be created.
   */
  public static File createTempFile(String prefix,
      String suffix,
      File parent) throws IOException {
    
    if (parent == null) {
      // create the parent
      parent = getOxygenTempDirectory();
      if (!parent.exists()) {
        // mkdir creates only the last level. If it fails, a null parent makes File.createTempFile
        // use java.io.tmpdir.
        if (!parent.mkdir()) {
          parent = null;
        }
      }
    }
    // Create guaranteed temporary-file prefix => oxy_
    prefix = "oxy_" + prefix;
    return File.createTempFile(prefix, suffix, parent);
  }
  
  /**
   * @return Oxygen temporary directory. One directory <code>ValteVikTemp</code>
   * in the user temporary directory. On Linux platform includes the username.
   * Won't create the directory.
   */
  public static File getOxygenTempDirectory() {
    String systemTempDir = System.getProperty("java.io.tmpdir");
    File oxygenTempDir = null;
    String userName = System.getProperty("user.name");
    // On Linux the user name is appended, so users sharing one system temp folder each get their
    // own folder.
    if (PlatformDetector.isLinux() && userName != null) {
      oxygenTempDir = new File(systemTempDir, OXYGEN_TEMP_DIR + "-"+userName);
    } else {
      oxygenTempDir = new File(systemTempDir, OXYGEN_TEMP_DIR);
    }
    return oxygenTempDir;
  }
  
  /**
   * Create a temporary directory. The directory name will be
   * <code>prefix + name</code>. The directory will be created in a oxygen
   * specific temporary directory.
   * 
   * @param prefix
   *          The prefix to the generated name. If <code>null</code>, it will be set to the empty string.
   * @param name
   *          The directory name (generated if <code>null</code>).
   * @return The temporary directory that was created.
   * 
   * @throws IOException
   *           If the directory could not be created.
   */
  public static File createTempDir(String prefix, String name)
      throws IOException {
    File tempDir = newTempDir(prefix, name);
    // An existing directory is reused rather than treated as an error.
    if (!tempDir.exists() && !tempDir.mkdirs()) {
      throw new IOException("Unable to create temporary folder: " + tempDir);
    }
    return tempDir;
  }

  /**
   * Obtain a temporary directory. The directory name will be
   * <code>prefix + name</code>. (see {@link #createTempDir(String, String)} )
   * 
   * @param prefix
   *          The prefix to the generated name. If <code>null</code>, it will be set to the empty string.
   * @param name
   *          The directory name (generated if <code>null</code>).
   * @return The temporary directory, not created.
   */
  public static File newTempDir(String prefix, String name) {
    prefix = prefix == null ? "" : prefix;
    if (name == null) {
      // The default name is the current time in milliseconds, so two calls in the same millisecond
      // produce the same directory.
      name = String.valueOf(System.currentTimeMillis());
    }
    name = prefix.concat(name);
    File oxygenTempDir = getOxygenTempDirectory();
    File tempDir = new File(oxygenTempDir, name);
    return tempDir;
  }
  
  /**
   * Unzips the given file to the given directory.
   * 
   * @param zippedFile The zipped file
   * @param destinationDirectory The destination for unzipped files
   * 
   * @return The top-level unzipped files
   * 
   * @throws IOException If there were problems unzipping the file.
   */
  public static List<File> unzip(File zippedFile, File destinationDirectory) throws IOException {
    List<File> topLevel = new ArrayList<File>();
    ZipFile zipFile = new ZipFile(zippedFile);
    try {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      // first create directories, since not all zip files contain
      // directories as first elements
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
      
        if (entry.isDirectory()) {
          File newDir = new File(destinationDirectory, entry.getName());
          checkInsideDestination(newDir, destinationDirectory);
          newDir.mkdirs();
          // The child of the destination that holds the entry is reported as top level, also when
          // the archive has no entry of its own for it. The check relies on File.equals, which
          // compares paths without resolving them.
          addTopLevel(topLevel, newDir, destinationDirectory);
        }
      }
    
      entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
      
        if (!entry.isDirectory()) {
          File destFile = new File(destinationDirectory, entry.getName());
          checkInsideDestination(destFile, destinationDirectory);
          // assure that parent of destFile exists (zip archive not containing directories)
          destFile.getParentFile().mkdirs();
          // copy content
          copyInputStreamToOutputStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(destFile)), true);
          addTopLevel(topLevel, destFile, destinationDirectory);
        }
      }
    } finally {
      // The archive is closed only after both passes have finished reading entries from it, or
      // when one of them fails.
      zipFile.close();
    }
    
    return topLevel;
  }
  
  /**
   * Adds to the top-level list the child of the destination folder that holds the file, once.
   * 
   * @param topLevel The top-level files.
   * @param file The file resolved from the archive entry name.
   * @param destinationDirectory The destination folder.
   */
  private static void addTopLevel(List<File> topLevel, File file, File destinationDirectory) {
    File top = file;
    while (top.getParentFile() != null && !top.getParentFile().equals(destinationDirectory)) {
      top = top.getParentFile();
    }
    if (top.getParentFile() != null && !topLevel.contains(top)) {
      topLevel.add(top);
    }
  }

  /**
   * Rejects archive entries that would be extracted outside the destination folder.
   * 
   * @param file The file resolved from the archive entry name.
   * @param destinationDirectory The destination folder.
   * @throws IOException If the file is outside the destination folder.
   */
  private static void checkInsideDestination(File file, File destinationDirectory) throws IOException {
    // Canonical paths resolve ".." segments and links, so an entry name like "../x" is compared by
    // where it really lands.
    String destPath = destinationDirectory.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The separator is appended so that a sibling folder sharing the prefix, such as "/dest2"
    // against "/dest", is rejected. The destination itself is accepted.
    if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
      throw new IOException("The archive entry is outside the destination folder: " + file);
    }
  }
  
  /**
   * Zip a directory to a file.
   * 
   * @param zipFile The target file.
   * @param dir2Zip The folder to be zipped.
   * @param fileFilter The file filter used when adding a folder entry. 
   * @param recursive If sub folders should be added.
   * @param useDirNameAsArchiveRoot
   *           If <code>true</code> put the directory as a folder in the archive
   * @throws Exception
   *          If the archive was not created.
   */
  public static void zip(File zipFile,
      File dir2Zip,
      FileFilter fileFilter,
      boolean recursive,
      boolean useDirNameAsArchiveRoot) throws Exception {
    long timestamp;
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
      timestamp = addDir(dir2Zip,
                         out,
                         fileFilter,
                         useDirNameAsArchiveRoot ? dir2Zip.getName() : "",
                         recursive);
    }
    // Set the timestamp of the zip file to the last modified timestamp of the newest
    // file from the zip.
    zipFile.setLastModified(timestamp);
  }
  
  /**
   * Check if the first file is parent of the second file.
   * 
   * @param file1 The first file/folder.
   * @param file2 The second file/folder.
   * @return true if the first file is parent of the second file.
   */
  public static boolean isAncestor(File file1, File file2) {
    boolean toReturn = false;
    if (file1 != null) {
      // A file counts as its own ancestor. Paths are compared as given, without resolving, so a
      // relative path and an absolute one never match.
      while (file2 != null) {
        if (file2.equals(file1)) {
          toReturn = true;
          break;
        }
        
        file2 = file2.getParentFile();
      }
    }
    
    return toReturn;
  }
  
  /** Adds a directory to the zip.
   * 
   * @param dir the directory contained in the archive
   * @param out the zip output stream
   * @param fileFilter file filter to filter the files to archive
   * @param prefix prefix
   * @param recursive if sub folders should be added
   * @return the maximum of the entry last modified timestamp for the recursive process.
   * @throws IOException If the zip file was not created.
   */
  private static long addDir(File dir, ZipOutputStream out, FileFilter fileFilter, String prefix, boolean recursive) throws IOException{
    long timestamp = dir.lastModified();
    byte[] tmpBuf = new byte[1024];
    
    // A folder entry is written only when there is a prefix, so the root never gets its own entry.
    if(prefix.length() > 0){
      out.putNextEntry(new ZipEntry(prefix + "/"));
    }
    
    File[] files = dir.listFiles(fileFilter);
    for (int i = 0; i < files.length; i++) {
      if (!files[i].isDirectory()) {
        try (FileInputStream in = new FileInputStream(files[i].getAbsolutePath())) {
          String entryName = files[i].getName();
          if(prefix.length() > 0){
            // Entry names always use "/", whatever the local separator, as the zip format requires.
            entryName = prefix + "/" + entryName;
          }
          out.putNextEntry(new ZipEntry(entryName));
          int len;
          while ((len = in.read(tmpBuf)) > 0) {
            out.write(tmpBuf, 0, len);
          }
          out.closeEntry();
        }
        // The timestamp of the zip file must be the newest timeframe from all contained files
        timestamp = Math.max(timestamp, files[i].lastModified());
      } else if(recursive){
        String localPrefix = null;
        if(prefix.length() == 0){
          localPrefix = files[i].getName();
        }
        else{
          localPrefix = prefix + "/" + files[i].getName();
        }
        // The returned value is the newest lastModified among the folders and files added,
        // directories included.
        timestamp = Math.max(timestamp, addDir(files[i], out, fileFilter, localPrefix, recursive));
      }
    }
    
    return timestamp;
  }
  
  /**
   * Propose a valid file name.
   * 
   * @param name Initial name.
   * 
   * @return If <code>name</code> is a valid file name returns the same value,
   *         otherwise replace the illegal characters and return the new value.
   */
  public static String proposeValidFileName(String name) {
    // Every character except ASCII letters, digits and '.' becomes '_'. For example, "my
    // file-1.xml" becomes "my_file_1.xml". Null is returned unchanged.
    return name != null ? name.replaceAll(ILLEGAL_PATH_CHARS, "_") : name; 
  }
  
  /**
   * Find a {@link File} that has a given extension inside a {@link File}.
   * If the parameter represents a folder all the children is searched. The
   * search is not optimized. 
   * 
   * @param currentFile File or folder to search into.
   * @param extension Extension to match (case sensitive).
   * @return a File with the given extension or <code>null</code>.
   */
  public static File findFileByExtension(File currentFile, String extension) {
    // The search is depth-first and returns the first match in listFiles order, which the platform
    // does not fix.
    if(currentFile.isDirectory()) {
        File[] files = currentFile.listFiles();
        if(files != null){
          for (int i = 0; i < files.length; i++) {
            File found = findFileByExtension(files[i], extension);
            if (found != null) {
              return found;
            }
        }
      }
    }
    else {
      if(Equaler.verifyEquals(getExtension(currentFile.getName()), extension)) {
        return currentFile;
      }
    }
    return null;
  }
  
  /**
   * Get the extension of the file specified by name.
   * 
   * @param name File name or path.
   * @return The extension or an empty string if not present.
   */
  public static String getExtension(String name) {
    String extension = "";
    if (name != null) {
      // Both the platform separator and '/' are treated as path separators, so dots in folder
      // names are ignored.
      int lastFileSeparatorIdx = name.lastIndexOf(File.separatorChar);
      int lastURLSeparatorIdx = name.lastIndexOf('/');
      
      int lastIndex = lastFileSeparatorIdx > lastURLSeparatorIdx ? lastFileSeparatorIdx : lastURLSeparatorIdx;
      String lastName = name.substring(lastIndex + 1);
      
      // Only the part after the last dot counts. "a.tar.gz" gives "gz", ".project" gives
      // "project", and a name with no dot gives "".
      int idx = lastName.lastIndexOf('.');
      if (idx >= 0) {
        extension = lastName.substring(idx + 1);
      }
    } 
    return extension;
  }
  

  /**
   * Get the name of the file specified by name.
   * 
   * @param name File name or path.
   * @return The file name contained in <code>name</code>.
   */
  public static String getName(String name) {
    String resourceName = "";
    if (name != null) {
      int lastFileSeparatorIdx = name.lastIndexOf(File.separatorChar);
      int lastURLSeparatorIdx = name.lastIndexOf('/');
      
      int lastIndex = lastFileSeparatorIdx > lastURLSeparatorIdx ? lastFileSeparatorIdx : lastURLSeparatorIdx;
      // A path ending in a separator yields "". For example, "a/b/c.xml" gives "c.xml".
      resourceName = name.substring(lastIndex + 1);
    }
    
    return resourceName;
  }

  /**
   * Find a {@link File} that has a given name inside a {@link File}.
   * If the parameter represents a folder all the children is searched. The
   * search is not optimized. 
   * 
   * @param currentFile File or folder to search into.
   * @param fileName Name to match (case sensitive).
   * @return a File with the given name or <code>null</code>.
   */
  public static File findFile(File currentFile, String fileName) {
    // The match is made on the name only, depth-first, and the first hit in listFiles order wins.
    if(currentFile.isDirectory()) {
        File[] files = currentFile.listFiles();
        if(files != null){
          for (int i = 0; i < files.length; i++) {
            File found = findFile(files[i], fileName);
            if (found != null) {
              return found;
            }
        }
      }
    }
    else {
      if(Equaler.verifyEquals(currentFile.getName(), fileName)) {
        return currentFile;
      }
    }
    return null;
  }
  
  /**
   * Get the path of originalPath relative to basePath, for example: <br>
   * For basePath = "/x/a/b" and originalPath = "/x/a/c" the result will be "../c" <br>
   * <br>
   * The path separator is the default one for the local platform.
   * 
   * @param basePath The base path.
   * @param originalPath The original path to be converted to relative.
   * 
   * @return the relative path from basePath to originalPath. If basePath and originalPath
   * do not have common section, the original path is returned.
   */
  public static String getRelativePath(String basePath, String originalPath) {
    return getRelativePath(basePath, originalPath, File.separatorChar);
  }
  
  /**
   * Get the path of originalPath relative to basePath, for example: <br>
   * For basePath = "/x/a/b" and originalPath = "/x/a/c" the result will be "../c" <br>
   * 
   * @param basePath The base path.
   * @param originalPath The original path to be converted to relative.
   * @param separator The separator used in paths
   * 
   * @return the relative path from basePath to originalPath. If basePath and originalPath
   * do not have common section, the original path is returned.
   */
  public static String getRelativePath(String basePath, String originalPath, char separator) {
    
    if (basePath == null || "".equals(basePath)) {
      //If no basePath, the same url/path is returned
      return originalPath;
    }
    
    // Just for safety, if the separator is not found at the end, then add it.
    if (!basePath.endsWith(String.valueOf(separator))) {
      // The trailing separator ends the last base segment, so that segment is compared and also
      // counted below. Without it, "b" in "/x/a/b" would not produce a "../".
      basePath += separator;
    }
    
    int old1 = 0;
    int old2 = 0;
    
    int index1 = basePath.indexOf(separator);
    int index2 = originalPath.indexOf(separator);
    
    // Walks both paths one separator at a time while the separators sit at the same index and the
    // segment before them matches. old1 and old2 end at the last shared separator. For base
    // "/x/a/b/" and original "/x/a/c", the loop stops with old2 = 4, the separator before "c".
    while ((index1 != -1) && (index1 == index2)
        && (basePath.substring(old1, index1)).equals(originalPath.substring(old2, index2))) {
      old1 = index1;
      old2 = index2;
      
      index1 = basePath.indexOf(separator, index1 + 1);
      index2 = originalPath.indexOf(separator, index2 + 1);
    }
    
    //does not have a common section, so return the original path
    if (old2 == 0) {
      return originalPath;
    }
    
    StringBuffer location = new StringBuffer();
    
    // Each separator left in the base adds one level to climb. In the example, the one remaining
    // at index 6 gives a single "../".
    while (index1 != -1) {
      location.append(".." + separator);
      index1 = basePath.indexOf(separator, index1 + 1);
    }
    
    // The + 1 skips the shared separator itself, so "/x/a/c" contributes "c" and the result is
    // "../c".
    location.append(originalPath.substring(old2 + 1));
    
    return location.toString();
  }
  /**
   * Converts a byte value to KB, MB or GB.  
   *  
   * @param sizeInBytes - a number indicating the size 
   *                      of a file in bytes.
   *                      
   * @return a String containing the converted size.                      
   */
  public static String getFileSize(long sizeInBytes) {
    double doubleValue = sizeInBytes;
    String fileSizeStringValue = "";
    if (doubleValue == 0) {
      fileSizeStringValue = 0 + SIZE_UNIT[0];
    } else {
      // Negative sizes fall through and return the empty string.
      if (doubleValue > 0) {
        // unitIndex starts at -1, and each division by 1024 moves one unit up. For example, 1536
        // becomes 1.5 at index 0 and rounds to "2 KB", while 3,000,000 becomes about 2.86 at index
        // 1, giving "3 MB".
        int unitIndex = -1;
        // Get a number between 1 and 1024 and get the minimum exponent of 1024. Sizes past the
        // last unit stay in GB.
        while (doubleValue > 1024 && unitIndex < SIZE_UNIT.length - 1) {
          doubleValue = doubleValue / 1024;
          unitIndex++;
        }
        // Any positive size up to 1024 bytes is reported as "1 KB", never as "0 KB".
        if (unitIndex == -1) {
          // Less than one KB, shown as 1 KB
          doubleValue = 1;
          unitIndex++;
        } 
        fileSizeStringValue = Math.round(doubleValue) + SIZE_UNIT[unitIndex];
      }
    }
    return fileSizeStringValue;
  }
}

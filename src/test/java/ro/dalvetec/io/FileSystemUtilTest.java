/*
 * Checks four file helpers with fixed inputs: size text, a directory copy whose destination is
 * made read-only, an unzip of an entry that climbs out of its target, and relative paths.
 */
package ro.dalvetec.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemUtilTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void fileSizeUsesTheLargestUnitUpToGB() {
    assertEquals("0 KB", FileSystemUtil.getFileSize(0));
    // Ten bytes show as 1 KB, not 0, and 3,000,000 bytes, about 2.86 MB, show as 3 MB.
    assertEquals("1 KB", FileSystemUtil.getFileSize(10));
    assertEquals("3 MB", FileSystemUtil.getFileSize(3000000));
    // 2L << 40 is 2 TB, shown as 2048 GB because GB is the largest unit.
    assertEquals("2048 GB", FileSystemUtil.getFileSize(2L << 40));
  }

  @Test
  public void copyDirMakesANewDestinationReadOnlyAfterItsContent() throws Exception {
    File src = tmp.newFolder("src");
    new File(src, "a.txt").createNewFile();
    // A read-only source, also for root, who may write anyway.
    File readOnlySrc = new File(src.getPath()) {
      @Override
      public boolean canWrite() {
        return false;
      }
    };
    String[][] childrenWhenReadOnly = {null};
    File dest = new File(tmp.getRoot(), "dest") {
      @Override
      public boolean setReadOnly() {
        // Listing the directory at the moment setReadOnly is called shows whether the files were
        // copied in before it.
        childrenWhenReadOnly[0] = list();
        return super.setReadOnly();
      }
    };
    FileSystemUtil.copyDir(readOnlySrc, dest, true, false);
    assertArrayEquals(new String[] {"a.txt"}, childrenWhenReadOnly[0]);
  }

  @Test
  public void unzipRefusesAnEntryOutsideTheDestination() throws Exception {
    File dest = tmp.newFolder("dest");
    File zip = tmp.newFile("evil.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // The entry name climbs out of dest into a sibling folder.
      out.putNextEntry(new ZipEntry("../dest2/x.txt"));
    }
    try {
      FileSystemUtil.unzip(zip, dest);
      fail();
    } catch (IOException e) {
      assertFalse(new File(tmp.getRoot(), "dest2").exists());
    }
  }

  @Test
  public void relativePathClimbsFromTheBase() {
    assertEquals("../c", FileSystemUtil.getRelativePath("/x/a/b", "/x/a/c", '/'));
    // The first argument is the base: a target below it gives a plain relative path, and one in
    // another tree comes back absolute.
    assertEquals("lib/x.jar", FileSystemUtil.getRelativePath("/x/app", "/x/app/lib/x.jar", '/'));
    assertEquals("/y/z", FileSystemUtil.getRelativePath("/x", "/y/z", '/'));
  }
}

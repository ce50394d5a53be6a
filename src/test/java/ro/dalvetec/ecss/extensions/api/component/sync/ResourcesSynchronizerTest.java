/*
 * Extracts ZIP archives, given as file: URLs, into a sync folder with ResourcesSynchronizer and
 * records each one in sync info that SyncInfoManager reads back from the folder. Each test builds
 * archives under a TemporaryFolder, calls sync with a timestamp and then checks the files on disk,
 * the recorded info and the events the listener logged. The listener records every callback in
 * order, and its synchronizing answer, taken from the cancel field, is what tells the synchronizer
 * to stop. A sync.lock file in the folder marks a sync in progress and must be gone once a sync
 * ends.
 */
package ro.dalvetec.ecss.extensions.api.component.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.io.FileSystemUtil;

/**
 * Brings a folder up to date from ZIP archives through file: URLs.
 */
public class ResourcesSynchronizerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A fresh empty folder for each test, created in setUp.
   */
  private File syncDir;
  /**
   * Listener callbacks as text, in the order they arrived.
   */
  private final List<String> events = new ArrayList<>();
  /**
   * Answered by synchronizing; true makes the synchronizer extract nothing.
   */
  private boolean cancel;

  private final ResourcesSynchronizerListener listener = new ResourcesSynchronizerListener() {
    public boolean synchronizing(URL url) {
      // Logs only the archive's file name, such as "fwA.zip", so checks don't depend on the temp
      // path.
      events.add("sync " + FileSystemUtil.getName(url.getFile()));
      return cancel;
    }
    public void refreshing() {
      events.add("refreshing");
    }
    public void finished() {
      events.add("finished");
    }
  };

  @Before
  public void setUp() throws IOException {
    syncDir = tmp.newFolder("sync");
  }

  /** A folder zipped as FileSystemUtil.zip does it, with the folder as archive root. */
  private File zipFolder(String name, String content) throws Exception {
    // Reusing a name rewrites a.txt in the same source folder, which the test that changes an
    // archive relies on.
    File dir = new File(tmp.getRoot(), "src/" + name);
    dir.mkdirs();
    write(new File(dir, "a.txt"), content);
    // The archive sits beside src and is named after the folder, so building the same name again
    // replaces the same file.
    File zip = new File(tmp.getRoot(), name + ".zip");
    FileSystemUtil.zip(zip, dir, f -> true, true, true);
    return zip;
  }

  private static void write(File file, String content) throws IOException {
    try (FileWriter w = new FileWriter(file)) {
      w.write(content);
    }
  }

  private static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  private void sync(long timestamp, File... zips) throws Exception {
    // Every archive gets the same timestamp; with 0, the connection's own timestamp is recorded
    // instead.
    Resource2Synchronize[] res = new Resource2Synchronize[zips.length];
    for (int i = 0; i < zips.length; i++) {
      res[i] = new Resource2Synchronize(zips[i].toURI().toURL(), null, timestamp);
    }
    // A new synchronizer for each call, so the only state shared between syncs is what lies on
    // disk in syncDir.
    new ResourcesSynchronizer(syncDir, listener).sync(res);
  }

  private List<ExpandedSyncInfo> record() {
    // Read from the folder each time, so it shows what the last sync wrote.
    return new SyncInfoManager(syncDir).getSyncInfo();
  }

  @Test
  public void extractsEachZipAndRecordsIt() throws Exception {
    File fwA = zipFolder("fwA", "one");
    sync(0, fwA);

    assertEquals("one", read(new File(syncDir, "fwA/a.txt")));
    assertEquals(1, record().size());
    ExpandedSyncInfo info = record().get(0);
    assertEquals(fwA.toURI().toURL(), info.getRemoteZIPURL());
    assertArrayEquals(new String[] {"fwA"}, info.getResourceNames());
    // With no timestamp given, the one of the URL connection is used.
    assertEquals(fwA.lastModified(), info.getRemoteZIPTimestamp());
    // refreshing comes before the per-archive callback, and finished comes last.
    assertEquals("[refreshing, sync fwA.zip, finished]", events.toString());
    // The lock file is gone once sync returns.
    assertFalse(new File(syncDir, "sync.lock").exists());
  }

  @Test
  public void unchangedZipIsSkippedChangedOneIsExtractedAgain() throws Exception {
    File fwA = zipFolder("fwA", "one");
    sync(100, fwA);
    File marker = new File(syncDir, "fwA/marker.txt");
    // A file the archive never had; if it survives, the folder was not extracted again.
    write(marker, "left by the user");

    // Same URL and same timestamp: the archive is skipped and the folder left as it was.
    sync(100, fwA);
    assertTrue("same timestamp: left as it was", marker.exists());

    // fwA still names the same archive path, now holding "two".
    zipFolder("fwA", "two");
    sync(200, fwA);
    // On a new timestamp the old folder is removed before extraction, which takes the extra file
    // with it.
    assertFalse("new timestamp: removed and extracted again", marker.exists());
    assertEquals("two", read(new File(syncDir, "fwA/a.txt")));
    assertEquals(200, record().get(0).getRemoteZIPTimestamp());
  }

  @Test
  public void folderDeletedOnDiskIsExtractedAgain() throws Exception {
    File fwA = zipFolder("fwA", "one");
    sync(100, fwA);
    // The record still lists fwA, but its folder is gone from disk.
    FileSystemUtil.deleteRecursivelly(new File(syncDir, "fwA"));

    // The timestamp is unchanged, yet the missing folder is extracted again.
    sync(100, fwA);
    assertEquals("one", read(new File(syncDir, "fwA/a.txt")));
  }

  @Test
  public void removedZipIsCleaned() throws Exception {
    File fwA = zipFolder("fwA", "one");
    File fwB = zipFolder("fwB", "two");
    sync(100, fwA, fwB);

    // fwA is no longer passed in, so its folder and its record are both removed.
    sync(100, fwB);
    assertFalse(new File(syncDir, "fwA").exists());
    assertTrue(new File(syncDir, "fwB/a.txt").exists());
    assertEquals(1, record().size());
    assertEquals(fwB.toURI().toURL(), record().get(0).getRemoteZIPURL());
  }

  @Test
  public void zipWithoutFolderEntriesIsRecordedAndCleaned() throws Exception {
    File zip = new File(tmp.getRoot(), "noDirs.zip");
    // Only file entries are written, with no directory entries, so names must come from the entry
    // paths.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("fwC/sub/c.txt"));
      out.write("c".getBytes(StandardCharsets.UTF_8));
      out.putNextEntry(new ZipEntry("top.txt"));
      out.write("t".getBytes(StandardCharsets.UTF_8));
    }
    sync(100, zip);
    // Resource names are the top-level names: "fwC" from the nested path, and the root file
    // "top.txt".
    assertArrayEquals(new String[] {"fwC", "top.txt"}, record().get(0).getResourceNames());

    // Passing no archives removes everything recorded earlier, folders and root files alike.
    sync(100);
    assertFalse(new File(syncDir, "fwC").exists());
    assertFalse(new File(syncDir, "top.txt").exists());
  }

  @Test
  public void entryOutsideTheTargetIsRefused() throws Exception {
    File zip = new File(tmp.getRoot(), "evil.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      // Resolved against syncDir, this path would land in the temp root, one level above it.
      out.putNextEntry(new ZipEntry("../outside.txt"));
      out.write("x".getBytes(StandardCharsets.UTF_8));
    }
    sync(100, zip);
    assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
    // The refused archive leaves no record behind.
    assertTrue(record().isEmpty());
  }

  @Test
  public void cancelStopsBeforeTheNextZipAndLockBlocksASecondSync() throws Exception {
    File fwA = zipFolder("fwA", "one");
    // synchronizing answers true, so fwA is not extracted, yet finished is still sent.
    cancel = true;
    sync(100, fwA);
    assertFalse(new File(syncDir, "fwA").exists());
    assertEquals("[refreshing, sync fwA.zip, finished]", events.toString());

    cancel = false;
    events.clear();
    // A lock left in place makes sync do nothing at all, not even call the listener.
    new File(syncDir, "sync.lock").createNewFile();
    sync(100, fwA);
    assertFalse(new File(syncDir, "fwA").exists());
    assertTrue(events.isEmpty());
  }
}

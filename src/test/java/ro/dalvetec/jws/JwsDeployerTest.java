/*
 * Packs the sample application with JwsPackager, then starts JwsDeployer in a child JVM and checks
 * what it leaves under a temporary user home. The child gets its launch settings as system
 * properties: the class path folder, the main class and a greeting passed through an "oxy" prefix.
 * It also gets one program argument, which HelloApp is expected to write back into ran.txt. After
 * the child exits, the test polls for that file, then checks the unpacked files and the sync
 * records kept for each packed resource.
 */
package ro.dalvetec.jws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.ecss.extensions.api.component.sync.ExpandedSyncInfo;
import ro.dalvetec.ecss.extensions.api.component.sync.SyncInfoManager;

/**
 * Runs the deployer in its own JVM (it ends with System.exit and shows a window), with the
 * packager's JARs on its class path, as Java Web Start would.
 */
public class JwsDeployerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void installsThePackedApplicationAndLaunchesIt() throws Exception {
    // The packager must run first because it fills out/demo/lib, which the loop below lists.
    // listFiles returns null if that folder is missing, and the loop would then throw.
    JwsPackager.main(new String[] {PackedApp.configure(tmp.getRoot()).getPath()});
    File home = tmp.newFolder("home");

    StringBuilder cp = new StringBuilder();
    for (File jar : new File(tmp.getRoot(), "out/demo/lib").listFiles()) {
      cp.append(jar.getPath()).append(File.pathSeparator);
    }
    // The packed JARs come first and the test's own class path follows, so the deployer, HelloApp
    // and the sync classes can all be loaded.
    cp.append(System.getProperty("java.class.path"));
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    cmd.add(cp.toString());
    // Pointing user.home at the temporary folder makes everything the deployer installs land where
    // the test can inspect it and where it is removed afterwards.
    cmd.add("-Duser.home=" + home.getPath());
    // No vmArgs: the greeting reaches the application as an "oxy" property passed on.
    cmd.add("-Doxygreeting=hi");
    cmd.add("-DclassPathDir=lib");
    cmd.add("-DmainClass=ro.dalvetec.jws.HelloApp");
    cmd.add("ro.dalvetec.jws.JwsDeployer");
    cmd.add("arg1");
    Process deployer = new ProcessBuilder(cmd).inheritIO().start();
    assertTrue(deployer.waitFor(60, TimeUnit.SECONDS));

    File ran = new File(home, "ran.txt");
    // Waits up to 100 × 100 ms = 10 s for a non-empty ran.txt, because the file may appear or fill
    // after the deployer's process has ended.
    for (int i = 0; i < 100 && !(ran.exists() && ran.length() > 0); i++) {
      Thread.sleep(100);
    }
    // "arg1;hi" is the program argument followed by the greeting from -Doxygreeting, joined by
    // ';'.
    assertEquals("arg1;hi", PackedApp.read(ran));
    assertEquals("v1", PackedApp.read(new File(home, "readme.txt")));
    assertEquals("guide", PackedApp.read(new File(home, "docs/guide.txt")));
    assertTrue(new File(home, "options/o.properties").exists());
    assertTrue(new File(home, "lib/ro/dalvetec/jws/HelloApp.class").exists());

    List<String> recorded = new ArrayList<>();
    for (ExpandedSyncInfo info : new SyncInfoManager(home).getSyncInfo()) {
      recorded.add(String.join(",", info.getResourceNames()));
    }
    // Sorting with a null comparator uses natural String order, so the check does not depend on
    // the order of the sync records.
    recorded.sort(null);
    assertEquals("[docs, lib, options, readme.txt]", recorded.toString());
  }
}

/*
 * Checks that PlatformDetector works out the platform from the os.name property, with FreeBSD
 * counted as Linux. Every change of os.name is followed by setType(-1) before the next query, and
 * restore puts back both the property and that -1 after each test.
 */
package ro.dalvetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlatformDetectorTest {

  /**
   * Captured when the test instance is built, before any test changes the property.
   */
  private final String osName = System.getProperty("os.name");

  @After
  public void restore() {
    System.setProperty("os.name", osName);
    PlatformDetector.setType(-1);
  }

  @Test
  public void detectsThePlatformFromTheOsName() {
    System.setProperty("os.name", "Mac OS X");
    PlatformDetector.setType(-1);
    assertTrue(PlatformDetector.isMacOS());
    assertFalse(PlatformDetector.isLinux());

    System.setProperty("os.name", "Windows 10");
    PlatformDetector.setType(-1);
    assertEquals(PlatformDetector.WIN_32, PlatformDetector.getType());

    System.setProperty("os.name", "FreeBSD");
    PlatformDetector.setType(-1);
    assertTrue(PlatformDetector.isLinux());
  }
}

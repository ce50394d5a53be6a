package ro.dalvetec.util;

import ro.dalvetec.exml.OxygenSystemProperties;

/**
 * A simple class to detect application's platform.
 */
public class PlatformDetector {
	
	private static final String UNKNOWN_VERSION = "Unknown";
	
	/**
	 * Constant for an undetected platform.
	 */	
	private static final int UNKNOWN = -1;
	
	/**
	 * Constant for Win32.
	 */
	public static final int WIN_32 = 0;
	
	/**
	 * Constant for Mac OS.
	 */
	public static final int MACOS = 1;
	
	/**
	 * Constant for Linux.
	 */
	public static final int LINUX = 2;	
	
	/**
	 * The operating system type constant.
	 */
	private static int type = UNKNOWN;
	
	private static String version = UNKNOWN_VERSION;
	
	/**
	 * Ctor.
	 */
	private PlatformDetector() {};
	
	/**
	 * @return true if is 32b Windows.
	 */
	public static boolean isWin32() {
		// UNKNOWN means not yet detected. The result is cached until setType changes it, and
		// setType(-1) forces a new detection.
		if(type == UNKNOWN)
			type = detect();
		return type == WIN_32;
	}
	
	/**
	 * @return true if it is on OS X.
	 */
	public static boolean isMacOS() {
		if(type == UNKNOWN)
			type = detect();
		return type == MACOS;
	}
	
	/**
	 * @return true if it is on Linux.
	 */
	public static boolean isLinux() {
		if(type == UNKNOWN)
			type = detect();
		return type == LINUX;
	}
	
	/**
	 * Get the OS version
	 * 
	 * @return The OS version.
	 */
	public static String getVersion() {
		// This is an identity comparison with the constant. After the first call the field holds
		// the property value, even null, and the property is not read again.
		if ( version == UNKNOWN_VERSION ) {
			version = System.getProperty("os.version");
		}
		return version;
	}
	
	/**
	 * @return The operating system type.
	 */
	private static int detect() {
	
	  // Case-insensitive prefix test, so Windows 10 and Mac OS X both match. Any other name, not
	  // only Linux, is reported as LINUX.
	  if(System.getProperty("os.name").toUpperCase().startsWith("WIN"))
	    return WIN_32;
	  else if(System.getProperty("os.name").toUpperCase().startsWith("MAC OS"))
	    return MACOS;
	  else
	    return LINUX;
	}
  
  /**
   * Tells the user if running Windows XP or later.
   * 
   * @return true if running Windows XP or later
   */
  public static boolean isWinXPOrLater(){
    boolean toReturn = PlatformDetector.isWin32();
    if (toReturn) {
      try {
        // For example, os.version 5.1 gives true, 5.0 false and 10.0 true. A missing or
        // non-numeric value throws, and the name suffix decides instead.
        toReturn = Float.parseFloat(System.getProperty("os.version")) >= 5.1F;
      }
      catch (Exception e) {
        String osName = System.getProperty("os.name").toUpperCase();
        toReturn = osName.endsWith("XP") || osName.endsWith("2003") ||
          osName.endsWith("VISTA") || osName.endsWith("2008") ||
          osName.endsWith(" 7");
      }
    }
    return toReturn;
  }
  
  /**
   * Tells the user if running Windows Vista or later.
   * 
   * @return true if running Windows Vista or later
   */
  public static boolean isWinVistaOrLater(){
    boolean toReturn = PlatformDetector.isWin32();
    if (toReturn) {
      try {
        toReturn = Float.parseFloat(System.getProperty("os.version")) >= 6.0F;
      }
      catch (Exception e) {
        String osName = System.getProperty("os.name").toUpperCase();
        toReturn = osName.endsWith("VISTA") || osName.endsWith("2008") || 
          osName.endsWith(" 7");
      }
    }
    return toReturn;
  }
  
  /**
   * Tells the user if running Windows XP.
   * 
   * @return true if running Windows XP
   */
  public static boolean isWinXP() {
    boolean toReturn = PlatformDetector.isWin32();
    if (toReturn) {
      try {
        // Exact equality holds because a parsed 5.1 yields the same float as the literal 5.1F.
        toReturn = Float.parseFloat(System.getProperty("os.version")) == 5.1F;
      } catch (Exception e) {
        String osName = System.getProperty("os.name").toUpperCase();
        toReturn = osName.endsWith("XP") || osName.endsWith("2003");
      }
    }
    return toReturn;
  }

  /**
   * Sets the OS type. Should not be public. Could lead to inconsistencies.
   * Relevant in a servlet environment
   * 
   * @param type
   */
  public static void setType(int type) {
    // Replaces the cached value for every caller. A value of -1 makes the next query detect again,
    // and any value outside -1 to 2 makes all is methods return false.
    PlatformDetector.type = type;
  }
  
  /**
   * Do not change in servlet environment, 
   * or it must be changed using other parent PD class.
   * 
   * @return The platform type.
   */
  public static int getType() {
    if (type == UNKNOWN) {
      type = detect();
    }
    return type;
  }

  /**
   * Boolean to indicate that we run as something 
   * like eclipse plugin and not standalone.
   */
  private static Boolean isEclipse = null;

  /**
   * If we run as an Eclipse plugin<br/>
   * Do not change in servlet environment, 
   * or it must be changed using other parent PD class.
   * 
   * @return if we run as an Eclipse plugin
   */
  public static boolean isEclipse() {
    if (isEclipse == null) {
      // An absent property gives false. The value is read once and kept until
      // resetIsEclipseFromTC.
      isEclipse = "true".equalsIgnoreCase(
          System.getProperty(OxygenSystemProperties.COM_VALTEVIK_IS_ECLIPSE_PLUGIN));
    }
    return isEclipse.booleanValue();
  }

  /**
   * Resets the cached Eclipse plugin flag.
   */
  public static void resetIsEclipseFromTC() {
    isEclipse = null;
  }
}

package app.ui2;

/**
 * The operating system and licence queries of the launcher and the windows. Whether a licence is
 * valid comes from the activation key (LicenseUtil); without a valid key the program runs in
 * demo mode.
 */
public class LicenseCheck
{
  public static boolean isWindows()
  {
    return System.getProperty("os.name", "").startsWith("Windows");
  }

  public static boolean isMac()
  {
    return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  }

  /** True when an activation key is stored and has days left. */
  public static boolean isValid()
  {
    return LicenseUtil.getRemainingDays() > -1L;
  }

  /** The licensed features (toolbar extension, textures on the toolbar) are on. */
  public static boolean isLicensed()
  {
    return isValid();
  }

  /** The licence is active: the menu bar then leaves out the demo-mode controls. */
  public static boolean isActive()
  {
    return isValid();
  }
}

/*
 * Points user.home at a temporary directory before each test, so that no stored license is found
 * there, re-initialises MainApp, and restores the property afterwards. The test checks demo mode
 * both before and after saving a key that does not decrypt.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.MainApp;

class LicenseCheckTest
{
  @TempDir
  Path home;
  String oldHome;

  @BeforeEach
  void setHome()
  {
    oldHome = System.getProperty("user.home");
    System.setProperty("user.home", home.toString());
    MainApp.initialize();
  }

  @AfterEach
  void restore()
  {
    System.setProperty("user.home", oldHome);
  }

  @Test
  void withoutAValidKeyTheProgramRunsInDemoMode() throws Exception
  {
    assertFalse(LicenseCheck.isValid());
    assertFalse(LicenseCheck.isLicensed());

    // a stored key that does not decrypt does not pass either
    LicenseUtil.saveLicense("someone", "QUJDREVGR0hJSktMTU5PUA==");
    // The saved name and key are read back unchanged, even though the key itself is rejected.
    assertEquals("QUJDREVGR0hJSktMTU5PUA==", MainApp.readActivationKey());
    assertEquals("someone", MainApp.readUserName());
    assertFalse(LicenseCheck.isValid());
    // Without a valid key, the remaining days come back as -1.
    assertEquals(-1L, LicenseUtil.getRemainingDays());
  }
}

/*
 * Checks the static settings of MainApp: a settings round trip through a temporary user.home,
 * translation lookups, the one-object-per-type rule while layers are restricted, and licence reads
 * without a licence file. MainApp's state is static and shared by all tests, so each test
 * redirects user.home first and resets that state afterwards.
 */
package app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import profile.Layer;

class MainAppTest
{
  @TempDir
  Path home;
  String oldHome;

  @BeforeEach
  void setHome()
  {
    oldHome = System.getProperty("user.home");
    // Pointing user.home at an empty temporary directory means a test never reads or overwrites
    // the real user's settings.
    System.setProperty("user.home", home.toString());
  }

  @AfterEach
  void restore()
  {
    System.setProperty("user.home", oldHome);
    MainApp.language = 1;
    MainApp.restrictLayers = true;
    MainApp.layers.removeAllElements();
    MainApp.recentProjects.removeAllElements();
    MainApp.setDefaultDirectory(null);
  }

  @Test
  void savedSettingsAreReadBackAtTheNextLoad()
  {
    MainApp.loadSettings(); // no file yet: the defaults stay
    assertEquals(1, MainApp.language);

    // Each value below differs from both the default and the value set after saving, so only a
    // value that really came from the file passes the checks.
    MainApp.language = 2;
    MainApp.fontSize = 16;
    MainApp.backupInterval = 5;
    MainApp.isView3DOn = false;
    MainApp.selectionColor = new Color(10, 20, 30);
    MainApp.saveButton.setSecondary(90);
    MainApp.setDefaultDirectory(new File("/data/projects"));
    MainApp.addRecentProject("/data/projects/a.gsipr");
    MainApp.saveSettings();

    MainApp.language = 1;
    MainApp.fontSize = 12;
    MainApp.backupInterval = 0;
    MainApp.isView3DOn = true;
    MainApp.selectionColor = Color.red;
    MainApp.saveButton.setSecondary(83);
    MainApp.setDefaultDirectory(null);
    MainApp.recentProjects.removeAllElements();
    MainApp.loadSettings();

    assertEquals(2, MainApp.language);
    assertEquals(16, MainApp.fontSize);
    assertEquals(5, MainApp.backupInterval);
    assertFalse(MainApp.isView3DOn);
    assertEquals(new Color(10, 20, 30), MainApp.selectionColor);
    assertEquals(90, MainApp.saveButton.getSecondary());
    assertEquals(new File("/data/projects"), MainApp.getDefaultDirectoryFile());
    assertEquals("/data/projects/a.gsipr", MainApp.recentProjects.get(0));

    // an option given on the command line wins over the saved value
    MainApp.setArguments(new String[] {"-l", "3"});
    // With "-l 3" given as an argument, loadSettings must keep 3 rather than the saved 2.
    MainApp.language = 3;
    MainApp.loadSettings();
    assertEquals(3, MainApp.language);
    MainApp.setArguments(new String[0]);
    // fontSize is reset here because restore() does not reset it.
    MainApp.fontSize = 12;
  }

  @Test
  void localizeGivesTheChosenLanguageOrTheKey()
  {
    MainApp.language = 2;
    assertEquals("German", MainApp.localize("Deutsch"));
    // A text with no translation comes back unchanged.
    assertEquals("Kein Eintrag fuer diesen Text", MainApp.localize("Kein Eintrag fuer diesen Text"));
    MainApp.language = 3;
    assertEquals("Nederlands", MainApp.translate("Niederlaendisch"));
    MainApp.language = 1;
    assertEquals("Deutsch", MainApp.localize("Deutsch"));
  }

  static Layer grid()
  {
    // Every call returns an instance of the same anonymous class, while the Layer built in the
    // test below is of a different anonymous class. With first added, a second grid() is therefore
    // refused, and other is still accepted.
    return new Layer() {};
  }

  @Test
  void demoModeRefusesASecondObjectOfAType()
  {
    Layer first = grid();
    Layer other = new Layer() {};
    MainApp.restrictLayers = true;
    assertTrue(MainApp.canAddLayer(first));
    MainApp.layers.add(first);
    assertFalse(MainApp.canAddLayer(grid()));
    assertTrue(MainApp.canAddLayer(other));

    MainApp.restrictLayers = false;
    assertTrue(MainApp.canAddLayer(grid()));
  }

  @Test
  void licenceEntriesAreNullWithoutAFile()
  {
    // The user.home directory is empty, so there is no licence file to read.
    assertNull(MainApp.readActivationKey());
    assertNull(MainApp.readUserName());
  }
}

package app.ui2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

  @TempDir
  Path dir;

  @Test
  void backupFilesAreCountedAndDeletedBySuffix() throws IOException {
    File a = dir.resolve("p1_BackUp.gsipr").toFile();
    File b = dir.resolve("p2_BackUp.gsipr").toFile();
    File keep = dir.resolve("p1.gsipr").toFile();
    File tmp = dir.resolve("grid.SSVtmp").toFile();
    for (File f : new File[] {a, b, keep, tmp}) f.createNewFile();
    String d = dir.toString() + File.separator;

    assertEquals(2, FileUtil.countMatching(d, "_BackUp.gsipr"));
    FileUtil.deleteMatching(d, "_BackUp.gsipr");
    assertFalse(a.exists());
    assertFalse(b.exists());
    assertTrue(keep.exists());
    assertTrue(tmp.exists());
    FileUtil.deleteMatching(d, "SSVtmp");
    assertFalse(tmp.exists());
    assertEquals(0, FileUtil.countMatching(d + "missing", "x"));
  }
}

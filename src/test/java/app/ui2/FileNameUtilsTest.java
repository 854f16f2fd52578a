/*
 * Pins the path-string rules of FileNameUtils and checks that exportEncrypted writes a file that,
 * decrypted by CipherStreams under MainApp.productId, is a zip holding the original file. Paths
 * are built with File.separator so the expected strings match the platform's separator.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.MainApp;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileNameUtilsTest {

  @TempDir
  Path dir;

  @Test
  void fileNameRules() {
    String s = File.separator;
    assertEquals("asc", FileNameUtils.getExtension(s + "data" + s + "grid.asc"));
    // A dot only in a directory name does not count: the last segment grid has none, so the result
    // is null.
    assertNull(FileNameUtils.getExtension(s + "data.v2" + s + "grid"));
    // Only the last extension is removed, a.b.c becoming a.b, while the directory part stays.
    assertEquals(s + "d" + s + "a.b", FileNameUtils.stripExtension(s + "d" + s + "a.b.c"));
    assertEquals("model", FileNameUtils.getBaseNameBefore(s + "d" + s + "model.svp", s));
    // Only the final extension goes, so model.tar.gz yields model.tar.
    assertEquals("model.tar", FileNameUtils.getBaseName(s + "d" + s + "model.tar.gz"));
    assertEquals("grid.asc", FileNameUtils.getFileName(s + "d" + s + "grid.asc"));
    assertEquals("x" + s + "b.dbf", FileNameUtils.replaceExtension("x" + s + "b.shp", "dbf"));
  }

  @Test
  void anEncryptedExportDecryptsToAZipOfTheFile() throws Exception {
    String oldTmp = System.getProperty("java.io.tmpdir");
    // The temp directory is pointed into the test's own folder for the export, and the finally
    // block restores the old value so later tests see the usual one.
    System.setProperty("java.io.tmpdir", dir.toString() + File.separator);
    try {
      byte[] data = "ncols 2\nnrows 1\n1.5 2.5\n".getBytes("UTF-8");
      Path grid = dir.resolve("grid.asc");
      Files.write(grid, data);
      Path sealed = dir.resolve("grid.asc.GSI3DEncrypt");
      FileNameUtils.exportEncrypted(grid.toString(), sealed.toString());

      // The first zip entry must be named after the file alone, without its directory, and hold
      // the grid's bytes unchanged.
      try (InputStream in = new CipherStreams(MainApp.productId).decrypt(new FileInputStream(sealed.toFile()));
           ZipInputStream zip = new ZipInputStream(in)) {
        ZipEntry entry = zip.getNextEntry();
        assertEquals("grid.asc", entry.getName());
        assertArrayEquals(data, zip.readAllBytes());
      }
    } finally {
      System.setProperty("java.io.tmpdir", oldTmp);
    }
  }
}

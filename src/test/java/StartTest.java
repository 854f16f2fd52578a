import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StartTest
{
  @Test
  void onLinuxTheLauncherSaysTheSystemIsNotSupportedAndExitsWithZero() throws Exception
  {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    String classes = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    String jogl = new File(com.jogamp.opengl.GL2.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    String cp = classes + File.pathSeparator + jogl + File.pathSeparator + System.getProperty("java.class.path");
    Process p = new ProcessBuilder(java, "-Dos.name=Linux", "-cp", cp, "Start")
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor());
    assertTrue(out.contains("Operating system not supported"), out);
  }
}

/*
 * Runs the Start launcher in a child JVM with os.name overridden, then checks what it prints and
 * how it exits. The Mac tests put a shell script at jre/bin/java in a temporary working directory,
 * so the viewer the launcher starts is that script.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StartTest
{
  private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

  private static String classPath() throws Exception
  {
    // The child JVM needs the compiled Start class, the jar that holds GL2, and this test's own
    // class path, joined with the platform path separator.
    String classes = new File(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    String jogl = new File(com.jogamp.opengl.GL2.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    return classes + File.pathSeparator + jogl + File.pathSeparator + System.getProperty("java.class.path");
  }

  @Test
  void onLinuxTheLauncherSaysTheSystemIsNotSupportedAndExitsWithZero() throws Exception
  {
    // Setting -Dos.name on the command line replaces the os.name the child JVM would report, so
    // the Linux branch runs on any host.
    Process p = new ProcessBuilder(JAVA, "-Dos.name=Linux", "-cp", classPath(), "Start")
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor());
    assertTrue(out.contains("Operating system not supported"), out);
  }

  /** Runs the launcher as on a Mac, where the viewer's runtime jre/bin/java is a shell script. */
  private static String launchOnMac(String viewerScript, String... args) throws Exception
  {
    return launchClassOnMac("Start", viewerScript, args);
  }

  /** What the new-project item does on a Mac: it starts a fresh viewer with one empty argument. */
  static class NewProjectLaunch
  {
    public static void main(String[] args)
    {
      app.ui.MainFrame.launchViewer(new String[] {""});
    }
  }

  private static String launchClassOnMac(String mainClass, String viewerScript, String... args) throws Exception
  {
    Path dir = Files.createTempDirectory("start");
    Path viewer = Files.createDirectories(dir.resolve("jre/bin")).resolve("java");
    Files.writeString(viewer, "#!/bin/sh\n" + viewerScript + "\n");
    assertTrue(viewer.toFile().setExecutable(true));
    File out = dir.resolve("out.txt").toFile();
    List<String> command = new ArrayList<>(List.of(JAVA, "-Dos.name=Mac OS X", "-cp", classPath(), mainClass));
    command.addAll(List.of(args));
    // The child's standard error joins its standard output in a file rather than a pipe, so this
    // test never has to read while the child runs.
    Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(out).start();
    boolean ended = p.waitFor(30, TimeUnit.SECONDS);
    // The process is killed before the assertion, so a hanging launcher is not left running after
    // a failed test.
    p.destroyForcibly();
    assertTrue(ended, "the launcher hangs");
    return Files.readString(out.toPath(), StandardCharsets.ISO_8859_1);
  }

  @Test
  void onMacAPathWithSpacesReachesTheViewerAsOneArgument() throws Exception
  {
    // The script prints each argument it receives in angle brackets, so a path split at its space
    // would show up as two bracketed pieces.
    String out = launchOnMac("for a in \"$@\"; do echo \"<$a>\" >&2; done", "/data/my project.gsipr");
    assertTrue(out.contains("<-Xmx8192m>") && out.contains("</data/my project.gsipr>"), out);
  }

  @Test
  void onMacAViewerThatFillsItsOutputPipeDoesNotHangTheLauncher() throws Exception
  {
    // The script writes 300000 bytes to standard output before it writes the marker to standard
    // error, so the marker appears only if all of those writes completed.
    String script = "head -c 300000 /dev/zero; echo viewer closed >&2";
    assertTrue(launchOnMac(script).contains("viewer closed"));
    assertTrue(launchClassOnMac(NewProjectLaunch.class.getName(), script).contains("viewer closed"));
  }
}

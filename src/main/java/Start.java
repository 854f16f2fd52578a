/*
 * Launches the viewer as a separate Java process and waits for it before exiting. main hands its
 * arguments straight to launchViewer. launchViewer builds the command as a list of tokens, fixed
 * options followed by the caller's arguments, with a heap size that depends on the OS and data
 * model, and starts it with standard output inherited. It then gathers the child's error output
 * and prints it once that stream ends. The jar name depends on MainApp.isReaderEdition, only
 * Windows and Mac are handled, and every path ends in System.exit(0).
 */
import app.ui2.LicenseCheck;

import java.util.Arrays;
import java.util.Vector;

import app.MainApp;

public class Start
{
  public static void main(String[] args)
  {
    launchViewer(args);
  }

  public static void launchViewer(String[] args)
  {
    System.out.println(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")+ " "  + System.getProperty("sun.arch.data.model"));
    String jarName = "SubsurfaceViewer_8_MX.jar";
    if(MainApp.isReaderEdition) jarName = "SubsurfaceViewer_8.jar";
    try
    {
      Process p = null;
      System.out.println("Java version = " + System.getProperty("java.version"));
      String cmd = MainApp.runtimeName + " ";
      if(LicenseCheck.isWindows())
      {
        // A data model without "64", such as "32", gets a 1024 MB heap and any other gets 8192 MB.
        // Both pass -3DQ m, which SubsurfaceViewer turns into quality3D 4.
        if(System.getProperty("sun.arch.data.model").indexOf("64") == -1)
          cmd += "-Xmx1024m  -Dsun.java2d.noddraw=true -cp " + jarName + " SubsurfaceViewer -3DQ m";
        else
          cmd += "-Xmx8192m  -Dsun.java2d.noddraw=true -cp " + jarName + " SubsurfaceViewer  -3DQ m";
        System.out.println("Data model " + System.getProperty("sun.arch.data.model"));
        // The fixed words are split at spaces; each argument stays whole, spaces and all.
        Vector<String> command = new Vector<String>(Arrays.asList(cmd.trim().split(" +")));
        command.addAll(Arrays.asList(args));
        // The arguments are added to cmd only for the line echoed below; the process itself runs
        // from the command vector.
        for(int i= 0; i < args.length; i++)
        {
          cmd += " " + args[i];
        }
        System.out.println(cmd);
        // The viewer's standard output goes straight to this console, so it never fills a pipe
        // that nobody reads and blocks the viewer.
        p = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
      }
      else if(LicenseCheck.isMac())
      {
        // On Mac the bundled relative runtime path replaces the runtime name set above.
        cmd = "jre/bin/java -Xmx8192m -Dsun.java2d.noddraw=true ";
        cmd += " -cp .:" + jarName + ":lib/*:natives/macosx-universal/*";
        cmd += " SubsurfaceViewer -3dQ m";
        // -3dQ still matches because SubsurfaceViewer compares options ignoring case, and "-l 2"
        // makes it set MainApp.language to 2.
        cmd += " -l 2";
        Vector<String> command = new Vector<String>(Arrays.asList(cmd.trim().split(" +")));
        command.addAll(Arrays.asList(args));
        for(int i= 0; i < args.length; i++)
          cmd += " " + args[i];
        System.out.println(cmd);
        p = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
      }
      else
      {
        System.out.println("Operating system not supported");
        System.exit(0);
      }
      // read() blocks, so the launcher stays here until the viewer's error stream ends, and only
      // then prints the collected bytes in one piece.
      Vector byteRead = new Vector();
      int b = 0;
      if (p != null)
      {
        // print error stream
        b = p.getErrorStream().read();
        while (b != -1)
        {
          byteRead.add(new Integer(b));
          b = p.getErrorStream().read();
        }
        if(byteRead.size() > 0)
        {
          // Each stored Integer is narrowed back to a byte, and the String decodes them with the
          // platform default charset.
          byte buf[] = new byte[byteRead.size()];
          for (int i = 0; i < byteRead.size(); i++)
            buf[i] = ((Integer) byteRead.get(i)).byteValue();
          System.out.println(new String(buf));
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // The exit status is 0 whether the launch succeeded, failed or threw.
    System.exit(0);
  }
}

/*
 * Entry point of the viewer itself. On Mac or Windows, main first requires acceptance of a license
 * agreement when a marker file is missing. In the limited edition it offers a download page when
 * the fetched version string differs from the built-in one. It then constructs SubsurfaceViewer,
 * whose constructor turns command-line options into static MainApp fields before loading settings
 * and creating the MainFrame. Options are applied in array order, so a later flag of the same kind
 * overrides an earlier one.
 */
import app.MainApp;
import app.dialog.LicenseAgreementDialog;
import app.ui.MainFrame;
import app.ui2.LicenseCheck;
import app.ui2.LicenseUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

public class SubsurfaceViewer
{
  /**
   * Holds the frame built by the most recent constructor call and stays null until then.
   */
  static MainFrame viewer = null;

  public SubsurfaceViewer(String[] args)
  {
    if (args != null && args.length > 0)
    {
      // MainApp receives the whole raw array before any option is parsed.
      MainApp.setArguments(args);

      for (int i = 0; i < args.length; i++)
      {
        // "?" prints usage, with a heap size chosen from the data model, and exits at once.
        // Options before it have already been applied and later ones are never read.
        if (args[i].compareToIgnoreCase("?") == 0)
        {
          MainApp.initialize();

          if (System.getProperty("sun.arch.data.model").indexOf("64") == -1)
          {
            System.out.println("Usage : .." + System.getProperty("file.separator") + "javaw.exe -jar " + "-Xmx1024m " + "-Dsun.java2d.noddraw=false " + MainApp.jarName + " options");
          }
          else
          {
            System.out.println("Usage : .." + System.getProperty("file.separator") + "javaw.exe -jar " + "-Xmx4096m " + "-Dsun.java2d.noddraw=false " + MainApp.jarName + " options");
          }

          System.out.println();
          System.out.println(" Options :");
          System.out.println();
          System.out.println("-nocon              ->  output will be send to DOS-window, just works with java.exe");
          System.out.println();
          System.out.println("-noWheelZoom        ->  mouse wheel will not be used for zooming");
          System.out.println();
          System.out.println();
          System.exit(0);
        }

        // The value is the next argument. If -l is the last argument or its value is not an
        // integer, the exception is caught, a message is printed and language keeps its old value.
        if (args[i].compareToIgnoreCase("-l") == 0 && args.length > i)
        {
          try
          {
            MainApp.language = Integer.parseInt(args[i + 1]);
          }
          catch (Exception ex)
          {
            System.out.println("Error in language selection");
          }
        }

        if (args[i].compareToIgnoreCase("-BackupInterval") == 0 && args.length > i)
        {
          try
          {
            MainApp.backupInterval = Integer.parseInt(args[i + 1]);
          }
          catch (Exception ex)
          {
            System.out.println(ex);
          }
        }

        // -Stereo also turns on the GL canvas, so it does not need -GLCanvas alongside it.
        if (args[i].compareToIgnoreCase("-Stereo") == 0)
        {
          MainApp.useGlCanvas = true;
          MainApp.activeStereo = true;
        }

        if (args[i].compareToIgnoreCase("-GLCanvas") == 0)
        {
          MainApp.useGlCanvas = true;
        }

        // n, l, m, h and vh map to 0, 2, 4, 8 and 16. Any other value leaves quality3D unchanged,
        // and a missing value is caught and printed.
        if (args[i].compareToIgnoreCase("-3DQ") == 0 && args.length > i)
        {
          try
          {
            String val = args[i + 1];
            if (val.compareToIgnoreCase("n") == 0) MainApp.quality3D = 0;
            if (val.compareToIgnoreCase("l") == 0) MainApp.quality3D = 2;
            if (val.compareToIgnoreCase("m") == 0) MainApp.quality3D = 4;
            if (val.compareToIgnoreCase("h") == 0) MainApp.quality3D = 8;
            if (val.compareToIgnoreCase("vh") == 0) MainApp.quality3D = 16;
          }
          catch (Exception ex)
          {
            System.out.println(ex);
          }
        }

        if (args[i].compareToIgnoreCase("-METALL") == 0)
        {
          MainApp.useLookAndFeel = true;
        }

        if (args[i].compareToIgnoreCase("-protectMaps") == 0)
        {
          MainApp.protectMaps = true;
        }

        if (args[i].compareToIgnoreCase("-nocon") == 0)
        {
          MainApp.useLogWindow = false;
        }

        if (args[i].compareToIgnoreCase("-noShader") == 0)
        {
          MainApp.useShaders = false;
        }

        if (args[i].compareToIgnoreCase("-noWheelZoom") == 0)
        {
          MainApp.wheelZoom = false;
        }

        // Only these exact spellings of the extensions match, so ".Svp" is ignored. If several
        // arguments match, the last one becomes the start project.
        if (args[i].endsWith(".gsipr")) MainApp.startProject = args[i];
        if (args[i].endsWith(".GSIPR")) MainApp.startProject = args[i];
        if (args[i].endsWith(".SVP")) MainApp.startProject = args[i];
        if (args[i].endsWith(".svp")) MainApp.startProject = args[i];
      }
    }
    // The copy has the system properties as defaults, and propertyNames lists defaults too. The
    // boot library path plus the separator and "java" becomes runtimeName; for example, C:\jre\bin
    // becomes C:\jre\bin\java.
    Properties p = new Properties(System.getProperties());
    Enumeration e = p.propertyNames();
    String s = null;
    String t = null;
    while (e.hasMoreElements())
    {
      s = (String) (e.nextElement());
      t = (String) p.getProperty(s);

      if (s.compareToIgnoreCase("sun.boot.library.path") == 0)
        MainApp.runtimeName = t + System.getProperty("file.separator") + "java";
    }

    // Settings load only after every option and runtimeName have been set, and the frame is
    // created last.
    MainApp.loadSettings();
    viewer = new MainFrame();
  }

  public static void main(String[] args)
  {
    // A missing marker file counts as a first run. The user must accept the agreement, or the
    // program exits with status 0 before anything else starts. The reader edition and the other
    // edition use separate marker files and agreement texts.
    if(LicenseCheck.isMac() || LicenseCheck.isWindows())
    {
      String path = MainApp.getAppDataDir() + "GeneralIni_8_0.ini";
      if(!MainApp.isReaderEdition)
        path = MainApp.getAppDataDir() + "GeneralIni_8_0_MX.ini";
  
      File t = new File(path);
      if (!t.exists())
      {
        MainApp.initialize();
        LicenseAgreementDialog eula = null;
        if(MainApp.isReaderEdition)
          eula = new LicenseAgreementDialog(null, "License agreement", "EULA_SubsurfaceViewer_en.rtf", MainApp.getJarPath());
        else
          eula = new LicenseAgreementDialog(null, "License agreement", "EULA_SubsurfaceViewer_MX_en.rtf", MainApp.getJarPath());
        eula.presentDialog();
        if(!eula.isAgreed())
          System.exit(0);
        System.out.println("License accepted by user !");
        // The marker line is written only after acceptance. Write errors are swallowed, and in
        // that case the file is absent and the dialog appears again on the next start.
        try
        {
          PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path)));
          out.println("License accepted = true");
          out.close();
        }
        catch (Exception ex)
        {
        }
      }
    }
    
    // A first element of "NN" skips the check. Any other string that differs, ignoring case, from
    // the built-in version prompts the user. Yes opens the second element as a URL and exits; No
    // continues startup.
    if(MainApp.isLimitedEdition)
    {
      String v[] = LicenseUtil.fetchVersionInfo();
      if(v[0].compareToIgnoreCase("NN") != 0)
      {
        if("8.2.2  December 2021".compareToIgnoreCase(v[0]) != 0)
        {
          MainApp.initialize();
          String msg = MainApp.localize("Zur download Seite gehen ?");
          String title = MainApp.localize("Neue Version verfuegbar");
          int resp = JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION);
         
          if(resp == JOptionPane.YES_OPTION)
          {
            MainApp.openUrl(v[1]);
            System.exit(0);
          }
        }
      }
    }
    
    // The Java2D OpenGL pipeline property is set before the constructor builds the frame.
    System.setProperty("sun.java2d.opengl", "False");
    new SubsurfaceViewer(args);
  }
}

package app.ui;

import app.ui3.ViewPane;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import app.ui2.LicenseCheck;
import profile.Layer;
import profile.ProfileEditor;

public final class MainFrame extends JFrame implements ComponentListener, MouseListener
{
	final ViewPane owner;
	final Vector elements;
	private JMenuItem closeItem;
	private JMenuItem decoupleItem;
	
	public final void refreshComponents()
	{
		app.MainApp.isGuiReady = true;
		for( int i=0; i<elements.size(); i++ )
		{
			Layer element = (Layer)elements.get(i);
			if( element instanceof ProfileEditor )
			{
				((ProfileEditor)element).undo();
			}
		}
		app.MainApp.isGuiReady = false;
	}

	
	/** Starts the 3D viewer in a separate JVM and prints whatever it writes to its error stream. */
	public static void launchViewer(String[] args)
	{
		System.out.println(System.getProperty("os.name") + " " +System.getProperty("os.version") +" "+System.getProperty("os.arch") +" "+System.getProperty("sun.arch.data.model"));
		String jarName = "SubsurfaceViewer_8_MX.jar";
		if( app.MainApp.isReaderEdition )
			jarName = "SubsurfaceViewer_8.jar";
	
		try
		{
			Process viewProcess = null;
		
			System.out.println("Java version = "+System.getProperty("java.version"));
				String execCmd = app.MainApp.runtimeName+" ";
			if( LicenseCheck.isWindows() )
			{
				String exec = "-Xmx1024m  -Dsun.java2d.noddraw=true -cp ";
				// A data model without "64" is treated as 32-bit and gets a 1024 MB heap instead
				// of 8192 MB.
				if( System.getProperty("sun.arch.data.model").indexOf("64") == -1 )
				{
					execCmd = execCmd+exec+jarName+" SubsurfaceViewer -3DQ m";
				}
				else
				{
					execCmd = execCmd+"-Xmx8192m  -Dsun.java2d.noddraw=true -cp "+jarName+" SubsurfaceViewer  -3DQ m";
				}
				System.out.println("Data model "+System.getProperty("sun.arch.data.model"));
				// Arguments are joined with single spaces, and exec(String) splits on whitespace,
				// so an argument containing spaces reaches the viewer as several.
				for(int i=0; i<args.length; i++ )
					execCmd = execCmd+" "+args[i];
				System.out.println(execCmd);
				viewProcess = Runtime.getRuntime().exec(execCmd);
			}
			else if( LicenseCheck.isMac() )
			{
				// The jre and classpath entries are relative, so this depends on the working
				// directory.
				String exec = "jre/bin/java -Xmx8192m -Dsun.java2d.noddraw=true  -cp .:"+jarName+":lib/*:natives/macosx-universal/* SubsurfaceViewer -3dQ m -l 2";
				execCmd = exec;
				for(int i=0; i<args.length; i++ )
					execCmd = execCmd+" "+args[i];
				System.out.println(execCmd);
				viewProcess = Runtime.getRuntime().exec(execCmd);
			}
			else 
			{
				System.out.println("Operating system not supported");
				System.exit(0);
			}

			int read = -1;		
			Vector errBuf = new Vector();
			// Reads stderr one byte at a time until the child closes it, so this call blocks until
			// the viewer ends or closes that stream.
			if( viewProcess != null ) read = viewProcess.getErrorStream().read();
			while( read != -1 )
			{
				errBuf.add(new Integer(read));
				read = viewProcess.getErrorStream().read();
			}
			if( errBuf.size() > 0 )
			{
				byte a[] = new byte[errBuf.size()];
				for( int i=0; i<errBuf.size(); i++ )
				{
					a[i] = ((Integer)errBuf.get(i)).byteValue();
				}
				System.out.println(new String(a));
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The JVM always exits here, even after an exception.
		System.exit(0);
	}

}

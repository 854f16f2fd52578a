/*
 * Exports the window's keyframe animation as a video. The interpolated frames are rendered one by
 * one, captured, written as JPEG files and listed in a text file in the temp directory. Only more
 * than two frames start an export, and the view state from before the export is restored
 * afterwards in every case. With ffmpeg.exe in the working directory more target formats are
 * offered and the MovieEncoder step is skipped. In full screen the secondary renderer is driven
 * and captured instead of the main one, and at the end a MovieWriter thread is started with the
 * window.
 */
package app.render;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.JpegWriter;
import video.MovieEncoder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Listener, um die Film-Export Funktionalität zu realisieren
 *
 */
class ExportMovieListener implements ActionListener
{
	
	final View3DWindow window;
	
	ExportMovieListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		// Saved so the camera can be put back after the export, whether or not a file was chosen.
		Keyframe keyframe = window.mainRenderer.getViewState();
		Vector frames = window.interpolateKeyframes();
		int frameCount = frames.size();
		// With two or fewer frames nothing is exported and only the progress bar is hidden.
		if(frameCount > 2)
		{
			Vector descriptions = new Vector();
			Vector extensions = new Vector();
			FileDialogs.resetSelection();
			descriptions.add(new String(MainApp.localize("Videodatei *.mov")));
			extensions.add(new String("mov"));
			boolean ffmpegAvailable = false;
			File ffmpeg = new File("ffmpeg.exe");
			// mov is always offered; the other formats appear only when ffmpeg.exe exists in the
			// working directory.
			if(ffmpeg.exists())
			{
				descriptions.add(new String(MainApp.localize("Videodatei *.avi")));
				extensions.add(new String("avi"));
				descriptions.add(new String(MainApp.localize("Videodatei *.mpg")));
				extensions.add(new String("mpg"));
				descriptions.add(new String(MainApp.localize("Videodatei *.m4v")));
				extensions.add(new String("m4v"));
				descriptions.add(new String(MainApp.localize("Videodatei *.wmv")));
				extensions.add(new String("wmv"));
				descriptions.add(new String(MainApp.localize("Videodatei *.webm")));
				extensions.add(new String("webm"));
				descriptions.add(new String(MainApp.localize("Videodatei *.mkv")));
				extensions.add(new String("mkv"));
				descriptions.add(new String(MainApp.localize("Videodatei *.mp4")));
				extensions.add(new String("mp4"));
				ffmpegAvailable = true;
			}
			// The dialog title shows the frame count and the length at 25 frames per second using
			// integer division, so 260 frames give 10 sec.
			String targetName = FileDialogs.saveFile((new StringBuilder()).append(MainApp.localize("Einzelbilder")).append(" : ").append(frameCount).append("  ").append(MainApp.localize("Videodauer")).append(" ").append(frameCount / 25).append(" sec.").toString(), descriptions, extensions);
			MainApp.mainWindow.setProgress(5);
			MainApp.mainWindow.paintComponents(MainApp.mainWindow.getGraphics());
			if(targetName != null)
			{
				MainApp.mainWindow.setBusy(true);
				Vector imageFiles = new Vector();
				JpegWriter jpegwriter = new JpegWriter();
				int width = 0;
				int height = 0;
				// Progress is scaled so the last frame stays just under 100; 50 frames step by 2
				// and end at 98.
				float progressStep = 100F / (float)frames.size();
				for(int l = 0; l < frames.size(); l++)
				{
					Keyframe frame = (Keyframe)frames.get(l);
					if(window.fullScreen)
					{
						if(window.secondaryRenderer != null)
						{
							window.secondaryRenderer.setAnimating(true);
							window.secondaryRenderer.setViewState(frame);
						}
					} else
					{
						window.mainRenderer.setAnimating(true);
						window.mainRenderer.setViewState(frame);
					}
					MainApp.mainWindow.setProgress((int)((float)l * progressStep));
					long start = System.currentTimeMillis();
					// Busy-waits 100 ms after setting each frame and before capturing it.
					for(; System.currentTimeMillis() - start < 100L;);
					try
					{
						BufferedImage image = null;
						if(window.fullScreen)
						{
							if(window.secondaryRenderer != null)
								image = window.secondaryRenderer.captureImage();
						} else
						{
							image = window.mainRenderer.captureImage();
						}
						// If no image was captured, getWidth throws and the empty catch skips that
						// frame, so it is missing from the file list.
						width = image.getWidth();
						height = image.getHeight();
						File imageFile;
						String number;
						// Pads the frame number to six digits, so 42 becomes 000042 and the files
						// sort in frame order.
						for(number = Integer.toString(l); number.length() < 6; number = (new StringBuilder()).append("0").append(number).toString());
						// Frames go to the temp directory unless MainApp.saveMovieFrames is set, in which
						// case they go to the default directory.
						if(!MainApp.saveMovieFrames)
							imageFile = new File(System.getProperty("java.io.tmpdir"), (new StringBuilder()).append(number).append("SSVtmp.jpg").toString());
						else
							imageFile = new File(MainApp.defaultDirectoryFile, (new StringBuilder()).append(number).append(".jpg").toString());
						jpegwriter.write(image, imageFile, 1.0F);
						imageFiles.add(imageFile);
					}
					catch(Exception exception) { }
				}

				window.mainRenderer.setAnimating(false);
				if(window.fullScreen && window.secondaryRenderer != null)
					window.secondaryRenderer.setAnimating(false);
				File files[] = new File[imageFiles.size()];
				for(int i1 = 0; i1 < imageFiles.size(); i1++)
					files[i1] = (File)imageFiles.get(i1);

				String listName = (new File(System.getProperty("java.io.tmpdir"), "SSVtmp_movie.txt")).getPath();
				try
				{
					// Each line has the form file '<absolute path>'. Errors while writing this
					// list are ignored.
					PrintWriter printwriter = new PrintWriter(new BufferedWriter(new FileWriter(listName)));
					for(int j1 = 0; j1 < files.length; j1++)
						printwriter.println((new StringBuilder()).append("file '").append(files[j1].getAbsolutePath()).append("'").toString());

					printwriter.close();
				}
				catch(Exception exception1) { }
				int fps = 25;
				String saveName = new String(targetName);
				String videoPath = (new File(System.getProperty("java.io.tmpdir"), "SSVtmp_movie.mov")).getPath();
				System.out.println((new StringBuilder()).append("tmp Video ").append(videoPath).toString());
				// The temp video path and the chosen target name are stored in static fields of
				// View3DWindow.
				View3DWindow.lastSaveName = videoPath;
				View3DWindow.lastSaveFolder = saveName;
				// 0 != 0 is always false, so the built-in encoder runs only without ffmpeg and
				// writes SSVtmp_movie.mov in the temp directory.
				if(0 != 0 || !ffmpegAvailable)
					try
					{
						MovieEncoder movieencoder = new MovieEncoder(width, height, fps, new File(videoPath), files);
						movieencoder.encode();
					}
					catch(Exception exception2)
					{
						exception2.printStackTrace();
					}
				MovieWriter projectthread = new MovieWriter(window);
				projectthread.start();
				// Hands the window's layers back to the renderers once animating is finished.
				window.mainRenderer.setObjects(window.layers);
				if(window.fullScreen && window.secondaryRenderer != null)
					window.secondaryRenderer.setObjects(window.layers);
				MainApp.mainWindow.setBusy(false);
			}
			// Reached whether or not a target was chosen.
			MainApp.mainWindow.setProgress(0);
		}
		MainApp.mainWindow.hideProgress();
		window.mainRenderer.setViewState(keyframe);
		if(window.fullScreen && window.secondaryRenderer != null)
			window.secondaryRenderer.setViewState(keyframe);
	}
}

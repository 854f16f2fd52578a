/*
 * Builds a video on its own thread from paths left in View3DWindow's static fields lastSaveName
 * and lastSaveFolder, so those must be set before start. If ffmpeg.exe exists it runs it through
 * the Windows command shell at 25 frames per second on the concat list SSVtmp_movie.txt in the
 * temporary directory, echoing its output and reporting success or failure in a dialog. Otherwise
 * it copies the file named by lastSaveName to lastSaveFolder.
 */
package app.render;

import app.MainApp;
import app.ui2.FileNameUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

class MovieWriter extends Thread{

	final View3DWindow project;

	MovieWriter(final View3DWindow project){
		this.project = project;
	}
	@Override
	public void run() {
		boolean useMovieAsTXT = false;

		// check if movie converter is available
		boolean available = new File("ffmpeg.exe").exists();

		
		if (useMovieAsTXT || !available) {

			try {
				if (!available) {
					try {
						// A successful copy only prints to the console; only a failure shows a
						// dialog.
						FileNameUtils.copyFile(new File(View3DWindow.lastSaveName), new File(
								View3DWindow.lastSaveFolder));
						System.out.println("copy " + View3DWindow.lastSaveName
								+ " -> " + View3DWindow.lastSaveFolder);
					} catch (Exception ex) {
						ex.printStackTrace();
						MainApp.showError(ex.toString(), MainApp.localize("Video erstellen"));
					}
				} else {
					// ffmpeg

					String command = "cmd /c ffmpeg.exe" + " -r 25" + " -i "
							+ View3DWindow.lastSaveName
							+ " -y " 
							+ View3DWindow.lastSaveFolder 
							+ " 2>&1";

					try {
						
						System.out.println(command);
						
						Process p;
						p = Runtime.getRuntime().exec(command);

						String line;
						BufferedReader input = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						
						while ((line = input.readLine()) != null) {
							System.out.println(line);
						}
						input.close();
						System.out.println(MainApp.localize("Video fertig erstelt")
								+ " : " + View3DWindow.lastSaveFolder);

					} catch (Exception ex) {
						ex.printStackTrace();
					}

					
					 MainApp.showError(MainApp.localize("Video fertig erstelt") + " : "
								+ View3DWindow.lastSaveFolder, MainApp.localize("Video erstellen"));

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				MainApp.showError(ex.toString(), MainApp.localize("Video erstellen"));
			}

		}

		else {
			// ffmpeg: build the movie from the frames listed in the temporary list file
			String listFile = new File(System.getProperty("java.io.tmpdir"), "SSVtmp_movie.txt").getPath();
			
			String streamPath = "-f concat -safe 0 -i \"" + listFile + "\"";

			// 2>&1 merges ffmpeg's error output into the stream read below, so all its messages
			// are echoed.
			String command = "cmd /c ffmpeg.exe" + " -r 25" 
					+ " " + streamPath + " -y \"" 
					+ View3DWindow.lastSaveFolder + "\"" 
					+ " 2>&1";
			boolean created = false;

			try {
				
				System.out.println(command);
				
				Process p;
				p = Runtime.getRuntime().exec(command);

				String line;
				BufferedReader input = new BufferedReader(
						new InputStreamReader(p.getInputStream()));
				
				// Reading to the end before waitFor drains the pipe, so ffmpeg cannot stall on a
				// full output buffer.
				while ((line = input.readLine()) != null) {
					System.out.println(line);
				}
				input.close();
				// Exit code 0 counts as success; any exception leaves created false.
				created = p.waitFor() == 0;
				if (created) {
					System.out.println(MainApp.localize("Video fertig erstelt") + " : "
							+ View3DWindow.lastSaveFolder);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// This runs after the catch, so a message appears whether or not encoding succeeded.
			if (created) {
				MainApp.showError(MainApp.localize("Video fertig erstelt") + " : " + View3DWindow.lastSaveFolder,
						MainApp.localize("Video erstellen"));
			} else {
				MainApp.showError(MainApp.localize("Video konnte nicht erstellt werden") + " : "
						+ View3DWindow.lastSaveFolder, MainApp.localize("Video erstellen"));
			}
		}

	}
}

/*
 * Converts a video file with an ffmpeg.exe found in the working directory, on its own thread. It
 * offers eight video formats for choosing the input and output files and refuses an output name
 * equal to the input. It then runs ffmpeg at 25 frames per second with overwrite enabled, echoes
 * its combined output to the console, and finally reports either completion or the exception.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class VideoConvertThread extends Thread {
    final MainFrame frame;

    VideoConvertThread(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void run() {
        // The relative name makes this check look only in the current working directory.
        if (!new File("ffmpeg.exe").exists()) {
            MainApp.showWarning(MainApp.localize("ffmpeg.exe nicht vorhanden - Konvertierung nicht moeglich"),
                    MainApp.localize("Video konvertieren"));
            return;
        }
        // desc and exts are parallel lists: entry i of each describes the same file filter, so
        // both must stay in the same order.
        Vector<String> desc = new Vector<String>();
        Vector<String> exts = new Vector<String>();
        FileDialogs.resetSelection();
        desc.add(new String(MainApp.localize("Videodatei *.mov")));
        exts.add(new String("mov"));
        desc.add(new String(MainApp.localize("Videodatei *.avi")));
        exts.add(new String("avi"));
        desc.add(new String(MainApp.localize("Videodatei *.mpg")));
        exts.add(new String("mpg"));
        desc.add(new String(MainApp.localize("Videodatei *.m4v")));
        exts.add(new String("m4v"));
        desc.add(new String(MainApp.localize("Videodatei *.wmv")));
        exts.add(new String("wmv"));
        desc.add(new String(MainApp.localize("Videodatei *.webm")));
        exts.add(new String("webm"));
        desc.add(new String(MainApp.localize("Videodatei *.mkv")));
        exts.add(new String("mkv"));
        desc.add(new String(MainApp.localize("Videodatei *.mp4")));
        exts.add(new String("mp4"));
        String inFile = null;
        inFile = FileDialogs.openFile(MainApp.localize("Zu konvertierendes Video"), desc, exts);
        if (inFile == null) {
            return;
        }
        String outFile = FileDialogs.saveFile(MainApp.localize("Konvertiertes Video"), desc, exts);
        if (outFile == null) {
            return;
        }
        // The names are compared ignoring case, so "A.mp4" and "a.mp4" also count as the same
        // file.
        if (outFile.compareToIgnoreCase(inFile) == 0) {
            MainApp.showWarning(MainApp.localize("Output-Datei darf nicht Input-Datei sein"), MainApp.localize("Video konvertieren"));
            return;
        }
        // This string is only printed to the console. The process below gets its own argument
        // list, so this string is never split or run.
        String command = "ffmpeg.exe -r 25 -i " + inFile + " -y " + outFile;
        try {
            System.out.println(command);
            // file names are passed as separate arguments; stderr is merged into the output stream
            ProcessBuilder builder = new ProcessBuilder("ffmpeg.exe", "-r", "25", "-i", inFile, "-y", outFile);
            builder.redirectErrorStream(true);
            Process process = builder.start();
            BufferedReader is = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            // Reading until end of stream drains ffmpeg's output so that it cannot stall on a full
            // pipe. The loop ends when ffmpeg closes the stream.
            while ((line = is.readLine()) != null) {
                System.out.println(line);
            }
            is.close();
            System.out.println();
            System.out.println();
            System.out.println(MainApp.localize("Konvertierung abgeschlossen") + " : " + inFile + " -> " + outFile);
        } catch (Exception e) {
            e.printStackTrace();
            MainApp.showWarning(e.toString(), MainApp.localize("Video konvertieren"));
            return;
        }
        // The exit code is not read, so this message appears whenever the output stream ends
        // without an exception.
        MainApp.showError(MainApp.localize("Konvertierung abgeschlossen") + " : " + inFile + " -> " + outFile,
                MainApp.localize("Video konvertieren"));
    }
}

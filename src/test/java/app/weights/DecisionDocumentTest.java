/*
 * Saves a decision document to paths that cannot be opened or fully written, and checks that each
 * failure is reported as text on the standard error stream, which is captured around the single
 * save call.
 */
package app.weights;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import profile.GridView;

class DecisionDocumentTest {

    @TempDir
    Path dir;

    /** What saving to the path prints on the error stream. */
    private static String errorsOfSaving(String path) {
        DecisionDocument doc = new DecisionDocument();
        doc.setUserWeights(new double[][] {{1}});
        doc.setGeofactors(new GridView[0]);
        // System.err is swapped for an autoflushing stream over a byte buffer, and the finally
        // block puts the saved stream back even if saveToFile throws, so later tests still print
        // to the console.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            doc.saveToFile(path);
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    void aFileThatCannotBeOpenedOrWrittenIsReported() {
        // The subdirectory "missing" is never created inside the temporary folder, so the file
        // cannot be opened.
        assertTrue(errorsOfSaving(dir.resolve("missing/decision.AHPINFO").toString()).contains("FileNotFoundException"));
        // a full disk
        assertTrue(errorsOfSaving("/dev/full").contains("Error writing /dev/full"));
    }
}

/*
 * Reads the machine's BIOS serial number by running the Windows wmic command and scanning its
 * output, then keeps it in a static field so later calls return it without running the command
 * again. The scan looks for the header token SerialNumber and takes the token after it, and uses a
 * fixed fallback when the header is the last token. A second scan loop writes only to a separate
 * static field, which gets a fixed string when left unset, and the method never returns that
 * field.
 */
package app.ui2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class HardwareInfo {

    private static String serialNumber = null;
    private static String secondSerialNumber = null;

    /**
     * Returns null when the process cannot be started or its output has no SerialNumber header;
     * because null is not cached, each such call runs the command again.
     */
    public final static String getSerialNumber() {
        if (serialNumber != null) {
            return serialNumber;
        } 

        Process process = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Scanner scanner = null;
        String operation = null;
        String teacup = null;

        Runtime runtime = Runtime.getRuntime();
        try {
            process = runtime.exec(new String[]{"wmic", "bios", "get", "serialnumber"});
            outputStream = process.getOutputStream();
            inputStream = process.getInputStream();
        } catch (IOException e) {
        }

        if (inputStream != null && outputStream != null) {
            try {
                // Closes the child's standard input before its output is read, so the command has
                // no further input to wait for.
                outputStream.close();
            } catch (IOException e) {
            }

            operation = "SerialNumber";
            scanner = new Scanner(inputStream);
            try {
                // Scanner splits on whitespace, so a serial containing spaces keeps only its first
                // word; output "SerialNumber ABC 12" yields "ABC".
                while (scanner.hasNext()) {
                    String token = scanner.next();
                    if (operation.equals(token)) {
                        if (scanner.hasNext()) {
                            serialNumber = scanner.next().trim();
                            break;
                        } else {
                            // fall back to something if serialNumber not found
                            teacup = "Dumbledore";
                            serialNumber = teacup;
                            break;
                        }
                    }
                }
            } finally {
                // Runs in finally so the stream is released even when scanning throws.
                try {
                    inputStream.close();
                    scanner.close();
                } catch (IOException e) {
                }
            }
        }

        if (inputStream != null && outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }

            operation = "SerialNumber";
            scanner = new Scanner(inputStream);
            try {
                while (scanner.hasNext()) {
                    String token = scanner.next();
                    if (operation.equals(token)) {
                        if (scanner.hasNext()) {
                            secondSerialNumber = scanner.next().trim();
                            break;
                        } else {
                            // fall back to something if serialNumber not found
                            teacup = "Herminia";
                            secondSerialNumber = teacup;
                            break;
                        }
                    }
                }
            } finally {
                try {
                    inputStream.close();
                    scanner.close();
                } catch (IOException e) {
                }
            }
        }
        // Gives the second field a fixed default when no scan set it.
        if (secondSerialNumber == null) {
            secondSerialNumber = "SubsurfaceViewer 7.6 win";
        }

        return serialNumber;
    }
}

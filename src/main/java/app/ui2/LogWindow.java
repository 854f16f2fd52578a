/*
 * Builds a frame with two read-only text areas side by side, then replaces System.out and
 * System.err with autoflushing print streams over NotifyingOutputStream captures, each registering
 * this window as its listener. Each update drains the pending captured text into its area (output
 * left, errors right), copies it into a byte history buffer and resets the capture, so each chunk
 * is shown once. flushCaptures archives and resets the same way but empties both areas. The
 * streams in effect before the constructor ran are kept in two fields.
 */
package app.ui2;

import app.MainApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 *
 * Shows the captured standard output and error messages.
 *
 */
public class LogWindow extends javax.swing.JFrame implements Updatable {

    /**
     * Every error byte drained from the error capture is appended here; the visible area can be
     * cleared, but this buffer keeps growing.
     */
    private ByteArrayOutputStream errorBytes;

    private PrintStream originalErr;

    /**
     * The same growing history for standard output.
     */
    private ByteArrayOutputStream infoBytes;

    private PrintStream originalOut;

    private JTextArea infoArea;

    private JTextArea errorArea;

    private JScrollPane infoScroll;

    private JScrollPane errorScroll;

    private JButton clearButton;

    private NotifyingOutputStream errCapture;

    private PrintStream errPrint;

    private NotifyingOutputStream outCapture;

    private PrintStream outPrint;

    /**
     * Day-month-year with 24-hour time, used in the header put before error text that mentions an
     * exception.
     */
    private java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public LogWindow(String title) {
        super(title);
        setTitle(title + "       " + MainApp.localize("linkes Fenster -> INFORMATIONEN     rechtes Fenster -> Fehlermeldungen"));
        setIconImage(new ImageIcon("3DDESIGN.gif").getImage());
        addWindowListener(new LogWindowCloser(this));
        infoArea = new JTextArea();
        infoArea.setEditable(false);
        Font f = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
        infoArea.setFont(f);
        setFont(f);
        infoArea.setBackground(new Color(240, 240, 240));
        infoArea.setForeground(Color.darkGray);
        errorArea = new JTextArea();
        errorArea.setEditable(false);
        errorArea.setFont(f);
        errorArea.setBackground(new Color(240, 240, 240));
        errorArea.setForeground(Color.RED);
        clearButton = new JButton(MainApp.localize("Loeschen"));
        clearButton.setFont(f);
        clearButton.addActionListener(new ActionForwarder(this));
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 0));
        panel.add(clearButton);

        getContentPane().setLayout(new BorderLayout());
        infoScroll = new JScrollPane(infoArea);
        errorScroll = new JScrollPane(errorArea);
        JSplitPane split = new JSplitPane();
        split.setLeftComponent(infoScroll);
        split.setRightComponent(errorScroll);
        split.setDividerLocation(0.5);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", split);
        getContentPane().add("South", panel);
        // Saved before the redirect calls below replace the system streams.
        originalErr = System.err;
        originalOut = System.out;
        infoBytes = new ByteArrayOutputStream();
        errorBytes = new ByteArrayOutputStream();
        pack();
        // Overrides the size that pack chose; at fontSize 12 the frame is 1008 by 480 pixels.
        setSize(MainApp.fontSize * 84, MainApp.fontSize * 40);
        // Redirection runs after both areas exist, and flushCaptures needs the captures created
        // here, so these calls must keep this order.
        redirectErr();
        redirectOut();
        setEnabled(true);
        flushCaptures();
    }

    /**
     * Needs the captures from redirectErr and redirectOut; before those run, outCapture is null.
     */
    public void flushCaptures() {
        try {
            outCapture.writeTo(infoBytes);
        } catch (IOException e) {
        }
        outCapture.reset();
        try {
            errCapture.writeTo(errorBytes);
        } catch (IOException e) {
        }
        errCapture.reset();
        infoArea.setText("");
        errorArea.setText("");
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(500, 400);
    }

    @Override
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public final void redirectErr() {
        errCapture = new NotifyingOutputStream();
        errCapture.addListener(this);
        // Autoflush makes println and byte-array writes reach the capture at once instead of
        // waiting in the print stream.
        errPrint = new PrintStream(errCapture, true);
        System.setErr(errPrint);
    }

    public final void redirectOut() {
        outCapture = new NotifyingOutputStream();
        outCapture.addListener(this);
        outPrint = new PrintStream(outCapture, true);
        System.setOut(outPrint);
    }

    @Override
    public void update() {
        infoArea.setForeground(Color.darkGray);
        infoArea.append(outCapture.toString());
        try {
            outCapture.writeTo(infoBytes);
        } catch (IOException e) {
        }
        outCapture.reset();
        // checkError flushes the print stream, so text still buffered there reaches the capture
        // before it is read.
        errPrint.checkError();
        String errString = errCapture.toString();
        // Only text containing Exception gets the separator line and time header; plain error
        // lines are appended without them.
        if (errString != null && errString.contains("Exception")) {
            errorArea.append("========================================================================\n");
            errorArea.append("Error at :" + timeFormat.format(new Date(System.currentTimeMillis())) +"\n");
        }
        errorArea.append(errString);
        try {
            errCapture.writeTo(errorBytes);
        } catch (IOException e) {
        }
        errCapture.reset();
        // Putting the caret at the end scrolls each area to its newest text.
        infoArea.setCaretPosition(infoArea.getText().length());
        errorArea.setCaretPosition(errorArea.getText().length());
    }
}

package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import app.MainApp;

/**
 * Modal, read-only viewer for a text file. result is "OK" only after the OK button is used.
 */
public class FileViewDialog extends JDialog
{


    /**
     * Callers compare against this exact spelling. Closing the window leaves the value unchanged.
     */
    String result="Canceld";
    private JButton okButton;

    private JLabel titleLabel;

    public FileViewDialog(Frame owner, String title, String filename)
    {
        super(owner, title);
        setLocationRelativeTo(null);
        this.addWindowListener(new FileViewCloser(this));
        this.addWindowListener(new FileViewDisposer(this));
        this.setModal(true);
        this.toFront();
        GridBagLayout localGridBagLayout1=new GridBagLayout();
        GridBagConstraints localGridBagConstraints=new GridBagConstraints();

        this.getContentPane().setLayout(localGridBagLayout1);

        localGridBagConstraints.anchor=GridBagConstraints.NORTH;
        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        localGridBagConstraints.insets=MainApp.borderInsets;
        this.titleLabel=new JLabel(title);
        this.titleLabel.setForeground(new Color(0, 0, 0));
        localGridBagConstraints.anchor=GridBagConstraints.WEST;
        localGridBagConstraints.gridwidth=1;

        // A missing or unopenable file leaves fis null, which switches to the message branch
        // below.
        FileInputStream fis = null;
        try
        {
            File file=new File(filename);
            fis = new FileInputStream(file);
        }
        catch (Exception e)
        {
            fis=null;
        }


        final JTextPane textPane=new JTextPane();
        textPane.setFont(
            new Font(MainApp.fontName,Font.PLAIN,MainApp.fontSize));




        textPane.setEditable(false);
        if (fis!=null)
        {
            try
            {
                // A read failure is only printed. The pane keeps whatever was read before the
                // failure, possibly nothing.
                textPane.read(fis, null);
              } catch (IOException ex) {
                ex.printStackTrace();
              }
        }
        else
        {
            try
            {
                Document doc = textPane.getStyledDocument();
                SimpleAttributeSet sas = new SimpleAttributeSet();
                StyleConstants.setBold(sas, true);
                // The bold notice includes the file name so the user can see which path was tried.
                doc.insertString(0, MainApp.localize("Datei nicht vorhanden") + "  " + filename, sas);
            }
            catch (Exception e) {};
        }

          JScrollPane scrollPane = new JScrollPane();

          // The view is half the screen in each dimension, e.g. a 1920x1080 screen gives 960x540.
          scrollPane.setPreferredSize(new Dimension(MainApp.screenWidth/2,MainApp.screenHeight/2));
          scrollPane.getViewport().add(textPane);

        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;

        this.getContentPane().add(scrollPane,localGridBagConstraints);


        localGridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.okButton=new JButton("OK");
        this.okButton.addActionListener(createOkListener());

        localGridBagConstraints.gridwidth=1;
        this.getContentPane().add(this.okButton, localGridBagConstraints);
        this.okButton.setEnabled(true);
        this.pack();
        // Not resizable after pack, so the size is fixed by the half-screen scroll pane.
        this.setResizable(false);
    }

    private ActionListener createOkListener()
    {
        return new FileViewOkListener(this);
    }


    /**
     * The dialog is modal, so setVisible blocks until it is hidden. The pack that follows runs
     * only after closing.
     */
    public void display()
    {
        this.setLocationRelativeTo(MainApp.mainFrame);
        this.setVisible(true);
        this.pack();
    }
 }

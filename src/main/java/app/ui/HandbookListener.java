/*
 * Opens a PDF handbook through the operating system: "open" on macOS and "cmd /c start" elsewhere.
 * When isTnoEdition is set, the user first picks one of two fixed file names. Otherwise the
 * localized handbook name with ".pdf" is used.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.LicenseCheck;

class HandbookListener implements ActionListener {
    final MainFrame frame;

    HandbookListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        String bookName = MainApp.localize("Handbuch") + ".pdf";
        if (MainApp.isTnoEdition) {
            String s = null;
            // The second entry is passed as the preselected choice in the selection dialog.
            String[] docs = new String[] {"Handbuch.pdf","Handleiding_SubsurfaceViewer.pdf",};
            s = (String) JOptionPane.showInputDialog(null,
                    MainApp.localize("Handbuch auswaehlen"), MainApp.localize("Handbuch"), JOptionPane.QUESTION_MESSAGE,
                    null, docs, docs[1]);
            System.out.println(s);
            bookName = s;
            // The check comes after the value is printed and assigned, so a cancelled choice
            // prints "null" and then returns without launching anything.
            if (s == null) {
                return;
            }
            try {
                Runtime rt = Runtime.getRuntime();
                if (LicenseCheck.isMac())
                    rt.exec("open " + bookName);
                else
                    rt.exec("cmd /c start " + bookName);
            } catch (Exception err) {
                // A launch failure is only printed to the console; the user sees no message.
                err.printStackTrace();
            }
            return;
        }
        try {
            Runtime rt = Runtime.getRuntime();
            if (LicenseCheck.isMac())
                rt.exec("open " + bookName);
            else
                rt.exec("cmd /c start " + bookName);
        } catch (Exception err) {
            // Same as above: a launch failure is only printed and not shown to the user.
            err.printStackTrace();
        }
    }
}

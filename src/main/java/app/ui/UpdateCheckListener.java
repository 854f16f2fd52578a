/*
 * Fetches the latest version string and compares it, ignoring case, with the version string fixed
 * in this code. "NN" signals that the fetch failed. Any different string, whether older or newer,
 * is reported as a new version, and only an exact match reports that no update is available.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.LicenseUtil;

class UpdateCheckListener implements ActionListener {
    final MainFrame frame;

    UpdateCheckListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        String[] versionData = LicenseUtil.fetchVersionInfo();
        // Assumes fetchVersionInfo returns an array with at least one non-null element.
        if (versionData[0].compareToIgnoreCase("NN") == 0) {
            JOptionPane.showMessageDialog(MainApp.mainFrame, MainApp.localize("Test auf Update nicht moeglich"),
                    MainApp.localize("Auf Update testen"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The comparison is textual, including the double space, so any difference in spacing also
        // counts as a new version.
        if ("8.2.2  December 2021".compareToIgnoreCase(versionData[0]) != 0) {
            System.out.println("new version: " + versionData[0] + " this version: " + "8.2.2  December 2021");
            System.out.println(MainApp.localize("Neue Version verfuegbar"));
            MainApp.initialize();
            JOptionPane.showMessageDialog(MainApp.mainFrame, "Version " + versionData[0], MainApp.localize("Neue Version verfuegbar"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(MainApp.mainFrame, MainApp.localize("Keine neuere Version verfuegbar"),
                MainApp.localize("Auf Update testen"), JOptionPane.INFORMATION_MESSAGE);
    }
}

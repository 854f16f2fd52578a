/*
 * Follows the same flow as the 1 arcsec converter but passes 3 as the second argument to
 * SrtmLoader.convertHgtFile. It lets the user choose one .hgt file, converts it, and warns on a
 * false result or on any exception. A null filename skips conversion entirely.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.model.SrtmLoader;
import app.ui2.FileDialogs;

/**
 * ActionListener that converts 3 arcsec SRTM elevation data to UTM.
 */
class ConvertSrtm3Action implements ActionListener {
  final MainFrame mainFrame;

  ConvertSrtm3Action(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final Vector filters = new Vector();
    final Vector extensions = new Vector();
    final String infoString = new String("SRTM-3 file *.hgt");
    filters.add(new String(MainApp.localize(infoString)));
    extensions.add(new String("hgt"));
    final String title = MainApp.localize("SRTM-3 Daten nach UTM konvertieren");
    String filename = FileDialogs.openFile(title, filters, extensions, MainApp.mainWindow);
    if (filename != null) {
      try {
        // The second argument is the only difference from the SRTM-1 action, and a false result is
        // treated as failure.
        boolean flag = SrtmLoader.convertHgtFile(filename, 3);
        if (!flag) {
          JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Konvertierung fehlgeschlagen"), title,
                                        JOptionPane.WARNING_MESSAGE);
        }
      } catch (Exception e1) {
        // Exceptions are printed and turned into the same warning as a false result.
        e1.printStackTrace();
        JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Konvertierung fehlgeschlagen"), title,
                                      JOptionPane.WARNING_MESSAGE);
      }
    }
  }
}

/*
 * Loads the vertical slices chosen in a VerticalSliceSelectionDialog. Each slice gets its own
 * VerticalSliceDialog, which is filled with the slice's name, bounds and file path and handed to
 * owner.loadDataFile. Slices whose file cannot be found are skipped with a message.
 */
package app.ui;

import app.MainApp;
import app.dialog.VerticalSliceSelectionDialog;
import app.dialog.VerticalSliceDialog;
import app.ui2.BoundingBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

class VerticalSliceListener implements ActionListener {

  final MainFrame owner;

  VerticalSliceListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    MainApp.isImporting = true;
    final VerticalSliceSelectionDialog selectionDialog = new VerticalSliceSelectionDialog(
        owner.ownerFrame, MainApp.localize("Auswahl der vertikalen Schnitte"));

    selectionDialog.showDialog();

    if (selectionDialog.getResult() != null) {
      if (selectionDialog.getResult().compareToIgnoreCase("OK") == 0) {
        owner.setBusy(true);

        final Vector<?> selectedVerticalSlices = selectionDialog.getSlices();
        for (int i = 0; i < selectedVerticalSlices.size(); i++) {

          // A new VerticalSliceDialog is made for each slice and configured without showDialog
          // being called in this method.
          final VerticalSliceDialog vsd = new VerticalSliceDialog(
              owner.ownerFrame, MainApp.localize("Vertikalen Schnitt einstellen"));

          final String sliceId = (String) selectedVerticalSlices.get(i);
          String sliceFile = selectionDialog.getFilePath(sliceId);

          final BoundingBox bb = selectionDialog.getBounds(sliceId);
          vsd.setBounds(bb);

          vsd.setSliceName(sliceId);

          // fall back to the default directory if the stored path does not exist
          File file = new File(sliceFile);
          if (!file.exists()) {
            final String fileName = file.getName();
            sliceFile = new StringBuilder(MainApp.getDefaultDirectoryFile().toString())
                .append(System.getProperty("file.separator"))
                .append(fileName).toString();
            file = new File(sliceFile);
          }

          // If neither path exists, the slice is reported and the loop moves on to the next one.
          if (file.exists()) {
            vsd.setFilePath(sliceFile);
            owner.loadDataFile(vsd);

          } else {
            System.out.println("Could not create vertical slice " + sliceId);
          }
        }
        owner.setBusy(false);
      }
    }
    MainApp.mainWindow.setBusy(false);
    MainApp.isImporting = false;
  }

}

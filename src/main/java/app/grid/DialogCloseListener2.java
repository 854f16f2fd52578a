/*
 * Listens for the zonal statistics dialog being closed from its window frame, then hides and
 * disposes it and tells the main window it closed.
 */
package app.grid;

import app.MainApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener2 extends WindowAdapter
{

  final ZonalStatsDialog dialog; // ParentDialog

  DialogCloseListener2(ZonalStatsDialog zonalstatsdialog)
  {
    super();
    dialog = zonalstatsdialog;
  }

  @Override
  public void windowClosing(WindowEvent windowevent)
  {
    dialog.setVisible(false);
    dialog.dispose();
    MainApp.mainWindow.dialogClosed(dialog.getDialog());
  }
}

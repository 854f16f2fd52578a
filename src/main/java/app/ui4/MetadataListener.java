package app.ui4;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.MetadataEditor;

/**
 * Opens the metadata editor for the panel's geofactor.
 */
class MetadataListener implements ActionListener {
  final GeofactorPanel owner;

  MetadataListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (owner.geofactor == null) {
      return;
    }
    MetadataEditor editor = new MetadataEditor(MainApp.localize("Metadaten"));
    editor.openForSource(owner.geofactor);
    editor.setLocationRelativeTo(owner.window);
    // The geofactor dialog is modal, so the editor must be excluded to stay usable.
    editor.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    editor.setVisible(true);
  }
}

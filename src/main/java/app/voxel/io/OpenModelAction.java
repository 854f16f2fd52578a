/*
 * Asks for a voxel model file among four formats and, if the file exists, loads it into the
 * dialog. Loading runs with updateEnabled off and ends by resetting the filter panel and selecting
 * type 6.
 */
package app.voxel.io;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

class OpenModelAction implements ActionListener {
      final VoxelViewDialog owner;

      OpenModelAction (VoxelViewDialog owner) {
        this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        Vector namen = new Vector();
        Vector endungen = new Vector();
        // namen holds the labels and endungen the extensions at matching indexes, so the two lists
        // must grow together.
        namen.add(new String(MainApp.localize("3D-ASC Grids  *.CSV")));
        endungen.add(new String("CSV"));
        namen.add(new String(MainApp.localize("Unregelmaessiges 3D-Grid *.GVMD")));
        endungen.add(new String("GVMD"));
        namen.add(new String(MainApp.localize("3D-BINAER Grids  *.RVMDH")));
        endungen.add(new String("RVMDH"));
        namen.add(new String(MainApp.localize("3D-ASC Grids  *.RVMD")));
        endungen.add(new String("RVMD"));
    
        String path = FileDialogs.openFile(MainApp.localize("Voxel-Modell auswaehlen"), namen, endungen, owner.owner);
        // A null path or a file that does not exist leaves the dialog untouched.
        if (path != null) {
          File file = new File(path);
          if (file.exists()) {
            owner.nameField.setText (FileNameUtils.getBaseNameBefore(path, File.separator));
            owner.updateEnabled = false;
            try {
                 // Any exception here, such as when no tab sits at index 6, is ignored so loading
                 // still goes ahead.
                 owner.tabs.remove(6);
              } catch (Exception e1) {
              }
            owner.initVoxel (path);
            owner.refreshView();
            owner.updateEnabled = true;
            owner.filterPanel.reset();
            owner.filterPanel.selectType (6);
          }
        }
      }
    }

package app.voxel.io;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

/**
 * Lets the user pick a legend file. Each path is registered once in the owner's combo box and
 * legend table, and the chosen legend becomes the current one.
 */
class OpenLegendAction implements ActionListener {
    final VoxelViewDialog owner;

    OpenLegendAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        // present file chooser dialog
        Vector descri = new Vector();
        Vector types = new Vector();
        // Each description pairs by position with the extension added to types right after it; "*"
        // offers every file.
        descri.addElement(new String(MainApp.localize("Bereich-Legende *.BELEG")));
        types.addElement(new String("BELEG"));
        descri.addElement(new String(MainApp.localize("Legende *.PALEG")));
        types.addElement(new String("PALEG"));
        descri.addElement(new String(MainApp.localize("Legende *.VOLEG")));
        types.addElement(new String("VOLEG"));
        descri.addElement(new String(MainApp.localize("Legenden (BELEG, PALEG, GLEG, VOLEG) *.*")));
        types.addElement(new String("*"));
        // A null path means the chooser was dismissed, which clears the current legend and the
        // path field below.
        String newPath = FileDialogs.openFile(MainApp.localize("Legende auswaehlen"), descri, types, owner.owner);
        if (newPath != null) {
            owner.pathField.setText(FileNameUtils.getFileName(newPath));
            // check if file exists
            File in = new File(newPath);
            if (in.exists()) {
                // add legend to combo box and make it the selected one
                boolean inList = false;
                String listedPath = null;
                int countL = owner.legendCombo.getItemCount();
                // Paths are compared ignoring case, so a path that differs only in letter case
                // counts as already listed.
                for (int i = 0; i < owner.legendCombo.getItemCount(); i++) {
                    String item = (String) owner.legendCombo.getItemAt(i);
                    if (item.compareToIgnoreCase(newPath) == 0) {
                        inList = true;
                        listedPath = item;
                    }
                }
                // Only a new path gets its own LegendPanel, stored in the table under the same
                // string that the combo box shows.
                if (!inList) {
                    owner.legendCombo.addItem(newPath);
                    owner.legendCombo.setSelectedItem(newPath);  // select  new item
                    // make new legend  panel
                    owner.legend = new LegendPanel();
                    // read legend into panel
                    owner.legend.loadLegend(newPath);
                    // add legend to Hashtable
                    owner.legendFiles.put(newPath, owner.legend);
                    // set the legend panel entry to the legend view
                    owner.legendView.setLegendFile(owner.legend);
                    // set palette colors to  false
                    owner.paletteColorsBox.setSelected(false);
                }
                else {  // Legende war schon vorhanden, neu einlesen
                    // The panel stored for the listed path is cleared, refilled from the chosen
                    // file and made the current one.
                    owner.legendCombo.setSelectedItem(listedPath);
                    owner.legend = (LegendPanel) owner.legendFiles.get(listedPath);
                    owner.legend.reset();
                    owner.legend.loadLegend(newPath);
                    owner.legendView.setLegendFile(owner.legend);
                }
            }
        }
        else {
            owner.legend = null;
            owner.pathField.setText("");
        }
    }
}

/*
 * Lets the user pick a master voxel grid file and copies that grid's extent into the owning
 * VoxelDialog. When an existing file is chosen, its header is read into owner.masterGrid, and the
 * min, max and voxel size fields are filled from it and locked. When the open dialog returns null,
 * masterGrid is dropped and the fields are unlocked for manual entry. All state lives in the
 * VoxelDialog passed to the constructor.
 */
package app.idw;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.voxel.io.VoxelReader;

class VoxelModelLoader implements java.awt.event.ActionListener {
    final VoxelDialog owner;

    VoxelModelLoader(VoxelDialog v) {
        owner = v;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        // The filter labels and extensions are paired by position, so add entries to both in the
        // same order.
        java.util.Vector filterDescriptions = new java.util.Vector();
        java.util.Vector filterExtensions = new java.util.Vector();
        filterDescriptions.add(new String(MainApp.localize("3D-ASC Grids  *.CSV")));
        filterExtensions.add(new String("CSV"));
        filterDescriptions.add(new String(MainApp.localize("3D-ASC Grids  *.RVMD")));
        filterExtensions.add(new String("RVMD"));
        // masterPath is overwritten before any check. A path to a file that does not exist
        // therefore stays stored, while masterGrid and the fields keep their previous values.
        owner.masterPath = FileDialogs.openFile(MainApp.localize("Voxel-Modell auswaehlen"), filterDescriptions, filterExtensions, owner.parentFrame);
        if (owner.masterPath != null) {
            if ((new java.io.File(owner.masterPath)).exists()) {
                owner.masterFileField.setText(FileNameUtils.getBaseNameBefore(owner.masterPath, java.io.File.separator));
                owner.masterGrid = VoxelReader.readCsvHeader(owner.masterPath);
                // centre of the first cell
                float xMin = owner.masterGrid.originX + (owner.masterGrid.cellWidthX / 2);
                float yMin = owner.masterGrid.originY + (owner.masterGrid.cellWidthY / 2);
                float zMin = owner.masterGrid.originZ + (owner.masterGrid.cellWidthZ / 2);
                owner.xMinField.setText(Float.toString(xMin));
                owner.xMinField.setEditable(false);
                owner.xMinField.setEnabled(false);
                owner.yMinField.setText(Float.toString(yMin));
                owner.yMinField.setEditable(false);
                owner.yMinField.setEnabled(false);
                owner.zMinField.setText(Float.toString(zMin));
                owner.zMinField.setEditable(false);
                owner.zMinField.setEnabled(false);
                // Only cellWidthX is shown as the horizontal size. cellWidthY feeds the y bounds
                // but has no field of its own.
                owner.voxelSizeXyField.setText(Float.toString(owner.masterGrid.cellWidthX));
                owner.voxelSizeXyField.setEditable(false);
                owner.voxelSizeXyField.setEnabled(false);
                owner.voxelSizeZField.setText(Float.toString(owner.masterGrid.cellWidthZ));
                owner.voxelSizeZField.setEditable(false);
                owner.voxelSizeZField.setEnabled(false);
                // The max is the centre of the last cell, (countX - 1) widths past the first
                // centre. With xMin 105, width 10 and countX 5, xMax is 145. A countX of 0 puts
                // the max one cell below the min.
                owner.xMaxField.setText(Float.toString(xMin + (owner.masterGrid.cellWidthX * (owner.masterGrid.countX - 1))));
                owner.xMaxField.setEditable(false);
                owner.xMaxField.setEnabled(false);
                owner.yMaxField.setText(Float.toString(yMin + (owner.masterGrid.cellWidthY * (owner.masterGrid.countY - 1))));
                owner.yMaxField.setEditable(false);
                owner.yMaxField.setEnabled(false);
                owner.zMaxField.setText(Float.toString(zMin + (owner.masterGrid.cellWidthZ * (owner.masterGrid.countZ - 1))));
                owner.zMaxField.setEditable(false);
                owner.zMaxField.setEnabled(false);
            }
        } else {
            // Dropping masterGrid and re-enabling every field returns the dialog to manual entry.
            // The field texts are left as they were.
            owner.masterGrid = null;
            owner.xMinField.setEditable(true);
            owner.xMinField.setEnabled(true);
            owner.yMinField.setEditable(true);
            owner.yMinField.setEnabled(true);
            owner.zMinField.setEditable(true);
            owner.zMinField.setEnabled(true);
            owner.voxelSizeXyField.setEditable(true);
            owner.voxelSizeXyField.setEnabled(true);
            owner.voxelSizeZField.setEditable(true);
            owner.voxelSizeZField.setEnabled(true);
            owner.xMaxField.setEditable(true);
            owner.xMaxField.setEnabled(true);
            owner.yMaxField.setEditable(true);
            owner.yMaxField.setEnabled(true);
            owner.zMaxField.setEditable(true);
            owner.zMaxField.setEnabled(true);
        }
    }
}

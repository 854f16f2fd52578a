/*
 * Lets the user pick a voxel grid file for a VoxelModelDialog and fills the dialog's extent fields
 * from the file header. For an existing file it reads the header, computes the cell count and the
 * centres of the first and last cells along each axis, locks those fields, enables value selection
 * and refreshes the value list. Cancelling instead clears the model, unlocks the extent fields and
 * disables value selection. A chosen path whose file does not exist changes nothing.
 */
package torlevan;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import app.voxel.io.VoxelReader;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

class ModelFileListener implements ActionListener{
	final VoxelModelDialog owner;
	ModelFileListener(VoxelModelDialog owner) {
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Vector filters=new Vector();
		Vector extensions=new Vector();
		
		filters.add(new String(MainApp.localize("3D-ASC Grids  *.CSV")));
		extensions.add(new String("CSV"));
		filters.add(new String(MainApp.localize("3D-ASC Grids  *.RVMD")));
		extensions.add(new String("RVMD"));
		filters.add(new String(MainApp.localize("3D-Binary Grids  *.RVMDH")));
		extensions.add(new String("RVMDH"));
		
		// Returns null when the user cancels, which takes the reset branch below.
		String path=FileDialogs.openFile(MainApp.localize("Voxel-Modell auswaehlen"), filters, extensions,owner.parentFrame);
		if (path!=null) {
			File file=new File(path);
			if (file.exists()) {
				owner.masterPathField.setText(FileNameUtils.getBaseNameBefore(path,File.separator));
				
				// Only the header is read here, and the lines below need the returned model to be
				// non-null.
				owner.voxelModel=VoxelReader.readCsvHeader(path);
				// Total cell count, e.g. 3 by 4 by 5 cells give 60.
				owner.variableCount=owner.voxelModel.countZ*owner.voxelModel.countY*owner.voxelModel.countX;
				// Locators start at the centre of the first cell: originX 0 and width 2 give 1.
				float locatorX=owner.voxelModel.originX+(owner.voxelModel.cellWidthX/2);
				float locatorY=owner.voxelModel.originY+(owner.voxelModel.cellWidthY/2);
				float locatorZ=owner.voxelModel.originZ+(owner.voxelModel.cellWidthZ/2);
				
				owner.xMinField.setText(Float.toString(locatorX));
				owner.xMinField.setEditable(false);
				owner.xMinField.setEnabled(false);
				
				owner.yMinField.setText(Float.toString(locatorY));
				owner.yMinField.setEditable(false);
				owner.yMinField.setEnabled(false);
				
				owner.zMinField.setText(Float.toString(locatorZ));
				owner.zMinField.setEditable(false);
				owner.zMinField.setEnabled(false);
				
				owner.voxelSizeXyField.setText(Float.toString(owner.voxelModel.cellWidthX));
				owner.voxelSizeXyField.setEditable(false);
				owner.voxelSizeXyField.setEnabled(false);
				
				owner.voxelSizeZField.setText(Float.toString(owner.voxelModel.cellWidthZ));
				owner.voxelSizeZField.setEditable(false);
				owner.voxelSizeZField.setEnabled(false);
				
				// Advancing by countX-1 cell widths reaches the centre of the last cell, so 5
				// cells of width 2 starting from centre 1 give a max of 9.
				locatorX+=(owner.voxelModel.cellWidthX*(owner.voxelModel.countX-1));
				owner.xMaxField.setText(Float.toString(locatorX));
				owner.xMaxField.setEditable(false);
				owner.xMaxField.setEnabled(false);
				
				locatorY+=(owner.voxelModel.cellWidthY*(owner.voxelModel.countY-1));
				owner.yMaxField.setText(Float.toString(locatorY));
				owner.yMaxField.setEditable(false);
				owner.yMaxField.setEnabled(false);
				
				locatorZ+=(owner.voxelModel.cellWidthZ*(owner.voxelModel.countZ-1));
				owner.zMaxField.setText(Float.toString(locatorZ));
				owner.zMaxField.setEditable(false);
				owner.zMaxField.setEnabled(false);
				
				// Value selection is enabled only while a model is loaded, before the dialog's
				// value list is refreshed.
				owner.valueCombo.setEnabled(true);
				owner.valueFromField.setEnabled(true);
				owner.valueToField.setEnabled(true);
				
				owner.refreshValueList();
			}
		} else {
			// Cancelling drops any loaded model, hands the extent fields back to manual entry and
			// resets variableCount to 0.
			owner.voxelModel=null;
			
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
			owner.valueCombo.setEnabled(false);
			owner.valueFromField.setEnabled(false);
			owner.valueToField.setEnabled(false);
			owner.variableCount=0;
		}

	}

}

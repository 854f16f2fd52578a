/*
 * Lets the user choose a raster file for a GridOptionsDialog and loads it as the dialog's layer.
 * The chosen path fills the name and path fields. If the file exists, GridSession.loadGridObject
 * builds the layer, which becomes target, and its grid becomes gridSource. The class interval from
 * the dialog's settings is then rounded into the interval field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.MathUtil;
import profile.GridSession;

class FileBrowseListener implements ActionListener {
	final GridOptionsDialog option_dialog;

	FileBrowseListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
	}

	/**
	 * Auswahl der Rasterdatei
	 * 
	 */
	public void actionPerformed(ActionEvent ae) {
		
		// select and ext are parallel: the label at each index belongs to the extension at the
		// same index.
		Vector select = new Vector();
		Vector ext = new Vector();

		select.add(new String(MainApp.localize("Surfer ASCII-grids *.GRD")));
		ext.add(new String("GRD"));

		select.add(new String(MainApp.localize("GeoObject Raster *.RST")));
		ext.add(new String("RST"));

		select.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		ext.add(new String("BGRID"));
		
		select.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
		ext.add(new String("BGF"));


		select.add(new String(MainApp.localize("ESRI ASCII-grids *.ASC")));
		ext.add(new String("ASC"));


		String filename = FileDialogs.openFile(MainApp.localize("Raster auswaehlen"),
				select, ext, option_dialog.owner);

		if (filename != null) {
			// Set before the layer is created, because GridSession.loadGridObject reads getSurfaceName.
			option_dialog.nameField.setText(FileNameUtils.getBaseNameBefore(filename, File.separator));
			option_dialog.filePathField.setText(filename);
			String fileName =option_dialog.filePathField.getText();
			File f=new File(fileName);
			// For a path that does not exist only the two text fields change; target and
			// gridSource keep their old values.
			if (f.exists())
			{
			option_dialog.target =GridSession.loadGridObject( option_dialog.getSurfaceName(), fileName,option_dialog.settings );
			option_dialog.gridSource=option_dialog.target.getGrid();
			
			/** Setzen einer sinnvollen ClassInterval fuer die Oberflaeche
			 * Grobe Abstufung der Grenzen,	
			 * idee=Grobe naeherung fuer 2 signifikante Stellen
			 */	
			double cl=option_dialog.settings.classInterval;
			int dig; // Angewannte Stelle zum Runden dig=1  mit ganzzahlig auf 2 Signifikante Stellen
			// Values on a boundary fall through: 1, 0.1, 0.01 or anything of 10 or more get dig 4,
			// while 0.25 gets dig 2.
			if (cl>1 && cl<10)
				dig =1 ;
			else
			if (cl>0.1 && cl<1)
				dig =2 ;
			else
			if (cl>0.01 && cl<0.1)
				dig =3 ;
			else
				dig =4 ;
			
			double clRound=MathUtil.round(cl,dig);
		
			option_dialog.intervalField.setText(Double.toString(clRound));
			}
				
		}

	}
}

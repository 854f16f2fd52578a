/*
 * Saves the fault's TIN as a GoCad TSurf file under the fault's name and colour, after the user
 * picks a file with a .TS filter.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JOptionPane;

// TIN exportieren: writes the fault surface as a GoCad TSurf file
class ComboListener implements ActionListener {
	final Fault fault;
	ComboListener(Fault fault) {
		this.fault = fault;
	}
	public void actionPerformed(ActionEvent e) {
		// Without a TIN there is nothing to export, so no dialog is shown.
		if (fault.getTin() == null)
			return;
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("GoCad Tin *.TS")));
		extensions.add(new String("TS"));
		String fileName = FileDialogs.saveFile(MainApp.localize("Export TIN"), fileNames, extensions);
		if (fileName == null)
			return;
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			fault.getTin().writeGocadTSurf(out, fault.getName(), fault.getFaultColor());
			out.close();
			// PrintWriter hides write errors, so checkError after closing is how they are
			// detected. A failure becomes an IOException, which shares the reporting below with a
			// failed FileWriter open.
			if (out.checkError())
				throw new IOException(fileName);
		} catch (IOException ex) {
			System.out.println("Error writing TIN " + ex.getMessage());
			JOptionPane.showMessageDialog(null, MainApp.localize("Error writing TIN") + " " + ex.getMessage(), MainApp.localize("Export TIN"), JOptionPane.ERROR_MESSAGE);
		}
	}
}

/*
 * Writes the owner's tin to a file whose format is chosen by the ending of the name picked in a
 * save dialog. Seven filter labels are offered, and the name's suffix then selects one writer
 * method on the tin; most of them get a PrintWriter opened here and closed after writing. Nothing
 * is written when the owner has no tin, and any exception ends in a message dialog.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

class ExportTinAction implements ActionListener {

	final TinViewObject owner ;

	ExportTinAction(TinViewObject owner) {
		this.owner=owner ;
	}




	public void actionPerformed(ActionEvent e) {

		// The two vectors are parallel: the label at each index belongs to the extension at the
		// same index.
		Vector fileNames=new Vector();
		Vector extensions=new Vector();
		fileNames.add(new String(MainApp.localize("WebGL Tin *.TXT"))) ;
		extensions.add(new String("TXT")) ;
		fileNames.add(new String(MainApp.localize("X3D Tin *.XHTML"))) ;
		extensions.add(new String("XHTML")) ;		
		fileNames.add(new String(MainApp.localize("STL Tin *.STL"))) ;
		extensions.add(new String("STL")) ;		
		fileNames.add(new String(MainApp.localize("OBJ Tin *.OBJ"))) ;
		extensions.add(new String("OBJ")) ;
		fileNames.add(new String(MainApp.localize("SubsurfaceViewer TIN *.GSIPR"))) ;
		extensions.add(new String("GSIPR")) ;
		fileNames.add(new String(MainApp.localize("GoCad Tin *.IFC"))) ;
		extensions.add(new String("IFC")) ;
		fileNames.add(new String(MainApp.localize("GoCad Tin *.TS"))) ;
		extensions.add(new String("TS")) ;		
		
		String fileName=null;
		fileName=FileDialogs.saveFile(MainApp.localize("Export TIN"),fileNames,extensions);
		if (fileName!=null) {
			PrintWriter out=null;
			try {	
				if (owner.tin!=null) {
					// Suffixes are tested in all upper or all lower case only, so a name ending in
					// a mixed-case suffix such as "Ts" writes no file.
					if (fileName.endsWith("TS")||fileName.endsWith("ts")) {  
						out=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
						if (owner.tin!=null) {
							owner.tin.writeGocadTSurf(out,owner.getName(),owner.getTinColor());
						}
						out.close();
					}					
						
				

					if (fileName.endsWith("IFC")||fileName.endsWith("ifc")) {
						out=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
						if (owner.tin!=null) {
							owner.tin.writeIfc(out,owner.getName(),owner.getTinColor());
						}
						out.close();
					}

					// The native format wraps the display settings and the tin data in a TINOBJECT
					// element named after the owner, with the name passed through xmlText.
					if (fileName.endsWith("GSIPR")||fileName.endsWith("gsipr")) {
						out=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
						out.println(MainApp.xmlHeader);
						out.println("<SubsurfaceViewer>");
						out.println("<TINOBJECT NAME=\""+MainApp.xmlText(owner.getName())+"\">");
						owner.displayOptions.getSettings().writeXml(out);
						owner.tin.writeTin(out);
						out.println("</TINOBJECT>");
						out.println("</SubsurfaceViewer>");
						out.close();
					}

					if (fileName.endsWith("HTML")|| fileName .endsWith("xhtml")) {
						// The exaggeration factor is 1 when the dialog is cancelled, when the text
						// does not parse, or when it parses to 0; an input of "2.5" gives 2.5.
						String result = JOptionPane.showInputDialog (MainApp. mainWindow, MainApp.localize("Ueberhoehungsfaktor des TINs"),
								MainApp .localize("TIN ueberhoehen"), JOptionPane.QUESTION_MESSAGE);
						// Click  on CANCEL? 
						float factor = 1;
						if (result != null)
							try {
								float  faktor = Float.parseFloat(result);
								if (faktor ==0)faktor = 1;
								factor = faktor;
							} catch (Exception ex) { factor = 1; }

						out=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
						owner.tin.writeVrml(out,factor);
						out.close();
					}

					if (fileName.endsWith("STL")||fileName.endsWith("stl")) {
						// saveStl takes the path itself, so no writer is opened here and out stays
						// null for this format.
						owner.tin.saveStl(fileName);
					}

					if (fileName.endsWith("TXT")||fileName.endsWith("txt")) {
						out=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
						owner.tin.writeNormalsText(out);
						out.close();
					}

					if (fileName.endsWith("OBJ")||fileName.endsWith("obj")) {
						out=new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
						owner.tin.writeObj(out);
						out.close();
					}

				}
			} catch (Exception e2) {
				// Any error is printed, the partial file is removed and the user is told.
				System.out.println("Error writing Tin !");
				if (out!=null) {
					out.close();
					new File(fileName).delete();
				}
				JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Error writing Tin !"),
						MainApp.localize("Export TIN"), JOptionPane.ERROR_MESSAGE);
			} finally {
				// The writer may already be closed at this point; closing a PrintWriter again has
				// no effect.
				if (out!=null) out.close();
			}
		}

	}
}

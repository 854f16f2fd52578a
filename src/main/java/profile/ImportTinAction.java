/*
 * Reads a triangle mesh from a TS, STL or OBJ file picked by the user and passes its vertex array
 * to the owning TinViewObject through setTriangles. The file name's suffix, in upper or lower case
 * only, selects the reader; the suffixes don't overlap, so at most one branch runs. Each branch
 * clears keepBoundary around setTriangles, marks the owner dirty and refreshes all views.
 */
package profile;

import app.MainApp;
import app.math.Point3d;
import app.model.GocadTinReader;
import app.model.ObjReader;
import app.model.StlLoader;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

class ImportTinAction implements ActionListener {

	final TinViewObject owner ;

	ImportTinAction(TinViewObject owner) {
		this.owner=owner ;
	}



	public void actionPerformed(ActionEvent e) {
		
		Vector fileNames=new Vector();
		Vector extensions=new Vector();
		fileNames.add(new String(MainApp.localize("STL-File *.STL"))) ;
		extensions.add(new String("STL")) ;
		fileNames.add(new String(MainApp.localize("Object-File *.OBJ"))) ;
		extensions.add(new String("OBJ")) ;
		fileNames.add(new String(MainApp.localize("GoCad Tin *.TS"))) ;
		extensions.add(new String("TS")) ;

		String fileName=null;
		Vector v=null;
		fileName=FileDialogs.openFile(MainApp.localize("TIN importieren (TS/OBJ/STL)"),fileNames,extensions);
		// Cancelling the dialog returns before any suffix is tested.
		if (fileName == null) {
			return ;
		}
		// v holds just the chosen name, so each loop below runs once, although the TS code can
		// merge several files into one vertex array.
		if (fileName.endsWith("TS")||fileName.endsWith("ts")) {

			if (fileName!=null) {
				v=new Vector();
				v.add(fileName);
			}
			if (v!=null) {
				try {
					Vector v2=new Vector();
					for (int i=0;i<v.size();i++) {
						System.out.println(""+(String)v.get(i)) ;
						v2.add(new GocadTinReader((String)v.get(i)));
					}
					// keepBoundary is false only while setTriangles runs and is set back to true
					// afterwards.
					owner.keepBoundary=false;
					// Vertices are counted first to size the array and then copied in reader
					// order; readers with 6 and 9 vertices give 15 points, with the second file's
					// at indices 6 to 14.
					int numPoints=0;
					for (int i=0;i<v2.size();i++) {
						numPoints=numPoints+((GocadTinReader)v2.get(i)).getVertices().length;
					}
					Point3d[] pt=new Point3d[numPoints];
					int index=0;
					for (int i=0;i<v2.size();i++) {
						Point3d[] pds=((GocadTinReader)v2.get(i)).getVertices();
						for (int j=0;j<pds.length;j++) {
							pt[index]=pds[j];
							index++;
						}
					}
					owner.setTriangles(pt);
					pt=null;
					owner.dirty=true;
					owner.keepBoundary=true;
					MainApp.mainWindow.refreshAllViews();
					System.gc();
				} catch (FileNotFoundException e2) {
					// Read errors are printed to the console and shown in a dialog.
					System.out.println("File not found ");
					JOptionPane.showMessageDialog(MainApp.mainFrame,"File not found: "+fileName,MainApp.localize("TIN importieren (TS/OBJ/STL)"),JOptionPane.ERROR_MESSAGE);
				} catch (IOException e1) {
					System.out.println("Error while reading file ");
					JOptionPane.showMessageDialog(MainApp.mainFrame,"Error while reading file: "+fileName,MainApp.localize("TIN importieren (TS/OBJ/STL)"),JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		if (fileName.endsWith("STL")||fileName.endsWith("stl")) {

			if (fileName!=null) {
				v=new Vector();
				v.add(fileName);
			}
			if (v!=null) {
				Point3d[] pt=null;
				for (int i=0;i<v.size();i++) {
					System.out.println(""+(String)v.get(i)) ;

					StlLoader stl=new StlLoader();
					
					// The user is asked, once per file, whether to swap Y and Z; a Yes answer
					// passes true to readStl.
					int colorOption=JOptionPane.showConfirmDialog(MainApp.mainFrame,""+ MainApp.localize("Y mit Z Koordinaten vertauschen")+"?",MainApp.localize("STL-File laden"),
							JOptionPane.YES_NO_OPTION);
					
					if(colorOption==JOptionPane.YES_OPTION) {
						pt=stl.readStl((String)v.get(i),true);
					}
					else {
						pt=stl.readStl((String)v.get(i),false);
					}
				}
				// pt holds the array from the last file read, which with one name is the only one.
				owner.keepBoundary=false;
				owner.setTriangles(pt);
				owner.dirty=true;
				owner.keepBoundary=true;
				MainApp.mainWindow.refreshAllViews();
				System.gc();
			}
		}

		if (fileName.endsWith("OBJ")||fileName.endsWith("obj")) {

			if (fileName!=null) {
				v=new Vector();
				v.add(fileName);
			}
			if (v!=null) {
				try {
					Point3d[] pt=null;
					for (int i=0;i<v.size();i++) {
						System.out.println(""+(String)v.get(i)) ;
						int colorOption=JOptionPane.showConfirmDialog(MainApp.mainFrame,""+ MainApp.localize("Y mit Z Koordinaten vertauschen")+"?",MainApp.localize("OBJ-File laden"),
								JOptionPane.YES_NO_OPTION);
						// The reader is built with the path, and readObj gets the same path again
						// along with the swap flag.
						ObjReader obj=new ObjReader((String)v.get(i));

						if(colorOption==JOptionPane.YES_OPTION) {
							pt=obj.readObj((String)v.get(i),true) ;
						}
						else {
							pt=obj.readObj((String)v.get(i),false) ;
						}
					}
					owner.keepBoundary=false;
					owner.setTriangles(pt);
					owner.dirty=true;
					owner.keepBoundary=true;
					MainApp.mainWindow.refreshAllViews();
					System.gc();
				} catch (FileNotFoundException e2) {
					System.out.println("File not found ");
					JOptionPane.showMessageDialog(MainApp.mainFrame,"File not found: "+fileName,MainApp.localize("TIN importieren (TS/OBJ/STL)"),JOptionPane.ERROR_MESSAGE);
				} catch (IOException e1) {
					System.out.println("Error while reading file ");
					JOptionPane.showMessageDialog(MainApp.mainFrame,"Error while reading file: "+fileName,MainApp.localize("TIN importieren (TS/OBJ/STL)"),JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	}
}

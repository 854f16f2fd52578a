/*
 * Lets the user choose a GXML or GSIPR file, parses it into the dialog's project and fills the
 * source list with the names the dialog's readNames returns. The chosen path goes to
 * dialog.filePath and pathField. A cancelled chooser stores "-", which the add and insert
 * listeners check so that they do not enable OK. A parse failure shows a warning and returns
 * early, so pathField and the source list are not updated.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.model.ProjectXmlHandler2;
import app.ui2.FileDialogs;

  class BrowseListener implements ActionListener 
  {
	  final TinSelectionDialog dialog; 
	  BrowseListener(  TinSelectionDialog dialog ) 
	  {
		this.dialog = dialog;
	  }

	  public void actionPerformed(final ActionEvent evt) 
	  {
	    // The two vectors are parallel: the label at each index describes the extension at the
	    // same index.
	    final Vector labels = new Vector();
	    final Vector extensions = new Vector();
	    labels.add( new String( MainApp.localize( "GSI3D *.GXML" ) ) );
	    extensions.add( new String( "GXML" ) );
	    labels.add(new String(MainApp.localize( "GSI3D Projekt *.GSIPR" ) ) );
	    extensions.add( new String( "GSIPR" ) );
	    dialog.filePath = FileDialogs.openFile( MainApp.localize( "Auswahl der Datei" ), labels,
	    		                  extensions, dialog.owner );
	    if (dialog.filePath != null) 
	    {
	    	MainApp.mainWindow.setBusy(true);
	    	// Paints the dialog at once with its own graphics, so its busy state is drawn before
	    	// the blocking parse below.
	    	dialog.update(dialog.getGraphics()); 
	        try 
	        {
	    	   dialog.project = new ProjectXmlHandler2(dialog.filePath);
	    	   } 
	        catch (Exception e) 
	          {
			   System.out.println(" Unable to read " + dialog.filePath);
			   JOptionPane.showMessageDialog(MainApp.mainWindow,
					   MainApp.localize( "Ungueltige Projektdatei" ), MainApp.getAppTitle() + " Version "
								+ "8.2.2  December 2021",
						JOptionPane.WARNING_MESSAGE);
			   // The early return skips the final setBusy(false), so it is cleared here.
			   MainApp.mainWindow.setBusy(false);
			   return;
		     }
	        // Only the names of the dialog's object type are listed (TINs for the TIN selection). A
	        // null result leaves the source list as it was.
	        Vector names = dialog.readNames();
	        if (names != null) 
	        { 
	    	    // Copied into a String array for setListData; an element that is not a String
	    	    // throws ClassCastException.
	    	    String helpString[] = new String[names.size()];
	    	    for (int i = 0; i < names.size(); i++)
	    	       { 
	    		   helpString[i] = (String) names.get(i);
	    	       }
	    	    dialog.sourceList.setListData( helpString );
	        }
	    } //  kein FileNames
	    else 
	    {
	      // "-" marks that no file is chosen and is what pathField then shows.
	      dialog.filePath = "-";
	    }
	    dialog.pathField.setText( dialog.filePath );
	    MainApp.mainWindow.setBusy( false );
	  }
  }

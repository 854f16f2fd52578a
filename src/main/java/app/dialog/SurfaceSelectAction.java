/*
 * Lets the user pick the DTM surface for the settings dialog from the loaded layers. It collects
 * the names of height grids whose data has a source and of TIN layers that hold a TIN, and shows
 * them in a selection box. The chosen name is written into the dialog's DGM field and the matching
 * layer becomes the active layer; with no candidates, an error message appears instead.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

class SurfaceSelectAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	SurfaceSelectAction(ModelSettingsDialog aDialog) 
	{
	   dialog = aDialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Layer vorhanden?
		// ************************************
	   if (MainApp.layers==null)
	   {
   		 // With no layer list, the button does nothing and shows no message.
   		 return;
	   }
	   // Flaechen auslesen
       // ************************************
       
	   Vector surfaces = new Vector();
	   for (int i=0; i< MainApp.layers.size();i++)
	   {
		   if ( MainApp.layers.get(i) instanceof HeightGridLayer )
		   {
			   HeightGridLayer layer= (HeightGridLayer)MainApp.layers.get(i);
			   // A grid counts only if both its data and that data's source are non-null; a TIN
			   // layer counts once getTin is non-null.
			   if ( layer.getData()!=null)
			   {
				   if ( layer.getData().getSource()!=null)
				   {
					   surfaces.add(layer.getName());
				   }
			   }
		   }
		   if ( MainApp.layers.get(i) instanceof TinViewObject )
		   {
			   TinViewObject layer2= (TinViewObject)MainApp.layers.get(i);
			   if ( layer2.getTin()!=null)
			   {
				   surfaces.add(layer2.getName());
			   }
		   }
		}

	   
	   // Fenster mit Surf-Namen Ausgabe
	   // ***********************************
	   String selectedValue=null;
	   if ( surfaces.size()>0)
	   {
		   Object[]  selVal = null;
		   // Auswahl der Flaeche
		   // *********************
		   String s[] = new String[surfaces.size()];
		   for (int i=0;i< surfaces.size();i++)
		   {
			   s[i]=(String)surfaces.get(i);		   
		   }
		   // The first surface is preselected; a cancelled selection returns null and changes
		   // nothing.
		   selectedValue = (String)JOptionPane.showInputDialog(
			  dialog.dgmButton,
					 MainApp.localize("Name des Grids oder des TINs")+" ?", 
					 MainApp.localize("Auswahl der DGM-Flaeche"), 
					 JOptionPane.PLAIN_MESSAGE,
					 null,
					 s,
					 s[0]);    
        
		    if (selectedValue!=null )
		    {
		    	dialog.dgmField.setText(selectedValue);
			    for (int i=0; i< MainApp.layers.size();i++)
			    {
					// Names are matched ignoring case, and the first match ends the search. If
					// that layer is neither a grid nor a TIN, the active layer stays unchanged.
					if ( ((Layer)MainApp.layers.get(i)).getName().compareToIgnoreCase(selectedValue)==0 )
					{
					// Layer auswaehlen
					// ***********************
				    if ( MainApp.layers.get(i) instanceof HeightGridLayer )
				    {		
						 MainApp.setActiveLayer( (Layer)MainApp.layers.get(i) );
				    }
				    if ( MainApp.layers.get(i) instanceof TinViewObject )
				    {		
						 MainApp.setActiveLayer( (Layer)MainApp.layers.get(i) );
				    }
				    
				    return;		
				    }
				}
		    }
	   }
	   else // kein Flaeche vorhanden
       // *****************************
	   {
	    	JOptionPane.showMessageDialog(
	   			   dialog.dgmButton,
	   				MainApp.localize("Keine Oberflaechen vorhanden"),
	   				MainApp.localize("DGM-Flaeche auswaehlen"), 
	   				JOptionPane.ERROR_MESSAGE);
	   }
	}
}

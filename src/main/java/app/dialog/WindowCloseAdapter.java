package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
  * Behandelt das Schliessen des Fensters
 */
class WindowCloseAdapter extends WindowAdapter
{
	final ModelSettingsDialog dialog;

  	/**
  	* <p> constructor</p>
  	* @param aDialog ModelSettingsDialog
  	 */
	WindowCloseAdapter(ModelSettingsDialog aDialog) 
	{
	   dialog = aDialog;
	}

  	/**
  	* <p> windowClosing Ereignis</p>
  	* @param e WindowEvent
  	 */	
	@Override
	public void windowClosing(WindowEvent e) 
	{
		// Closing the window stores the settings like OK, not like cancel; result is not changed.
		dialog.saveSettings();	// Einstellungen uebernehmen
		dialog.setVisible(false);	
	}  
}

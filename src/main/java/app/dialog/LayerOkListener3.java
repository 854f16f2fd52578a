/*
 * Handles the OK button of LayerSelectDialog by recording "OK" as the result, hiding the modal
 * dialog, and then calling update on it with its current Graphics.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayerOkListener3 implements ActionListener {
	
	
	final private LayerSelectDialog dialog;
	
	LayerOkListener3 ( LayerSelectDialog dialog)
	{ this.dialog = dialog; }
		
	public void actionPerformed(ActionEvent e) {
		dialog.result = "OK";
		dialog.setVisible(false);
		dialog.update ( dialog.getGraphics() );
	}
}

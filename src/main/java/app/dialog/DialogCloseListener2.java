/*
 * Hides a GridOptionsDialog when its window is closed, leaving its result field at whatever value
 * it held.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener2 extends WindowAdapter {
		 final	GridOptionsDialog option_dialog;

		DialogCloseListener2(final GridOptionsDialog newDialog)	{
		  option_dialog = newDialog;
		}

		public void	windowClosing(WindowEvent we){
			option_dialog.setVisible(false);
		}
}

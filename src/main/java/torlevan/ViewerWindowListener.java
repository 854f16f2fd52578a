/*
 * Hides the viewer window through its self reference when the user closes it.
 */
package torlevan;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ViewerWindowListener
	extends WindowAdapter
{
	final ViewerWindow window;

	ViewerWindowListener(ViewerWindow window)
	{
		super();
		this.window = window;
	}
	public void windowClosing(WindowEvent e) {
		window.window.setVisible(false);
	}
}

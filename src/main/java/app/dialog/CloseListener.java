package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class is used by the voronoi dialog to handle closing of the window
 *
 */
class CloseListener extends WindowAdapter {
	
	/**
	 * Dialog to handle by this listener
	 */
	final VoronoiDialog owner;
	
	/**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to be handled  by this listener
     */
    CloseListener(VoronoiDialog owner) {
		super();
		this.owner = owner;
	}


    /**
     * Handle the event when close button is pressed
     */
	@Override
	public void windowClosing(WindowEvent e) {
		// Hides rather than disposes, so the dialog can be shown again. result is not touched, so
		// it keeps its previous value.
		owner.setVisible(false);
	}


}

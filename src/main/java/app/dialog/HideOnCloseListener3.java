package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ein Fenster-Listener, der bei Betaetigung des Schliessen-Icons das Fenster nur unsichtbar schaltet,
 * was eine spaetere Wiederanzeige erlaubt.
 */
class HideOnCloseListener3 extends WindowAdapter
{
  final ListDialog dialog;
  
  HideOnCloseListener3( ListDialog dialog )
  {
    super();
    this.dialog = dialog;
  }

  /**
   * Hides instead of disposing, so the same dialog and list can be shown again.
   */
  public void windowClosing( final WindowEvent evt )
  {
	dialog.setVisible( false );
  }
}

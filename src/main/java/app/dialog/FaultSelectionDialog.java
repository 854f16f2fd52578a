package app.dialog;

import java.awt.Frame;
import java.util.Vector;

import app.model.ProjectXmlHandler2;

/**
 * Chooses faults from a project file. Works as the TIN selection; the caller takes the chosen
 * names from getSelection and the faults from getProject().getFault(name).
 */
public class FaultSelectionDialog extends TinSelectionDialog
{
  public FaultSelectionDialog( final Frame aOwner, final String aTitle )
  {
    super( aOwner, aTitle );
  }

  /**
   * The faults of the project file.
   */
  @Override
  Vector readNames()
  {
    return project.getNamesByType( ProjectXmlHandler2.TYPE_FAULT );
  }
}

package app.dialog;

import java.awt.Frame;
import java.util.Vector;

import app.MainApp;
import app.ui2.BoundingBox;

/**
 * Chooses vertical slices from a project file. Works as the TIN selection; for each chosen slice
 * the caller reads its file and its bounds.
 */
public class VerticalSliceSelectionDialog extends TinSelectionDialog
{
  /**
   * The slices of the project file last read.
   */
  private Vector slices = new Vector();

  public VerticalSliceSelectionDialog( final Frame aOwner, final String aTitle )
  {
    super( aOwner, aTitle );
  }

  /**
   * The names of the vertical slices of the project file.
   */
  @Override
  Vector readNames()
  {
    slices = project.getVerticalSlices( MainApp.mainWindow );
    Vector names = new Vector();
    for( int i = 0; i < slices.size(); i++ )
      names.add( ((VerticalSliceDialog) slices.get(i)).getSliceName() );
    return names;
  }

  public Vector getSlices()
  {
    return getSelection();
  }

  private VerticalSliceDialog find( String sliceName )
  {
    for( int i = 0; i < slices.size(); i++ )
      if( ((VerticalSliceDialog) slices.get(i)).getSliceName().equals( sliceName ) )
        return (VerticalSliceDialog) slices.get(i);
    return null;
  }

  public String getFilePath( String sliceName )
  {
    VerticalSliceDialog slice = find( sliceName );
    return slice == null ? null : slice.getFilePath();
  }

  public BoundingBox getBounds( String sliceName )
  {
    VerticalSliceDialog slice = find( sliceName );
    return slice == null ? null : slice.getExtent();
  }
}

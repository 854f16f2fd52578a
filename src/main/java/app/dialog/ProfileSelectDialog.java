package app.dialog;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

import profile.Layer;

/**
 * Chooses cross-sections from a project file. Works as the TIN selection; getSelectedProfiles
 * hands back the chosen sections of the project.
 */
public class ProfileSelectDialog extends TinSelectionDialog
{
  /**
   * The boreholes of the running project, which the loaded sections refer to.
   */
  final Hashtable boreholes;

  public ProfileSelectDialog( final Frame aOwner, final String aTitle, final Hashtable boreholes )
  {
    super( aOwner, aTitle );
    this.boreholes = boreholes;
  }

  /**
   * The names of the cross-sections of the project file.
   */
  @Override
  Vector readNames()
  {
    Vector names = new Vector();
    Vector sections = project.getFaults();
    for( int i = 0; i < sections.size(); i++ )
      names.add( ((Layer) sections.get(i)).getName() );
    return names;
  }

  /**
   * The chosen sections, in the order of the selection; empty without a project.
   */
  public Vector getSelectedProfiles()
  {
    Vector profiles = new Vector();
    if( project == null ) return profiles;
    Vector sections = project.getFaults();
    for( int j = 0; j < selection.size(); j++ )
      for( int i = 0; i < sections.size(); i++ )
        if( ((Layer) sections.get(i)).getName().equals( selection.get(j) ) )
        {
          profiles.add( sections.get(i) );
          break;
        }
    return profiles;
  }
}

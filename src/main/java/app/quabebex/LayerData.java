package app.quabebex;

// Hilfsklasse fuer die Datenverwaltung
class LayerData
{
	    double x;
		double y;
		double width;
		double height;
		String label = null;
		String description = null;
        final QuabebexProfile owner;
        
		/**
		 * The rectangle of one unit in a log column of a drawn borehole; no argument is checked, so
		 * label and description may be null.
		 */
		LayerData(QuabebexProfile profile, double x, double y, double width, double height, 
				  String label, String description) 
		{
          this.owner = profile;
		  this.x = x;
		  this.y = y;
		  this.width = width;
		  this.height = height;
		  this.label = label;
		  this.description = description;
		}
}

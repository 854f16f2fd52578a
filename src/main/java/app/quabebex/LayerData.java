package app.quabebex;

// Hilfsklasse fuer die Datenverwaltung
class LayerData
{
	    double upperDepth;
		double lowerDepth;
		double xPos;
		double yPos;
		String label = null;
		String description = null;
        final QuabebexProfile owner;
        
		/**
		 * tu is stored as upperDepth and to as lowerDepth; no argument is checked, so label and
		 * description may be null.
		 */
		LayerData(QuabebexProfile profile, double tu, double to, double x, double y, 
				  String label, String description) 
		{
          this.owner = profile;
		  upperDepth = tu;
		  lowerDepth = to;
		  xPos = x;
		  yPos = y;
		  this.label = label;
		  this.description = description;
		}
}

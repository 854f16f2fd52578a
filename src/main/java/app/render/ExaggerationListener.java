/*
 * Applies the zoom combo box's selected item, parsed as a float, to the window through setZoom.
 */
package app.render;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Standard Actionlistener, um Eingabe einer vertikalen Überhöhung zu gewährleisten
 *
 */
class ExaggerationListener implements ActionListener
{
	
	final View3DWindow window;
	
	ExaggerationListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		String s = (String)window.zoomCombo.getSelectedItem();
		try
		{
			float f = Float.parseFloat(s);
			// Accepts 0.01 to 10000 inclusive, a lower floor than the focus listener's 0.1.
			// Out-of-range input is ignored silently, and unparsable input only prints a console
			// line.
			if(!(f >= 0.01D && f <= 10000F))
				return;
			window.setZoom(f);
		}
		catch(NumberFormatException numberformatexception)
		{
			System.out.println("Exageration input is not number");
			return;
		}
	}
}

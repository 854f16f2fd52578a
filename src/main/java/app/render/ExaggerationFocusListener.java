/*
 * When the field loses focus, its text is parsed as a float. If the value lies between 0.1 and
 * 10000 it goes to the window's setZoom; otherwise focus returns to the field with its text
 * selected.
 */
package app.render;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Listener für den Eingabefeld
 *
 */
class ExaggerationFocusListener extends FocusAdapter
{
	
	final View3DWindow window;
	
	ExaggerationFocusListener(View3DWindow view3dwindow)
	{
		super();
		window = view3dwindow;
	}
	
	@Override
	public void focusLost(FocusEvent focusevent)
	{
		JTextField jtextfield = (JTextField)focusevent.getSource();
		try
		{
			float f = Float.parseFloat(jtextfield.getText());
			// Both limits are inclusive. Out-of-range and unparsable text are treated the same
			// way.
			if(f < 0.10000000000000001D || f > 10000F)
			{
				jtextfield.requestFocus();
				jtextfield.selectAll();
				return;
			}
			window.setZoom(f);
		}
		catch(NumberFormatException numberformatexception)
		{
			jtextfield.requestFocus();
			jtextfield.selectAll();
		}
	}
}

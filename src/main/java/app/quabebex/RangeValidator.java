/*
 * Range check for a numeric text field, run when Enter is pressed and when the field loses focus.
 * A value that does not parse, or one outside the inclusive range, pulls focus back and selects
 * the text; nothing is reset or stored.
 */
package app.quabebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

// Pruefe Eingabe auf Bereich
class RangeValidator extends FocusAdapter implements ActionListener
{
	private float minValue;
	private float maxValue;
	final BoreProfileDialog dialog;
	
	RangeValidator(BoreProfileDialog d, float min, float max)
	{
		dialog = d;
		minValue = min;
		maxValue = max;
	}
  
	public void actionPerformed(ActionEvent e)
	{
		JTextField Tf = (JTextField)e.getSource();
	
		try
		{
		float f = Float.parseFloat(Tf.getText());
		// The bounds are inclusive: with 0.0001 to 10000, "10000" passes while "0" and "-1" are
		// refocused.
		if (f < minValue || f > maxValue)
		{
			Tf.requestFocus();
			Tf.selectAll();
		}	
	}	
		catch (NumberFormatException num)
		{
			Tf.requestFocus();
			Tf.selectAll();
		}
	}

	public void focusLost(FocusEvent e)
	{
		JTextField Tf = (JTextField)e.getSource();
	
		try
		{
		float f = Float.parseFloat(Tf.getText());
		if (f < minValue || f > maxValue)
		{
			Tf.requestFocus();
			Tf.selectAll();
		}	
	}	
		catch (NumberFormatException num)
		{
			Tf.requestFocus();
			Tf.selectAll();
		}
	}
}

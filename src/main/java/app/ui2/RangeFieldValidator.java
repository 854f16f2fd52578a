/*
 * Checks a text field's number against the inclusive range min to max when Enter is pressed or
 * focus leaves. Unparsable or out-of-range text takes focus back and is selected, and only an
 * accepted focus loss updates the stored value.
 */
package app.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class RangeFieldValidator extends FocusAdapter implements ActionListener {
  private double value, min, max;

  public RangeFieldValidator(double pMin, double pMax, double pValue) {
    min = pMin;
    max = pMax;
    value = pValue;
  }

  public void actionPerformed(ActionEvent e) {
    JTextField field = (JTextField) e.getSource();
    try {
      double d = Double.parseDouble(field.getText());
      // With min 0 and max 10, "10" passes while "10.5" or "abc" is reselected; Enter never stores
      // the value.
      if (d < min || d > max) {
        field.requestFocus();
        field.selectAll();
      }
    } catch (NumberFormatException exc) {
      field.requestFocus();
      field.selectAll();
    }
  }

  public void focusLost(FocusEvent e) {
    JTextField field = (JTextField) e.getSource();
    try {
      double d = Double.parseDouble(field.getText());
      if (d < min || d > max) {
        field.requestFocus();
        field.selectAll();
      } else
        value = d;

    } catch (NumberFormatException ex) {
      field.requestFocus();
      field.selectAll();
    }
  }

  public double getValue() {
    return value;
  }

  public void setValue(double val) {
    value = val;
  }
}

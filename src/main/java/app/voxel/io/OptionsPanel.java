/*
 * Swing panel that makes its two checkboxes behave as a mutually exclusive pair. It enables or
 * disables either the restriction list or the threshold checkboxes and text fields, depending on
 * useList.
 */
package app.voxel.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

class OptionsPanel extends JPanel implements ActionListener { 

	private JCheckBox greaterThanCheckbox;
	private JCheckBox lessEqualThanCheckbox;
	
	private JTextField greaterThanText;
	private JTextField lessEqualThanText;
	
	private boolean useList;
	
	private JScrollPane restrictScrollPane;
	private JList restrictList;		
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A click on either box selects that box and clears the other, so one stays selected even
		// when the user clicks an already selected box.
		if(e.getSource() == greaterThanCheckbox) {
			greaterThanCheckbox.setSelected(true);
			lessEqualThanCheckbox.setSelected(false);
			return;
		}
		else if(e.getSource() == lessEqualThanCheckbox) {
			lessEqualThanCheckbox.setSelected(true);
			greaterThanCheckbox.setSelected(false);
			return;
		}
	}
	
	public void setControlsEnabled(boolean b) 
	{
		// Only one group of controls changes; the other group keeps whatever enabled state it had.
		if(useList) 
		{
			this.restrictScrollPane.setEnabled(b);
			this.restrictList.setEnabled(b);
		}
		else 
		{
			this.greaterThanCheckbox.setEnabled(b);
			this.lessEqualThanCheckbox.setEnabled(b);
			this.greaterThanText.setEnabled(b);
			this.lessEqualThanText.setEnabled(b);
			this.greaterThanCheckbox.setEnabled(b);
		}
		this.validate();
	}
}

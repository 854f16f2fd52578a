/*
 * Hosts a FormulaPanel built for the given mode inside a scrollable dialog. Default closing is
 * turned off so that SaveOnCloseListener decides what happens: it may ask for confirmation, then
 * cleans temporary files and notifies the main window. showDialog centers the dialog on the main
 * frame and brings it forward.
 */
package formula.panel;

import app.MainApp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class CalculatorWindow extends JDialog implements ActionListener {
	final FormulaPanel formulaPanel;

	public CalculatorWindow(final Frame owner, final String title, final int mode) {
		super(owner, title);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		addWindowListener(new SaveOnCloseListener(this));

		final BorderLayout bo = new BorderLayout();
		getContentPane().setLayout(bo);

		formulaPanel = new FormulaPanel(mode);
		final JScrollPane scrollPane = new JScrollPane(formulaPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		pack();
	}

	/**
	 * SaveOnCloseListener passes this to the main window's dialogClosed.
	 */
	final JDialog getDialog() {
		return this;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
	}

	public void showDialog() {
		setLocationRelativeTo(MainApp.mainFrame);
		toFront();
		setVisible(true);
	}

}

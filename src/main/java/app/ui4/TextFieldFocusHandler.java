/*
 * Stores the text of a WeightingPanel's description area as the goal in the dialog's document
 * model on every focus gain or loss. The goal step is marked done, and the group and factor
 * buttons are enabled, only when the text contains something besides spaces and line breaks. The
 * overview panel is reloaded from the model while tab index 2 is selected.
 */
package app.ui4;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Text field focus handler that enables the UI controls depending on
 * whether the text field is empty or not, and stores the text in the data model.
 */
class TextFieldFocusHandler implements FocusListener {
	final WeightingPanel panel;
	private final AppDialog dialog;

	TextFieldFocusHandler(WeightingPanel panel, AppDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (!panel.descriptionArea.getText().equals("")) {
			// Spaces, newlines and carriage returns are stripped before the check, so text of only
			// those characters counts as empty; tabs are not stripped. The buttons are enabled
			// here but never disabled.
			if (!panel.descriptionArea.getText().replace(" ", "").replace("\n", "").replace("\r", "").equals("")) {
				dialog.leftPanel.setGoalDone(true);
				panel.selectGroupButton.setEnabled(true);
				panel.selectFactorsButton.setEnabled(true);
			}
			else {
				dialog.leftPanel.setGoalDone(false);
			}
		}
		else {
			dialog.leftPanel.setGoalDone(false);
		}

		// The raw text, surrounding whitespace included, is stored whatever the check decided.
		dialog.model.setGoal(panel.descriptionArea.getText());

		if (dialog.topPanel.getSelectedIndex() == 2) {
			dialog.topPanel.getOverviewPanel().setModel(dialog.model);
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Same steps as focusGained, so the goal is saved whichever focus change happens last.
		if (!panel.descriptionArea.getText().equals("")) {
			if (!panel.descriptionArea.getText().replace(" ", "").replace("\n", "").replace("\r", "").equals("")) {
				dialog.leftPanel.setGoalDone(true);
				panel.selectGroupButton.setEnabled(true);
				panel.selectFactorsButton.setEnabled(true);
			}
			else {
				dialog.leftPanel.setGoalDone(false);
			}
		}
		else {
			dialog.leftPanel.setGoalDone(false);
		}

		dialog.model.setGoal(panel.descriptionArea.getText());

		if (dialog.topPanel.getSelectedIndex() == 2) {
			dialog.topPanel.getOverviewPanel().setModel(dialog.model);
		}
	}
}

/*
 * Copies the author, code and date fields of a WeightingPanel into the dialog's shared document
 * model whenever a field it listens to gains or loses focus. The information step is flagged done
 * only when none of the five fields is empty. Both handlers perform the same steps, and the two
 * branches differ only in the flag passed to setInfoDone. The overview panel is reloaded from the
 * model only while tab index 2 is selected.
 */
package app.ui4;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Input field focus handler that enables the UI controls depending on whether
 * the text fields are empty or not, and stores their values in the data model.
 */
class InputFieldFocusListener implements FocusListener {
	final WeightingPanel panel;

	InputFieldFocusListener(WeightingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Only an exact empty string counts as missing; a field holding only spaces passes the
		// check.
		if (panel.authorField.getText().equals("") || panel.codeField.getText().equals("") || panel.dayField.getText().equals("")
				|| panel.monthField.getText().equals("") || panel.yearField.getText().equals("")) {
			panel.owner.leftPanel.setInfoDone(false);

			// The date is stored as raw text in year, month, day order even when parts are blank,
			// so partial input still reaches the model.
			String[] date = { panel.yearField.getText(), panel.monthField.getText(), panel.dayField.getText() };

			panel.owner.model.setDate(date);
			panel.owner.model.setKeyword(panel.codeField.getText());
			panel.owner.model.setEditor(panel.authorField.getText());

			// Other tabs are not refreshed here, so they pick up the new values only when they
			// next read the model.
			if (panel.owner.topPanel.getSelectedIndex() == 2) {
				panel.owner.topPanel.getOverviewPanel().setModel(panel.owner.model);
			}
		}
		else {
			panel.owner.leftPanel.setInfoDone(true);

			String[] date = { panel.yearField.getText(), panel.monthField.getText(), panel.dayField.getText() };

			panel.owner.model.setDate(date);
			panel.owner.model.setKeyword(panel.codeField.getText());
			panel.owner.model.setEditor(panel.authorField.getText());

			if (panel.owner.topPanel.getSelectedIndex() == 2) {
				panel.owner.topPanel.getOverviewPanel().setModel(panel.owner.model);
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Repeats the focusGained logic, so leaving a field commits its value just as entering one
		// does.
		if (panel.authorField.getText().equals("") || panel.codeField.getText().equals("") || panel.dayField.getText().equals("")
				|| panel.monthField.getText().equals("") || panel.yearField.getText().equals("")) {
			panel.owner.leftPanel.setInfoDone(false);

			String[] date = { panel.yearField.getText(), panel.monthField.getText(), panel.dayField.getText() };

			panel.owner.model.setDate(date);
			panel.owner.model.setKeyword(panel.codeField.getText());
			panel.owner.model.setEditor(panel.authorField.getText());

			if (panel.owner.topPanel.getSelectedIndex() == 2) {
				panel.owner.topPanel.getOverviewPanel().setModel(panel.owner.model);
			}
		}
		else {
			panel.owner.leftPanel.setInfoDone(true);

			String[] date = { panel.yearField.getText(), panel.monthField.getText(), panel.dayField.getText() };

			panel.owner.model.setDate(date);
			panel.owner.model.setKeyword(panel.codeField.getText());
			panel.owner.model.setEditor(panel.authorField.getText());

			if (panel.owner.topPanel.getSelectedIndex() == 2) {
				panel.owner.topPanel.getOverviewPanel().setModel(panel.owner.model);
			}
		}
	}
}

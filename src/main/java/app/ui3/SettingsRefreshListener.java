/*
 * On an action, loads the editor's current layout back into its settings panel, which must exist.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsRefreshListener implements ActionListener {
    final LineEditorPanel parent;
    SettingsRefreshListener(LineEditorPanel v) {
	parent = v;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
	parent.settingsPanel.setSettings( parent.settings);
    }
}

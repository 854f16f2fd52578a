/*
 * Builds the main window once, if no other test has done so, and answers the start-up notice
 * through a timer. It then creates a LineEditorPanel with the settings tabs switched off and
 * checks that an added section stays the active layer after a refresh and after a section layout
 * is applied.
 */
package app.ui3;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import app.CrossSectionLayout;
import app.MainApp;
import app.ui.MainFrame;
import profile.ProfileEditor;

class LineEditorPanelTest {

	@Test
	void sectionPanelWithoutSettingsTabsShowsItsSection() {
		MainApp.isView3DOn = false;
		if (MainApp.mainWindow == null) {
			// the demo-mode notice at start is answered with OK
			Timer answer = new Timer(200, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isVisible() && app.DialogWait.ready(w) && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
						((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
			});
			answer.start();
			new MainFrame();
			answer.stop();
		}
		LineEditorPanel panel;
		MainApp.showSettingsTabs = false;
		// The flag is restored in finally, so later code sees the tabs again even if the panel's
		// construction throws.
		try {
			panel = new LineEditorPanel();
		} finally {
			MainApp.showSettingsTabs = true;
		}
		ProfileEditor section = new ProfileEditor("S1");
		section.addPoint(new Point2D.Double(0, 0));
		section.addPoint(new Point2D.Double(60, 80));
		panel.onRecordAdded(section);

		panel.refresh();
		assertSame(section, panel.getActiveLayer());
		// as a project's section style is applied on loading
		panel.setSettings(new CrossSectionLayout());
		assertSame(section, panel.getActiveLayer());
	}
}

package app.ui;

import app.MainApp;
import app.model.ProjectXmlHandler;
import app.ui2.FileNameUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class OpenMenuListener implements ActionListener {
    final MainFrame mainWindow;

    OpenMenuListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    /**
     * The menu item's text is the project path used for both the default directory and the load.
     */
    public void actionPerformed(ActionEvent e) {
        JMenuItem srcItem = (JMenuItem) e.getSource();
        String gsprName = srcItem.getText();
        MainApp.setDefaultDirectory(FileNameUtils.getParentFile(gsprName));
        try {
            // Only referencedProject is read after the handler is built. A failure here is printed, and the
            // path load below still runs.
            ProjectXmlHandler gvsSystem = new ProjectXmlHandler(gsprName);
            if (MainApp.referencedProject != null) {
                mainWindow.loadProject(MainApp.referencedProject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // isBidExported is false while the path loads and is set true afterwards only when a
        // referenced project exists.
        if (MainApp.referencedProject != null)
            MainApp.isBidExported = false;
        gsprName = srcItem.getText();
        mainWindow.loadProject(gsprName);
        if (MainApp.referencedProject != null)
            MainApp.isBidExported = true;
    }
}

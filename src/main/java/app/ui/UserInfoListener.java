/*
 * Shows the user ID, which is LicenseUtil's checksum code, in a message box titled with the app
 * title and "Info".
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.LicenseUtil;

class UserInfoListener implements ActionListener {
    final MainFrame frame;

    UserInfoListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        MainApp.showError(MainApp.localize("User ID") + " : " + LicenseUtil.computeChecksum(),
                MainApp.getAppTitle() + " " + MainApp.localize("Info"));
    }
}

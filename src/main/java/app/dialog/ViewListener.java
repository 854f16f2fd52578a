package app.dialog;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The main window's window for checking the cross-sections ("Profile ueberpruefen"). The main
 * window creates it once and hands it to the cross-section list.
 */
public class ViewListener extends JDialog {

    public ViewListener(Frame owner, String title) {
        super(owner, title);
    }
}

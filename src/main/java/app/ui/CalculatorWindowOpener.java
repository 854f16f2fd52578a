/*
 * Opens a new CalculatorWindow on the main window's parent window each time the action fires; it
 * differs from CalculatorOpener only in passing 11.
 */
package app.ui;

import formula.panel.CalculatorWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalculatorWindowOpener implements ActionListener {
    final MainFrame mainWindow;

    CalculatorWindowOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        new CalculatorWindow(mainWindow.parentWindow, "Calculator, beta version -  (c) Example Geodata Ltd", 11).show();
    }
}

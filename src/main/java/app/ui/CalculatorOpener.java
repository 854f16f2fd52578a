/*
 * Opens a new CalculatorWindow on the main window's parent window each time the action fires,
 * passing 10 as the third argument.
 */
package app.ui;

import formula.panel.CalculatorWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalculatorOpener implements ActionListener {
    final MainFrame mainWindow;

    CalculatorOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        new CalculatorWindow(mainWindow.parentWindow, "Calculator, beta version -  (c) Example Geodata Ltd", 10).show();
    }
}

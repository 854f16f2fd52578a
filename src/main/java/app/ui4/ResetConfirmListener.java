/*
 * Asks the user to confirm that all earlier geofactor settings may be discarded, and only on yes
 * tells the decision panel's host to reset its model. Answering no or closing the confirmation
 * leaves everything unchanged.
 */
package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class ResetConfirmListener implements ActionListener
{
    final DecisionPanel panel;

    ResetConfirmListener(DecisionPanel panel) 
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        int option = JOptionPane.showConfirmDialog(MainApp.mainWindow,
                                                   MainApp.localize("Achtung: alle vorherigen Einstellungen gehen verloren. Wirklich neu")+"?!", MainApp.localize("Neue Geofaktor Settings"),
                                                   JOptionPane.YES_NO_OPTION);
        if(option==JOptionPane.YES_OPTION) panel.host.resetModel();
    }
}

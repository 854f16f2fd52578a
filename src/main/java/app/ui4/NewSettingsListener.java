/*
 * Handles two reset buttons of the decision panel, each acting only after a YES confirmation.
 * backLastButton restores the data source's previous decision. backInitialButton first records the
 * current decision as the initial one, then restores the original. In both cases the host model is
 * then taken from loadedResult, and the host view is rebuilt and repainted.
 */
package app.ui4;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class NewSettingsListener implements ActionListener {
   final DecisionPanel owner;

   NewSettingsListener( DecisionPanel p ) {
      owner = p;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      if (evt.getSource()==owner.backLastButton) {
           int ret = JOptionPane.showConfirmDialog(MainApp.mainWindow,MainApp.localize("Achtung: alle vorherigen Einstellungen gehen verloren. Wirklich neu")+"?!",MainApp.localize("Neue Geofaktor Settings"),JOptionPane.YES_NO_OPTION);
           // Only an explicit YES resets; NO or closing the dialog aborts.
           if (ret!=JOptionPane.YES_OPTION)          
                    return;
           owner.host.dataSource.restoreDecision();
           // The model is read from owner.loadedResult, not from dataSource.
           owner.host.model = owner.loadedResult.getDecision();
           owner.host.updateView();
          owner.host.update(owner.host.getGraphics());
      } else
         if (evt.getSource()==owner.backInitialButton) {
           int ret = JOptionPane.showConfirmDialog(MainApp.mainWindow,MainApp.localize("Achtung: alle vorherigen Einstellungen gehen verloren. Wirklich neu")+"?!",MainApp.localize("Neue Geofaktor Settings"),JOptionPane.YES_NO_OPTION);
           if (ret!=JOptionPane.YES_OPTION)          
                    return;
           // Called before restoreOriginalDecision, so it receives the decision in effect when the
           // button was pressed.
           owner.host.dataSource.setInitialDecision(owner.host.dataSource.getDecision());
           owner.host.dataSource.restoreOriginalDecision();
           owner.host.model = owner.loadedResult.getDecision();
           owner.host.updateView();
          owner.host.update(owner.host.getGraphics());
         }
   }
}

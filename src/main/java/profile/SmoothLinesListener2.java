/*
 * Asks for a preferred point spacing, passes it to the editor's smoothLines for all lines and then
 * refreshes all views. Nothing is asked when the editor has no points.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class SmoothLinesListener2 implements ActionListener {

    final         ProfileEditor  edt;
    SmoothLinesListener2(ProfileEditor editor) { edt = editor;  }

    @Override
    public void actionPerformed(ActionEvent ev) {
    	
    	if (edt.points.size()>0) {
    	String answer = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Bevorzugte Punkt-Distanz") + " :", MainApp.localize("Alle Linien glaetten"),
                JOptionPane.QUESTION_MESSAGE);
         if (answer != null) {
             try {
                 // For input 2.5 the call is smoothLines(2.5, "all", -1). Input that is not a
                 // number is only reported on the console, and the views are still refreshed.
                 double targetDist = Double.parseDouble(answer);
              edt.smoothLines(targetDist, ("all"),-1);
             } catch (NumberFormatException ne) {
                 System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
             }
         }
         MainApp.mainWindow.refreshAllViews();

    	}
    	

    }
         
    }

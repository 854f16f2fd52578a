package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.Annotation;

class ApplyChangesAction implements ActionListener {
	final ProfileEditor owner;
	ApplyChangesAction(ProfileEditor editor) {
		owner=editor;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
    	// The section is checked only when the check dialog ends with OK. The labels are refreshed
    	// and the view updated in either case.
    	MainApp.mainWindow.getProfileChecker().presentDialog();
        if (MainApp.mainWindow.getProfileChecker().getResult() == "OK") {
        	owner.crossCheck(MainApp.mainWindow.getProfileChecker().isCheckNeighbors(), 
            		MainApp.mainWindow.getProfileChecker().isCheckSections(), 
            		MainApp.mainWindow.getProfileChecker().getTolerance(), 0);
        }
        if (owner.getLabels().size() > 0) {
            for (int i = 0; i<owner.getLabels().size(); i++) {
                ((Annotation)owner.getLabels().get(i)).refresh();
            }
        }
        MainApp.mainWindow.refreshAllViews();
    }
}

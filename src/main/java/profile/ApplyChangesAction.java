package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.ui2.Annotation;

class ApplyChangesAction implements ActionListener {
	final ProfileEditor owner;
	ApplyChangesAction(ProfileEditor okListener) {
		owner=okListener;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
    	// A sample is added only when the property dialog ends with OK. The labels are refreshed
    	// and the view updated in either case.
    	MainApp.mainWindow.getPropertyDialog().show();
        if (MainApp.mainWindow.getPropertyDialog().getResult() == "OK") {
        	owner.addSample(MainApp.mainWindow.getPropertyDialog().getFirstValue(), 
            		MainApp.mainWindow.getPropertyDialog().getSecondValue(), 
            		MainApp.mainWindow.getPropertyDialog().getThirdValue(), 0);
        }
        if (owner.getLabels().size() > 0) {
            for (int i = 0; i<owner.getLabels().size(); i++) {
                ((Annotation)owner.getLabels().get(i)).refresh();
            }
        }
        MainApp.mainWindow.updateView();
    }
}

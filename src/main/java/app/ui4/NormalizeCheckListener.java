package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import profile.GridView;

class NormalizeCheckListener implements ActionListener {
    final GeofactorPanel owner;

    NormalizeCheckListener(GeofactorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Settings are applied first, so the refresh, the detail image and the Apply state all see
        // them.
        owner.apply();
        if (owner.window.leftPanel.ready) {
            owner.window.leftPanel.updateResult();
        }
        owner.window.detailPanel.setImage(owner.geofactor.getData().getImage(),
                owner.geofactor.getName(), null);
        // In normalize mode, Apply is enabled only if every view has scored, decision, objective
        // or normalized mode on. The else-if chain counts each view at most once. Example: 3
        // views, one with none set, gives 2 of 3, so Apply is disabled.
        if (owner.window.model.getOffsetting().equals("normalize")) {
            int normalizedCount = 0;
            GridView[] views = owner.window.model.getGeofactors();
            for (int i = 0; i < views.length; i++) {
                if (views[i].getSettings().scoredMode) {
                    normalizedCount++;
                } else if (views[i].getSettings().decisionMode) {
                    normalizedCount++;
                } else if (views[i].getSettings().objectiveMode) {
                    normalizedCount++;
                } else if (views[i].getSettings().normalizedMode) {
                    normalizedCount++;
                }
            }
            if (normalizedCount == owner.window.model.getGeofactors().length) {
                owner.window.leftPanel.setEvaluatedDone(true);
            } else {
                owner.window.leftPanel.setEvaluatedDone(false);
            }
        } else {
            owner.window.leftPanel.setEvaluatedDone(true);
        }
    }
}

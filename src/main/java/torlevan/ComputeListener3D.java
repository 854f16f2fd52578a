/*
 * Handles the compute button of a 3D cross-validation dialog. It reads that dialog's flags,
 * checkboxes and data directly, runs one of five estimator calls over Segment data, and stores the
 * returned estimates in the dialog's predictions. Afterwards it enables the save button and
 * immediately opens the save prompt. All of this happens synchronously in the Swing event handler.
 */
package torlevan;

import app.math.Segment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeListener3D implements ActionListener{
	final CrossValidation3DDialog owner;

	ComputeListener3D(CrossValidation3DDialog owner) {
		this.owner=owner;
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		// A dialog without models does nothing, and its save button stays disabled.
		if(owner.models!=null) {
			int dataSetIndex=0;
			boolean useInverse = false;
			// useTrend takes precedence over useTransform: data set 2, else 1, else 0.
			if(owner.useTransform) dataSetIndex=1;
			if(owner.useTrend) {
				dataSetIndex=2;
			}
			// Only the two non-indicator calls receive this 0 or 1 flag.
			int universal=0;
			if(owner.universalVelromexBox.isSelected()) universal=1;
			owner.predictions=new double[((Segment[]) owner.dataSets.get(dataSetIndex)).length];
			if(!owner.indicatorMode) {
				if(!owner.stratifiedBox.isSelected()) {
					owner.predictions=VelromexEstimator.crossValidate3D((Segment[])owner.dataSets.get(dataSetIndex), owner.transforms, (Torlevan)owner.models.get(0),(Torlevan)owner.referenceModels.get(0), owner.progressBar, universal, useInverse);
				}else {
					owner.predictions=VelromexEstimator.crossValidateBlocks3D((Segment[])owner.dataSets.get(dataSetIndex), owner.transforms, (Torlevan)owner.models.get(0),(Torlevan)owner.referenceModels.get(0), owner.progressBar, universal, useInverse);
				}
			}else {
				// The median calls run when a model index was given and fullGrid is off; any other
				// indicator setup goes to the thresholds call.
				if((owner.modelIndex>-1)&&(!owner.fullGrid)) {
					if(!owner.stratifiedBox.isSelected()) {
						owner.predictions=MedianIndicatorVelromex.crossValidateMedian3D(owner.dataSets, owner.models, owner.referenceModels, owner.valueSets, owner.modelIndex, owner.simplex, owner.progressBar, useInverse);
					}else {
						owner.predictions=MedianIndicatorVelromex.crossValidateMedian3DSampled(owner.dataSets, owner.models, owner.referenceModels, owner.valueSets, owner.modelIndex, owner.simplex, owner.progressBar, useInverse);
					}
				}else {
					// The stratified checkbox, selected by default in the 3D dialog, doubles as
					// the multi-threading switch here.
					boolean multiThreadFlag=false;
					if(owner.stratifiedBox.isSelected()) {
						multiThreadFlag=true;
					}
					owner.predictions=MedianIndicatorVelromex.crossValidateThresholds3D(owner.dataSets, owner.models, owner.referenceModels, owner.valueSets, owner.simplex, owner.progressBar, useInverse, multiThreadFlag);
				}
			}
			
			
			
			owner.saveButton.setEnabled(true);
			owner.saveResults();
		}
	}

}

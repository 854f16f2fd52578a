/*
 * Builds the 3D counterpart of the cross-validation dialog. The constructor lays out save,
 * universal and stratified controls, stores segments, models and three offsets, and derives mode
 * flags from the first model's params. ComputeListener3D reads those package-private fields, fills
 * predictions and calls saveResults, and SaveListener3D can call saveResults again later.
 * saveResults writes one tab-separated row per segment of the first data set.
 */
package torlevan;

import app.MainApp;
import app.math.Segment;
import app.ui2.FileDialogs;
import image.JarImageLoader;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Non-modal dialog that cross-validates a 3D velromex setup over segments and writes each one's
 * value and estimate, plus error statistics, to a tab-separated file.
 */
public class CrossValidation3DDialog extends JDialog implements ActionListener {
	private Dimension minimumSize = new Dimension(300, 500);
	private Frame owner;
	JCheckBox universalVelromexBox;
	private JButton computeButton;
	JButton saveButton;
	JCheckBox stratifiedBox;
	JProgressBar progressBar = new JProgressBar();

	private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	
	/**
	 * models and referenceModels must hold Torlevan instances and dataSets Segment arrays; the
	 * compute listener picks entry 0, 1 or 2 of dataSets from the transform and trend flags.
	 */
	Vector models = null;
	Vector referenceModels = null;
	DataTransform[] transforms = null;
	Vector valueSets = null;
	/**
	 * Stays -1 when no model index is given, which sends indicator-mode computation to the
	 * thresholds call.
	 */
	int modelIndex = -1;
	private Torlevan model = null;

	Vector dataSets = null;

	/**
	 * Estimates matched by index with the segments of dataSets entry 0, which saveResults writes.
	 */
	double[] predictions = null;
	
	private double xOffset,yOffset,zOffset;
	
	/**
	 * Set once in the constructor from the first model's params and read by ComputeListener3D.
	 */
	boolean indicatorMode = false;
	boolean fullGrid = false;
	boolean simplex = false;

	private boolean universalDisabled = false;
	boolean useTransform=false;
	boolean useTrend = false;

	/**
	 * models and referenceModels must hold at least one Torlevan each. The first model's params
	 * decide which controls are enabled and which computation runs. transforms is kept only when
	 * a transform or a trend is used.
	 */
	public CrossValidation3DDialog(String title, Vector dataSets, Vector models, Vector referenceModels, DataTransform[] transforms, Vector valueSets, int modelIndex,double xOffset,double yOffset, double zOffset) {
		setTitle(title);
		setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(layout);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth=1;
		c.insets=MainApp.borderInsets;
		c.gridwidth=GridBagConstraints.REMAINDER;
		
		setModal(false);
		// the title label is created but not added to the layout
		JLabel titleLabel=new JLabel(MainApp.localize("Velromex 2D"));
		titleLabel.setForeground(new Color(0,0,0));
		
		c.gridwidth=GridBagConstraints.REMAINDER;
		//add save button
		ImageIcon saveIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SAVE.GIF", this));
		saveButton=new JButton(saveIcon);
		saveButton.setToolTipText(MainApp.localize("Auswahl des Speicherortes"));
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(createSaveListener());
		saveButton.setVisible(true);
		saveButton.setEnabled(false);
		// The save button and universal checkbox share a row, since only a REMAINDER gridwidth
		// ends a row.
		c.gridwidth=1;
		getContentPane().add(saveButton,c);
		
		universalVelromexBox=new JCheckBox(MainApp.localize("Universal Velromex (linear)"),false);
		universalVelromexBox.setRolloverEnabled(false);
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(universalVelromexBox,c);
		
		stratifiedBox=new JCheckBox(MainApp.localize("10-fach stratifizierte Kreuzvalidierung (empfohlen fuer grosse Datensaetze)"),false);
		// Selected by default here, so a plain compute runs the crossValidateBlocks3D path, or the
		// multi-threaded thresholds call in indicator mode.
		stratifiedBox.setSelected(true);
		stratifiedBox.setEnabled(true);
		
		c.gridwidth=GridBagConstraints.REMAINDER;
		getContentPane().add(stratifiedBox,c);
		
		//add compute button
		computeButton=new JButton(MainApp.localize("Berechnen"));
		computeButton.setToolTipText(MainApp.localize("Startet die Kreuzvalidierung mit den voreingestellten Velromex-Parametern."));
		computeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		computeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		computeButton.addActionListener(createComputeListener());
		computeButton.setVisible(true);
		computeButton.setEnabled(true);
		c.gridwidth=1;
		getContentPane().add(computeButton,c);
		// gridwidth is still 1, so the progress bar sits after the compute button without ending
		// the row.
		getContentPane().add(progressBar,c);
		pack();
		// Adds 20 pixels to the packed width and height and makes that the minimum size.
		setSize(getWidth()+ 20, getHeight() + 20);
		minimumSize=new Dimension(getWidth(),getHeight());
		
		setMinimumSize(minimumSize);
		
		waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(waitCursor);
		if(MainApp.mainWindow!=null){
			MainApp.mainWindow.setBusy(false);
		}
		progressBar.setValue(0);
		progressBar.update(progressBar.getGraphics());
		
		this.dataSets=dataSets;
		this.models = models;
		this.referenceModels = referenceModels;
		// Throws if models is empty or its first element is not a Torlevan, before any flag is
		// set.
		this.model = (Torlevan)this.models.get(0);
		this.xOffset=xOffset;
		this.yOffset=yOffset;
		this.zOffset=zOffset;
		this.modelIndex = modelIndex;
		this.valueSets = valueSets;
		// In indicator mode the universal box stays visible but is disabled.
		if(model.params.indicator) {
			indicatorMode = true;
			universalVelromexBox.setEnabled(false);
			if(model.params.fullGrid) {
				fullGrid = true;
			}
			if(model.params.simplex) {
				simplex = true;
			}
		}
		// A non-isotropic model only blocks the universal checkbox; it changes no computation
		// path.
		if(!model.params.isotropic) { 
			universalDisabled = true;
		}
		if(model.params.trend) {
			useTrend = true;
			universalVelromexBox.setEnabled(false);
		}
		if(model.params.transformType!=0) {
			useTransform = true;
		}
		// Otherwise transforms stays null, and that null is what the estimators receive.
		if((useTransform)||(useTrend)){
			this.transforms = transforms;
		}
		// Universal velromex cannot be chosen when it is not allowed or when a trend is used.
		if((universalDisabled)||(useTrend)){
			universalVelromexBox.setEnabled(false);
		}
		progressBar.setStringPainted(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}
	
	private ActionListener createComputeListener() {
		return new ComputeListener3D(this);
	}
	
	private ActionListener createSaveListener() {
		return new SaveListener3D(this);
	}

	/**
	 * Cancelling the file dialog writes nothing; if the file cannot be opened the stack trace is
	 * printed and nothing is written. predictions needs at least one entry per segment of the
	 * first data set.
	 */
	public void saveResults() {
		Vector filters = new Vector();

		Vector extensions = new Vector();
		filters.add(new String(MainApp.localize("Daten-Tabelle  *.DAT")));
		extensions.add("DAT");

		String path=FileDialogs.saveFile(MainApp.localize("Speichern der Kreuzvalidierungs-Ergebnisse"), filters, extensions,owner);
		PrintWriter writer = null;
		if (path!=null) {
			try {
				writer = new PrintWriter(new BufferedWriter(new FileWriter(path)));
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (writer != null) {
				writer.println("X\tY\tZ\tValue\tEstimate");
				Segment[] seg = (Segment[])dataSets.get(0);
				double x,y,z,rmsd,mae,error;
				rmsd=0;
				mae=0;
				// Start values that any real error replaces; with no segments the mean divisions
				// below give NaN.
				double minError=1E33;
				double maxError=-1E33;
				for(int i=0;i<seg.length;i++) {
					// Each stored coordinate has its offset added, e.g. z 3.0 with zOffset 250 is
					// written as 253.0.
					x=seg[i].x+xOffset;
					y=seg[i].y+yOffset;
					z=seg[i].z+zOffset;
					
					// For example, value 10 and estimate 12 give error 2, adding 2 to mae and 4 to
					// rmsd.
					error=Math.abs(seg[i].value-predictions[i]);
					if(error>maxError) maxError=error;
					if(error<minError) minError=error;
					mae+=error;
					rmsd+=Math.pow(error, 2);
					
					writer.println(x+"\t"+y+"\t"+z+"\t"+seg[i].value+"\t"+predictions[i]);
				}
				// The summary footer is skipped in indicator mode; min and max are tracked either
				// way.
				if(!indicatorMode) {
					// Mean absolute and root mean squared error: errors 2 and 4 give MAE 3 and
					// RMSD sqrt(10), about 3.162.
					mae/=seg.length;
					rmsd/=seg.length;
					rmsd=Math.sqrt(rmsd);
					writer.println();
					writer.println("RMSD\tMAE\tMinError\tMaxError");
					writer.println(rmsd+"\t"+mae+"\t"+minError+"\t"+maxError);
				}
			}
			// Closing pushes the buffered rows out to the file.
			writer.flush();
			writer.close();
		}
	}
	
	/**
	 * Places the dialog over the main frame; setVisible returns immediately because the dialog is
	 * not modal.
	 */
	public void showDialog(){
		setLocationRelativeTo(MainApp.mainFrame);
		setVisible(true);
	}
}

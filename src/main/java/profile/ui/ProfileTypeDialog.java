/*
 * Non-modal dialog that shows a ProfileDiagramPanel above six labelled text fields, which the
 * panel fills with the hovered layer's name, thickness, top, base and relative top and base. The
 * constructor stores the depth range, the mode and up to two layer sources, then builds a
 * two-column GridBag layout. It ends by calling setProfile, which picks a layer source, renders
 * the chart and shows the dialog. setProfile can be called again to switch profile while keeping
 * the range, mode and sources. Closing the window only hides it.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileType;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ProfileTypeDialog extends JDialog
{

	private ProfileType profile = null;
	private ProfileDiagramPanel diagram = null;
	/**
	 * Depth range used by every render; endDepth must differ from startDepth or the pixel scale
	 * becomes infinite.
	 */
	private double startDepth = 0;
	private double endDepth = 1;
	private boolean relativeMode = false;
	/**
	 * setProfile uses at most one source, checking layerSource first, then layerListSource, and
	 * otherwise an empty LegendPanel.
	 */
	private LegendPanel layerSource = null;
	private ColorRamp layerListSource = null;
	private String typeName = null;

	/**
	 * Not private, so ProfileDiagramPanel.mouseMoved can write into them; 15 is the column count
	 * used for the preferred width.
	 */
	protected JTextField layerField = new JTextField(15);
	protected JTextField thicknessField = new JTextField(15);
	protected JTextField topField = new JTextField(15);
	protected JTextField bottomField = new JTextField(15);
	protected JTextField relTopField = new JTextField(15);
	protected JTextField relBottomField = new JTextField(15);

	public ProfileTypeDialog(ProfileType profile,
		                     double startDepth, double endDepth,
		                     boolean relativeMode,
		                     LegendPanel layerSource,
		                     ColorRamp layerListSource,
		                     String typeName)
	{
		super();
		// The listener only hides the dialog, so its state survives and setProfile can show it
		// again.
		this.addWindowListener(new ProfileTypeDialogCloseListener(this));
		this.setPreferredSize(new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		this.setMinimumSize(new Dimension(45 * MainApp.fontSize, 60 * MainApp.fontSize));
		this.setModal(false);
		this.toFront();

		this.profile = profile;
		this.startDepth = startDepth;
		this.endDepth = endDepth;
		this.relativeMode = relativeMode;
		this.layerSource = layerSource;
		this.layerListSource = layerListSource;
		this.typeName = typeName;
		// profile must be non-null here, or getName throws before any layout is built.
		this.setTitle(this.typeName + ": " + this.profile.getName());

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		// WEST anchor keeps labels and fields left-aligned in their cells; the shared insets space
		// all components evenly.
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = MainApp.borderInsets;

		this.getContentPane().setLayout(layout);


		// create profile diagram
		this.diagram = new ProfileDiagramPanel(this);
		// One constraints object is reused, so gridwidth must be reset before each add. REMAINDER
		// gives the diagram a row of its own, and each label below gets width 1 with its field
		// REMAINDER, which yields two-column rows.
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.diagram, constraints);

		JLabel layerLabel = new JLabel(MainApp.localize("Schicht"));
		layerLabel.setForeground(Color.black);
		constraints.gridwidth = 1;
		this.getContentPane().add(layerLabel, constraints);

		// Each field starts empty until the mouse first passes over a bar.
		this.layerField.setText("");
		this.layerField.setAutoscrolls(true);
		// GridBagLayout falls back to minimum sizes when space is short, so this keeps the field
		// from collapsing.
		this.layerField.setMinimumSize(MainApp.mediumButtonSize);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.layerField, constraints);

		JLabel thicknessLabel = new JLabel(MainApp.localize("Maechtigkeit"));
		thicknessLabel.setForeground(Color.black);
		constraints.gridwidth = 1;
		this.getContentPane().add(thicknessLabel, constraints);

		this.thicknessField.setText("");
		this.thicknessField.setAutoscrolls(true);
		this.thicknessField.setMinimumSize(MainApp.mediumButtonSize);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.thicknessField, constraints);

		JLabel topLabel = new JLabel(MainApp.localize("Oberkante"));
		topLabel.setForeground(Color.black);
		constraints.gridwidth = 1;
		this.getContentPane().add(topLabel, constraints);

		this.topField.setText("");
		this.topField.setAutoscrolls(true);
		this.topField.setMinimumSize(MainApp.mediumButtonSize);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.topField, constraints);

		JLabel bottomLabel = new JLabel(MainApp.localize("Unterkante"));
		bottomLabel.setForeground(Color.black);
		constraints.gridwidth = 1;
		this.getContentPane().add(bottomLabel, constraints);

		this.bottomField.setText("");
		this.bottomField.setAutoscrolls(true);
		this.bottomField.setMinimumSize(MainApp.mediumButtonSize);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.bottomField, constraints);

		JLabel relTopLabel = new JLabel(MainApp.localize("Rel. Oberkante"));
		relTopLabel.setForeground(Color.black);
		constraints.gridwidth = 1;
		this.getContentPane().add(relTopLabel, constraints);

		this.relTopField.setText("");
		this.relTopField.setAutoscrolls(true);
		this.relTopField.setMinimumSize(MainApp.mediumButtonSize);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.relTopField, constraints);

		JLabel relBottomLabel = new JLabel(MainApp.localize("Rel. Unterkante"));
		relBottomLabel.setForeground(Color.black);
		constraints.gridwidth = 1;
		this.getContentPane().add(relBottomLabel, constraints);

		this.relBottomField.setText("");
		this.relBottomField.setAutoscrolls(true);
		this.relBottomField.setMinimumSize(MainApp.mediumButtonSize);
		constraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		this.getContentPane().add(this.relBottomField, constraints);

		// Placement happens before setProfile makes the dialog visible, so it first appears over
		// the main frame.
		this.setLocationRelativeTo(MainApp.mainFrame);
		// setProfile renders the diagram and calls setVisible(true), so constructing the dialog
		// also displays it.
		this.setProfile(profile);
	}

	public void setProfile(ProfileType profile)
	{
		this.profile = profile;
		// The title follows the form "typeName: profile name" and is refreshed on each profile
		// switch.
		this.setTitle(this.typeName + ": " + this.profile.getName());

		// A LegendPanel source takes priority; the ColorRamp is used only when no LegendPanel was
		// given.
		if (this.layerSource != null)
		{
			this.diagram.renderSection(this.profile, this.layerSource,
				this.relativeMode,
				this.startDepth,
				this.endDepth
			);
		}
		else if (this.layerListSource != null)
		{
			this.diagram.renderSectionFromList(this.profile, this.layerListSource,
				this.relativeMode,
				this.startDepth,
				this.endDepth
			);
		}
		else {
			// no layer source given: render with an empty legend
			this.diagram.renderSection(this.profile, new LegendPanel(),
				this.relativeMode,
				this.startDepth,
				this.endDepth
			);
		}
		// The dialog is shown on every call, so one hidden by closing reappears when a new profile
		// is set.
		this.setVisible(true);
	}

} // ProfileTypeDialog

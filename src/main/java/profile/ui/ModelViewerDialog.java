/*
 * Builds a dialog sized to most of the screen that shows a grid model's profile results in four
 * panels held by nested split panes: settings and an image on the left, result tabs and a sequence
 * panel on the right. The constructor ties the dialog to the ProfileTool of the given GridView, or
 * to a new one when there is none, and each panel is given this dialog so it can reach that tool.
 * refreshView shows the dialog and, when a grid is attached, redraws the tables, both map images
 * and the profile layout from the tool's current results.
 */
package profile.ui;

import app.MainApp;
import app.profile.ProfileTool;
import app.render.ImageLoader;
import contour.SurfaceImage;
import profile.GridView;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ModelViewerDialog extends JDialog {

    public String label = "";
    ModelViewerDialog self;
    protected ProfileTypeTabs topPanel;
    protected ProfileTypeSettingsPanel tablePanel;
    protected ImagePanel bottomPanel;
    protected ProfileSequencePanel logPanel;
    protected ProfileTool project;
    protected GridView document = null;

    //
    // Create an instance of the viewer
    //
    public ModelViewerDialog(Frame f, String title, GridView g) {
        super(f, title);

        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // The dialog takes 90% of the default screen's width and 95% of its height, so a 1920 by
        // 1080 display gives 1728 by 1026.
        int w = (int) (gd.getDisplayMode().getWidth() * 0.9);
        int h = (int) (gd.getDisplayMode().getHeight() * 0.95);
        this.setSize(w, h);
        this.setFont(new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize));
        self = this;
        document = g;
        if (document != null) {
            project = document.getProfile();
            // Points the tool back at this grid, so code that reaches the model through the
            // project sees the same GridView.
            project.profileModel = document;
        }
        if (project == null) {
            project = new ProfileTool();
        }
        // The dialog does not close by itself; what the close button does is left to the window
        // listener added next.
        self.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new EditorWindowListener(this));
        setLocationRelativeTo(MainApp.mainFrame);

        setTitle(title);
        setIconImage(ImageLoader.loadImage(MainApp.classPath, "images/3DDESIGN.GIF", this));

        topPanel = new ProfileTypeTabs(this);
        tablePanel = new ProfileTypeSettingsPanel(this);
        logPanel = new ProfileSequencePanel(this);
        tablePanel.updateSourceFields();

        bottomPanel = new ImagePanel(this);

        final JSplitPane mainSplit = new JSplitPane(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
        final JSplitPane rightSplit = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT); //right
        final JSplitPane leftSplit = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT); //left

        rightSplit.setTopComponent(topPanel);
        rightSplit.setBottomComponent(logPanel);
        rightSplit.setContinuousLayout(true);
        rightSplit.setOneTouchExpandable(false);
        // A proportional divider depends on the pane's current size, which has not been laid out
        // yet during construction. For that reason the split panes are also handed to a task
        // queued on the event thread by the last statement.
        rightSplit.setDividerLocation(.8);
        // This resize weight gives the top panel 80% of any extra height when the dialog is
        // resized.
        rightSplit.setResizeWeight(.8);

        JScrollPane sp = new JScrollPane(tablePanel, javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        leftSplit.setTopComponent(sp);
        leftSplit.setBottomComponent(bottomPanel);
        leftSplit.setContinuousLayout(true);
        leftSplit.setOneTouchExpandable(false);
        leftSplit.setDividerLocation(.6);
        leftSplit.setResizeWeight(.6);

        mainSplit.setLeftComponent(leftSplit);
        mainSplit.setRightComponent(rightSplit);
        mainSplit.setContinuousLayout(true);
        mainSplit.setOneTouchExpandable(false);
        this.add(mainSplit);

        mainSplit.setDividerLocation(.25);
        mainSplit.setResizeWeight(.25);
        SwingUtilities.invokeLater(new DividerLayoutTask(this, leftSplit, rightSplit, mainSplit));

    }

    public void refreshView() {
        // Makes the dialog visible before redrawing; with no grid attached, this is all the method
        // does.
        setVisible(true);
        if (document != null) {
            topPanel.resultTabs.refreshTables();
            //Redraw images
            SurfaceImage mapImage = new SurfaceImage(self.project.resultValues, self.project.profileModel.getSettings().transparency2D, self.project.profileModel.getSecondaryGrid(), false);

            topPanel.mapPreview.showImage(mapImage.getImage(), self.project.mapName, null);
            bottomPanel.showImage(mapImage.getImage(), self.project.mapName, null);

            topPanel.profilePanel.layoutProfiles(self.project.outputProfiles);

            self.revalidate();
            self.repaint();
        }
    }
}

/*
 * Builds a dialog sized from the application font size and capped by the screen, with four panels
 * in three split panes: a decision panel above a preview on the left, and factor tabs above a
 * weighting editor on the right. Given a GridView, the dialog edits that view's decision directly
 * and stores a copy as the initial decision, so a window close can roll it back. Without a
 * GridView it starts from a new DecisionDocument. Each panel is built with a reference to this
 * dialog, and updateView, updateViewForGroup and resetModel reload the panels in a fixed order.
 */
package app.ui4;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import app.weights.DecisionDocument;
import app.MainApp;
import profile.GridView;
import app.render.ImageLoader;

@SuppressWarnings("nls")
public class AppDialog extends JDialog
{

        protected AppDialog self   = null;

        /**
         * Set to "Canceld" again by OwnerCloseListener when the window is closed.
         */
        String status      = "Canceld";

        public static int STATE_INITIAL = 0;

        public static int STATE_READY   = 1;

        protected GeofactorTabs topPanel = null;

        protected DecisionPanel leftPanel = null;

        protected WeightingPanel editorPanel  = null;

        protected PreviewPanel detailPanel  = null;

        protected Frame parentFrame = null;

        /**
         * Decision being edited; with a data source it is the object the source returned, and the
         * close listener replaces it after a restore.
         */
        protected DecisionDocument model = null;

        protected GridView dataSource = null;

        // constructor

        public AppDialog( Frame parentFrame, String title, GridView dataSource )
        {

                super( parentFrame, title );
                this.parentFrame = parentFrame;
                this.addComponentListener( new OwnerResizeListener( this ) );

                GraphicsDevice desktopDev = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
                int screenWidth = desktopDev.getDisplayMode().getWidth();
                int screenHeight = desktopDev.getDisplayMode().getHeight();

                // Size scales with font size: at 12 this gives 1440 by 1020 pixels.
                int dialogWidth = MainApp.fontSize * 120;
                int dialogHeight = (MainApp.fontSize * 85);

                if ( dialogWidth > screenWidth )
                {
                        dialogWidth = screenWidth;
                }
                // Too tall a dialog drops to 85% of the screen height, not the full height: font
                // size 14 gives 1190, so on a 1080 screen it becomes 918. Width is only capped at
                // the full screen width.
                if ( dialogHeight > screenHeight )
                {
                        dialogHeight = (int) ( (double) 0.85 * (double) screenHeight );
                }

                this.setSize( dialogWidth, dialogHeight );

                this.setFont( new Font( MainApp.fontName, Font.PLAIN, MainApp.fontSize ) );

                self = this;

                this.dataSource = dataSource;

                if ( dataSource == null )
                {

                        model = new DecisionDocument();

                }
                else
                {

                        model = dataSource.getDecision();
                        // This copy is the snapshot the close listener restores, so it is taken
                        // before any panel can edit the model.
                        dataSource.setInitialDecision( model.copy() );
                }

                this.addWindowListener( new OwnerCloseListener( this, dataSource ) );
                // Centering uses the size set above.
                this.setLocationRelativeTo( MainApp.mainFrame );

                this.setTitle( title );

                this.setIconImage( ImageLoader.loadImage( MainApp.classPath, "images/3DDESIGN.GIF", this ) );

                JSplitPane mainSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
                JSplitPane rightSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );
                JSplitPane leftSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT );

                leftPanel = new DecisionPanel( this );
                topPanel = new GeofactorTabs( this );
                editorPanel = new WeightingPanel( this );
                detailPanel = new PreviewPanel();

                rightSplit.setTopComponent( topPanel );
                rightSplit.setBottomComponent( editorPanel );
                rightSplit.setContinuousLayout( true );
                rightSplit.setOneTouchExpandable( false );
                // A proportional location only takes effect once the pane has a real size, which
                // is why LayoutRunnable sets the dividers again. The resize weight gives the top
                // 80% of any extra height.
                rightSplit.setDividerLocation( 0.80D );
                rightSplit.setResizeWeight( 0.80D );

                leftSplit.setTopComponent( leftPanel );
                leftSplit.setBottomComponent( detailPanel );
                leftSplit.setContinuousLayout( true );
                leftSplit.setOneTouchExpandable( false );
                leftSplit.setDividerLocation( 0.60D );
                leftSplit.setResizeWeight( 0.60D );

                mainSplit.setLeftComponent( leftSplit );
                mainSplit.setRightComponent( rightSplit );

                mainSplit.setContinuousLayout( true );
                mainSplit.setOneTouchExpandable( false );

                this.add( mainSplit );

                mainSplit.setDividerLocation( 0.25D );
                mainSplit.setResizeWeight( 0.25D );

                // Queued on the event thread so it runs after the constructor returns, applying
                // the 0.65, 0.7 and 0.25 positions.
                SwingUtilities.invokeLater( new LayoutRunnable( this, leftSplit, rightSplit, mainSplit ) );

                // Panels are filled from the project only when a data source was given.
                if ( this.dataSource != null )
                {
                        updateView();
                }

        }

        public void refreshPanels()
        {
                this.leftPanel.refreshMatches();
                this.editorPanel.loadFactors();
        }

        public void resetModel()
        {
                // Returns without change when bound to a data source, so only a standalone dialog
                // can discard its model.
                if ( dataSource != null ) return;

                model = null;

                model = new DecisionDocument();

                // If neither radio is selected, the new document keeps its default method.
                if ( editorPanel.ahpRadio.isSelected() )
                {
                        model.method = DecisionDocument.METHOD_AHP;
                }
                else if ( editorPanel.linearRadio.isSelected() )
                {
                        model.method = DecisionDocument.METHOD_SWP;
                }
                // Panels are reset only after the new model exists, and the preview is cleared by
                // passing no image.
                leftPanel.reset();
                topPanel.rebuildTabs();
                editorPanel.reset();
                detailPanel.setImage( null, "", null );

        }

        public void updateView()
        {
                leftPanel.loadFromResult();
                topPanel.rebuildFromProject();
                editorPanel.loadFromProject();

                // The result is recomputed only after all three panels have reloaded, and only
                // when the decision panel reports itself ready.
                if ( leftPanel.ready )
                {
                        leftPanel.updateResult();
                }
        }

        public void updateViewForGroup( String text )
        {
                leftPanel.loadFromResult();
                topPanel.rebuildFromProject();
                // Same sequence as updateView, except the editor loads only the named group.
                editorPanel.loadGroup( text );

                if ( leftPanel.ready )
                {
                        leftPanel.updateResult();
                }
        }

}

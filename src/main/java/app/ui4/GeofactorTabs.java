/*
 * Tabbed pane of the decision dialog with four tabs in fixed order: criteria (one tab per
 * geofactor), weighting, overview and preview. The weighting tab holds a pairwise comparison panel
 * for AHP or a weight panel for SWP. The constructor and rebuildFromProject choose it from the
 * model's method; rebuildTabs and refreshWeightTab choose it from the editor's radio buttons. Each
 * rebuild removes all tabs and re-adds them in the same order, with listening off while they are
 * re-added. TabChangeListener2 relies on the indices 0 to 3 following this order.
 */
package app.ui4;

import app.weights.DecisionDocument;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import app.MainApp;

public class GeofactorTabs extends JTabbedPane {

   /**
    * Supplies the model, the editor radio buttons and the left and detail panels, used here and by
    * TabChangeListener2.
    */
   AppDialog dialog = null;
   ImageTabbedPane criteriaTabs = null;
   /**
    * In the constructor it stays an empty JPanel when there is no model or the method is neither
    * AHP nor SWP; the rebuild methods leave it null in that case.
    */
   private JPanel weightPanel = null;
   ResultPanel overviewText = null;
   PreviewPanel previewPanel = null;

   private JScrollPane weightScroll;
   private JScrollPane overviewScroll;
   private JScrollPane criteriaScroll;

   /**
    * Set by TabChangeListener2, true only while the criteria tab is selected.
    */
   protected boolean previewEnabled = false;
   /**
    * When false, TabChangeListener2 ignores selection changes.
    */
   boolean listening = true;

   public GeofactorTabs(AppDialog dialog) {
      this.dialog = dialog;
      criteriaTabs = new ImageTabbedPane(this.dialog);
      weightPanel = new JPanel();
      overviewText = new ResultPanel();
      previewPanel = new PreviewPanel();

      if (this.dialog.model!=null) {
         criteriaTabs.setItems(this.dialog.model.getGeofactors());

         if (this.dialog.model.method == DecisionDocument.METHOD_AHP) {
               weightPanel = new PairwiseComparisonPanel(this.dialog);
         } else if (this.dialog.model.method == DecisionDocument.METHOD_SWP) {
               weightPanel = new WeightPanel(this.dialog);
         }
      }

      overviewScroll = new JScrollPane(overviewText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      criteriaScroll = new JScrollPane(criteriaTabs, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      weightScroll = new JScrollPane(weightPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      add(criteriaScroll, MainApp.localize("Kriterien, Geofaktoren"));
      add(weightScroll, MainApp.localize("Gewichtung"));
      add(overviewScroll, MainApp.localize("Uebersicht"));
      add(previewPanel, MainApp.localize("Vorschau"));
      // Opens on the overview tab.
      setSelectedIndex(2);
      
      addChangeListener(new TabChangeListener2(this));
   }

   /**
    * The cast works only while the AHP panel is current; any other JPanel throws
    * ClassCastException.
    */
   public PairwiseComparisonPanel getGeofactorWeightPanel() {
      return (PairwiseComparisonPanel)weightPanel;
   }

   /**
    * The cast works only while the SWP weight panel is current.
    */
   public WeightPanel getLogicalWeightPanel() {
      return (WeightPanel)weightPanel;
   }

   public ResultPanel getOverviewPanel() {
      return overviewText;
   }

   public ImageTabbedPane getCriteriaPanel() {
      return criteriaTabs;
   }

   public PreviewPanel getPreviewPanel() {
      return previewPanel;
   }

   /**
    * Recreates every tab from the current model, taking the weighting method from the editor radio
    * buttons rather than the model, and reselects the overview tab.
    */
   public void rebuildTabs() {
         this.removeAll();
         criteriaTabs = null;
         weightPanel = null;
         overviewText = null;
         criteriaTabs = new ImageTabbedPane(dialog);
         if (dialog.model != null) {
            criteriaTabs.setItems(dialog.model.getGeofactors());
         }
         previewPanel =new PreviewPanel();
         if (dialog.editorPanel.ahpRadio.isSelected()) {
               weightPanel = new PairwiseComparisonPanel(dialog);
         } else if (dialog.editorPanel.linearRadio.isSelected()) {
               weightPanel = new WeightPanel(dialog);
         }
         overviewText = new ResultPanel();
         listening = false;
         criteriaScroll = null;
         weightScroll = null;
         overviewScroll = null;
         overviewScroll = new JScrollPane(overviewText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         criteriaScroll = new JScrollPane(criteriaTabs, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         weightScroll = new JScrollPane(weightPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         add(criteriaScroll, MainApp.localize("Kriterien, Geofaktoren"));
         add(weightScroll, MainApp.localize("Gewichtung"));
         add(overviewScroll, MainApp.localize("Uebersicht"));
         add(previewPanel, MainApp.localize("Vorschau"));
         setSelectedIndex(2);
         // Turned back on only after the selection above, so TabChangeListener2 does not react to
         // any selection change during the rebuild.
         listening = true;

      // Paints at once with the pane's current Graphics.
      update(getGraphics());
   }

      /**
       * Recreates all tabs from the model, sets the editor radio buttons to match the model's
       * method, and selects the weighting tab.
       */
      public void rebuildFromProject() {
         this.removeAll();
         criteriaTabs = new ImageTabbedPane(dialog);
         weightPanel = null;
         overviewText = new ResultPanel();
         previewPanel =new PreviewPanel();

         if (dialog.model != null) {
            if (dialog.model.method == DecisionDocument.METHOD_AHP) {
                  dialog.editorPanel.ahpRadio.setSelected(true);
                  dialog.editorPanel.linearRadio.setSelected(false);
                  weightPanel = new PairwiseComparisonPanel(dialog);
            } else
               if (dialog.model.method == DecisionDocument.METHOD_SWP) {
                  dialog.editorPanel.ahpRadio.setSelected(false);
                  dialog.editorPanel.linearRadio.setSelected(true);
                  weightPanel = new WeightPanel(dialog);
               }
         }
         // Runs outside the null check above, so dialog.model must be non-null here.
         criteriaTabs.setItems(dialog.model.getGeofactors());
      listening = false;
         criteriaScroll = null;
         weightScroll = null;
         overviewScroll = null;
         overviewScroll = new JScrollPane(overviewText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         criteriaScroll = new JScrollPane(criteriaTabs, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         weightScroll = new JScrollPane(weightPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      add(criteriaScroll, MainApp.localize("Kriterien, Geofaktoren"));
      add(weightScroll, MainApp.localize("Gewichtung"));
      add(overviewScroll, MainApp.localize("Uebersicht"));
      add(previewPanel, MainApp.localize("Vorschau"));
      setSelectedIndex(1);
      listening = true;

         update(getGraphics());
      }

   /**
    * Replaces only the weighting panel; the existing criteria, overview and preview components are
    * reused in new scroll panes.
    */
   public void refreshWeightTab() {
         this.removeAll();
         weightPanel = null;
         if (dialog.editorPanel.ahpRadio.isSelected()) {
               weightPanel = new PairwiseComparisonPanel(dialog);
         } else if (dialog.editorPanel.linearRadio.isSelected()) {
               weightPanel = new WeightPanel(dialog);
         }
         listening = false;
         criteriaScroll = null;
         weightScroll = null;
         overviewScroll = null;
         overviewScroll = new JScrollPane(overviewText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         criteriaScroll = new JScrollPane(criteriaTabs, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         weightScroll = new JScrollPane(weightPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         add(criteriaScroll, MainApp.localize("Kriterien, Geofaktoren"));
         add(weightScroll, MainApp.localize("Gewichtung"));
         add(overviewScroll, MainApp.localize("Uebersicht"));
         add(previewPanel, MainApp.localize("Vorschau"));
         // Unlike rebuildTabs, listening is turned back on before the weighting tab is selected,
         // so TabChangeListener2 handles that selection.
         listening = true;
         setSelectedIndex(1);
         update(getGraphics());
   }




}

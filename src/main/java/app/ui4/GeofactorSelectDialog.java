/*
 * Builds a non-modal dialog that lists geofactor names with all entries preselected. It has
 * buttons for a new selection, adding, deleting and cancelling. Each button's listener writes the
 * dialog's result string, calls the matching method on the weighting panel when one is set, and
 * hides the dialog; closing the window only hides it. showDialog decides which buttons are active
 * for a fresh or a later use. getSelectedValues returns the chosen names, with info suffixes cut
 * off.
 */
package app.ui4;

import app.MainApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;

public class GeofactorSelectDialog extends JDialog
{
    /**
     * Starts as "Canceld", so a dialog closed only through the window button still reads as
     * cancelled; the listeners set it to "OK" or back to "Canceld".
     */
    String result = "Canceld";

    private JLabel         label;
    private JButton        newButton;
    private JButton        addButton;
    private JButton        deleteButton;

    private JScrollPane    scrollPane;

    /**
     * Package-visible so the button listeners can call it; when null, the buttons only set the
     * result and hide the dialog.
     */
    WeightingPanel handler = null;
    private JList          list = null;

    private String[]       items = null;

    public GeofactorSelectDialog(String title, WeightingPanel handler, String[] items)
    {
        super();

        setTitle(title);
        this.handler = handler;
        // Applies through the shared manager, so tooltips become heavyweight for the whole
        // application, not only this dialog.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);   
        addWindowListener(new WindowCloseListener(this));   
        setModal(false);
                        
        // Content pane with GridBagLayout:
        GridBagLayout      gridbag=new GridBagLayout();
        GridBagConstraints constraints=new GridBagConstraints();

        getContentPane().setLayout(gridbag);
        constraints.anchor=GridBagConstraints.NORTH;
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        constraints.insets = MainApp.borderInsets;

        label=new JLabel(MainApp.localize("Auswahl des Geofaktors")+" :");
        label.setForeground(new Color(0, 0, 0));
        getContentPane().add(label,constraints);

        constraints.anchor=GridBagConstraints.WEST;
        constraints.gridwidth=1;

        constraints.gridwidth=GridBagConstraints.REMAINDER;
        this.items = items;
        list = new JList();
        list.setMinimumSize(new Dimension(200, 25));
        // Called before the list is wrapped in its scroll pane; items must not be null, since
        // setItems reads its length.
        setItems(this.items);
        scrollPane = new JScrollPane(list);
        scrollPane.setMinimumSize(new Dimension(MainApp.largeButtonSize.width*2, MainApp.fontSize*15));
        scrollPane.setPreferredSize(new Dimension(MainApp.largeButtonSize.width*2, MainApp.fontSize*20));
        scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
        scrollPane.getViewport().revalidate();
        constraints.gridwidth=GridBagConstraints.REMAINDER;
        getContentPane().add(scrollPane,constraints);

        // Buttons
        newButton=new JButton(MainApp.localize("Neue Auswahl"));
        newButton.addActionListener(createOkListener());
        // The constraints passed to add replace the ones set here, so every button ends up with
        // gridwidth 1 and the four sit side by side in one row.
        gridbag.setConstraints(newButton,constraints);
        constraints.gridwidth=1;
        getContentPane().add(newButton,constraints );
        newButton.setEnabled(true);

        addButton=new JButton(MainApp.localize("Hinzufuegen"));
        addButton.addActionListener(createAddListener());
        addButton.setForeground(Color.blue);
        gridbag.setConstraints(addButton,constraints);
        constraints.gridwidth=1;
        getContentPane().add(addButton,constraints );
        // Add and delete start disabled; showDialog sets all three button states again each time
        // it is called.
        addButton.setEnabled(false);

        deleteButton=new JButton(MainApp.localize("Loeschen"));
        deleteButton.addActionListener(createDeleteListener());
        deleteButton.setForeground(Color.red);
        gridbag.setConstraints(deleteButton,constraints);
        constraints.gridwidth=1;
        getContentPane().add(deleteButton,constraints );
        deleteButton.setEnabled(false);

        JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(createCancelListener());
        gridbag.setConstraints(cancelButton,constraints);
        getContentPane().add(cancelButton,constraints );

        pack();
    }

    
    /**
     * Replaces the list entries and selects every one of them; an empty array leaves nothing
     * selected, and a null array throws at its length.
     */
    public void setItems(String[] items)
    {
        list.clearSelection();
        list.setListData(items);
        
        // select every entry by default
        int[] indices = new int[items.length];
        for(int i = 0; i < items.length; i++) indices[i] = i;
        list.setSelectedIndices(indices);
    }
    
    /**
     * Returns the selected entries in list order, with info parts stripped as below.
     */
    public java.util.List getSelectedValues()
    {
      List factors = new ArrayList();
      
      java.util.List all = list.getSelectedValuesList();
      
      for(int i = 0, n = all.size(); i < n; i++)
      {
        String item = (String)all.get(i);
        
        // Example: "Slope (info): steep (/info)" becomes "Slope;; steep (/info)", splits on ";;"
        // and yields "Slope"; an entry ending in "(/info)" without " (info):" is returned
        // unchanged.
        if(item.endsWith("(/info)"))
        {
          item = item.replace(" (info):", ";;");
          String[] part = item.split(";;");
          item = part[0];
        }
          
        factors.add(item);
      }
      
      return factors;
    }
    
    /**
     * Lasts only until the next showDialog call, which always sets this button's state again.
     */
    public void disableNewButton()
    {
      newButton.setEnabled(false);
    }
    
    private ActionListener createCancelListener() {
        return new CancelListener2(this);
    }

    private ActionListener createOkListener() {
        return new OkListener2(this);
    }

    private ActionListener createAddListener() {
        return new AddListener(this);
    }

    private ActionListener createDeleteListener() {
        return new DeleteListener(this);
    }

    
    /**
     * A fresh use enables only the new-selection button, a later use enables add and delete
     * instead, and cancel stays as it is. Because the dialog is non-modal, setVisible returns at
     * once, so callers cannot read result right after this call.
     */
    public void showDialog(boolean freshUsage) 
    {
        setLocationRelativeTo(MainApp.mainFrame);
        
        if(freshUsage)
        {
          newButton.setEnabled(true);
          addButton.setEnabled(false);
          deleteButton.setEnabled(false);
        }
        else
        {
          newButton.setEnabled(false);
          addButton.setEnabled(true);
          deleteButton.setEnabled(true);
        }
        
        // Clearing the preferred size lets pack measure the natural size again, so repeated calls
        // do not grow the dialog by 10 pixels each time.
        setPreferredSize(null);
        pack();
        setPreferredSize(new Dimension(this.getWidth()+10, this.getHeight()+10));
        setSize(this.getWidth()+10, this.getHeight()+10);
        setVisible(true);
    }
  
}

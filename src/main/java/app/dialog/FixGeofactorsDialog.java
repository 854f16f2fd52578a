/*
 * Shows a list of geofactor names and marks the ones the user selects as fixed, so they can no
 * longer be evaluated in an SVP. The constructor builds and displays the dialog, and
 * actionPerformed handles both buttons, each of which ends by hiding and disposing it. List rows
 * and the factors vector share their order, which is how a selected row is mapped back to its
 * factor.
 */
package app.dialog;

import profile.GridView;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import app.MainApp;

/**
 * <p>The <code>FixGeofactorsDialog</code> class is used to disable
 * the evaluation of the selected geofactors in a SVP.</p>
 */
public class FixGeofactorsDialog extends JDialog
                                 implements ActionListener {
  private JList           list;
  /**
   * Every element is cast to GridView, both to read its name and to fix it.
   */
  private Vector          factors=null;
  Vector                  labels=null;
  private JButton         okButton;
  private JButton         cancelButton;

  /**
   * Creates and shows the dialog for the given geofactors.
   */
  public FixGeofactorsDialog(Frame f,String title,Vector geofactors) {
    super(f,title);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    factors=geofactors;
    addWindowListener(new FixDialogCloseListener(this));
	labels=new Vector();
    // Labels are built in the same order as factors, and the OK handler relies on that when it
    // indexes factors with list positions.
    for(int i=0; i<factors.size(); i++){
      labels.add(((GridView) factors.get(i)).getName());
    }
    setLayout(new BorderLayout());

    JLabel label = new JLabel(MainApp.localize(
    	"Ausgewaehlte Geofaktoren fixieren, so dass eine Evaluation in einer SVP nicht mehr moeglich ist."));
    label.setForeground(Color.black);
    getContentPane().add(label,BorderLayout.NORTH);

    list=new JList();
    list.setToolTipText("Ctrl-Shift: deselect - Select Geofactor to disable evaluation in SVP project.");
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    list.setListData(labels);
    JScrollPane tmp=new JScrollPane(list,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // The scroll area is fifteen times the application font size in each direction, so it scales
    // with the font.
    tmp.setPreferredSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 15));
    getContentPane().add(tmp,BorderLayout.CENTER);

    JPanel buttonPnl=new JPanel();

    okButton=new JButton(MainApp.localize("OK"));
    okButton.setHorizontalTextPosition(AbstractButton.CENTER);
    okButton.setVerticalTextPosition(AbstractButton.BOTTOM);
    okButton.addActionListener(this);
    okButton.setBorderPainted(true);
    buttonPnl.add(okButton);

    cancelButton=new JButton(MainApp.localize("Abbrechen"));
    cancelButton.setHorizontalTextPosition(AbstractButton.CENTER);
    cancelButton.setVerticalTextPosition(AbstractButton.BOTTOM);
    cancelButton.addActionListener(this);
    cancelButton.setBorderPainted(true);
    buttonPnl.add(cancelButton);

    getContentPane().add(buttonPnl,BorderLayout.SOUTH);

    pack();
    // Excluded from application-modal blocking, so the dialog stays usable while another modal
    // dialog is open.
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    setLocationRelativeTo(MainApp.mainFrame);
    toFront();
    setAlwaysOnTop(true);
    // Showing the dialog is the constructor's last step, so creating the object is enough to
    // display it.
    setVisible(true);
  }

  /**
   * Handles all button events.
   */
  public void actionPerformed(ActionEvent e) {

    if(e.getSource()==okButton) {
      List list2=list.getSelectedValuesList();
      // With nothing selected, the loop below runs zero times and no factor changes.
      if(list2.isEmpty()){ // check if list is empty
        setVisible(false);
        dispose();
        try {
          finalize();
        }catch(Throwable t) {
          t.printStackTrace();
        }
      }

	  for(int i=0; i<list2.size();i++){
		String n=(String) list2.get(i);
		// The selected row is mapped back to its geofactor by position, so factors sharing a name
		// stay distinct.
		int index=list.getSelectedIndices()[i];
		GridView g=(GridView)factors.get(index);
		// Fixing a factor is what stops it from being evaluated in an SVP.
		g.getSettings().fixed=true;
	  }

      setVisible(false);
      dispose();

      try {
        finalize();
      }catch(Throwable t) {
        t.printStackTrace();
      }
    }

    // Cancel closes the dialog without touching any factor's settings.
    if(e.getSource()==cancelButton) {
      setVisible(false);
      dispose();

      try {
        finalize();
      }catch(Throwable t) {
        t.printStackTrace();
      }
    }    
  }
}

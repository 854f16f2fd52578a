package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The class combo picks the score level that new points get and whose points are listed; events
 * fired while the combo is rebuilt (listening false) are ignored.
 */
class SelectionListener implements ActionListener {
  final GeofactorPanel owner;

  SelectionListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (!owner.listening || owner.classIdCombo.getSelectedIndex() < 0) {
      return;
    }
    owner.selectedLevel = owner.classIdCombo.getSelectedIndex();
    owner.graph.setHighlightIndex(owner.selectedLevel);
    owner.refreshSelectedValue();
    owner.graph.repaint();
  }
}

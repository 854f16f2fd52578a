package app.ui4;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Return in the level count field: a whole number of at least 2 becomes the number of score
 * levels; anything else puts the current count back into the field.
 */
class BinCountActionListener implements ActionListener {
  final GeofactorPanel owner;

  BinCountActionListener(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    applyLevelCount(owner);
  }

  static void applyLevelCount(GeofactorPanel owner) {
    int n;
    try {
      n = Integer.parseInt(owner.levelCountField.getText().trim());
    } catch (NumberFormatException ex) {
      n = -1;
    }
    if (n < 2 || owner.scoreFunction == null) {
      owner.levelCountField.setText(Integer.toString(owner.levelCount));
      return;
    }
    if (n != owner.levelCount) {
      owner.levelCount = n;
      owner.resetLevels();
      owner.refreshSelectedValue();
      owner.graph.repaint();
    }
  }
}

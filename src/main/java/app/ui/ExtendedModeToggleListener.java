/*
 * Flips MainApp's global menu-items-visible flag through setMenuItemsVisible and relabels the menu
 * item given at construction.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import app.MainApp;

class ExtendedModeToggleListener implements ActionListener
{
  final MainFrame owner;
  private final JMenuItem menuItem;

  ExtendedModeToggleListener(MainFrame owner, JMenuItem menuItem)
  {
    this.owner = owner;
    this.menuItem = menuItem;
  }

  public void actionPerformed(ActionEvent e)
  {
    MainApp.setMenuItemsVisible(!MainApp.menuItemsVisible);

    // The flag is read after the setter runs, so the label always offers the opposite of the
    // current mode.
    if (MainApp.menuItemsVisible)
      menuItem.setText(MainApp.localize("Erweiterter Modus aus"));
    else
      menuItem.setText(MainApp.localize("Erweiterter Modus an"));
  }
}

/*
 * Prints MainApp.mainWindow; the frame passed to the constructor is stored but never used here.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class PrintListener implements ActionListener
{
  final MainFrame owner;

  PrintListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    MainApp.mainWindow.print();
  }
}

package app.render;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

/**
 * Keylistener für das Eingabefeld der vertikalen Überhöhung; Bestätigung mit ENTER, Eingaben außerhalb des vordefinierten Bereichs werden abgefangen
 *
 */
class EnterKeyListener implements KeyListener
{
	
	final View3DWindow window;
	
	EnterKeyListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void keyPressed(KeyEvent keyevent)
	{
		JTextField jtextfield = (JTextField)keyevent.getSource();
		// All keys but Enter are ignored.
		if(keyevent.getKeyCode() == KeyEvent.VK_ENTER)
		{
			try
			{
				float f = Float.parseFloat(jtextfield.getText());
				if(f < 0.10000000000000001D || f > 10000F)
				{
					jtextfield.requestFocus();
					jtextfield.selectAll();
					return;
				}
				// Valid input from 0.1 to 10000 is applied as zoom to every renderer, whereas
				// ExaggerationListener calls setExaggeration.
				for(int i = 0; i < window.renderers.size(); i++)
				{
					SceneView sceneview = (SceneView)window.renderers.get(i);
					sceneview.setZoom(f);
				}

			}
			catch(NumberFormatException numberformatexception)
			{
				jtextfield.requestFocus();
				jtextfield.selectAll();
			}
		}
	}
	
	@Override
	public void keyReleased(KeyEvent keyevent) { }
	
	@Override
	public void keyTyped(KeyEvent keyevent) { }
}

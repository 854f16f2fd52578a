package profile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.MainApp;
import app.math.Point3d;

/**
 * Window that shows the vertical trace of a fault at one vertex of its map line, as a section
 * across the line: distance along the section to the right, elevation up. The buttons step to the
 * trace of the previous or the next vertex.
 */
public class FaultEditor extends JFrame {

	private Fault fault = null;
	private Vector tracePoints = null;
	private final JLabel positionLabel = new JLabel(" ");
	private final TracePanel tracePanel = new TracePanel();

	public FaultEditor(String title) {
		super(title);
		JPanel buttons = new JPanel();
		JButton back = new JButton("<");
		back.addActionListener(new StepListener(this, false));
		JButton forward = new JButton(">");
		forward.addActionListener(new StepListener(this, true));
		buttons.add(back);
		buttons.add(forward);
		buttons.add(positionLabel);
		getContentPane().add(tracePanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(MainApp.sizeUnit * 40, MainApp.sizeUnit * 30);
	}

	public void setFault(Fault fault) {
		this.fault = fault;
		setVisible(true);
	}

	public Fault getFault() {
		return fault;
	}

	/**
	 * Shows the trace points of the vertex at center; p1 and p2 are the ends of the section line
	 * in the map.
	 */
	public void showTrace(Point2D.Double p1, Point2D.Double p2, Point3d center, Vector points) {
		tracePoints = points;
		positionLabel.setText((int) center.x + " / " + (int) center.y + "   (" + (int) p1.x + "," + (int) p1.y + " - "
				+ (int) p2.x + "," + (int) p2.y + ")");
		tracePanel.repaint();
	}

	/** Draws the trace scaled into the panel with a margin of 20 pixels. */
	class TracePanel extends JPanel {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (tracePoints == null || tracePoints.size() < 2)
				return;
			double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			for (int i = 0; i < tracePoints.size(); i++) {
				Point2D.Double p = (Point2D.Double) tracePoints.get(i);
				minX = Math.min(minX, p.x);
				maxX = Math.max(maxX, p.x);
				minY = Math.min(minY, p.y);
				maxY = Math.max(maxY, p.y);
			}
			double scale = Math.max(maxX - minX, maxY - minY);
			if (scale <= 0)
				scale = 1;
			double size = Math.min(getWidth(), getHeight()) - 40;
			g.setColor(Color.red);
			for (int i = 0; i < tracePoints.size() - 1; i++) {
				Point2D.Double a = (Point2D.Double) tracePoints.get(i);
				Point2D.Double b = (Point2D.Double) tracePoints.get(i + 1);
				g.drawLine(20 + (int) ((a.x - minX) / scale * size), 20 + (int) ((maxY - a.y) / scale * size),
						20 + (int) ((b.x - minX) / scale * size), 20 + (int) ((maxY - b.y) / scale * size));
			}
		}
	}

	/** Steps the fault to the trace of the previous or next vertex. */
	static class StepListener implements ActionListener {
		final FaultEditor owner;
		final boolean forward;

		StepListener(FaultEditor owner, boolean forward) {
			this.owner = owner;
			this.forward = forward;
		}

		public void actionPerformed(ActionEvent e) {
			if (owner.fault == null)
				return;
			if (forward)
				owner.fault.stepTraceForward();
			else
				owner.fault.stepTraceBack();
		}
	}
}

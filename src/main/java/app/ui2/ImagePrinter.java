package app.ui2;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * Prints one image on one page, scaled down to the printable area when it is larger, after the
 * user confirmed the print dialog.
 */
public class ImagePrinter implements Printable {

	private final BufferedImage image;

	public ImagePrinter(BufferedImage image) {
		this.image = image;
	}

	public void print() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Printing failed: " + e.getMessage(), "Print",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex > 0 || image == null)
			return NO_SUCH_PAGE;
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double f = Math.min(pf.getImageableWidth() / image.getWidth(), pf.getImageableHeight() / image.getHeight());
		if (f > 1.0)
			f = 1.0;
		g2.drawImage(image, 0, 0, (int) (image.getWidth() * f), (int) (image.getHeight() * f), null);
		return PAGE_EXISTS;
	}
}

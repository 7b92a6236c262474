import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

/**
 * Shows one band image, small, in an image panel. A click toggles its selection and sends
 * "ic_selected" to its one listener.
 */
public class ImageCanvas extends Canvas {
	final Dimension mySize = new Dimension(160, 120);
	ImageGrayPixels ig;
	Image img;
	int[] rgbTable;
	boolean selected = false;
	ActionListener mom = null;

	/**
	 *@param ig the gray levels to show, or null for an empty canvas until setNewImage
	 */
	public ImageCanvas(ImageGrayPixels ig) {
		this.ig = ig;
		rgbTable = new int[256];
		for (int v = 0; v < 256; v++) {
			rgbTable[v] = 0xff000000 | (v << 16) | (v << 8) | v;
		}
		if (ig != null) img = ig.getImage();
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				setSelected(!selected);
				if (mom != null) {
					mom.actionPerformed(new ActionEvent(ImageCanvas.this,
						ActionEvent.ACTION_PERFORMED, "ic_selected"));
				}
			}
		});
	}

	public void addActionListener(ActionListener l) {
		mom = l;
	}

	public void setSelected(boolean b) {
		selected = b;
		repaint();
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Level v takes shade v/2 of the 128, and the image is drawn again through the new table.
	 */
	public void setNewTable(Color[] cs) {
		for (int v = 0; v < 256; v++) {
			rgbTable[v] = cs[v / 2].getRGB();
		}
		if (ig == null) return;
		int w = ig.getWidth();
		byte[] gray = ig.getPixels();
		int[] pix = new int[gray.length];
		for (int i = 0; i < pix.length; i++) {
			pix[i] = rgbTable[gray[i] & 0xff];
		}
		setNewImage(createImage(new MemoryImageSource(w, ig.getHeight(), pix, 0, w)));
	}

	public int[] getRGBTable() {
		return rgbTable;
	}

	public void setNewImage(Image im) {
		img = im;
		repaint();
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(selected ? Color.yellow : getBackground());
		g.fillRect(0, 0, d.width, d.height);
		if (img == null) return;
		int iw = img.getWidth(this);
		int ih = img.getHeight(this);
		if (iw <= 0 || ih <= 0) return;
		// keep the image's shape inside a 2 pixel highlight border
		double scale = Math.min((d.width - 4) / (double) iw, (d.height - 4) / (double) ih);
		int w = (int) (iw * scale);
		int h = (int) (ih * scale);
		g.drawImage(img, (d.width - w) / 2, (d.height - h) / 2, w, h, this);
	}

	public Dimension preferredSize() {
		return mySize;
	}
	public Dimension minimumSize() {
		return mySize;
	}
}

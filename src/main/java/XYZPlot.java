import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

/**
 * A cube in one fixed oblique view, with points (3D scatter) or bars over its floor (3D
 * histogram). Coordinates run from -0.5 to 0.5 on each axis, the first axis across, the second
 * into depth and the third up.
 */
public class XYZPlot extends Canvas {
	Dimension dim;
	String[] names;
	Color[] labelColors = {Color.black, Color.black, Color.black};
	boolean center = true;
	Vector points = new Vector();
	float[][] grid = null;
	Font font = new Font("sansserif", Font.BOLD, 12);
	int scale, xc, yc;

	public XYZPlot(Dimension dim, String xName, String yName, String zName) {
		this.dim = dim;
		String[] n = {xName, yName, zName};
		names = n;
	}

	public void setLabelColors(Color x, Color y, Color z) {
		labelColors[0] = x;
		labelColors[1] = y;
		labelColors[2] = z;
	}

	/**
	 *@param b false when the coming points run from 0 to 1, so that the plot shifts them by -0.5
	 */
	public void setCenter(boolean b) {
		center = b;
	}

	public void addPoint(float x, float y, float z) {
		float shift = center ? 0f : 0.5f;
		float[] p = {x - shift, y - shift, z - shift};
		points.addElement(p);
	}

	/**
	 *@param counts counts[j][i]: j runs along the second axis, i along the first
	 */
	public void addGrid(float[][] counts) {
		grid = counts;
	}

	// the depth axis goes up and to the right at half length
	int sx(double x, double y) {
		return xc + (int) Math.round(scale * (x + 0.35 * y));
	}

	int sy(double y, double z) {
		return yc - (int) Math.round(scale * (z + 0.35 * y));
	}

	void line(Graphics g, double[] a, double[] b) {
		g.drawLine(sx(a[0], a[1]), sy(a[1], a[2]), sx(b[0], b[1]), sy(b[1], b[2]));
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		scale = (int) (Math.min(d.width, d.height) * 0.55);
		xc = d.width * 9 / 20;
		yc = d.height * 11 / 20;
		Image off = createImage(d.width, d.height);
		Graphics og = off.getGraphics();
		og.setFont(font);
		og.setColor(getBackground());
		og.fillRect(0, 0, d.width, d.height);

		// the twelve edges: each corner joined to the corners one coordinate above it
		og.setColor(Color.gray);
		for (int c = 0; c < 8; c++) {
			double[] a = {(c & 1) - 0.5, ((c >> 1) & 1) - 0.5, ((c >> 2) & 1) - 0.5};
			for (int k = 0; k < 3; k++) {
				if (a[k] > 0) continue;
				double[] b = (double[]) a.clone();
				b[k] = 0.5;
				line(og, a, b);
			}
		}
		double[] o = {-0.5, -0.5, -0.5};
		for (int k = 0; k < 3; k++) {
			double[] e = (double[]) o.clone();
			e[k] = 0.6;
			og.setColor(labelColors[k]);
			line(og, o, e);
			og.drawString(names[k], sx(e[0], e[1]) + 3, sy(e[1], e[2]) - 3);
		}

		og.setColor(getForeground());
		for (int i = 0; i < points.size(); i++) {
			float[] p = (float[]) points.elementAt(i);
			og.fillRect(sx(p[0], p[1]) - 1, sy(p[1], p[2]) - 1, 2, 2);
		}

		if (grid != null) {
			float max = 0;
			for (int j = 0; j < grid.length; j++)
				for (int i = 0; i < grid[j].length; i++)
					if (grid[j][i] > max) max = grid[j][i];
			int w = Math.max(1, scale / grid[0].length);
			// from the back row to the front, so that nearer bars cover farther ones
			for (int j = grid.length - 1; j >= 0; j--) {
				double y = (j + 0.5) / grid.length - 0.5;
				for (int i = 0; i < grid[j].length; i++) {
					if (grid[j][i] <= 0) continue;
					double x = (i + 0.5) / grid[j].length - 0.5;
					int top = sy(y, grid[j][i] / max - 0.5);
					int bottom = sy(y, -0.5);
					og.setColor(Color.blue);
					og.fillRect(sx(x, y) - w / 2, top, w, bottom - top + 1);
					og.setColor(Color.black);
					og.drawRect(sx(x, y) - w / 2, top, w, bottom - top);
				}
			}
		}
		g.drawImage(off, 0, 0, this);
		og.dispose();
	}

	public Dimension preferredSize() {
		return dim;
	}
	public Dimension minimumSize() {
		return dim;
	}
}

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Recolours an image through a colour table of 256 interleaved R,G,B bytes.
 */
public class TableEnhance {

	public TableEnhance() {
	}

	/**enhanceImage
	 *@param c the component that makes the new image
	 *@param img the image to recolour, or null
	 *@param table 768 bytes: red from table[3r], green from table[3g+1], blue from table[3b+2]
	 *@return the recoloured image, or null for a null image
	*/
	public Image enhanceImage(Component c, Image img, byte[] table) {
		if (img == null) return null;
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.out.println("Error grabbing: " + e);
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		int[] pix = (int[]) grabber.getPixels();
		for (int i = 0; i < pix.length; i++) {
			int p = pix[i];
			pix[i] = (p & 0xff000000)
				| ((table[3 * ((p >> 16) & 0xff)] & 0xff) << 16)
				| ((table[3 * ((p >> 8) & 0xff) + 1] & 0xff) << 8)
				| (table[3 * (p & 0xff) + 2] & 0xff);
		}
		return c.createImage(new MemoryImageSource(w, h, pix, 0, w));
	}
}

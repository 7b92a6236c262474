import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * The gray levels of one loaded band image, one byte a pixel: the low byte of each pixel.
 */
public class ImageGrayPixels {
	Image image;
	String name;
	int width, height;
	byte[] pixels;
	boolean[] missingTable;

	/**
	 * A gray level whose calibration label is "- - - " holds no data.
	 *@param image a loaded image
	 *@param name the file it came from
	 *@param calib the image's calibration row, labels of levels 0..255
	 */
	public ImageGrayPixels(Image image, String name, String[] calib) {
		this.image = image;
		this.name = name;
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.out.println("Error grabbing " + name + ": " + e);
		}
		width = grabber.getWidth();
		height = grabber.getHeight();
		int[] argb = (int[]) grabber.getPixels();
		pixels = new byte[argb.length];
		for (int i = 0; i < argb.length; i++) {
			pixels[i] = (byte) argb[i];
		}
		missingTable = new boolean[256];
		for (int i = 0; i < 256; i++) {
			missingTable[i] = calib[i].equals("- - - ");
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public byte[] getPixels() {
		return pixels;
	}

	public String getName() {
		return name;
	}

	public boolean[] getMissingTable() {
		return missingTable;
	}

	public Image getImage() {
		return image;
	}
}

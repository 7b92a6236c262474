/*
 * Draws a string turned a quarter turn by rendering it into an offscreen image filled with the
 * component's background, grabbing its pixels, rearranging them so the text reads bottom to top,
 * and painting the result centred on the given point. A null font or color falls back to that of
 * the target Graphics. Exceptions from grabbing or waiting are printed instead of thrown.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class RotateText {

    // draws text rotated by 90 degrees, centred on (xpos, ypos)
	
	public static void draw(Component c, String st, int xpos,int ypos, Color col, Font fnt, Graphics g) {

		FontMetrics fm = fnt == null ? g.getFontMetrics() : g.getFontMetrics(fnt);
		int ascent = fm.getMaxAscent();
		// Height spans the largest ascent and descent, so drawing at baseline ascent keeps every
		// glyph inside.
		int height = ascent + fm.getMaxDescent();
		int width = fm.stringWidth(st);
		Image image = c.createImage(width, height);
		Graphics g2d = image.getGraphics();
		if (fnt == null) g2d.setFont(g.getFont());
		else g2d.setFont(fnt);
		g2d.setColor(c.getBackground());
		g2d.fillRect(0, 0, width, height);
		if (col == null) g2d.setColor(g.getColor());
		else g2d.setColor(col);
		g2d.drawString(st, 0, ascent);

		try {
		    int[] pixels = new int[height * width];
			PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, 
			       width, height, pixels, 0, width);
			pixelGrabber.grabPixels();
		    // The rotated image is height pixels wide and width pixels tall, so its scan line is
		    // height.
		    Image image1 = c.createImage(new MemoryImageSource(
	           height, width, flipem(pixels,width,height), 0, height));
			// Waits until the image is fully produced so drawImage does not paint an empty image.
			MediaTracker mt=new MediaTracker(c);
			mt.addImage(image1,0);
			mt.waitForAll();
			// Subtracting half of each rotated side places the image's centre at (xpos, ypos).
			g.drawImage(image1, xpos-height/2, ypos-width/2, c);
			image.flush();
		    image1.flush();
    		g2d.dispose();
		} catch(Exception e) {
		    System.out.println("Exception:"+e); 
		}

    }

	/**
	 * Output row iw is input column w-1-iw read top to bottom; with w=3, h=2 the first output row
	 * is p[2], p[5].
	 */
	private static int[] flipem(int[] p,int w, int h) {
		// rotates image array pixel 90 degrees counterclockwise
        int[] pnew = new int[w*h]; 
        int ide=0;
		// concatenate (with rotate) columns to form rows
        for (int iw=0; iw<w; ++iw) {
        	for (int ih=0; ih<h; ++ih) {
                pnew[ide++] = p[ih*w+(w-1-iw)];
        	}
        }
        return pnew;
	}
	
}

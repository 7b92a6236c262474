/*
 * Tests the viewer's rules by starting a fresh ViewerHost with extra settings and reading the
 * state of its MainPanel and ImageCombiner. Those tests drive controls through ViewerHost helpers
 * before checking values and captions. The other tests build TableEnhance, MPLabel and RotateText
 * directly on AWT components and check the pixels or text they produce.
 */
import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import org.junit.After;
import org.junit.Test;

/**
 * The rules the viewer's jobs rest on: calibration reading and missing levels, the math
 * operators, the colour table mapping, the caption's line breaks and the plots' rotated titles.
 */
public class ViewerRulesTest {
	/**
	 * Holds the host started by start so that close can shut it after each test, even when an
	 * assertion fails.
	 */
	ViewerHost host;

	@After
	public void close() {
		// Stays null when a test never starts a host, or when starting one throws.
		if (host != null) host.close();
	}

	/**
	 * Each string is passed to ViewerHost.start as an added setting in key=value form, such as
	 * "do_math=true".
	 */
	MainPanel start(String... added) throws Exception {
		host = ViewerHost.start(added);
		return host.main;
	}

	@Test
	public void calibrationFilesGiveLabelsUnitReversalAndMissingLevels() throws Exception {
		MainPanel m = start();
		assertEquals("- - - ", m.calib[2][0]);
		assertEquals("319.8", m.calib[2][1]);
		assertEquals("K", m.calib[2][256]);
		assertEquals("R", m.calib[2][257]);
		assertEquals("%", m.calib[0][256]);
		assertFalse(m.comb.isCalReversed);
		assertTrue(m.comb.missingTable[2][0]);
		assertFalse(m.comb.missingTable[2][1]);
		assertFalse(m.comb.missingTable[0][0]);
		// The first host is closed here so only one viewer runs when the second start replaces
		// host.
		host.close();

		// rows without a file are the plain levels, and there are always three
		m = start("calibration_filenames=temperature.cal", "image_filenames=thermal.png,nir.png");
		// Blocks until the combiner's reversal flag turns true, before the plain rows are read.
		ViewerHost.waitFor(() -> host.main.comb.isCalReversed);
		for (int n = 1; n < 3; n++) {
			assertEquals("0", m.calib[n][0]);
			assertEquals("255", m.calib[n][255]);
			assertEquals(" ", m.calib[n][256]);
			assertEquals(" ", m.calib[n][257]);
		}
		assertFalse(m.comb.missingTable[1][0]);
	}

	@Test
	public void mathOperatorsAndTheZeroFactor() throws Exception {
		MainPanel m = start("do_math=true");
		ImageCombiner c = m.comb;
		// Flat index of the pixel at x 100, y 250, the same point that host.band reads below.
		int i = 100 + 540 * 250;
		double a = host.band(0, 100, 250), b = host.band(1, 100, 250), t = host.band(2, 100, 250);

		// Per the assertion, item 2 of the first operator subtracts and item 4 of the second
		// divides.
		ViewerHost.choose(m.ops[0], 2);
		ViewerHost.choose(m.ops[1], 4);
		ViewerHost.onEdt(() -> m.tf[2].setText("2"));
		ViewerHost.push(m.compute);
		assertEquals((a - b) / (2 * t), c.fcomb[i], 1e-5);
		assertEquals("( Near infrared (%) - Red (%) ) / ( 2 \u00d7 Thermal (K) )", c.imageName.getText());

		// Item 3 multiplies and item 1 adds, giving a × b + 2 × t.
		ViewerHost.choose(m.ops[0], 3);
		ViewerHost.choose(m.ops[1], 1);
		ViewerHost.push(m.compute);
		assertEquals(a * b + 2 * t, c.fcomb[i], 1e-3);

		// a zero factor drops the first operator
		ViewerHost.onEdt(() -> m.tf[0].setText("0"));
		ViewerHost.push(m.compute);
		assertEquals(0, m.ops[0].getSelectedIndex());
		assertEquals(b + 2 * t, c.fcomb[i], 1e-3);
		assertEquals("Red (%) + ( 2 \u00d7 Thermal (K) )", c.imageName.getText());

		// a blank first operator with factor A nonzero computes and names factor A times the first band
		ViewerHost.onEdt(() -> m.tf[0].setText("2"));
		ViewerHost.push(m.compute);
		assertEquals(2 * a + 2 * t, c.fcomb[i], 1e-3);
		assertEquals("( 2 \u00d7 Near infrared (%) ) + ( 2 \u00d7 Thermal (K) )", c.imageName.getText());
	}

	@Test
	public void scatterPairsTheSelectedPanelsAndTheResultPanel() throws Exception {
		MainPanel m = start("do_math=true", "image_filenames=nir.png,red.png");
		// Selects two image panels by clicking them, then drags a region on the result image.
		ViewerHost.press(m.ip[0].ic, 5, 5);
		ViewerHost.press(m.ip[2].ic, 5, 5);
		ViewerHost.drag(m.comb, 100, 250, 120, 260);
		ViewerHost.push(m.scatter);
		GraphPlot gp = (GraphPlot) ViewerJobsTest.plot("ICE Scatter Plot");
		assertTrue(m.ip[1].isSelected());
		// The plot's first x value is the blue channel byte of the combined image, masked to
		// 0–255.
		assertEquals(m.comb.blue[100 + 540 * 250] & 0xff, gp.scatterX[0], 0);
		assertEquals(host.band(1, 100, 250), gp.scatterY[0], 0);
	}

	@Test
	public void colourTableTakesEachChannelFromItsOwnColumn() {
		byte[] table = new byte[768];
		for (int k = 0; k < 256; k++) {
			// Each channel column gets a different ramp so a mix-up between columns would change
			// the output.
			table[3 * k] = (byte) (255 - k);
			table[3 * k + 1] = (byte) (k / 2);
			table[3 * k + 2] = (byte) (k + 100);
		}
		Canvas c = new Canvas();
		int[] pix = {0xff0a141e, 0x80000000};
		Image im = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(2, 1, pix, 0, 2));
		int[] out = ViewerHost.argb(new TableEnhance().enhanceImage(c, im, table));
		// For 0xff0a141e, red 10 maps to 255−10 = 0xf5, green 20 maps to 20/2 = 0x0a, and blue 30
		// maps to 130 = 0x82, with the alpha kept at 0xff.
		assertEquals(0xfff50a82, out[0]);
		// Black with alpha 0x80 maps to red 255, green 0 and blue 100, and the alpha is kept.
		assertEquals(0x80ff0064, out[1]);
		assertNull(new TableEnhance().enhanceImage(c, null, table));
	}

	@Test
	public void captionsBreakAtSpacesAndKeepEveryCharacter() {
		Label[] l = {new Label(), new Label(), new Label()};
		MPLabel caption = new MPLabel(l, l[0].getFontMetrics(new Font("sansserif", Font.BOLD, 12)), 315);
		String s = "Near_infrared_minus_red_over_near_infrared_plus_red_for_the_whole_scene";
		caption.setText(s, 3);
		assertTrue(l[0].getText().length() > 20);
		assertNotEquals(" ", l[1].getText());
		// With no spaces to break at, the label texts joined together must still rebuild the whole
		// string.
		assertEquals(s, (l[0].getText() + l[1].getText() + l[2].getText()).trim());

		s = "( Near infrared (%) NDVI Red (%) ) + ( 2 \u00d7 Thermal (K) ) - ( 3 \u00d7 Red (%) )";
		caption.setText(s, 3);
		// Breaks fall on spaces, so joining the labels with single spaces restores the original
		// text.
		assertTrue(s.startsWith(l[0].getText() + " " + l[1].getText()));
		assertEquals(s, (l[0].getText() + " " + l[1].getText() + " " + l[2].getText()).trim());
	}

	@Test
	public void rotatedTextTakesTheSizeOfItsOwnFont() {
		Frame f = new Frame();
		Canvas c = new Canvas();
		c.setBackground(Color.white);
		f.add(c);
		f.addNotify();
		BufferedImage im = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 400);
		g.setFont(new Font("sansserif", Font.PLAIN, 8));
		Font big = new Font("sansserif", Font.BOLD, 40);
		RotateText.draw(c, "Title", 100, 200, Color.black, big, g);
		f.dispose();
		int rows = 0;
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 200; x++) {
				if (im.getRGB(x, y) == 0xff000000) {
					rows++;
					break;
				}
			}
		}
		// A vertical title spans as many rows as its width in the 40-point font, and at least
		// three quarters of that width must show. Measured in the 8-point font on g, the span
		// would be far shorter.
		assertTrue(rows > c.getFontMetrics(big).stringWidth("Title") * 3 / 4);
	}
}

/*
 * Each test starts the viewer through ViewerHost with the jnlp parameters plus its own, does one
 * job with synthetic events, and checks the result against gray levels read straight from the
 * bands with host.band. The expected values therefore come from the image data, not from stored
 * numbers. The @After method disposes every frame. A test that starts twice closes the first host
 * itself, so the second start builds a fresh panel. Windows that a job opens are found by title
 * through ViewerHost.frame, which waits for them to show.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import org.junit.After;
import org.junit.Test;

/**
 * One test a job of the viewer, started through ImageApplet as the host starts it.
 */
public class ViewerJobsTest {
	/**
	 * Opaque magenta, the colour the scatter box uses to mark matching pixels.
	 */
	static final int PINK = 0xffff00ff;
	ViewerHost host;

	@After
	public void close() {
		// host stays null when start threw, and nothing is open then.
		if (host != null) host.close();
	}

	MainPanel start(String... added) throws Exception {
		host = ViewerHost.start(added);
		return host.main;
	}

	static int rgb(byte[] table, int v) {
		// Packs the R,G,B bytes at 3v of an interleaved table into 0xRRGGBB, the order
		// TableEnhance reads them. It is compared with a shown pixel masked by 0xffffff.
		return ((table[3 * v] & 0xff) << 16) | ((table[3 * v + 1] & 0xff) << 8) | (table[3 * v + 2] & 0xff);
	}

	/** the canvas of the window a job opened */
	static Object plot(String title) {
		return ((GraphFrame) ViewerHost.frame(title)).can;
	}

	@Test
	public void startLaysOutThreeTwoAndOneImages() throws Exception {
		MainPanel m = start();
		assertEquals(3, m.numberOfImages);
		for (int n = 0; n < 3; n++) assertSame(m, m.ip[n].getParent());
		assertSame(m, m.cbar.getParent());
		// With three images the combined view sits at y 180, below the image panels. With one
		// image the panels are left out and it moves up to y 10.
		assertEquals(180, m.comb.getY());
		assertEquals("Near infrared (%)", m.imageName[0].getText());
		// Without a colour table, the low byte of the shown pixel is band 0's level.
		assertEquals(host.band(0, 300, 200), host.shown(300, 200) & 0xff);
		host.close();

		m = start("image_filenames=nir.png,red.png");
		assertEquals(2, m.numberOfImages);
		assertSame(m, m.ip[1].getParent());
		assertNull(m.ip[2].getParent());
		host.close();

		m = start("image_filenames=red.png");
		assertEquals(1, m.numberOfImages);
		assertNull(m.ip[0].getParent());
		assertEquals(10, m.comb.getY());
		assertEquals(host.band(0, 300, 200), host.shown(300, 200) & 0xff);
	}

	@Test
	public void clickOnAPanelShowsThatImageAndNamesIt() throws Exception {
		MainPanel m = start();
		// A press on the third panel's canvas selects it and makes band 2 the shown image; the
		// first panel loses its selection.
		ViewerHost.press(m.ip[2].ic, 50, 50);
		assertEquals(2, m.comb.imageToShowIndex);
		assertTrue(m.ip[2].isSelected());
		assertFalse(m.ip[0].isSelected());
		assertEquals("Thermal (K)", m.imageName[0].getText());
		assertEquals(host.band(2, 300, 200), host.shown(300, 200) & 0xff);
	}

	@Test
	public void colourTableRecoloursViewAndBarAndOriginalGoesBack() throws Exception {
		MainPanel m = start("colortable_filenames=rainbow.ct,heat.ct", "colortable_labels=Rainbow,Heat");
		byte[] heat = m.colorTables[1];
		// Choice index 3 is expected to be Heat, the second loaded table. Index 1 is the original
		// gray, shown as v × 0x10101; for example, level 100 gives 0x646464.
		ViewerHost.choose(m.colorChoice, 3);
		int v = host.band(0, 300, 200);
		assertEquals(rgb(heat, v), host.shown(300, 200) & 0xffffff);
		assertSame(heat, m.cbar.colorTable);
		ViewerHost.choose(m.colorChoice, 1);
		assertEquals(v * 0x10101, host.shown(300, 200) & 0xffffff);
		assertSame(m.cbar.grayColorTable, m.cbar.colorTable);
	}

	@Test
	public void eachImageIsShownThroughItsOwnTable() throws Exception {
		MainPanel m = start("image_colortables=rainbow.ct,heat.ct,rainbow.ct");
		byte[][] t = m.imageColorTables;
		assertEquals(rgb(t[0], host.band(0, 300, 200)), host.shown(300, 200) & 0xffffff);
		ViewerHost.press(m.ip[1].ic, 50, 50);
		int v = host.band(1, 300, 200);
		assertEquals(rgb(t[1], v), host.shown(300, 200) & 0xffffff);
		assertSame(t[1], m.cbar.colorTable);
		// 300 + 540 × 200 is pixel (300,200) in rows of 540, so the panel's canvas holds the
		// recoloured band at full size.
		assertEquals(rgb(t[1], v), ViewerHost.argb(m.ip[1].ic.img)[300 + 540 * 200] & 0xffffff);
	}

	@Test
	public void colourBarMarksALevelAndShowsItsLabel() throws Exception {
		MainPanel m = start();
		ColorBar c = m.cbar;
		// Halfway down the bar's scale is level 128, labelled 50.2 in the first row. After the
		// thermal panel is chosen, the same level reads 294.4 from its row.
		ViewerHost.mouse(c, MouseEvent.MOUSE_MOVED, 30, c.scaleY + c.scaleHeight / 2, 0);
		assertTrue(c.showCal);
		assertEquals(128, c.calVal);
		assertEquals("50.2", c.calib[c.calToShow][c.calVal]);
		ViewerHost.press(m.ip[2].ic, 5, 5);
		assertEquals("294.4", c.calib[c.calToShow][c.calVal]);
	}

	@Test
	public void probeShowsThePixelsValuesAndPlace() throws Exception {
		MainPanel m = start("navigation=50.0,-10.0,40.0,5.0,2");
		ViewerHost.push(m.probe);
		assertTrue(m.comb.probeEnabled);
		ViewerHost.mouse(m.comb, MouseEvent.MOUSE_MOVED, 100, 50, 0);
		// One level per band at the probe position, which the move to (100,50) set.
		int[] v = m.comb.getPointValue(m.comb.probeX, m.comb.probeY);
		for (int n = 0; n < 3; n++) assertEquals(host.band(n, 100, 50), v[n]);
		assertEquals("Lat=48.76 Lon=-7.21", m.comb.getLatLongValue(100, 50));
	}

	@Test
	public void boxRegionGivesAreaAndAverageAndEnablesThePlots() throws Exception {
		MainPanel m = start("sizes=km,2,1", "include_3D=true");
		assertFalse(m.scatter.isEnabled());
		// Dragging from (10,10) to (29,19) is expected to cover x 11..29 and y 11..19, which is 19
		// × 9 = 171 pixels. With sizes km,2,1 each pixel counts 2, so atotal[0] is 342 and
		// atotal[1] is band 0's mean over the 171.
		ViewerHost.drag(m.comb, 10, 10, 20, 15, 29, 19);
		assertTrue(m.scatter.isEnabled() && m.histo.isEnabled() && m.scat3d.isEnabled() && m.histo3d.isEnabled());
		// The totals may be filled after the drag's events, so the test waits for them.
		ViewerHost.waitFor(() -> m.comb.atotal[0] == 342f);
		double sum = 0;
		for (int y = 11; y <= 19; y++) for (int x = 11; x <= 29; x++) sum += host.band(0, x, y);
		assertEquals(sum / 171, m.comb.atotal[1], 1e-3);
	}

	@Test
	public void outlineRegionGivesAreaAndAverageAndEnablesThePlots() throws Exception {
		MainPanel m = start("sizes=km,2,1");
		ViewerHost.check(m.outlinebox);
		// The outline traces the rectangle x 10..49 by y 10..29, 40 × 20 = 800 pixels, or 1600 at
		// 2 per pixel. Unlike the box, its first row and column are included.
		ViewerHost.drag(m.comb, 10, 10, 50, 10, 50, 30, 10, 30, 10, 20, 10, 10);
		assertTrue(m.scatter.isEnabled() && m.histo.isEnabled());
		assertEquals(800, m.comb.getSelected(0).length);
		ViewerHost.waitFor(() -> m.comb.atotal[0] == 1600f);
		double sum = 0;
		for (int y = 10; y < 30; y++) for (int x = 10; x < 50; x++) sum += host.band(0, x, y);
		assertEquals(sum / 800, m.comb.atotal[1], 1e-3);
	}

	@Test
	public void scatterBoxMarksMatchingPixelsPinkUntilRestore() throws Exception {
		MainPanel m = start();
		// The box 100..300 by 250..400, edges included, holds 201 × 151 pixels, one scatter point
		// each. The first point is the top-left pixel, with band 0 on x and band 1 on y.
		ViewerHost.drag(m.comb, 100, 250, 300, 400);
		ViewerHost.push(m.scatter);
		GraphPlot gp = (GraphPlot) plot("ICE Scatter Plot");
		assertEquals(201 * 151, gp.scatterX.length);
		assertEquals(host.band(0, 100, 250), gp.scatterX[0], 0);
		assertEquals(host.band(1, 100, 250), gp.scatterY[0], 0);
		ViewerHost.waitFor(() -> gp.offImage != null);
		// Dragging in the plot from (0,255) to (60,0) sets the plot's box. xrb..xre is its x range
		// and yre..yrb its y range, low end first.
		ViewerHost.press(gp, gp.getXLoc(0), gp.getYLoc(255));
		ViewerHost.mouse(gp, MouseEvent.MOUSE_DRAGGED, gp.getXLoc(60), gp.getYLoc(0), InputEvent.BUTTON1_MASK);
		ViewerHost.release(gp, gp.getXLoc(60), gp.getYLoc(0));
		int marked = 0, pink = 0;
		int[] shown = ViewerHost.argb(m.comb.combinedImage);
		for (int y = 0; y < 405; y++) {
			for (int x = 0; x < 540; x++) {
				int a = host.band(0, x, y), b = host.band(1, x, y);
				if (a >= gp.xrb && a <= gp.xre && b >= gp.yre && b <= gp.yrb) marked++;
				if (shown[x + 540 * y] == PINK) pink++;
			}
		}
		assertTrue(marked > 0);
		// Across the whole 540 × 405 image, not only the region, exactly the pixels whose bands
		// fall in the box must be pink.
		assertEquals(marked, pink);
		assertTrue(m.restore.isEnabled());
		ViewerHost.push(m.restore);
		for (int p : ViewerHost.argb(m.comb.combinedImage)) assertNotEquals(PINK, p);
	}

	@Test
	public void histogramCountsEachBandInTheRegion() throws Exception {
		MainPanel m = start();
		ViewerHost.drag(m.comb, 100, 250, 300, 400);
		ViewerHost.push(m.histo);
		GraphPlot gp = (GraphPlot) plot("ICE Histogram Plot");
		assertEquals(3, gp.barCount.length);
		for (int n = 0; n < 3; n++) {
			double[] bins = new double[33];
			// Bins are 8 levels wide and centred on multiples of 8: level v goes to bin (v + 4) /
			// 8. Levels 0..3 fall in bin 0, 4..11 in bin 1, and 252..255 in bin 32, hence 33 bins.
			for (int y = 250; y <= 400; y++) for (int x = 100; x <= 300; x++) bins[(host.band(n, x, y) + 4) / 8]++;
			assertArrayEquals(bins, gp.barCount[n], 0);
		}
	}

	@Test
	public void scatter3DShowsTheRegionsPixelsInTheCube() throws Exception {
		MainPanel m = start("include_3D=true");
		ViewerHost.drag(m.comb, 100, 250, 300, 400);
		ViewerHost.push(m.scat3d);
		GraphFrame f = (GraphFrame) ViewerHost.frame("ICE 3D Scatter plot");
		XYZPlot p = (XYZPlot) f.can;
		assertEquals(201 * 151, p.points.size());
		float[] first = (float[]) p.points.elementAt(0);
		// Levels map into the cube as v/256 - 0.5, so 0 sits at -0.5 and 255 at about 0.496.
		for (int n = 0; n < 3; n++) assertEquals(host.band(n, 100, 250) / 256f - 0.5f, first[n], 1e-6);
		// The frame's Close button hides it.
		ViewerHost.push(f.closer);
		assertFalse(f.isShowing());
	}

	@Test
	public void histogram3DCountsPairsOfTheTwoSelectedBands() throws Exception {
		MainPanel m = start("include_3D=true");
		ViewerHost.drag(m.comb, 100, 250, 300, 400);
		ViewerHost.push(m.histo3d);
		XYZPlot p = (XYZPlot) plot("ICE 3D Histogram");
		float[][] grid = new float[32][32];
		for (int y = 250; y <= 400; y++) {
			for (int x = 100; x <= 300; x++) {
				// The bins are the same 8-level bins but capped at 31, so 252..255 join bin 31 in
				// a 32 × 32 grid. Rows follow band 1 and columns band 0, matching grid[j][i] with
				// j along depth.
				grid[Math.min(31, (host.band(1, x, y) + 4) / 8)][Math.min(31, (host.band(0, x, y) + 4) / 8)]++;
			}
		}
		for (int j = 0; j < 32; j++) assertArrayEquals(grid[j], p.grid[j], 0);
	}

	@Test
	public void transectPlotsEachBandAlongTheLineWithDistances() throws Exception {
		MainPanel m = start();
		ViewerHost.check(m.transectbox);
		ViewerHost.drag(m.comb, 10, 100, 60, 100, 110, 100);
		GraphPlot gp = (GraphPlot) plot("ICE Transect Plot");
		assertEquals(3, gp.transpts.length);
		for (int n = 0; n < 3; n++) {
			assertEquals(100, gp.transpts[n].length);
			// The line from x 10 to 110 along y 100 gives 100 samples per band, at x 10..109.
			for (int i = 0; i < 100; i++) assertEquals(host.band(n, 10 + i, 100), gp.transpts[n][i], 0);
		}
		assertEquals("100", gp.translabs[8]);
	}

	@Test
	public void distanceReadsTheLinesLengthInTheUnit() throws Exception {
		MainPanel m = start("sizes=km,2,1");
		ViewerHost.check(m.distance);
		ViewerHost.drag(m.comb, 10, 10, 20, 10);
		// Ten pixels across read 20 km and ten down read 10 km, so sizes gives the unit, then the
		// size across, then the size down.
		assertEquals("20 km", m.comb.getDistanceLabel());
		ViewerHost.drag(m.comb, 10, 10, 10, 20);
		assertEquals("10 km", m.comb.getDistanceLabel());
		host.close();

		// navigated: 80 rows of 404 between latitudes 50 and 40 are 1.98 degrees, 137 miles
		m = start("navigation=50.0,-10.0,40.0,5.0,2", "distance_unit=mi");
		ViewerHost.check(m.distance);
		ViewerHost.drag(m.comb, 10, 10, 10, 90);
		assertEquals("137 mi", m.comb.getDistanceLabel());
	}

	@Test
	public void zoomInOutPanAndRestore() throws Exception {
		MainPanel m = start();
		ImageCombiner c = m.comb;
		ViewerHost.check(m.zoombox);
		// At zoom 2 the view's first image pixel becomes (135,100). toImageXY maps screen
		// (270,200) to 135 + 270/2 = 270 and 100 + 200/2 = 200.
		ViewerHost.click(c, 270, 200);
		assertEquals(2, c.getZoomFactor());
		assertTrue(m.restore.isEnabled());
		ViewerHost.waitFor(() -> c.xFirst == 135 && c.yFirst == 100);
		assertArrayEquals(new int[] {270, 200}, c.toImageXY(270, 200));

		// A drag pans without zooming. Moving 30 screen pixels right and 20 down is 15 and 10
		// image pixels at zoom 2, so the first pixel goes from (135,100) to (120,90).
		ViewerHost.drag(c, 270, 200, 280, 200, 300, 220);
		assertEquals(2, c.getZoomFactor());
		ViewerHost.waitFor(() -> c.xFirst == 120 && c.yFirst == 90);

		// The right button steps the zoom back to 1, and restore is disabled again.
		ViewerHost.mouse(c, MouseEvent.MOUSE_PRESSED, 270, 200, InputEvent.BUTTON3_MASK);
		ViewerHost.mouse(c, MouseEvent.MOUSE_RELEASED, 270, 200, InputEvent.BUTTON3_MASK);
		assertEquals(1, c.getZoomFactor());
		assertFalse(m.restore.isEnabled());

		ViewerHost.click(c, 100, 100);
		ViewerHost.click(c, 100, 100);
		// Two clicks from zoom 1 reach 3, so each click raises the factor by one; restore goes
		// back to 1.
		assertEquals(3, c.getZoomFactor());
		ViewerHost.push(m.restore);
		assertEquals(1, c.getZoomFactor());
	}

	@Test
	public void mathWithTwoImagesComputesAndTheResultBecomesTheThirdPanel() throws Exception {
		MainPanel m = start("do_math=true", "image_filenames=nir.png,red.png");
		ImageCombiner c = m.comb;
		ViewerHost.onEdt(() -> {
			// Operand fields hold expressions, so sqrt(4) weighs band 0 by 2. Operator 4 is
			// expected to divide the weighted terms, giving 2a / (4b).
			m.tf[0].setText("sqrt(4)");
			m.tf[1].setText("4");
		});
		ViewerHost.choose(m.ops[0], 4);
		ViewerHost.push(m.compute);
		int i = 100 + 540 * 50;
		double a = host.band(0, 100, 50), b = host.band(1, 100, 50);
		assertEquals(2 * a / (4 * b), c.fcomb[i], 1e-5);
		String caption = "( ( sqrt(4) \u00d7 Near infrared (%) ) / ( 4 \u00d7 Red (%) ) )";
		assertEquals(caption, c.imageName.getText());
		assertEquals(caption, m.ip[2].getName());
		assertNotNull(m.ip[2].ic.img);
		assertEquals(c.df.format(c.cmin), m.cbar.calib[0][0]);
		ViewerHost.push(m.probe);
		ViewerHost.mouse(c, MouseEvent.MOUSE_MOVED, 100, 50, 0);
		c.getPointValue(c.probeX, c.probeY);
		// The probe's math value at (100,50) is the same quotient, a / b / 2.
		assertEquals(a / b / 2, c.mathResult, 1e-5);

		// combined again, with the result as the third operand
		float result = c.fcomb[i];
		ViewerHost.choose(m.ops[1], 1);
		ViewerHost.push(m.compute);
		// The expected value is result + (int) result: 0.75 stays 0.75, and 2.5 becomes 4.5.
		assertEquals(result + (int) result, c.fcomb[i], 1e-4);
		assertEquals(caption + " + " + caption, c.imageName.getText());
	}

	@Test
	public void extendedMathStartsWithTheInitialNdvi() throws Exception {
		MainPanel m = start("do_extended_math=true", "initial_math=1,5,1,0,0", "probe_number_format=0.00");
		ImageCombiner c = m.comb;
		assertEquals("NDVI", m.ops[0].getItem(5));
		int i = 100 + 540 * 250;
		double a = host.band(0, 100, 250), b = host.band(1, 100, 250);
		// NDVI is (a - b) / (a + b); for example, a = 150 and b = 50 give 0.5.
		assertEquals((a - b) / (a + b), c.fcomb[i], 1e-5);
		assertEquals("( Near infrared (%) NDVI Red (%) )", c.imageName.getText());
		// probe_number_format sets the pattern of the bar's labels, so cmin is shown as 0.00.
		assertEquals(new DecimalFormat("0.00").format(c.cmin), m.cbar.calib[0][0]);
	}

	@Test
	public void rgbScalersStretchTheBandsOfTheComposite() throws Exception {
		MainPanel m = start("do_rgb=true");
		int[] rt = m.ip[0].getRGBTable(), gt = m.ip[1].getRGBTable(), bt = m.ip[2].getRGBTable();
		int p = host.shown(300, 200);
		// Each panel's table feeds one channel of the composite: red from band 0, green from band
		// 1, blue from band 2. At the start, entry 200 is 200, so the stretch is the identity.
		assertEquals((rt[host.band(0, 300, 200)] >> 16) & 0xff, (p >> 16) & 0xff);
		assertEquals((gt[host.band(1, 300, 200)] >> 8) & 0xff, (p >> 8) & 0xff);
		assertEquals(bt[host.band(2, 300, 200)] & 0xff, p & 0xff);
		assertEquals(200, rt[200] & 0xff);

		// the shared scaler's top pointer dragged down stretches every band
		ViewerHost.press(m.gs, 132, 15);
		ViewerHost.mouse(m.gs, MouseEvent.MOUSE_DRAGGED, 80, 15, InputEvent.BUTTON1_MASK);
		ViewerHost.release(m.gs, 80, 15);
		for (int n = 0; n < 3; n++) assertEquals(254, m.ip[n].getRGBTable()[200] & 0xff);
		assertEquals((m.ip[0].getRGBTable()[host.band(0, 300, 200)] >> 16) & 0xff, (host.shown(300, 200) >> 16) & 0xff);

		// a panel's own scaler stretches its band alone
		GrayScaler own = ((ImageRGBPanel) m.ip[1]).gs;
		// The panel's own scaler changes band 1's table alone: level 60 becomes 0 there, while
		// band 0 keeps a non-zero entry.
		ViewerHost.press(own, 5, 15);
		ViewerHost.mouse(own, MouseEvent.MOUSE_DRAGGED, 40, 15, InputEvent.BUTTON1_MASK);
		ViewerHost.release(own, 40, 15);
		assertEquals(0, m.ip[1].getRGBTable()[60] & 0xff);
		assertNotEquals(0, m.ip[0].getRGBTable()[60] & 0xff);
		assertEquals((m.ip[1].getRGBTable()[host.band(1, 0, 0)] >> 8) & 0xff, (host.shown(0, 0) >> 8) & 0xff);
	}

	@Test
	public void animateCyclesTheImagesUntilStopAndStepShowsTheNext() throws Exception {
		MainPanel m = start("do_animation=true");
		ImageCombiner c = m.comb;
		assertEquals(0, c.imageToShowIndex);
		ViewerHost.push(m.animate);
		assertEquals("Stop", m.animate.getLabel());
		// Index 2 shows that the cycle has reached the last image.
		ViewerHost.waitFor(() -> c.imageToShowIndex == 2);
		ViewerHost.push(m.animate);
		assertEquals("Animate", m.animate.getLabel());
		ViewerHost.waitFor(() -> c.canShowSingleImage);
		int shown = c.imageToShowIndex;
		ViewerHost.push(m.step);
		// A step shows the next image and wraps around, so index 2 goes to 0.
		assertEquals((shown + 1) % 3, c.imageToShowIndex);
		assertEquals(c.imageLabel[c.imageToShowIndex], c.imageName.getText());
		assertEquals(host.band(c.imageToShowIndex, 300, 200), host.shown(300, 200) & 0xff);
	}

	@Test
	public void missingLevelsAreLeftOutOfThePlots() throws Exception {
		// thermal has no data where x - y > 400
		MainPanel m = start("include_3D=true");
		ViewerHost.drag(m.comb, 430, 5, 529, 44);
		// The box 430..529 by 5..44 holds 100 × 40 pixels. Those with x - y > 400 are missing in
		// thermal, and present must be neither none nor all of them.
		int all = 100 * 40, present = 0;
		for (int y = 5; y <= 44; y++) for (int x = 430; x <= 529; x++) if (x - y <= 400) present++;
		assertTrue(present > 0 && present < all);

		ViewerHost.push(m.histo);
		GraphPlot gp = (GraphPlot) plot("ICE Histogram Plot");
		// Band 0 counts every pixel, while thermal counts only those present.
		assertEquals(all, sum(gp.barCount[0]), 0);
		assertEquals(present, sum(gp.barCount[2]), 0);

		ViewerHost.push(m.scat3d);
		assertEquals(present, ((XYZPlot) plot("ICE 3D Scatter plot")).points.size());

		ViewerHost.check(m.transectbox);
		ViewerHost.drag(m.comb, 380, 20, 480, 20);
		gp = (GraphPlot) plot("ICE Transect Plot");
		// Along y 20 from x 380, sample i is missing exactly when 380 + i - 20 > 400, that is from
		// i 41 on, and it is NaN there.
		for (int i = 0; i < 100; i++) assertEquals(380 + i - 20 > 400, Double.isNaN(gp.transpts[2][i]));
	}

	static double sum(double[] d) {
		double s = 0;
		for (double v : d) s += v;
		return s;
	}

	@Test
	public void missingLevelsAreLeftOutOfAveragesAndMath() throws Exception {
		ImageCombiner c = start("sizes=km,1,1").comb;
		// Thermal is chosen first, so the box average is taken over band 2 at x 431..529 and y
		// 6..44, skipping missing levels.
		ViewerHost.press(host.main.ip[2].ic, 5, 5);
		ViewerHost.drag(c, 430, 5, 529, 44);
		double sum = 0;
		int n = 0;
		for (int y = 6; y <= 44; y++) {
			for (int x = 431; x <= 529; x++) {
				if (x - y > 400) continue;
				sum += host.band(2, x, y);
				n++;
			}
		}
		final double avg = sum / n;
		ViewerHost.waitFor(() -> Math.abs(c.atotal[1] - avg) < 1e-3);
		host.close();

		MainPanel m = start("do_math=true");
		ViewerHost.push(m.compute);
		// Pixel (500,10) has 500 - 10 > 400, inside thermal's missing area, and its result is NaN;
		// (100,10) gets a number.
		assertTrue(Float.isNaN(m.comb.fcomb[500 + 540 * 10]));
		assertFalse(Float.isNaN(m.comb.fcomb[100 + 540 * 10]));
	}
}

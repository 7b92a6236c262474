/*
 * Runs each demo's main, finds the frame it opened by comparing the frame list before and after,
 * and drives the component inside with synthetic events from ViewerHost. Every frame is disposed
 * after each test, so windows do not pile up between tests.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The demo programs, started through their main.
 */
public class DemosTest {

	@After
	public void close() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/** the window that a main opened */
	static Frame opened(Runnable main) {
		// Frames that exist before main runs are recorded, so any frame not in this list came from
		// main.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		main.run();
		// main may show its window after returning, so the wait is for a new frame that is also
		// showing. The loop below returns the first new frame.
		ViewerHost.waitFor(() -> {
			for (Frame f : Frame.getFrames()) if (!before.contains(f) && f.isShowing()) return true;
			return false;
		});
		for (Frame f : Frame.getFrames()) if (!before.contains(f)) return f;
		return null;
	}

	@Test
	public void colorBarDemoMarksALevel() {
		ColorBar c = (ColorBar) opened(() -> ColorBar.main(new String[0])).getComponent(0);
		ViewerHost.mouse(c, MouseEvent.MOUSE_MOVED, 50, 20, 0);
		assertEquals(255, c.calVal);
		assertEquals("255", c.calib[c.calToShow][c.calVal]);
	}

	@Test
	public void grayScalerDemoMovesAPointer() {
		GrayScaler g = (GrayScaler) opened(() -> GrayScaler.main(new String[0])).getComponent(0);
		ViewerHost.press(g, 5, 15);
		ViewerHost.mouse(g, MouseEvent.MOUSE_DRAGGED, 25, 15, InputEvent.BUTTON1_MASK);
		ViewerHost.release(g, 25, 15);
		assertEquals(20, g.getPointers()[0]);
		// The middle pointer is expected at round(20 + 64/127 × 107) = round(73.92) = 74.
		assertEquals(Math.round(20 + 64 / 127f * 107), g.getPointers()[1]);

		// pointers set before the scaler is shown
		GrayScaler hidden = new GrayScaler(1, 1, 1);
		hidden.setPointers(new int[] {10, 60, 100});
		assertEquals(60, hidden.getPointers()[1]);
	}

	@Test
	public void graphPlotDemoDrawsTwoSeriesOfBars() {
		GraphPlot p = (GraphPlot) ((GraphFrame) opened(() -> GraphPlot.main(new String[0]))).can;
		assertEquals(2, p.barCount.length);
		assertEquals(9, p.barCount[0].length);
		ViewerHost.waitFor(() -> p.offImage != null);

		// points and bars set after the first paint are drawn too
		double y = p.ymax * 0.6;
		ViewerHost.onEdt(() -> p.setScatterPoints(new double[] {1.25}, new double[] {y}));
		// Waits until the point's spot in offImage2 turns opaque black, which shows that a point
		// set after the first paint is drawn.
		ViewerHost.waitFor(() -> ViewerHost.argb(p.offImage2)[p.getXLoc(1.25) + p.getYLoc(y) * p.dim.width] == 0xff000000);
		int x0 = p.x0;
		ViewerHost.onEdt(() -> p.setBarPoints(p.barX, p.barCount));
		// x0 is read before the call, and the wait passes once the bar redraw has moved it past
		// that value.
		ViewerHost.waitFor(() -> p.x0 > x0);
	}
}

/*
 * Acts as both the applet's stub and its context. Parameters come from the param elements of
 * example/viewer.jnlp, overridden by name=value pairs, and code and document base are the example
 * folder. The constructor runs in a fixed order: stub before init, since init reads parameters and
 * the document base; then it takes the MainPanel that init added as child 0, shows the frame,
 * calls start, and waits for the first paint. The static helpers run every event on the event
 * dispatch thread through invokeAndWait, so handlers have finished when a helper returns; waitFor
 * polls for effects that come later.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host's part in the tests: starts ImageApplet as IcedTea-Web does with example/viewer.jnlp,
 * its parameters and, like javaws -param, any added ones, with the example folder as code and
 * document base. It also sends the events a person's mouse would.
 */
public class ViewerHost implements AppletStub, AppletContext {
	final Map<String, String> params = new HashMap<String, String>();
	final URL base;
	final Frame frame = new Frame("viewer");
	final ImageApplet applet = new ImageApplet();
	MainPanel main;

	/**
	 *@param added name=value pairs, as javaws -param takes them
	 */
	ViewerHost(String... added) throws Exception {
		// File.toURI gives an existing folder a trailing slash, so relative names in the
		// parameters resolve inside it.
		base = new File("example").getAbsoluteFile().toURI().toURL();
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File("example/viewer.jnlp")).getElementsByTagName("param");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// Each param element's name and value become one parameter; a repeated name keeps its
			// last value.
			params.put(e.getAttribute("name"), e.getAttribute("value"));
		}
		for (String nv : added) {
			// The pair is split at the first '=', so a value may itself contain '='. A pair with
			// no '=' makes indexOf return -1, and substring then throws.
			params.put(nv.substring(0, nv.indexOf('=')), nv.substring(nv.indexOf('=') + 1));
		}
		applet.setStub(this);
		frame.setLayout(null);
		frame.add(applet);
		// The frame has no layout manager, so the applet's bounds are set by hand.
		applet.setBounds(0, 0, 730, 900);
		applet.init();
		main = (MainPanel) applet.getComponent(0);
		frame.setSize(740, 930);
		frame.setVisible(true);
		applet.start();
		// Ready once MainPanel has finished its first paint and the combiner has a background
		// image; the fields are re-read after each sync.
		waitFor(() -> !main.firstPaint && main.comb.bg != null);
		sync();
	}

	static ViewerHost start(String... added) throws Exception {
		return new ViewerHost(added);
	}

	void close() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	// ---- what a person does

	static void onEdt(Runnable r) {
		try {
			EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** lets the events and repaints queued so far run */
	static void sync() {
		// Toolkit.sync flushes pending drawing, and the empty invokeAndWait returns only after
		// every event queued before it has been handled.
		Toolkit.getDefaultToolkit().sync();
		onEdt(() -> { });
	}

	static void waitFor(BooleanSupplier done) {
		// Polls every 20 ms for up to 15 s and syncs between checks so that queued events can
		// change what the condition reads. Past the limit the test fails with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			sync();
		}
	}

	static void send(Component c, AWTEvent e) {
		// dispatchEvent hands the event straight to the component's listeners, so no real mouse,
		// focus or window-system input is needed.
		onEdt(() -> c.dispatchEvent(e));
	}

	static void mouse(Component c, int id, int x, int y, int modifiers) {
		send(c, new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
	}

	static void press(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_MASK);
	}

	static void release(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON1_MASK);
	}

	static void click(Component c, int x, int y) {
		press(c, x, y);
		release(c, x, y);
	}

	/** presses at the first point, drags through the others and lets go at the last */
	static void drag(Component c, int... xy) {
		press(c, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			mouse(c, MouseEvent.MOUSE_DRAGGED, xy[i], xy[i + 1], InputEvent.BUTTON1_MASK);
		}
		// xy holds x,y pairs. With one pair, press and release fall on the same point and no drag
		// event is sent.
		release(c, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static void push(Button b) {
		// The action command is the button's label, the same command a labelled button sends when
		// it has no command of its own.
		send(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static void check(Checkbox b) {
		onEdt(() -> {
			// setState sends no item event by itself, so the event is dispatched by hand after it.
			b.setState(true);
			b.dispatchEvent(new ItemEvent(b, ItemEvent.ITEM_STATE_CHANGED, b, ItemEvent.SELECTED));
		});
	}

	static void choose(Choice c, int index) {
		onEdt(() -> {
			// select sends no item event either, so it is dispatched by hand with the chosen item.
			c.select(index);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getItem(index),
				ItemEvent.SELECTED));
		});
	}

	/** the frame a job opened, by its title */
	static Frame frame(String title) {
		waitFor(() -> {
			// Matches only showing frames with exactly this title; the first match is returned.
			for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals(title)) return true;
			return false;
		});
		for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals(title)) return f;
		return null;
	}

	static int[] argb(Image im) {
		PixelGrabber g = new PixelGrabber(im, 0, 0, -1, -1, true);
		try {
			// With forceRGB set and -1 sizes, the grab waits for the image and returns width ×
			// height ARGB ints, row by row.
			g.grabPixels();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return (int[]) g.getPixels();
	}

	/** gray level of band n at a pixel */
	int band(int n, int x, int y) {
		ImageGrayPixels ig = main.comb.images[n];
		// & 0xff turns the signed byte back into a level 0..255: a stored (byte)200 is -56, and
		// -56 & 0xff is 200.
		return ig.getPixels()[x + y * ig.getWidth()] & 0xff;
	}

	/** the combined view's pixel, as it is shown */
	int shown(int x, int y) {
		// x and y index the combined image row by row, with imageWidth as the row length.
		return argb(main.comb.combinedImage)[x + y * main.comb.imageWidth];
	}

	// ---- AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		// A name absent from both the file and the added pairs gives null.
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// ---- AppletContext

	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public Image getImage(URL url) {
		// Images load from the URL through the default toolkit.
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	public Applet getApplet(String name) {
		// Any name gives this host's one applet.
		return applet;
	}

	public Enumeration<Applet> getApplets() {
		return null;
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return null;
	}
}

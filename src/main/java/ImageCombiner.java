/*
 * Shows up to three 8-bit gray images on a fixed 540 by 405 AWT canvas: as a color composite, one
 * image at a time, or as a per-pixel arithmetic result. Users probe, measure and select regions on
 * it with the mouse. setImageRed must run first, because it fixes the image size, allocates fcomb
 * and sets the image-to-canvas ratios that the other setters and both combine methods rely on.
 * Each combine writes combinedImage, which paint draws, and holdCombinedImage, the unmodified copy
 * that doEnhancement, makeMaskDisplay and restoreImage rebuild from. paint records the visible
 * image window in xFirst..yLast, and toImageXY maps mouse positions back through that window. The
 * mouse handlers drive zoom, roam, box, outline, transect and distance modes and report to a
 * single ActionListener, while run cycles the shown image on its own thread.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.text.DecimalFormat;
import java.util.Vector;

  //
  //-----------------  Class ImageCombiner -------------------
  //

public class ImageCombiner extends Canvas
    implements Runnable, MouseListener, MouseMotionListener {

    final boolean debug = false;

    /**
     * Raw byte levels per channel, always read as unsigned through & 0xff. fcomb holds the
     * arithmetic result per pixel, NaN where an input was missing, and cmin, cmax and scale map it
     * onto 0..255.
     */
    byte red[], green[], blue[];
    float fcomb[], mathResult, cmax, cmin, scale;
    boolean doingMath = false;

    String redName, greenName, blueName;
    /**
     * Per image, entries 0..255 are the display strings for each byte level and entry 256 is a
     * unit label (a single space when there is none). Entry 257 of the first row is "R" when the
     * calibration is reversed.
     */
    String calib[][];
    /**
     * nav[0] and nav[1] are the latitude and longitude of the first pixel, and nav[2] and nav[3]
     * those of the last. Positions between them are interpolated linearly. nav[4] is the count of
     * decimals kept in probe text. A non-null array turns on navigation and area display.
     */
    double nav[];
    boolean isNavigated = false;
    boolean isCalReversed = false;
    boolean gotRed, gotGreen, gotBlue;
    Dimension mySize;
    /**
     * combinedImage may be enhanced or masked; holdCombinedImage stays the plain result, so every
     * enhancement starts from the same source and effects do not compound.
     */
    Image combinedImage = null;
    Image holdCombinedImage = null;
    ImageGrayPixels images[];
    Image bufferImage = null;
    Graphics bg;

    final int HEIGHT = 405;
    final int WIDTH = 540;
    int displayHeight = HEIGHT;
    int displayWidth = WIDTH;
    double displayScale = 1.0;
    int imageHeight, imageWidth;
    /**
     * Written into getSelected results, and used as the third operand of combine, wherever a level
     * is flagged missing or an index falls outside the image.
     */
    int missing = -1;
    /**
     * missingTable[c][level] is true when that byte level of channel c means no data.
     */
    boolean missingTable[][];
    boolean isDragging, showBox, enableBox, isOutline, isTransect, isDistance;
    int transectImage;
    String transectName;
    String transectNames[];
    Polygon outline;

    int xMouseOrigin=0, yMouseOrigin=0;
    int xMouse=0, yMouse=0;
    int xMouseEnd=0, yMouseEnd=0;
    int boxWidth=0;
    int boxHeight=0;
    ActionListener mom;
    int zoomFactor;
    int xZoom, yZoom;
    int xOffset, yOffset;
    /**
     * Image pixels per canvas pixel on each axis. The larger ratio becomes displayScale so that
     * the whole image fits the canvas.
     */
    double xmpy=1.0, ympy=1.0;
    boolean isZoomed, zoomEnabled, roamEnabled;
    boolean isRoaming;
    double distPerPixel, distPerLine;
    String distUnit;
    double distMult;
    boolean showArea;
    /**
     * Shared result of computeOutlineArea: [0] is the total area and [1] the mean value, NaN when
     * no mean is available.
     */
    float atotal[] = {0f, 0f};
    /**
     * Read by the animation thread and written by the UI thread.
     */
    volatile boolean isRunning = false;
    boolean probeEnabled = false;
    boolean canShowSingleImage;
    boolean doingOnlyTwo;
    /**
     * -1 means the composite or arithmetic result is shown; 0..2 picks a single source image.
     */
    int imageToShowIndex = -1;
    int probeX = 0;
    int probeY = 0;
    int probeType = 0;
    int counter = 0;
    TableEnhance te;
    ColorBar cbar;
    byte lastEnhanceTable[];
    byte imageColorTables[][] = null;
    ImageMathPanel ip = null;
    ImagePanel ipanels[] = null;
    GraphPlot ptran = null;
    GraphFrame ftran = null;
    Color colors[] = {Color.red, Color.green, Color.blue};
    String opcode[] = {"Result", " + ", " - ", " \u00d7 ", " / ", " NDVI "};
    MPLabel imageName;
    String imageLabel[];
    DecimalFormat df;

    int numberOfImages = 0;
    //
    // start coordinates used for image drawing
    //
    int xFirst = 0, yFirst = 0;
    //
    // end coordinates used for image drawing
    //
    int xLast;
    int yLast;
    //
    //  Constants
  //
    final double RAD = 0.01745328252;
    /**
     * While false, paint returns at once, so image swaps in incrementImageToShow and enhance are
     * not drawn half done.
     */
    boolean ok2repaint = true;

  //--------------------  constructor  ------------------------
  //
    public ImageCombiner (
	int numImages,
	String calibration[][],
	double nv[],
	String distUnit,
	MPLabel mpLabel,
	ColorBar cb
	) {

	showArea = false;
	isNavigated = false;
	ok2repaint = true;
	this.distUnit = distUnit;
	if (this.distUnit == null) this.distUnit = "km";
	// Converts degrees of great-circle arc into distUnit; an unrecognized unit keeps the km
	// factor. For example, with "mi" a 2-degree arc reads 138 mi.
	distMult = 111.1;
	if (this.distUnit.equalsIgnoreCase ("mi")) distMult = 69.0;
	if (this.distUnit.equalsIgnoreCase ("nmi")) distMult = 60.0;
	if (this.distUnit.equalsIgnoreCase ("m")) distMult = 111100.0;
	doingOnlyTwo = false;
	numberOfImages = numImages;
	// With two images, combine treats its previous result as the third operand.
	if (numberOfImages == 2) doingOnlyTwo = true;
	imageName = mpLabel;
	imageLabel = new String[3];
	calib = calibration;
	colors[1] = Color.green.darker();
	nav = nv;
	if (nav != null) {
	    isNavigated = true;
	    showArea = true;
	}
	gotRed = gotGreen = gotBlue = false;
	missingTable = new boolean[3][];
	redName = "Red";
	greenName = "Green";
	blueName = "Blue";
	red = null;
	green = null;
	blue = null;
	isDragging = false;
	showBox = false;
	enableBox = false;
	isOutline = false;
	isTransect = false;
	transectImage = 0;
	transectName = " ";
	outline = null;
	canShowSingleImage = false;

	mySize = new Dimension (WIDTH, HEIGHT);
	addMouseListener (this);
	addMouseMotionListener (this);
	mom = null;
	zoomFactor = 1;
	xZoom = yZoom = 0;
	isZoomed = false;
	zoomEnabled = false;
	isRoaming = false;
	roamEnabled = false;
	xOffset = yOffset = 0;
	distPerPixel = 1.0;
	distPerLine = 1.0;
	images = new ImageGrayPixels[3];
	images[0] = null;
	images[1] = null;
	images[2] = null;
	te = new TableEnhance();
	mathResult = Float.NaN;
	df = new DecimalFormat ("#####.000");
	cbar = cb;
	// The color bar shares the enhancer and starts on the first calibration row with no missing
	// table.
	cbar.setTableEnhance (te);
	cbar.setCalToShow (0, null);
	cbar.setCalVal (calib);
	// paint overwrites these with the visible image window each time it draws.
	xFirst = WIDTH;
	yFirst = HEIGHT;
    }

    /**
     * Only one listener is kept, so a later call replaces it. It receives "zoomed", "unzoomed",
     * "box_on" and "box_off".
     */
    public void addActionListener (ActionListener al) {

	mom = al;
	return;
    }


    //----------------  setImageRed  --------------------
    //
    public void setImageRed (ImageGrayPixels ipix, String lab) {
	// Unlike the green and blue setters, this one does not accept null.
	imageHeight = ipix.getHeight ();
	imageWidth = ipix.getWidth ();
	xLast = imageWidth;
	yLast = imageHeight;
	fcomb = new float[imageWidth * imageHeight];
	xmpy = (double) imageWidth  / (double) WIDTH;
	ympy = (double) imageHeight / (double) HEIGHT;
	red = ipix.getPixels ();
	// A small image only prints a warning; it is still accepted.
	if (red.length < 100) {
	    System.out.println ("####  Possible invalid image for red = " +
				ipix.getName());
	}
	missingTable[0] = ipix.getMissingTable ();
	gotRed = true;
	imageLabel[0] = lab;
	// The unit is appended unless it is a single space: label "T" with unit "K" becomes "T (K)".
	if (!" ".equals (calib[0][256])) {
	    imageLabel[0] += " (" + calib[0][256] + ")";
	}
	images[0] = ipix;
	return;
    }


  //----------------  setImageGreen  --------------------
  //
    public void setImageGreen (ImageGrayPixels ipix, String lab) {

	// A null image leaves the previous green data and gotGreen unchanged.
	if (ipix == null) return;
	green = ipix.getPixels ();
	if (green.length < 100) {
	    System.out.println ("####  Possible invalid image for green = " +
				ipix.getName());
	}
	missingTable[1] = ipix.getMissingTable ();
	gotGreen = true;
	imageLabel[1] = lab;
	if (!" ".equals (calib[1][256])) {
	    imageLabel[1] += " (" + calib[1][256] + ")";
	}
	images[1] = ipix;
	return;
    }


  //----------------  setImageBlue  --------------------
  //
    public void setImageBlue (ImageGrayPixels ipix, String lab) {

	if (ipix == null) return;
	blue = ipix.getPixels ();
	if (blue.length < 100) {
	    System.out.println ("####  Possible invalid image for blue = " +
				ipix.getName());
	}
	missingTable[2] = ipix.getMissingTable ();
	gotBlue = true;
	imageLabel[2] = lab;
	if (!" ".equals (calib[2][256])) {
	    imageLabel[2] += " (" + calib[2][256] + ")";
	}
	images[2] = ipix;
	return;
   }


    public void setImageMathPanel (ImageMathPanel ip) {
	this.ip = ip;
	return;
    }


  //----------------  getPixels  --------------------
  //
  //     PixelGrabber method to get pixel data from the image
  //     NOTE:  This returns an int array NOT a byte array
  //
    private int[] getPixels (Image image) {

	// grabPixels blocks until the image is delivered as default ARGB ints. On an exception the
	// error is printed and the array is returned as far as it was filled.
	int pixels[] = new int[imageWidth * imageHeight];
    	PixelGrabber grabber = new PixelGrabber (image, 0, 0,
						 imageWidth, imageHeight,
						 pixels, 0, imageWidth);

	try {
            grabber.grabPixels();
    	}
	catch (Exception e) {
            System.out.println ("Error grabbing:" + e);
    	}

	return pixels;
    }


    //-------------------  setImage --------------------------
    //
    private Image setImage (int pixels[]) {

	return createImage (new MemoryImageSource (
				    imageWidth, imageHeight, pixels, 0,
				    imageWidth));
    }


    //-------------------  setImage --------------------------
    //
    private Image setImage (Image image) {

	// Returns a new Image object at image size, so the source can be flushed or replaced on its
	// own.
	return image.getScaledInstance (imageWidth,
					    imageHeight,
					    Image.SCALE_FAST);
    }


    //-------------------  computeOutlineArea --------------------------
    //
    private float[] computeOutlineArea () {
	// Turns the selection into image pixels, then for each selected pixel adds its ground area and
	// sums its shown value. The area is the distance to the right neighbour times the distance to
	// the lower neighbour, both from getDistance, so navigated images use latitude and longitude.
	// Missing levels are left out of the sum. Unnavigated example: distPerPixel 2 and distPerLine
	// 3 over a 10 by 5 pixel box give an area of 50 × 6 = 300.
	int indx;

	if (!showArea) return null;
	Polygon p;
	Rectangle r;
	int pnt[], pnt1[];

	p = new Polygon();
	if (isOutline) {
	    for (int n=0; n<outline.npoints; n++) {
		pnt = toImageXY (outline.xpoints[n],
				 outline.ypoints[n]);
		p.addPoint (pnt[0], pnt[1]);
	    }
	    r = p.getBoundingBox();
	}
	else {
	    // The box is inset by one display pixel on each side.
	    pnt = toImageXY (xMouseOrigin + 1, yMouseOrigin + 1);
	    int pp[] = toImageXY (xMouseOrigin + boxWidth - 1,
			    yMouseOrigin + boxHeight - 1);
	    r = new Rectangle (pnt[0], pnt[1],
			       (pp[0] - pnt[0]) + 1,
			       (pp[1] - pnt[1]) + 1);
	}
	pnt = new int[2];
	pnt1 = new int[2];
	int xnorm = 0;

	double a;
	float apnt = (float) (distPerPixel * distPerLine);
	float atot = 0f;
	float tot = 0f;
	for (int i=0; i<r.width; i++) {
	    for (int j=0; j<r.height; j++) {
		int i1 = i + r.x;
		int j1 = j + r.y;
		// Every pixel of a box counts; outline pixels count only inside the polygon.
		if (!isOutline || p.inside (i1, j1)) {
		    pnt[0] = i1;
		    pnt[1] = j1;
		    pnt1[0] = i1 + 1;
		    pnt1[1] = j1;
		    a = getDistance (pnt, pnt1);
		    pnt1[0] = i1;
		    pnt1[1] = j1 + 1;
		    a *= getDistance (pnt, pnt1);
		    atot += a;
		    indx = i1 + imageWidth * j1;
		    if (doingMath) {
			// The test is false only for NaN, so missing arithmetic results are skipped.
			if (fcomb[indx] == fcomb[indx]) {
			    tot += fcomb[indx];
			    xnorm += 1;
			}
		    }
		    else if (imageToShowIndex == 0) {
			if (!missingTable[0][red[indx] & 0xff]) {
			    tot += red[indx] & 0xff;
			    xnorm += 1;
			}
		    }
		    else if (imageToShowIndex == 1) {
			if (!missingTable[1][green[indx] & 0xff]) {
			    tot += green[indx] & 0xff;
			    xnorm += 1;
			}
		    }
		    else if (imageToShowIndex == 2) {
			if (!missingTable[2][blue[indx] & 0xff]) {
			    tot += blue[indx] & 0xff;
			    xnorm += 1;
			}
		    }
		}
	    }
	}
	atotal[0] = atot;
	// A mean is given only when more than one pixel was counted; NaN makes paint hide the average
	// line.
	atotal[1] = xnorm > 1 ? tot / xnorm : Float.NaN;
	return atotal;
    }


    //---------------------  getDistance --------------------------
    //
    //    this returns distance in specified distUnit
    //
    public double getDistance () {
	// Uses the start and end of the last drag, mapped to image pixels.
	return getDistance (
	    toImageXY (xMouseOrigin, yMouseOrigin),
	    toImageXY (xMouseEnd, yMouseEnd));
    }

    /**
     * When navigated, the angle comes from the spherical law of cosines, is converted to degrees
     * and is scaled by distMult. Two points on one meridian 1 degree apart give 111.1 km.
     * Otherwise the distance is Euclidean with per-axis spacing: 3 pixels across and 4 lines down
     * at spacing 1 give 5.
     */
    public double getDistance (int pnt[], int pnt2[]) {

	double d, e, x, y;
	if (isNavigated) {
	    double latlon[] = getLatLon (pnt);
	    double llon1 = latlon[1];
	    double llat1 = latlon[0];
	    latlon = getLatLon (pnt2);
	    double llon2 = latlon[1];
	    double llat2 = latlon[0];
	    x = Math.cos (RAD * (llat1 + llat2) / 2.) *
		(llon1 - llon2);
	    y = llat1 - llat2;
	    e = Math.sin (llat1*RAD) * Math.sin (llat2*RAD) +
		Math.cos (llat1*RAD) * Math.cos (llat2*RAD) *
		Math.cos ((llon1 - llon2)*RAD);
	    d = Math.acos (e) / RAD;
	    d *= distMult;
   	}
	else {
	    x = (pnt[0] - pnt2[0]) * distPerPixel;
	    y = (pnt[1] - pnt2[1]) * distPerLine;
	    d = Math.sqrt (x * x + y * y);
	}
	return d;
    }


    //-------------------  getDistanceLabel --------------------------
    //
    //   returns distance as string in distanceUnit
    //
    public String getDistanceLabel () {
	// Rounded to a whole number, so 12.6 km shows as "13 km".
	double x = getDistance();
	DecimalFormat df = new DecimalFormat ("###");
	return df.format (x) + " " + distUnit;
    }


    //-------------------  getTransectPoints --------------------------
    //
    //        sends the points between start and end of line
    //        to the transect plot
    //
    public void getTransectPoints () {

	// Takes e samples along the line, e being its pixel length truncated, at fractions i/e of the
	// way from start to end. From (0,0) to (3,4), e is 5 and the second sample rounds (0.6, 0.8)
	// to (1,1). Each series holds raw byte levels, or with arithmetic the result restretched to
	// 0..255, with NaN where data is missing. The plot window must already exist; mousePressed
	// creates it.
	int pnt[] = toImageXY (xMouseOrigin, yMouseOrigin);
	int pnt2[] = toImageXY (xMouseEnd, yMouseEnd);
	double ddx = pnt[0] - pnt2[0];
	double ddy = pnt[1] - pnt2[1];
	int e = (int) Math.sqrt(ddx * ddx + ddy * ddy);
	double pts[][];
	// One series for a single image or an arithmetic result, otherwise one per image.
	if (numberOfImages == 1 || doingMath) pts = new double[1][e];
	else pts = new double[numberOfImages][e];
	int x, y, indx;
	for (int i=0; i<e; i++) {
	    x = Math.round (
		pnt[0] + (float)(pnt2[0] - pnt[0]) * i / e);
	    y = Math.round(
		pnt[1] + (float)(pnt2[1] - pnt[1]) * i / e);
	    indx = x + imageWidth * y;
	    if (indx < imageHeight * imageWidth && indx >= 0) {
		if (doingMath) {
		    if (fcomb[indx] != fcomb[indx]) pts[0][i] = Double.NaN;
		    else pts[0][i] = Math.round ((fcomb[indx] - cmin) * scale);
		}
		else {
		    pts[0][i] = red[indx] & 0xff;
		    if (missingTable[0][red[indx] & 0xff]) pts[0][i] = Double.NaN;
		    if (numberOfImages <= 1) continue;
		    pts[1][i] = green[indx] & 0xff;
		    if (missingTable[1][green[indx] & 0xff]) pts[1][i] = Double.NaN;
		    if (numberOfImages <= 2) continue;
		    pts[2][i] = blue[indx] & 0xff;
		    if (missingTable[2][blue[indx] & 0xff]) pts[2][i] = Double.NaN;
		}
	    }
	    else {
		// A sample outside the image repeats the previous sample.
		pts[0][i] = pts[0][i - 1];

		if (doingMath || numberOfImages <= 1) continue;

		if (numberOfImages >= 2) pts[1][i] = pts[1][i - 1];

		if (numberOfImages == 3) pts[2][i] = pts[2][i - 1];
	    }
	}
	String labs[] = new String[9];
	DecimalFormat fd = new DecimalFormat ("###");
	double dist = getDistance();
	// Nine evenly spaced distance labels: an 80 km line gives 0, 10, ... 80.
	for (int i=0; i<9; i++) labs[i] = fd.format(dist * i / 8.0);

	ptran.setTransectPoints (pts, labs);
	ftran.toFront();
	return;
    }


    //-------------------  getSelected --------------------------
    //
    //   return values of the points inside the cursor
    //
    public int[] getSelected (int colorNum) {

	// Returns the levels of one channel (0 red, 1 green, any other value blue) under the cursor,
	// with missing levels and out-of-range indices replaced by missing. An outline collects the
	// pixels inside the polygon column by column and returns null when there are none. A box walks
	// the inclusive image range of its corners row by row.
	int xstart, xstop, ystart, ystop;
	int xlen, ylen;
	int indx;
	int selected[] = null;

	if (isOutline) {
	    int pnt[];
	    Polygon p;
	    Rectangle r;
	    Vector v = new Vector();
	    p = new Polygon();
	    for (int n=0; n<outline.npoints; n++) {
		pnt = toImageXY (outline.xpoints[n], outline.ypoints[n]);
		p.addPoint (pnt[0], pnt[1]);
	    }
	    r = p.getBoundingBox();
	    for (int i=0; i<r.width; i++) {
		for (int j=0; j<=r.height; j++) {
		    int i1 = i + r.x;
		    int j1 = j + r.y;
		    if (p.inside (i1, j1)) {
			v.addElement (new Point (i1, j1));
		    }
		}
	    }
	    if (v.size() < 1) return null;
	    selected = new int[v.size()];
	    for (int n=0; n<v.size(); n++) {
		Point pt = (Point) v.elementAt(n);
		indx = pt.x + imageWidth * pt.y;
		try {
		    if (colorNum == 0) {
			selected[n] = red[indx] & 0xff;
			if (missingTable[0][selected[n]]) selected[n] = missing;
		    }
		    else if (colorNum == 1) {
			selected[n] = green[indx] & 0xff;
			if (missingTable[1][selected[n]]) selected[n] = missing;
		    }
		    else {
			selected[n] = blue[indx] & 0xff;
			if (missingTable[2][selected[n]]) selected[n] = missing;
		    }
		}
		catch (ArrayIndexOutOfBoundsException aobe) {
		    selected[n] = missing;
		}
	    }
	}
	else { // must be for a box type cursor
	    int pnt[] = toImageXY (xMouseOrigin, yMouseOrigin);
	    xstart = pnt[0];
	    ystart = pnt[1];
	    pnt = toImageXY (xMouseOrigin + boxWidth - 1, yMouseOrigin + boxHeight - 1);
	    xstop = pnt[0];
	    ystop = pnt[1];
	    xlen = xstop - xstart + 1;
	    ylen = ystop - ystart + 1;
	    selected = new int[xlen * ylen];
	    int cnt = 0;
	    for (int j=0; j<ylen; j++) {
		for (int i=0; i<xlen; i++) {
		    indx = i + xstart + imageWidth * (j + ystart);
		    try {
			if (colorNum == 0) {
			    selected[cnt] = red[indx] & 0xff;
			    if (missingTable[0][selected[cnt]]) selected[cnt] = missing;
			}
			else if (colorNum == 1) {
			    selected[cnt] = green[indx] & 0xff;
			    if (missingTable[1][selected[cnt]]) selected[cnt] = missing;
			}
			else {
			    selected[cnt] = blue[indx] & 0xff;
			    if (missingTable[2][selected[cnt]]) selected[cnt] = missing;
			}
		    }
		    catch (ArrayIndexOutOfBoundsException aobe) {
			selected[cnt] = missing;
		    }
		    cnt += 1;
		}
	    }
	}
	return selected;
    }


    //-------------------  getLatLongValue --------------------------
    //
    //   this returns lat-lon values, if possible, as
    //   a printable string
    //
    public String getLatLongValue (int xin, int yin) {

	double latlon[];
	String latS, lonS;

	String retstr = " ";

	// Without navigation the result is a single space.
	if (!isNavigated) return retstr;
	latlon = getLatLon (xin, yin);
	lonS = String.valueOf (latlon[1]);
	latS = String.valueOf (latlon[0]);
	// Cuts the decimal string to nav[4] digits after the point: with nav[4] = 2, "45.12345"
	// becomes "45.12".
	int indx = lonS.indexOf (".");
	if (indx > 0) {
	    indx += (int)nav[4];
	    if (indx < lonS.length()) lonS = lonS.substring (0, indx + 1);
	}
	indx = latS.indexOf (".");
	if (indx > 0) {
	    indx += (int) nav[4];
	    if (indx < latS.length()) latS = latS.substring (0, indx + 1);
	}
	retstr = "Lat=" + latS + " Lon=" + lonS;

	return retstr;
    }


    //-------------------  getLatLon --------------------------
    //
    //  this uses the mouse location to return lat-lon
    //
    public double[] getLatLon (int xin, int yin) {

	return getLatLon (toImageXY (xin, yin));
    }


    public double[] getLatLon (int pnt[]) {

	double latlon[] = new double[2];

	// Row 0 gives nav[0] and the last row gives nav[2]. With 101 rows, row 50, nav[0] = 40 and
	// nav[2] = 50, the latitude is 45.
	latlon[0] = nav[0] + (nav[2] - nav[0]) * pnt[1] / (imageHeight - 1);
	latlon[1] = nav[1] + (nav[3] - nav[1]) * pnt[0] / (imageWidth - 1);

 	return latlon;
    }


    /**
     * Hold the last toImageXY result, overwritten on each call.
     */
    int xImage, yImage;

    //-------------------  toImageXY --------------------------
    //
    //   converts display coordinates to image coordinates
    //
    public int[] toImageXY (int xin, int yin) {

	// Maps a display pixel into the visible image window [xFirst, xLast) and clamps the result
	// into the image; with a 540-wide display over 540 columns, xin=0 gives 0 and xin=539 gives
	// 539. It also overwrites the fields xImage and yImage.
	xImage = xFirst + (int) ((xLast - xFirst) * ((float) xin / displayWidth));
	if (xImage < 0) xImage = 0;
	if (xImage > imageWidth - 1) xImage = imageWidth - 1;
	yImage = yFirst + (int) ((yLast - yFirst) * ((float) yin / displayHeight));
	if (yImage < 0) yImage = 0;
	if (yImage > imageHeight - 1) yImage = imageHeight - 1;

	int retpnt[] = new int[2];
	retpnt[0] = xImage;
	retpnt[1] = yImage;
	return retpnt;
    }


    /**
     * Returns the three byte levels at a display point. Green and blue are filled only with more
     * than one image and stay 0 otherwise. As a side effect it sets mathResult for the arithmetic
     * probe.
     */
    public int[] getPointValue (int xin, int yin) {

	int indx;
	int val[];

	int pnt[] = toImageXY (xin, yin);
	indx = pnt[0] + imageWidth * pnt[1];
	val = new int[3];
	val[0] = red[indx] & 0xff;
	if (numberOfImages > 1) {
	    val[1] = green[indx] & 0xff;
	    val[2] = blue[indx] & 0xff;
	}
	mathResult = fcomb[indx];
	return val;
    }


    //------------------  combine  --------------------
    //
    public void combine (
	int redMap[], int greenMap[], int blueMap[]) {

	// Builds the color composite. Each map turns a byte level into ARGB, and the masks take red
	// from redMap, green from greenMap and blue from blueMap, with alpha ORed from all three. For
	// example, redMap[10] = 0xff200000 gives red 0x20. All three images are required; otherwise
	// combinedImage becomes null. While the animation runs, the pixel loop and the repaint are
	// skipped.
	int pixelCount;

	canShowSingleImage = false;
	doingMath = false;

	if (combinedImage != null) combinedImage.flush();

	if (gotRed &&
	    gotGreen &&
	    gotBlue) {
	    pixelCount = imageHeight * imageWidth;
	}
	else {
	    combinedImage = null;
	    return;
	}

	int pixels[] = new int[pixelCount];

	if (!isRunning) {
	    for (int i=0; i<pixels.length; i++) {
		pixels[i] =
		    (redMap[red[i] & 0xff] & 0xffff0000) |
		    (greenMap[green[i] & 0xff] & 0xff00ff00) |
		    (blueMap[blue[i] & 0xff] & 0xff0000ff);
	    }
	}

	combinedImage = setImage (pixels);
	if (holdCombinedImage != null) holdCombinedImage.flush();
	holdCombinedImage = setImage (combinedImage);

	if (!isRunning) repaint();
	return;
    }


    public int incrementImageToShow() {

	// Steps through 0..numberOfImages-1 and wraps: with three images, 2 goes to 0. Both images are
	// replaced by the chosen source image. Its own color table or the last enhancement is
	// reapplied, and the label and color bar are updated. Repainting resumes only when that image
	// has a label.
	ok2repaint = false;
	imageToShowIndex += 1;
	if (imageToShowIndex > numberOfImages - 1) imageToShowIndex = 0;

	if (combinedImage != null) combinedImage.flush();
	if (holdCombinedImage != null) holdCombinedImage.flush();
	combinedImage = images[imageToShowIndex].getImage();
	holdCombinedImage = setImage (combinedImage);

	if (imageLabel[imageToShowIndex] != null) {
	    imageName.setText (imageLabel[imageToShowIndex], imageToShowIndex);
	    if ((lastEnhanceTable != null) || (imageColorTables != null)) {
		doEnhancement (imageToShowIndex);
	    }
	    cbar.setCalToShow (imageToShowIndex, missingTable[imageToShowIndex]);
	    ok2repaint = true;
	    repaint();
	}
	return imageToShowIndex;
    }


    public void setImageToShow (int num) {

	// Subtracts one so the increment lands on num: num 1 shows image 1, and num 0 wraps to image
	// 0.
	imageToShowIndex = num - 1;
	incrementImageToShow();
	return;
    }


    public void setDoingMath (boolean val) {

	doingMath = val;
	return;
    }

  //
  //-------------------  makeMaskDisplay -----------------------
  //
    public void makeMaskDisplay (int vals[]) {

	// vals holds {min1, max1, min2, max2, channel1, channel2}. Pixels whose level in channel1 lies
	// within [min1, max1] and whose level in channel2 lies within [min2, max2] are painted opaque
	// pink over the held image. For example, {0, 50, 100, 200, 0, 2} marks red ≤ 50 together with
	// blue 100..200. holdCombinedImage is untouched, so restoreImage removes the mask.
	final int pink = 0xffff00ff;
	int pix[] = getPixels (holdCombinedImage);
	int min1 = vals[0];
	int max1 = vals[1];
	int min2 = vals[2];
	int max2 = vals[3];
	int indx1 = vals[4];
	int indx2 = vals[5];
	int cp[] = new int[3];
	for (int n=0; n<imageHeight * imageWidth; n++) {
	    cp[0] = red[n] & 0xff;
	    cp[1] = green[n] & 0xff;
	    cp[2] = blue[n] & 0xff;
	    if ((cp[indx1] <= max1) && (cp[indx1] >= min1)) {
		if ((cp[indx2] <= max2) && (cp[indx2] >= min2)) {
		    pix[n] = pink;
		}
	    }
	}
	if (combinedImage != null) combinedImage.flush();
	System.gc();
	combinedImage = setImage (pix);
	repaint();
	return;
    }


  //
  //-------------------  combine -----------------------
  //
    public void combine (
	double r, double g, double b, int op1, int op2,
	String rText, String gText, String bText) {

	// Computes v = (r·A op1 g·B) op2 b·C per pixel, where A, B and C are the red, green and blue
	// levels. Op codes are 0 none, 1 +, 2 -, 3 ×, 4 / and 5 normalized difference. A missing level
	// in any input gives NaN. The results are stretched to gray, labeled on the color bar and
	// captioned.
	int pixelCount;

	if (combinedImage != null) combinedImage.flush();

	if (gotRed &&
	    gotGreen &&
	    (gotBlue || doingOnlyTwo)) {
	    pixelCount = imageHeight * imageWidth;
	}
	else {
	    combinedImage = null;
	    return;
	}

	int pixels[] = new int[pixelCount];
	if (doingOnlyTwo) {
	    // In two-image mode the blue buffer receives the result levels so that a later call can
	    // chain onto them.
	    if (blue == null) blue = new byte[pixelCount];
	}
	double v;
	int value3;
	cmin = (float) 1.e29;
	cmax = (float) -1.e29;
	// With exactly one nonzero factor, the gray level is the raw result truncated instead of
	// stretched: r = 2 on level 100 gives gray 200.
	int nonzeroFactors = 0;
	if (r != 0.) nonzeroFactors += 1;
	if (g != 0.) nonzeroFactors += 1;
	if (b != 0.) nonzeroFactors += 1;
	for (int i=0; i<pixels.length; i++) {
	    int value1 = red[i] & 0xff;
	    boolean missing1 = missingTable[0][value1];
	    int value2 = green[i] & 0xff;
	    boolean missing2 = missingTable[1][value2];
	    boolean missing3;
	    if (doingOnlyTwo) {
		// Before any result exists, the third operand is 0 and op2 is forced to none.
		if (!gotBlue) {
		    value3 = 0;
		    missing3 = false;
		    op2 = 0;
		}
		else {
		    // the previous result serves as the third image
		    if (fcomb[i] == fcomb[i]) {
			value3 = (int) fcomb[i];
			missing3 = false;
		    }
		    else {
			value3 = missing;
			missing3 = true;
		    }
		}
	    }
	    else {
		value3 = blue[i] & 0xff;
		missing3 = missingTable[2][value3];
	    }
	    if (!missing1 && !missing2 && !missing3) {
		v = 0.;
		switch (op1) {
		// Uses whichever of r or g is the only nonzero factor. When both are nonzero, or both are
		// zero, v stays 0.
		case (0):
		    if (g == 0.) v = r * value1;
		    if (r == 0.) v = g * value2;
		    break;
		case (1): // +
		    v = (r * value1) + (g * value2);
		    break;
		case (2): // -
		    v = (r * value1) - (g * value2);
		    break;
		case (3): //  *
		    v = r * value1 * value2 * g;
		    break;
		case (4): //  /
		    // A zero denominator gives infinity and falls back to r·A: r = 1 over levels 50 and 0
		    // gives 50. A 0/0 result stays NaN.
		    v = r * value1 / (value2 * g);
		    if (Double.isInfinite (v)) v = r * value1;
		    break;
		case (5): //  NDVI
		    // Lies between -1 and 1: levels 60 and 20 with unit factors give 0.5.
		    v = ((r * value1) - (g * value2)) /
			((r * value1) + (g * value2));
		    break;
		}
		switch (op2) {
		case (0):
		    if (r == 0. && g == 0.) {
			v = value3 * b;
		    }
		    break;
		case (1): // +
		    v = v + (value3 * b);
		    break;
		case (2): // -
		    v = v - (value3 * b);
		    break;
		case (3): //  *
		    v = v * value3 * b;
		    break;
		case (4): //  /
		    // The division is skipped when it would be infinite.
		    if (!Double.isInfinite (v / (value3 * b))) v = v / (value3 * b);
		    break;
		case (5): //  NDVI
		    v = (v - (value3 * b)) / (v + (value3 * b));
		    break;
		}
		fcomb[i] = (float) v;
		if (fcomb[i] < cmin) cmin = fcomb[i];
		if (fcomb[i] > cmax) cmax = fcomb[i];
	    }
	    else {
		fcomb[i] = Float.NaN;
	    }
	}
	// Stretches cmin to gray 0 and cmax to gray 255. With cmin -1 and cmax 1, scale is 127.5 and a
	// result of 0 maps to gray 128.
	if (cmax != cmin) scale = 255.f / (cmax - cmin);
	else scale = 1f;
	for (int i=0; i<pixels.length; i++) {
	    // Missing results are drawn from the red source byte instead of a computed gray.
	    if (fcomb[i] != fcomb[i]) {
		pixels[i] =
		    (0xff << 24) |
		    (((red[i] >> 16) & 0xff) << 16) |
		    (((red[i] >> 8) & 0xff) << 8) |
		    (red[i] & 0xff);
	    }
	    else {
		int gray = (nonzeroFactors == 1) ? (int) fcomb[i] :
		    (int) Math.round (((fcomb[i] - cmin) * scale));
		pixels[i] = (0xff << 24) | (gray << 16)
		    | (gray << 8) | gray;
	    }
	    // The displayed gray of each pixel becomes the blue channel for chaining.
	    if (doingOnlyTwo) blue[i] = (byte) (pixels[i] & 0xff);
	}
	String lab[][];
	if (doingMath) {
	    // Color bar level i reads cmin + i / scale, the inverse of the stretch. Entries 256 and
	    // 257 are spaces, so there is no unit and no reversal.
	    lab = new String[3][258];
	    for (int i=0; i<256; i++) {
		lab[0][i] = df.format (cmin + i / scale);
		lab[1][i] = lab[0][i];
		lab[2][i] = lab[0][i];
	    }
	    lab[0][256] = " ";
	    lab[1][256] = " ";
	    lab[2][256] = " ";
	    lab[0][257] = " ";
	    lab[1][257] = " ";
	    lab[2][257] = " ";
	    cbar.setCalToShow (0, null);
	    cbar.setCalVal (lab);
	}
	else {
	    cbar.setCalToShow (0, null);
	}

	if (combinedImage != null) combinedImage.flush();
	if (holdCombinedImage != null) holdCombinedImage.flush();

	combinedImage = setImage (pixels);
	holdCombinedImage = setImage (combinedImage);

	// -1 applies the last enhancement table rather than a per-image table.
	doEnhancement (-1);
	String caption = factorLabel (imageLabel[0], rText, r) +
    	    opcode[op1];
	// op1 0 shows a single factor; otherwise the pair is parenthesized, so factor text "2" on B
	// gives "( A + ( 2 × B ) )".
	if (op1 == 0) {
	    if (r == 0.) {
		caption = factorLabel (imageLabel[1], gText, g);
	    }
	    else {
		caption = factorLabel (imageLabel[0], rText, r);
	    }
	}
	else {
	    caption = "( " +
		factorLabel (imageLabel[0], rText, r) +
	        opcode[op1] +
	        factorLabel (imageLabel[1], gText, g) +
	         " )";
	}
	if (doingOnlyTwo) {
	    if (op2 != 0) {
		if (b != 0.) {
		    caption += opcode[op2] +
	                factorLabel (imageLabel[2], bText, b);
		}
	    }
	    else {
		// With no third operation, the result itself becomes the third image, so the next combine
		// chains onto it. Its levels are all data.
		gotBlue = true;
		// A fresh all-false table, so every level of the new third image counts as data.
		missingTable[2] = new boolean[256];
		if (ip != null) {
		    ip.setNewImage (holdCombinedImage);
		    ip.setName (caption, null);
		    ip.validate();
		    imageLabel[2] = ip.getName();
		}
	    }
	}
	else if (op2 != 0 && b != 0.) {
	    caption += opcode[op2] + factorLabel (imageLabel[2], bText, b);
	}
	if (!isRunning) {
	    imageName.setText (caption, 3);
	    repaint();
	}
	return;
    }


    String factorLabel (String imageLabel, String factorText, double factor) {

	// A factor of exactly 1 shows the bare label; any other factor shows the caller's text, not
	// the number.
	if (factor == 1.) return imageLabel;
	return "( " + factorText + " \u00d7 " + imageLabel + " )";
    }


  //
  //-------------------  setLengths --------------------------
  //
    public void setLengths (double dpl, double dpp, String unit) {

	distPerPixel = dpp;
	distPerLine = dpl;
	distUnit = unit;
	// Area display stays on when navigated or when both spacings are positive. The negated test
	// also turns it off for NaN. Note the argument order: per line first, then per pixel.
	if (!isNavigated && (!(distPerPixel > 0.) || !(distPerLine > 0.))) {
	    showArea = false;
	}
	else {
	    showArea = true;
	}
	return;
    }


    public void setProbeType (int type) {

	// paint uses 0 for per-image values, 1 for the arithmetic result and any other value for the
	// three-point profile graph.
	probeType = type;
	return;
    }


    public void setMathProbeFormat (String fmt) {

	// The same format is used for averages, transect axis labels and arithmetic color bar labels.
	df = new DecimalFormat (fmt);
	return;
    }

  //
  //------------------  setEnableDistance ---------------
  //
    public void setEnableDistance (boolean val) {
	isDistance = val;
	// Turning distance on cancels box and transect modes and collapses the line onto its origin,
	// so no old distance is drawn.
	if (isDistance) {
	    showBox = false;
	    isDragging = false;
	    enableBox = false;
	    isTransect = false;
	    xMouseEnd = xMouseOrigin;
	    yMouseEnd = yMouseOrigin;
	}
	repaint();
    }
  //
  //------------------  setEnableTransect ---------------
  //
    public void setEnableTransect (boolean val, ImagePanel imgpnl[]) {

	isTransect = val;
	// The panels supply names and colors for the transect axes. Turning the mode off disposes the
	// plot window, so the next press builds a new one.
	ipanels = imgpnl;
	if (isTransect) {
	    showBox = false;
	    isDragging = false;
	    isOutline = false;
	    enableBox = false;
	    isDistance = false;
	    xMouseEnd = xMouseOrigin;
	    yMouseEnd = yMouseOrigin;
	}
	else if (ftran != null) {
	    ftran.hide();
	    ftran.dispose();
	    ftran = null;
	}
	repaint();
    }
  //
  //------------------  setEnableOutline ---------------
  //

    public void setEnableOutline (boolean val) {
	isOutline = val;
	if (isOutline) {
	    showBox = false;
	    isDragging = false;
	    enableBox = false;
	    isTransect = false;
	}
	repaint();
    }


  //
  //------------------  setEnableBox  ---------------
  //
    public void setEnableBox (boolean val) {
	enableBox = val;
	// Outline mode is cleared whatever the value.
	isOutline = false;
	if (enableBox) {
	    showBox = false;
	    isDragging = false;
	    isOutline = false;
	    isTransect = false;
	}
	repaint();
    }


  //
  //------------------  setExtrapEnabled  ---------------
  //
    public void setExtrapEnabled (boolean val) {

	return;
    }


  //
  //--------------------  setProbeEnabled  ---------------
  //
    public void setProbeEnabled (boolean val) {

	probeEnabled = val;
	repaint();
	return;
    }


  //
  //--------------------  setShowBox ---------------
  //
    public void setShowBox (boolean val) {

	showBox = val;
	repaint();
	return;
    }


  //
  //--------------------  setRoamEnabled ---------------
  //
    public void setRoamEnabled (boolean val) {

	return;
    }


    /**
     * roamEnabled is set by mouseDragged while zoom is on and cleared by mouseReleased.
     */
    public boolean getRoamEnabled() { return roamEnabled; }
  //
  //--------------------  setZoomEnabled ---------------
  //
    public void setZoomEnabled (boolean val) {

	zoomEnabled = val;
	return;
    }

    public boolean getZoomEnabled() { return zoomEnabled; }

  //
  //-------------------  getZoomFactor --------------------------
  //
    public int getZoomFactor() {

	return zoomFactor;
    }


  //
  //--------------------- resetZoom ----------------------
  //
    public void resetZoom() {
	zoomFactor = 1;
	xZoom = yZoom = 0;
	xOffset = yOffset = 0;
	repaint();
	isZoomed = false;
	return;
    }


    public void unzoom (int tx, int ty) {

	// -99999 means the last mouse position is used.
	if (tx == -99999) {
	    tx = xMouse;
	    ty = yMouse;
	}
	zoomFactor -= 1;
	if (zoomFactor > 1) {
	    // Moves the origin toward the point, weighted by the new factor. With xZoom -540, the
	    // factor dropping from 3 to 2 and tx 100, the result is round((-1080 + 100) / 3) = -327.
	    // Reaching factor 1 resets the zoom instead.
	    xZoom = Math.round ((xZoom * zoomFactor + tx) / (1.f + zoomFactor));
	    yZoom = Math.round ((yZoom * zoomFactor + ty) / (1.f + zoomFactor));
	}
	else {
	    resetZoom();
	    if (mom != null) mom.actionPerformed (
		new ActionEvent (this, ActionEvent.ACTION_PERFORMED,
			    "unzoomed"));
	}
	repaint();
    }


    public void setImageColorTables (byte tabs[][]) {
	imageColorTables = tabs;
	return;
    }


    public void enhance (byte table[]) {

	ok2repaint = false;
	// The table is remembered so that image switches and new results reapply it.
	lastEnhanceTable = table;
	doEnhancement (-1);
	ok2repaint = true;
	repaint();
	return;
    }

    void doEnhancement (int indx) {

	if (combinedImage != null) combinedImage.flush();
	// A per-image table wins when an index is given; otherwise the last enhancement is used;
	// otherwise a plain copy of the held image. Each case starts from holdCombinedImage.
	if (indx != -1 && imageColorTables != null) {
	    combinedImage =
		te.enhanceImage (this, holdCombinedImage, imageColorTables[indx]);
	    cbar.setNewColorTable (imageColorTables[indx]);
	}
	else if (lastEnhanceTable != null) {
	    combinedImage =
		te.enhanceImage (this, holdCombinedImage, lastEnhanceTable);
	    cbar.setNewColorTable (lastEnhanceTable);
	}
	else {
	    combinedImage = setImage (holdCombinedImage);
	    cbar.setNewColorTable (null);
	}
    }

    public void restoreImage() {

	if (combinedImage != null) combinedImage.flush();
	combinedImage = setImage (holdCombinedImage);
	repaint();
	return;
    }


    public void startAnimation() {

	// The guard keeps a second thread from starting. stopAnimation only clears the flag, and the
	// thread exits after its current sleep.
	if (isRunning) return;
	isRunning = true;
	Thread anima = new Thread (this);
	anima.start();
	return;
    }


    public void stopAnimation() {

	isRunning = false;
	return;
    }


    public Dimension preferredSize() {
	// A fixed size makes layouts give the canvas 540 by 405 pixels.
	return mySize;
    }


    public Dimension minimumSize() {
	return mySize;
    }


    public Dimension maximumSize() {
	return mySize;
    }


    public void mouseClicked (MouseEvent e) {
	return;
    }


    public void mouseEntered (MouseEvent e) {
	return;
    }


    public void mouseExited (MouseEvent e) {
	return;
    }


    public void mouseMoved (MouseEvent e) {

	// Clamped to the displayed image area; a repaint happens only when the probe is shown.
	probeX = e.getX();
	if (probeX < 0) probeX = 0;
	if (probeX > displayWidth) probeX = displayWidth;
	probeY = e.getY();
	if (probeY < 0) probeY = 0;
	if (probeY > displayHeight) probeY = displayHeight;
	if (probeEnabled) repaint();
	return;
    }


    public void mousePressed (MouseEvent e) {

	// Each gesture starts here, with its end collapsed onto its origin.
	xMouseOrigin = e.getX();
	yMouseOrigin = e.getY();
	xMouseEnd = xMouseOrigin;
	yMouseEnd = yMouseOrigin;
	if (isOutline)  outline = new Polygon();
	if (isTransect) {
	    // Builds the plot window when it is absent or hidden. The y axes label nine level ticks
	    // with each image's calibration strings, or with the inverted stretch for an arithmetic
	    // result.
	    if (ftran == null ||
		ptran == null ||
		!ftran.isShowing()) {
		ptran = new GraphPlot (new Dimension (500, 400));
		ftran = new GraphFrame (ptran, "ICE Transect Plot",
					"ICE Transect Plot");
		ptran.setForeground (getForeground());
		ptran.setBackground (getBackground());
		double x[] = {0.0, 32.0, 64.0, 96.0, 128.0, 160.0, 192.0, 224.0, 255.0};
		if (!doingMath) {
		    for (int n=0; n<numberOfImages; n++) {
			String s[] = new String[9];
			for (int i=0; i<9; i++) {
			    s[i] = calib[n][(int)x[i]];
			}
			String str;
			if (calib[n][256].equals(" ")) {
			    str = ipanels[n].getName();
			}
			else {
			    str = ipanels[n].getName() +
				"  (" + calib[n][256] + ")";
			}
			ptran.addYAxis (str, s, x, ipanels[n].getNameColor());
		    }
		}
		else {
		    double val[] = {0.0, 32.0, 64.0, 96.0, 128.0, 160.0, 192.0, 224.0, 255.0};
		    String s[] = new String[9];
		    for (int i=0; i<9; i++) {
			s[i] = df.format (cmin + val[i] / scale);
		    }
		    ptran.addYAxis (imageName.getText(), s, x, Color.black);
		}
		// The x axis ticks are blank fractions 0..1; getTransectPoints supplies the distance
		// labels.
		double val[] = {0.0, 0.125, 0.25, 0.375, 0.5, 0.625, 0.75, 0.875, 1.0};
		String s[] = {" ", " ", " ", " ", " ", " ", " ", " ", " "};
		ptran.addXAxis ("Distance (" + distUnit + ")", s, val, Color.black);
		ftran.resize (600, 400);
		ftran.show();
	    }
	}
	return;
    }


    public void mouseReleased (MouseEvent e) {

	if (roamEnabled) {
	    isRoaming = false;
	    // Ending a roam folds the drag offset into the zoom origin.
	    xZoom += xOffset;
	    yZoom += yOffset;
	    xOffset = yOffset = 0;
	    roamEnabled = false;
	    mouseMoved (e);
	    if (Math.abs (xOffset - e.getX()) > 2 &&
		Math.abs (yOffset - e.getY()) > 2) {
		return;
	    }
	}
	if (zoomEnabled) {
	    xMouse = e.getX();
	    yMouse = e.getY();
	    // The right button zooms out; any other button zooms in.
	    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
		unzoom (xMouse, yMouse);
	    }
	    else {
		if (zoomFactor == 1) {
		    // At displayScale 1, a click at x = 100 gives xZoom -100. paint at factor 2 then shows
		    // image columns 50 to 320.
		    xZoom = xMouse - 2 * (int) Math.round (xMouse * displayScale);
		    yZoom = yMouse - 2 * (int) Math.round (yMouse * displayScale);
		}
		else {
		    // Later zooms shift the origin by the click's distance from it divided by the current
		    // factor.
		    xZoom -= (int) Math.round ((xMouse - xZoom) / (double) zoomFactor);
		    yZoom -= (int) Math.round ((yMouse - yZoom) / (double) zoomFactor);
		}
		zoomFactor += 1;
		if (zoomFactor > 1) isZoomed = true;
		if (mom != null) mom.actionPerformed (
		    new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "zoomed"));
		repaint();
	    }
	}
	if (!enableBox && !isOutline) return;
	if (isDragging && showBox && mom != null) {
	    // A box larger than 2 by 2, or an outline of more than four points, sends "box_on", and
	    // the outline is closed back to its first point. Anything smaller sends "box_off" and
	    // hides the box.
	    if ((boxWidth > 2 && boxHeight > 2) || (isOutline && outline.npoints > 4)) {
		mom.actionPerformed (
		    new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "box_on"));
		if (isOutline) outline.addPoint (outline.xpoints[0], outline.ypoints[0]);
	    }
	    else {
		mom.actionPerformed (
		    new ActionEvent (this, ActionEvent.ACTION_PERFORMED, "box_off"));
		showBox = false;
		repaint();
	    }
	}
	isDragging = false;
	return;
    }


    public void mouseDragged (MouseEvent e) {

	// The end point is clamped to the displayed image area.
	xMouseEnd = e.getX();
	if (xMouseEnd < 0) xMouseEnd = 0;
	if (xMouseEnd > displayWidth) xMouseEnd = displayWidth;
	yMouseEnd = e.getY();
	if (yMouseEnd < 0) yMouseEnd = 0;
	if (yMouseEnd > displayHeight) yMouseEnd = displayHeight;
	if (roamEnabled) {
	    xOffset = xMouseEnd - xMouseOrigin;
	    yOffset = yMouseEnd - yMouseOrigin;
	    isRoaming = true;
	    repaint();
	    return;
	}
	if (zoomEnabled) {
	    // With zoom on, a drag starts roaming on the following drag events.
	    roamEnabled = true;
	}
	if (probeEnabled) {
	    probeX = xMouseEnd;
	    probeY = yMouseEnd;
	}
	if (isTransect) {
	    repaint();
	    // The transect is resampled on every drag event.
	    getTransectPoints();
	    return;
	}
	if (isDistance) {
	    repaint();
	    return;
	}
	if (!enableBox && !isOutline) return;
	if (!isDragging) {
	    isDragging = true;
	    showBox = true;
	}
	xMouse = xMouseEnd;
	// The box is kept 2 pixels inside the edge. Its size runs from origin to mouse inclusive, so
	// origin 10 and mouse 19 give a width of 10. Dragging up or left gives sizes paint does not
	// draw.
	if (xMouse > displayWidth - 2) xMouse = displayWidth - 2;
	yMouse = yMouseEnd;
	if (yMouse > displayHeight - 2) yMouse = displayHeight - 2;
	boxWidth = xMouse - xMouseOrigin + 1;
	boxHeight = yMouse - yMouseOrigin + 1;
	if (isOutline) {
	    outline.addPoint (xMouse, yMouse);
	}
	repaint();
	return;
    }


  //
  //----------------------  update  --------------------------
  //  override update so the background is not cleared
  //
    public void update (Graphics g) {

	paint (g);
	return;
    }


    public synchronized void paint (Graphics g) {

	// Synchronized so the animation thread and the UI thread do not draw at once.
	if (!ok2repaint) return;
	if (g == null) return;
	if (bufferImage == null) {
	    bufferImage = createImage (WIDTH, HEIGHT);
	    // On the first paint the larger ratio fits the image: a 1080 by 405 image gives scale 2
	    // and a 540 by 203 display.
	    displayScale = ympy;
	    if (xmpy > ympy) displayScale = xmpy;
	    displayHeight = (int) Math.round (imageHeight / displayScale);
	    displayWidth = (int) Math.round (imageWidth / displayScale);
	}
	if (combinedImage == null || bufferImage == null) return;

	bg = bufferImage.getGraphics();
	Font font = new Font ("sans", Font.BOLD, 12);
	Font oldFont = bg.getFont();
	bg.setFont (font);
	FontMetrics fm = bg.getFontMetrics (font);
  //
  //-----  clear the screen
  //
	bg.setColor (getBackground());
	bg.fillRect (0, 0, WIDTH, HEIGHT);
	if (isZoomed) {
	    // A zoomed view shows WIDTH / zoomFactor by HEIGHT / zoomFactor image pixels stretched
	    // over the whole canvas. toImageXY uses these bounds.
	    xFirst = Math.round (-(xZoom + xOffset) / zoomFactor);
	    xLast  = xFirst + (int) Math.round (WIDTH / (double) zoomFactor);
	    yFirst = Math.round (-(yZoom + yOffset) / zoomFactor);
	    yLast  = yFirst + (int) Math.round (HEIGHT / (double) zoomFactor);
	    displayHeight = HEIGHT;
	    displayWidth = WIDTH;
	    bg.drawImage (combinedImage, 0, 0, WIDTH, HEIGHT, xFirst, yFirst,
			  xLast, yLast, this);
	}
	else {
	    xFirst = yFirst = 0;
	    xLast = imageWidth;
	    yLast = imageHeight;
	    displayHeight = (int) Math.round (imageHeight / displayScale);
	    displayWidth = (int) Math.round (imageWidth / displayScale);
	    bg.drawImage (combinedImage, 0, 0, displayWidth, displayHeight,
			  0, 0, imageWidth, imageHeight, this);
	}
	// Area and average text stays inside the display. It is drawn black and then white, one pixel
	// down and to the right.
	if (showBox && (isOutline || (boxHeight > 0 && boxWidth > 0))) {
	    float atot = 0f;
	    float avg = Float.NaN;
	    if (showArea) {
		float aa[] = computeOutlineArea();
		if (aa != null) {
		    atot = aa[0];
		    avg = aa[1];
		}
		bg.setColor (Color.black);
		String areaText = "Area= " + atot + " " + distUnit + "\u00b2";
		String averageText;
		if (doingMath || imageToShowIndex < 0) {
		    averageText = "Average= " + df.format (avg);
		}
		else {
		    // The mean is rounded to a byte level and shown as its calibrated string with the
		    // unit.
		    averageText = imageToShowIndex < 0 ? " " :
			"Average= " + calib[imageToShowIndex][Math.round (avg)] +
			" " + calib[imageToShowIndex][256];
		}
		int w1 = fm.stringWidth (areaText);
		int w2 = fm.stringWidth (averageText);
		if (w2 > w1) w1 = w2;
		int x1 = xMouseOrigin + 11;
		int y1 = yMouseOrigin + 16;
		if (y1 + 40 > displayHeight) y1 = displayHeight - 40;
		if (x1 + w1 > displayWidth) x1 = displayWidth - w1 - 10;
		bg.drawString (areaText, x1, y1);
		if (avg == avg) bg.drawString (averageText, x1, y1 + 16);
		bg.setColor (Color.white);
		bg.drawString (areaText, x1 + 1, y1 + 1);
		if (avg == avg) bg.drawString (averageText, x1 + 1, y1 + 17);
	    }
	    if (isOutline) {
		bg.setColor (Color.white);
		bg.drawPolygon (outline);
		outline.translate (1, 1);
		bg.setColor (Color.black);
		bg.drawPolygon (outline);
		outline.translate (-1, -1);
	    }
	    else {
		bg.setColor (Color.black);
		bg.drawRect (xMouseOrigin + 1, yMouseOrigin + 1, boxWidth,
			     boxHeight);
		bg.setColor (Color.white);
		bg.drawRect (xMouseOrigin, yMouseOrigin, boxWidth, boxHeight);
	    }
	}
	// Read from the first calibration row on each paint; the profile probe uses it.
	if (calib[0][257].equals ("R")) isCalReversed = true;
	else isCalReversed = false;

	if (isTransect) {
	    bg.setColor (Color.black);
	    bg.drawLine (xMouseOrigin, yMouseOrigin, xMouseEnd, yMouseEnd);
	    bg.setColor (Color.white);
	    bg.drawLine (xMouseOrigin + 1, yMouseOrigin + 1, xMouseEnd + 1, yMouseEnd + 1);
	}
	if (isDistance) {
	    bg.setColor (Color.black);
	    bg.drawLine (xMouseOrigin, yMouseOrigin, xMouseEnd, yMouseEnd);
	    String distLabel = getDistanceLabel();
	    // A zero-length line gets a blank label.
	    if (xMouseOrigin == xMouseEnd && yMouseOrigin == yMouseEnd) distLabel = " ";
	    int labelWidth = fm.stringWidth (distLabel);
	    int labelX = xMouseEnd;
	    if (labelX + labelWidth >= displayWidth) labelX = displayWidth - labelWidth - 10;
	    int labelY = yMouseEnd;
	    if (labelY - fm.getHeight() <= 0) labelY = fm.getHeight() + 5;
	    bg.drawString (distLabel, labelX, labelY);
	    bg.setColor (Color.white);
	    bg.drawLine (xMouseOrigin + 1, yMouseOrigin + 1, xMouseEnd + 1, yMouseEnd + 1);
	    bg.drawString (distLabel, labelX + 1, labelY + 1);
	}
	// An optional latitude and longitude strip sits under one of three panels. The panel is placed
	// 20 pixels below and to the right of the cursor, and flipped above or left when it would
	// leave the display.
	if (probeEnabled && !isRoaming) {
	    Image image = null;
	    String latLonText = " ";
	    int w1 = 0;
	    int h1 = 0;
	    if (isNavigated) {
		latLonText = getLatLongValue (probeX, probeY);
		h1 = fm.getHeight() + 2;
		w1 = fm.stringWidth (latLonText) + 4;
		image = createImage (w1, h1);
		Graphics gg = image.getGraphics();
		gg.setFont (font);
		gg.setColor (Color.white);
		gg.fillRect (0, 0, w1, h1);
		gg.setColor (Color.black);
		gg.drawString (latLonText,
			       2,
			       h1 - 2 - fm.getMaxDescent());
		gg.dispose();
	    }
	    int yinc, xinc;
	    // One calibrated line per image, in that image's color.
	    if (probeType == 0) {
		int ysize = fm.getHeight();
		int idn[] = getPointValue (probeX, probeY);
		String mstr[] = new String[3];
		mstr[0] = calib[0][idn[0]] + " " + calib[0][256];
		mstr[1] = calib[1][idn[1]] + " " + calib[1][256];
		mstr[2] = calib[2][idn[2]] + " " + calib[2][256];
		int bmpx = Math.max (
		    Math.max (fm.stringWidth (mstr[0]),
			      fm.stringWidth (mstr[1])),
		    fm.stringWidth (mstr[2]));
		bmpx += 4;
		Image smimg = createImage (bmpx, numberOfImages * ysize);
		Graphics gg = smimg.getGraphics();
		gg.setColor (Color.white);
		gg.fillRect (0, 0, bmpx, numberOfImages * ysize);
		gg.setFont (font);
		for (int n=0; n<numberOfImages; n++) {
		    gg.setColor (colors[n]);
		    gg.drawString (mstr[n], 2, ysize + n * ysize - 2 - fm.getMaxDescent());
		}
		yinc = numberOfImages * ysize;
		xinc = probeX + 20;
		int yy = probeY + 20;
		int wh = Math.max (bmpx, w1);
		int hh = yy + yinc + h1 + 2;
		if (hh > displayHeight) {
		    yy = probeY - yinc - 20;
		    xinc = probeX + 40;
		}
		if (xinc + wh > displayWidth) xinc = probeX - wh - 20;
		if (isNavigated) {
		    if (image != null) {
			bg.drawImage (image, xinc + (bmpx - w1) / 2,
				      yy + yinc + 2, this);
		    }
		}
		bg.drawImage (smimg, xinc, yy, this);
		gg.dispose();
		smimg.flush();
	    }
	    else if (probeType != 1) {
		int ywidth = 120;
		int xwidth = 100;
		Image graphImage = createImage (xwidth, ywidth);
		Graphics gg = graphImage.getGraphics();
		gg.setColor (Color.black);
		gg.fillRect (0, 0, xwidth, ywidth);
		gg.setColor (Color.gray);
		int id[] = getPointValue (probeX, probeY);
		gg.drawLine (5, 15, 5, 5 + 100);
		int y1;
		for (y1=5+15; y1<5+85+1; y1+=10) gg.drawLine (5, y1, 5+5, y1);
		y1 = 5 + 85;
		gg.drawLine (5, y1+15, 5+90, y1+15);
		gg.drawLine (5+5, y1+15, 5+5, y1+10);
		gg.drawLine (5+45, y1+15, 5+45, y1+10);
		gg.drawLine (5+85, y1+15, 5+85, y1+10);
		gg.setColor (Color.white);
		int hgt1, hgt2, hgt3;
		// Heights run from 100 at level 0 to 20 at level 255: 100 - (255·80 + 127) / 255 = 20. A
		// reversed calibration flips them.
		if (isCalReversed) {
		     hgt1 = 100 -
			(((255 - id[0]) * 80 + 127) / 255);
		     hgt2 = 100 -
			(((255 - id[1]) * 80 + 127) / 255);
		     hgt3 = 100 -
			(((255 - id[2]) * 80 + 127) / 255);
	
		}
		else {
		     hgt1 = 100 -
			((id[0] * 80 + 127) / 255);
		     hgt2 = 100 -
			((id[1] * 80 + 127) / 255);
		     hgt3 = 100 -
			((id[2] * 80 + 127) / 255);
		}
		gg.drawLine (5+5, hgt1, 5+45, hgt2);
		gg.drawLine (5+45, hgt2, 5+85, hgt3);
		gg.drawRect (5+4, hgt1-1, 2, 2);
		gg.drawRect (5+44, hgt2-1, 2, 2);
		gg.drawRect (5+84, hgt3-1, 2, 2);
		gg.drawString (String.valueOf (calib[0][id[0]]),
			       5+5, hgt1-3);
		int ww = fm.stringWidth (calib[0][id[1]]);
		gg.drawString (calib[0][id[1]],
			       5+45-ww/2, hgt2+15);
		ww = fm.stringWidth (calib[0][id[2]]);
		gg.drawString (calib[0][id[2]],
			       5+85-ww, hgt3-3);
		ww = fm.stringWidth (calib[0][256]);
		gg.drawString (calib[0][256],
			       5+45-ww/2, fm.getAscent());
		xinc = probeX + 20;
		y1 = probeY + 20;
		int wh = Math.max (xwidth, w1);
		int hh = y1 + ywidth + h1 + 2;
		if (xinc + wh > displayWidth) xinc = probeX - wh - 20;
		if (hh > displayHeight) y1 = probeY - ywidth - 20;
		if (isNavigated) {
		    if (image != null) {
			bg.drawImage (image, xinc + (xwidth - w1) / 2,
				      y1 + ywidth + 2, this);
		    }
		}
		bg.drawImage (graphImage, xinc, y1, this);
		gg.dispose();
		graphImage.flush();
	    }
	    else {
		// The arithmetic result at the cursor, formatted with df.
		int ysize = fm.getHeight();
		int idn[] = getPointValue (probeX, probeY);
		String mstr = "= " + df.format(mathResult) + "  ";
		int bmpx = fm.stringWidth (mstr);
		Image smimg = createImage (bmpx, ysize);
		Graphics gg = smimg.getGraphics();
		gg.setColor (Color.white);
		gg.fillRect (0, 0, bmpx, ysize);
		gg.setFont (font);
		gg.setColor (Color.black);
		gg.drawString (mstr, 2, ysize - 2 - fm.getMaxDescent());
		yinc = ysize;
		xinc = probeX + 20;
		int yy = probeY + 20;
		int wh = Math.max (bmpx, w1);
		int hh = yy + yinc + h1 + 2;
		if (hh > displayHeight) {
		    yy = probeY - yinc - 20;
		    xinc = probeX + 40;
		}
		if (xinc + wh > displayWidth) xinc = probeX - wh - 20;
		if (isNavigated) {
		    if (image != null) {
			bg.drawImage (image, xinc + (bmpx - w1) / 2,
				      yy + yinc + 2, this);
		    }
		}
		bg.drawImage (smimg, xinc, yy, this);
		gg.dispose();
		smimg.flush();
	    }
	    bg.setFont (oldFont);
	}
	// The finished buffer is copied to the screen in one step.
	g.drawImage (bufferImage, 0, 0, this);
	bg.dispose();
	bufferImage.flush();
	return;
    }


    public void run() {

	// Shows each image for 500 ms and the third for 1000 ms. The loop ends when isRunning is
	// cleared or the sleep throws. Afterwards canShowSingleImage is set and the canvas repainted.
	int sleepTime = 500;
	while (isRunning) {
	    try {
		incrementImageToShow ();
		Thread.sleep (sleepTime);
		if (imageToShowIndex == 2) Thread.sleep (sleepTime);
		System.gc();
	    }
	    catch (Exception e) {
		break;
	    }
	}
	canShowSingleImage = true;
	repaint();
	return;
    }


} // end of ImageCombiner class

/*
 * Draws a 128-pixel color ramp with three draggable triangular pointers under it, and lets the
 * user reshape the ramp by moving them. The constructor fills base color and gray tables. Each
 * paint remaps both tables piecewise-linearly through the pointer positions into selectedColors
 * and selectedGrays, then draws into a fresh off-screen image. Presses pick a pointer, drags move
 * it within spacing limits and repaint, and the one listener hears "dragged" during moves and
 * "gray_scaler_updated" on release.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class GrayScaler extends Component implements MouseListener,MouseMotionListener
{
	ActionListener mom = null;
    Color[] grays;
    Color[] selectedGrays;
    Color[] colors;
    Color[] selectedColors;
    final int WIDTH = 128;
    final int HEIGHT = 18;
    final int HEIGHT2 = 9;
    final int HEIGHT4 = 4;
    final int XOFF = 5;
    final Dimension mySize = new Dimension(WIDTH + 11, 10 + HEIGHT);
    final int WIDTHPlus = WIDTH + 10;
    /**
     * Pixel positions of the low, middle and high pointers, measured from XOFF. They must stay
     * strictly increasing, because paint divides by the gaps between them.
     */
    int[] pointers;
    /**
     * Template triangle with its tip at (0,-4) and base at y=4; paint copies and translates it
     * under each pointer.
     */
    Polygon poly;
	/**
	 * Index of the pointer being dragged, or -1 when none is.
	 */
	int selected;

    public GrayScaler(int red, int green, int blue)
    {
        super();
		selected = -1;
        grays = new Color[WIDTH];
        colors = new Color[WIDTH];
        selectedColors = new Color[WIDTH];
        selectedGrays = new Color[WIDTH];
        // Channel values are 2*i, up to 254, so red, green and blue must be 0 or 1 for Color to
        // accept them.
        for ( int i = 0; i < WIDTH; i++ ) {
            grays[i] = new Color(2*i,2*i,2*i); // grey
            colors[i] = new Color(red*2*i,green*2*i,blue*2*i);
			selectedColors[i] = colors[i];
			selectedGrays[i] = grays[i];
        }
        pointers = new int[3];
        pointers[0] = 0;
        pointers[1] = WIDTH/2;
        pointers[2] = WIDTH - 1;
        int[] xpoly = new int[4];
        xpoly[0] = 0;
        xpoly[1] = HEIGHT4;
        xpoly[2] = -1 * HEIGHT4;
        xpoly[3] = 0;
        int[] ypoly = new int[4];
        ypoly[0] = -1 * HEIGHT4;
        ypoly[1] = HEIGHT4;
        ypoly[2] = HEIGHT4;
        ypoly[3] = -1 * HEIGHT4;
        poly = new Polygon(xpoly,ypoly,4);
        addMouseListener(this);
        addMouseMotionListener(this);
    }
    public Dimension preferredSize()
    {
        return mySize;
    }
    public Dimension minimumSize()
    {
        return mySize;
    }
    public Dimension maximumSize()
    {
        return mySize;
    }
	public void addActionListener(ActionListener mLis)
	{
		mom = mLis;
	} // addActionListener

    public void update(Graphics g)
    {
		paint(g);
	}
    public void paint(Graphics g1)
    {
        Image image;
        Graphics g;
        image = createImage(mySize.width,mySize.height);
        g = image.getGraphics();
        // Columns left of pointer 0 take the first color and columns from pointer 2 on take the
        // last. Between pointers 0 and 1 the indices 0..63 are stretched, and between pointers 1
        // and 2 the indices 64..127. With pointers 10, 40, 127, column 25 gives j = 64*15/30 = 32.
        for ( int i = 0; i < WIDTH; i++ ) {
            if ( i < pointers[0] ) {
                selectedColors[i] = colors[0];
                selectedGrays[i] = grays[0];
            } else if ( (i < pointers[1]) ) {
                int j = (WIDTH/2)*(i - pointers[0])/(pointers[1] - pointers[0]);
                selectedGrays[i] = grays[j];
                selectedColors[i] = colors[j];
            } else if ( (i >= pointers[1]) && (i < pointers[2]) ) {
                int j = WIDTH/2 + (WIDTH/2)*(i - pointers[1])/(pointers[2] - pointers[1]);
                selectedColors[i] = colors[j];
                selectedGrays[i] = grays[j];
            } else {
                selectedGrays[i] = grays[WIDTH-1];
                selectedColors[i] = colors[WIDTH-1];
            }
            g.setColor(selectedColors[i]);
            g.drawLine(i+XOFF+1,1,i+XOFF+1,HEIGHT2);
        }
        g.setColor(Color.black);
        g.drawRect(XOFF,0,WIDTH,HEIGHT2);
        for (int i = 0; i < 3; i++) {
            Polygon tempoly = new Polygon(poly.xpoints,poly.ypoints,4);
            tempoly.translate(pointers[i]+XOFF,HEIGHT-HEIGHT4+1);
            // Fills pointers with table entries 0, 63 and 126.
            g.setColor(colors[i*(WIDTH/2 - 1)]);
            g.fillPolygon(tempoly);
            g.setColor(Color.black);
            g.drawPolygon(tempoly);
        }
        g1.drawImage(image,0,0,this);
        g.dispose();
    }

    /**
     * Returns the gray ramp computed by the latest paint, not the colored one.
     */
    public Color[] getSelectedColors()
    {
        return selectedGrays;
    }

	public void mouseClicked(MouseEvent e)
	{ // Part of the interface- not used

	} // mouseClicked
	public void mouseEntered(MouseEvent e)
	{ // Part of the interface- not used

	} // mouseEntered
	public void mouseExited(MouseEvent e)
	{ // Part of the interface- not used

	} // mouseExited
	public void mousePressed(MouseEvent e)
	{  // If no where near a pointer, ignore
		if (selected != -1) return; // a pointer is already being dragged
       	int y = e.getY();
		// Only presses in the pointer row, y from 5 to 18, can grab a pointer. A pointer counts as
		// hit within 4 pixels, and if two qualify the higher index wins.
		if (y < XOFF || y > HEIGHT) return;
		int thisx = e.getX()-XOFF;
		for (int k=0; k<3; k++)
		{	if (Math.abs(thisx-pointers[k]) < XOFF)  selected = k;
		} // for k
    } // mousePressed


    /**
     * p needs three increasing positions in 0..127; equal neighbors make paint divide by zero.
     */
    public void setPointers(int[] p)
    {   selected = -1; // disengage any pointers being dragged
       	pointers[0] =  p[0];
        pointers[1] =  p[1];
        pointers[2] =  p[2];
        Graphics g = this.getGraphics();
        if (g == null) return; // not shown yet: the first paint draws them
        paint(g);
        g.dispose();
    } // setPointers


	/**
	 * Returns the live array, so changes by the caller move the pointers.
	 */
	public int[] getPointers()
	{	return pointers;
	}


    // The mouse was let go
    // Communicate with the listeners
    public void mouseReleased(MouseEvent e)
    {   // notify ActionListeners of event
        selected = -1;
        if (mom != null)
		{	try
			{	mom.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "gray_scaler_updated"));

			} catch (Exception eX) {}
		} // if mom
    } // mouseReleased



	// The mouse is being dragged.  Move the selected pointer; moving an end
	// pointer keeps the middle one at the same relative position.
    public void mouseDragged(MouseEvent e)
    {   int wx;
		if (selected < 0) return;
        wx = e.getX() - XOFF;
		// Taken before the move, so the middle pointer can be put back at the same fraction of the
		// span. With pointers 0, 64, 127 the ratio is 64/127 ≈ 0.504; dragging the top pointer to
		// 100 sets the middle one to round(0.504*100) = 50.
		float ratio = (float) (pointers[0]-pointers[1])/(pointers[0]-pointers[2]);
     	// New location cannot conflict w/ neighboring locations (at least 8 apart)
     	if ( selected== 0)
     	{   if ( wx > pointers[1] - 8 ) wx = pointers[1] - 8;
         	if ( wx < 0) wx = 0;
     	}
     	else if ( selected == 1)
     	{   if ( wx < pointers[0] + 8 ) wx = pointers[0] + 8;
         	if ( wx > pointers[2] - 8 - 1) wx = pointers[2] - 8;
     	} else
     	{   if ( wx < pointers[1] + 8 ) wx = pointers[1] + 8;
         	if ( wx > WIDTH - 1 ) wx = WIDTH -1;
     	}
     	// The clamps above keep neighbors at least 8 pixels apart, so the gaps used in paint never
     	// reach zero.
     	pointers[selected] = wx;
		if (selected != 1) // keep the middle pointer at its relative position
		{	pointers[1] = Math.round(pointers[0]+ratio*(pointers[2]-pointers[0]));
			if (pointers[1] < pointers[0]+8) pointers[1] = pointers[0] + 8;
			if (pointers[1] > pointers[2]-8-1) pointers[1] = pointers[2] - 8;
		}
        Graphics g = this.getGraphics();
        paint(g);
        g.dispose();
		// Exceptions from the listener are discarded so a failing listener cannot stop the drag.
		if (mom != null)
		{	try
			{	mom.actionPerformed(new ActionEvent(
					this, ActionEvent.ACTION_PERFORMED, "dragged"));
			} catch (Exception eX) {}
		} // if mom

    }

    public void mouseMoved(MouseEvent e)
    {

    }

    public static void main(String [] args)
    {   Frame w = new Frame();
        Component g = new GrayScaler(1,1,1) ;
        w.add(g);
        w.show();
        w.resize(200,200);
        g.repaint();
        w.show();
    }



} // class GrayScaler

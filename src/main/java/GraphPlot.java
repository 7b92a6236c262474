import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.Vector;

//  GraphPlot
//
//  A generic plot canvas for scatter, bar and transect data.
//  Simply create a GraphPlot object, add X and Y axes and
//  the variables to be plotted, and then listen for ActionEvent objects
//  sent when a rubber-band box has been dragged over the plot.


public class GraphPlot extends Canvas
{   Image offImage;
    /**
     * offImage caches the axes, grid, bars and scatter points and is rebuilt only when redo is
     * set. offImage2 receives a fresh copy on every paint, and the transects and rubber band are
     * drawn over that copy, so they never have to rebuild the axes.
     */
    Image offImage2;
    Graphics offg;
    Graphics offg2;
    Color frameColor;
    Color dataColor;
    Dimension dim;
    Font font;

    Vector xtitle;
    Vector xlabels;
    Vector xvalues;
    Vector ytitle;
    Vector ylabels;
    Vector yvalues;
    Vector xcolor;
    Vector ycolor;

    int xtitlemax;
    double ymin;
    double ymax;
    double xmin;
    double xmax;
    int x0;
    int y0;
    int ytop;
    int xright;
    int fh;
    int fa;
    int indent;
    int maxLabelWidth;
    boolean redo;

    double scatterX[];
    double scatterY[];
    boolean doingScatter;



    double barX[];
    double barCount[][];
    boolean doingBar;

    double transpts[][];
    String translabs[];
    boolean doingTransect;

    ActionListener RBBListener;
    /**
     * These two ints are passed back unchanged as the last two entries of getRBBCoordinates.
     */
    int panelRef[];
    int xrb; int yrb; int xre; int yre;
    boolean doingRBB;

    // Constructor for the plot
    public GraphPlot (Dimension dim)
    {   super();
        this.dim = dim;
        xtitlemax = 0;
        font = new Font("sansserif",Font.BOLD,12);
        xtitle = new Vector();
        xlabels = new Vector();
        xvalues = new Vector();
        ytitle = new Vector();
        ylabels = new Vector();
        yvalues = new Vector();

        xcolor = new Vector();
        ycolor = new Vector();

        maxLabelWidth = 0;
        redo = true;
        offImage = null;
		doingScatter = false;
		doingBar = false;
		doingTransect = false;
        doingRBB = false;
        RBBListener = null;

        // Default reference used until addRBBListener supplies one.
        panelRef = new int[] {0,1};

    }


    // Set the font
    public void setFont (Font f)
    {   font = f;
    }


    // Set the color of the frame
    public void setFrameColor(Color c)
    {   frameColor = c;
    }


    // Set the color of the data
    public void setDataColor(Color c)
    {   dataColor = c;
    }


    // Add an x axis
    public void addXAxis(String title, String[] labs, double[] vals, Color c)
    {   xtitle.addElement (title);
        xlabels.addElement (labs);
        xvalues.addElement (vals);
        xcolor.addElement (c);
    }

    // Add a y axis
    public void addYAxis(String title, String [] labs, double [] vals, Color c)
    {   ytitle.addElement (title);
        ylabels.addElement (labs);
        yvalues.addElement (vals);
        ycolor.addElement (c);

        // Label widths are measured with the font current at this call. maxLabelWidth only ever
        // grows, and paint uses it to size every y axis band.
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics (font);
        for (int i=0; i < labs.length; i++)
        {   int temp = fm.stringWidth(labs[i]);
            if (temp > maxLabelWidth) maxLabelWidth = temp;
        } // for i
    }


    public void setScatterPoints (double[] x, double[] y)
    {   scatterX = x; scatterY = y;
        doingScatter = true;
        redo = true;
        repaint();
    }


    public void setScatterPoints (int[] x, int[] y)
    {   int n = x.length;
        scatterX = new double[n]; scatterY = new double[n];
        for (int i=0; i<n; i++)
        {   scatterX[i] = x[i]; scatterY[i] = y[i];
        } // for i
        doingScatter = true;
        redo = true;
        repaint();
    }


    // x is assumed to be regularly spaced
    public void setBarPoints (double[] x, double count[][])
    {   barX = x;
        barCount = count;
        double max = 0;
        // find max of count array
        for (int i=0; i < count.length; i++)
        {   for (int j=0; j < count[i].length; j++)
            {   if (barCount[i][j] > max) max = barCount[i][j];
            } // for j
        } // for i
        int roundedMax = (int)max;

        // Four equal steps from 0 to the largest count, e.g. max 1300 gives 0, 325, 650, 975,
        // 1300.
        double step = max/4;
        String labs[] = new String[5];
        double values[] = new double[5];
        for (int i=0; i < 5; i++)
        {   values[i] = i*step;
            // Labels are rounded to whole numbers, so a step of 162.5 is shown as "163".
            labs[i] = String.valueOf((int)Math.round(values[i]));
        } // for i

        // Every call appends another y axis rather than replacing one.
        addYAxis("Value Counts",labs, values, Color.black);
        doingBar = true;
        redo = true;

        repaint();
    }


    public void setTransectPoints (double[][] transect, String[] translabels)
    {   transpts = transect;
        translabs = translabels;
        doingTransect = true;
        redo = true;
        repaint();
    }


    // Handle the button being pushed down
    public boolean mouseDown(Event evt, int x, int y)
    {   // If we are in the drawing area, draw a rectangle
        // Only a press inside the data rectangle starts a box. Returning false leaves the event
        // unhandled.
        if (x < x0 || x > xright || y > y0 || y < ytop) return false;
        // The box is kept in data units rounded to ints by getXValue/getYValue, not in pixels.
        xrb = getXValue(x);
        yrb = getYValue(y);
        doingRBB = true;
        return true; // We have handled the event
    } // mouseDown


    // Handle the mouse being dragged with button down- RBB
    public boolean mouseDrag(Event evt, int x, int y)
    {   if (doingRBB)
        {   // Clamp to limits of drawing rectangle
            if (x < x0) x = x0;
            if (x > xright) x = xright;
            if (y < ytop) y = ytop;
            if (y > y0) y = y0;
            xre = getXValue(x);
            // The end corner can only lie right of and below the press point, so xre >= xrb and
            // yre <= yrb. The box therefore has xrb on its left and yrb on its top.
            if (xre < xrb) xre = xrb;
            yre = getYValue(y);
            if (yre > yrb) yre = yrb;
            repaint();
       } // if doingRBB
       return true;
    } // mouseDrag


    // Add a listener
    public void addRBBListener(ActionListener lis, int l[])
    {   RBBListener = lis;
        panelRef = l;
    } // addRBBListener



    // Handle the mouse button being released
    public boolean mouseUp (Event evt, int x, int y)
    {	if (doingRBB == false) return true;
		// doingRBB is never cleared, so the last box stays drawn after release.
		if (RBBListener != null) RBBListener.actionPerformed
			(new ActionEvent(this, 0, "RBBActionEvent"));
		return true;
    } // mouseUp



    // ---------------------------------------------------------------
    // End of Mouse Event Handling
    // ---------------------------------------------------------------



    // Intercept the update to avoid wasting overhead
    public void update (Graphics g)
    {	paint(g);
    }



    // Paint the plot
    public void paint (Graphics g)
    {   Dimension d = getSize();
        // A size change forces both buffers and all axis geometry to be rebuilt.
        if (d.width != dim.width || d.height != dim.height)
        {   redo = true;
            dim = d;
        } // if ! equalto size

       // Compute the metrics


        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics (font);
        // Everything down to the end of this block is drawn once into offImage and reused until
        // redo is set again.
        if (offImage == null || redo)
        {   // The plot frame has changed or we need to redraw
            // first set up an offline image and graphics
            redo = false;
            offImage = createImage(dim.width,dim.height);
            offg = offImage.getGraphics();
            offImage2 = createImage(dim.width,dim.height);
            offg2 = offImage2.getGraphics();
            offg.setFont (font);
            offg2.setFont (font);
            fh = fm.getHeight();
            fa = fm.getAscent();
            indent = 10;
            int xcount = xtitle.size();
            int ycount = ytitle.size();
            // Each y axis gets a band of the widest label plus two font heights, and each x axis
            // gets three font heights. With 30 px labels and fh 15, two y axes put x0 at 2*60+10 =
            // 130.
            int thickness = maxLabelWidth + 2 * fh;
            int thicknessX = 3*fh;
            x0 = thickness * ycount + 10;
            y0 = dim.height - thicknessX * xcount - 10;
            xright = dim.width - fh - 10;
            ytop = 10 + fh;
            offg.setColor(Color.black);
            // The frame sits indent pixels outside the data rectangle. Its left side is formed by
            // the y axes.
            offg.drawLine(x0-indent,y0+indent,xright+indent,y0+indent);
            offg.drawLine(xright+indent,y0+indent,xright+indent,ytop-indent);
            offg.drawLine(xright+indent,ytop-indent,x0-indent,ytop-indent);


            // Draw each y axis
            for (int i=0; i<yvalues.size(); i++)
            {   int lowestY = dim.height;
                double[] data = (double[]) yvalues.elementAt(i);
                String []labs = (String[]) ylabels.elementAt(i);
                int datalen = data.length;
                // The range comes from the first and last entries, so values must be ascending.
                // ymin and ymax are fields, so after this loop all plotting uses the last y axis's
                // range.
                ymin = data[0]; ymax = data[datalen-1];
                offg.setColor(Color.black);

                // Draw axis
                offg.drawLine(x0-indent-i*thickness,ytop-indent,x0-indent-i*thickness,y0+indent);
                int lowestX = x0;
                // draw labels
                for (int k=0; k<datalen; k++)
                {   int yval = getYLoc(data[k]);
                    // Grid lines and the right-hand ticks are drawn for the first axis only.
                    if (i ==0)
                    {   offg.setColor(Color.lightGray);
                        offg.drawLine(x0-indent+5,yval,xright+indent-5,yval);
                        offg.setColor(Color.black);
                        offg.drawLine(xright+indent,yval,xright+indent-5,yval);

                    }
                    offg.setColor(Color.black);
                    int tickx = x0-indent-i*thickness;
                    offg.drawLine(tickx,yval,x0-indent+5-i*thickness,yval);
                    int labLen = fm.stringWidth(labs[k]);
                    // A label is drawn only if it is more than one font height above the last
                    // drawn label. Crowded labels are skipped.
                    if (lowestY - yval > fh)
                    {   lowestY = yval;
                        offg.setColor((Color)ycolor.elementAt(i));
                        offg.drawString(labs[k],tickx-labLen-5,yval+fa/3);
                    } // if
                    // lowestX also counts skipped labels, so the title clears every label
                    // position.
                    if (tickx-labLen-5 < lowestX) lowestX = tickx-labLen-5;
                } // for k
                RotateText.draw(this,(String)ytitle.elementAt(i),
                    lowestX-fh/2,(ytop+y0)/2,(Color)ycolor.elementAt(i),
                    null,offg);
            } // for i


        // Draw each x axis
        for (int i=0; i<xvalues.size(); i++)
        {   int lastX = 0;
            double[] data = (double[]) xvalues.elementAt(i);
            String []labs = (String[]) xlabels.elementAt(i);
            int datalen = data.length;
            // As with y, xmin and xmax end up holding the last x axis's range.
            xmin = data[0]; xmax = data[datalen-1];
            // Draw x axis
            offg.setColor(Color.black);
            offg.drawLine(x0,y0+indent,xright,y0+indent);
            // Each further x axis is drawn thicknessX pixels lower.
            int liney = y0+indent+i*thicknessX;
            // draw labels
            for (int k=0; k<datalen; k++)
            {   int xval = getXLoc(data[k]);
                if (i ==0)
                {   offg.setColor(Color.lightGray);
                    offg.drawLine(xval,y0+indent,xval,ytop-indent);
                    offg.setColor(Color.black);
                    offg.drawLine(xval,ytop-indent,xval,ytop-indent+5);
                }
                offg.setColor(Color.black);
                offg.drawLine(xval,liney,xval,liney-5);
                offg.drawLine(x0,liney,xright,liney);
                offg.setColor((Color)xcolor.elementAt(i));
                int labLen = fm.stringWidth(labs[k]);
                // A label is drawn only when its center is more than its own width past the last
                // drawn label's center.
                if (xval-lastX > labLen)
                {
                    offg.drawString(labs[k],xval-labLen/2,liney+fh);
                    lastX = xval;
                } // if
            } // for k
            int titleLen = fm.stringWidth( (String)xtitle.elementAt(i));
            offg.drawString((String) xtitle.elementAt(i),
                (xright+x0-titleLen)/2, liney+ 2*fh);
        } // for i

        if (doingScatter)
        {   offg.setColor(Color.black);
            for (int i=0; i<scatterX.length; i++)
            {   // Skip points that are Double.NaN
                // A value is unequal to itself only when it is NaN.
                if (scatterX[i] == scatterX[i] && scatterY[i] == scatterY[i])
                {   int drawPosx = getXLoc(scatterX[i]);
                    int drawPosy = getYLoc(scatterY[i]);
                    offg.drawLine(drawPosx-1,drawPosy,drawPosx+1,drawPosy);
                    offg.drawLine(drawPosx,drawPosy-1,drawPosx,drawPosy+1);

                } // if
            } // for i
        } // if doingScatter


        if (doingBar)
        {   int nx = barX.length;
            int narrays = barCount.length;
            // determine the width of a set of bars
            double barLen = getXLoc(barX[1]) - getXLoc(barX[0]) - 2;
            if (barLen < 2*narrays) barLen = 2*narrays;
            if (barLen > 2*indent) barLen = 2 * indent;
            int eachBar = (int)Math.round(barLen/narrays);
            if (eachBar < 1) eachBar = 1;
            int half = (int)Math.round(barLen/2);
            for (int k=0; k<nx; k++)
            {   // draw the bar for each color
                int xcoord = getXLoc(barX[k]);
                for (int i=0; i<narrays; i++)
                {   offg.setColor((Color)xcolor.elementAt(i));
                    int ycoord = getYLoc(barCount[i][k]);
                    // Bars run from the count down to the baseline y0.
                    offg.fillRect(xcoord-half+i*eachBar,ycoord,eachBar,y0-ycoord);
                } // for i
            } // for k
        } // if doing bar

        } // big time test

        // Copying afresh each time keeps transect and rubber band drawings from accumulating.
        offg2.drawImage(offImage,0,0,null);

        if (doingTransect)
        {   int lastx = 0; int lasty = 0;
            // draw the points
            boolean lifted = false;
            for (int i=0; i<transpts.length; i++)
            {   // Draw each transect as a polyline, broken at NaN values
                // Transect i takes its color from y axis i.
                offg2.setColor((Color)ycolor.elementAt(i));
                int n = transpts[i].length;
                // A single point is skipped, since n-1 would be zero below.
                if (n < 2) continue;
                // Starting lifted means the first valid point begins a line instead of joining the
                // previous transect.
                lifted = true;
                for (int k=0; k<n; k++)
                {   int xcoord  = getXLoc((double)k/(n-1));
                    if (transpts[i][k] == transpts[i][k])
                    {   int ycoord = getYLoc(transpts[i][k]);
						if (! lifted) offg2.drawLine(lastx,lasty,xcoord,ycoord); // interpolate
                        lastx = xcoord;  lasty = ycoord;  lifted = false;
                    } else lifted = true;
                } // for k
            } // for i
            // draw labels on x axis
            if (translabs != null)
            {   offg2.setColor(Color.black);
                int lastX = 0;
                // Label positions come from the first x axis, so translabs must not be longer than
                // its values.
                double[] xdata = (double[]) xvalues.elementAt(0);
                for (int k=0; k<translabs.length; k++)
                {   int xval = getXLoc(xdata[k]);
                    int labLen = fm.stringWidth(translabs[k]);
                    int liney = y0+indent;
                    if (xval-lastX > labLen)
                    {
                        offg2.drawString(translabs[k],xval-labLen/2,liney+fh);
                        lastX = xval;
                    } // if
                } // for k
            } // if label present
        } // if doing transect


        // The rubber band is drawn only in scatter mode.
        if (doingScatter)
        {   if (doingRBB)
            {   offg2.setColor(Color.magenta);
                offg2.drawRect( getXLoc(xrb), getYLoc(yrb),
                    getXLoc(xre)-getXLoc(xrb), getYLoc(yre)-getYLoc(yrb));
            } // if doingRBB
        } // if doingScatter



        g.drawImage(offImage2,0,0,this);


    } // paint




    // ________________________________________________________
    // Communicate axis locations and so forth
    // ________________________________________________________

    // Return the x location for image
    public int getXLoc (double value)
    {   return (int)Math.round(x0-(xmin-value)*(x0-xright)/(xmin-xmax));
    } // getXLoc

    // Return the y location for image
    public int getYLoc (double value)
    {   return (int)Math.round(y0-(ymin-value)*(y0-ytop)/(ymin-ymax));
    }



    // Return the x value for image
    public int getXValue (int loc)
    {   return (int)Math.round(xmin+(loc-x0)*(xmin-xmax)/(x0-xright));
    } // getXValue


    /**
     * Inverse of getYLoc, rounded to an int. With ymin 0, ymax 100, y0 200 and ytop 0, pixel 50
     * gives (50-200)*(0-100)/200 = 75.
     */
    public int getYValue (int loc)
    {   return (int)Math.round(ymin+(loc-y0)*(ymin-ymax)/(y0-ytop));
    }




    // ________________________________________________________
    // Communicate with the calling program
    // ________________________________________________________
    public int[] getRBBCoordinates()
    {   if (RBBListener == null) return null;
        // The order is left x, right x, bottom y, top y, then the panel reference. The result is
        // null when no listener is registered.
        int[] dat = {xrb, xre, yre, yrb, panelRef[0], panelRef[1]};
        return dat;
    } // getRBBCoordinates




    public static void main (String arg[])
    {   String labs[] = {"1.0","2.0","3.0","4.0","5.0"};
        double x[] = {1,2,3,4,5};
        String labs2[] = {"10.0","20.0","30.0","40.0","50.0"};
        double y[] = {10,20,30,40,50};
        String labs3[] = {"15.0","25.0","35.0","45.0","55.0"};
        double z[] = {15,25,35,45,55};
        String labs4[] = {"100","200","300","400","500","600"};
        double data[] = {100,200,300,400,500,600};
        String labs6[] = {"10","20","30","40","50","60"};
        double data2[] = {10,20,30,40,50,60};
        String labs7[] = {"10.00","20.00","30.00","40.00","50.00","60.00"};
        double data3[] = {1,2,3,4,5,6};
        Random num = new Random();
        GraphPlot p = new GraphPlot(new Dimension(400,300));
        GraphFrame f = new GraphFrame(p, "Test bar frame","My Test BarGraph");
        p.addXAxis("x 3 title",labs3, x, Color.red);
        // In this bar demo, the two x axes supply the two series colors, red and blue.
        p.addXAxis("x 2 title",labs, x, Color.blue);
        double barX[] = {1,1.5,2,2.5,3,3.5,4,4.5,5};
        double barCount[][] = new double[2][9];
        for (int tx=0; tx<2; tx++)
            for (int ty=0; ty<9; ty++)
                barCount[tx][ty] = 1300*num.nextDouble();
        p.setBarPoints(barX,barCount);

        f.resize(430,400);
        f.show();
    } // main




} // GraphPlot

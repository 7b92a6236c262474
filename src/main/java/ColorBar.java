import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows a vertical scale at the right edge, a marker that follows the mouse, and the calibration
 * label for the marked value.
 */
public class ColorBar extends Canvas implements MouseMotionListener{
Color backColor;
Image img;
Image grayScale,enhancedScale; //one is enhanced, other is not
byte[] colorTable; //the color table
byte[] grayColorTable; //the original grayscale color table
TableEnhance te;
int HEIGHT;
int WIDTH;
int scaleHeight; //height of the scale
int scaleWidth;
int scaleX,scaleY; //x,y coord for begin of scale
String[][] calib; //the calibration info
boolean usingCal; //indicates calibration text is drawn next to the marker
int calToShow;
int calVal;
int yCal;
boolean showCal;
Font font;
boolean[] missingTable; //table of calib.  missing entries


/**Constructor
 *@param width,height of colorbar
 *@param backColor color of the background
 *@param calib calibration info (3stack of 258)
*/
public ColorBar(int width, int height,Color backColor,String[][] calib){
	this.WIDTH = width;
	this.HEIGHT = height;
	calToShow = 0;
	calVal=0;
	yCal=0;  
	missingTable=null;
	
	scaleWidth = 20;
	// With width 100 and height 300 the scale is 20 wide and 260 high, 20 from the top and 2 from
	// the right edge.
	scaleHeight = HEIGHT-40;
	scaleX = WIDTH-22;
	scaleY = 20;
	
	yCal = scaleY+scaleHeight/2;

	this.backColor = backColor;
	img = null;
	grayScale = null;
	colorTable = new byte[256*3];
	grayColorTable = new byte[256*3];
	this.calib = calib;
	this.usingCal = true;
	this.showCal = true;
	
	// Start the marker label at 127, the middle of the 0..255 range.
	this.calVal = 127;

    //make the gray scale
	for (int i=0;i<256;i++) {
		colorTable[3*i] = (byte)i; //red
		colorTable[3*i+1] = colorTable[3*i]; //green
		colorTable[3*i+2] = colorTable[3*i]; //blue
		grayColorTable[3*i] = colorTable[3*i]; //red
		grayColorTable[3*i+1] = colorTable[3*i]; //green
		grayColorTable[3*i+2] = colorTable[3*i]; //blue
	}

	te = null;
	this.setBackground(this.backColor);
	addMouseMotionListener(this);
	
	font = new Font("sans",Font.BOLD,12);

}

/**Sets tableEnhance
 *@param te the TableEnhance to use
*/
public void setTableEnhance(TableEnhance te) {
	this.te = te;
}

/**Gives new color table
 *@param colorTable the new color table, or null for the grayscale one
*/
public void setNewColorTable(byte[] colorTable) {
	//set the new color table
	
	if (colorTable==null) {
		// Null goes back to the grayscale table, sharing that array rather than copying it.
		this.colorTable = grayColorTable;
	}
	else
		this.colorTable = colorTable;
	
	// Without a TableEnhance the new table is kept but the scale image is not rebuilt.
	if (te==null) {
		return;
	}

	enhancedScale = te.enhanceImage(this,grayScale,this.colorTable);
	repaint();

}


/**mouseDragged
 *@param mevent the MouseEvent
*/
public void mouseDragged(MouseEvent mevent) {
	mouseMoved(mevent);
}

/**mouseMoved
 *@param mevent the MouseEvent
*/
public void mouseMoved(MouseEvent mevent) {
	int y = mevent.getY();
	
	// Outside the scale the marker and label are hidden from the next repaint.
	if (y<scaleY || y > scaleY+scaleHeight) {
		showCal=false;
		return;
	}
	
	
	showCal = true;
	yCal = y;
	
	// Top of the scale gives 255 and bottom gives 0; with scaleHeight 260, y = scaleY+130 gives
	// 128.
	calVal = 255-((255*(y-scaleY))/scaleHeight);
	
	repaint();

}

/**setCalToShow
 *@param calToShow which index of the calValues[][] to show
 *@param missingTable flags for entries that are missing
*/
public void setCalToShow(int calToShow,boolean[] missingTable) {
	this.calToShow = calToShow;
	this.missingTable = missingTable;
	repaint();
}

/**setCalVal
 *@param calib the calibration info to use
*/
public void setCalVal(String[][] calib) {
	this.calib = calib;
}

/**
 * Skips the background clear, since paint redraws every pixel from an off-screen image.
 */
public void update(Graphics g) {paint(g);}

/**paint
 *@param g the Graphics
*/
public void paint(Graphics g) {
	// Built on first paint because createImage needs a displayable component.
	if (grayScale==null) {
		grayScale = createImage(scaleWidth,scaleHeight);
		Graphics dummy = grayScale.getGraphics();
		
		int middle = scaleHeight/2;
		int round;
		
		for (int i=0;i<scaleHeight;i++) {
			// Adding half the height rounds to the nearest level; with height 260 row 0 is 255 and
			// row 259 is 1.
			round = (255*(i))+middle;
			round /= scaleHeight;
			round = 255-round;
			dummy.setColor(new Color(round,round,round));
			dummy.drawLine(0,i,scaleWidth-1,i);
		}
		dummy.dispose();
		
		if (te!=null)
			enhancedScale = te.enhanceImage(this,grayScale,colorTable);
		else
			enhancedScale = grayScale;
	}
	
	// Everything is drawn off-screen first, then copied in one step to avoid flicker.
	Image out = createImage(WIDTH,HEIGHT);
	Graphics dummy = out.getGraphics();
	dummy.setFont(font);
	FontMetrics fm = dummy.getFontMetrics(font);
	dummy.setColor(backColor);
	dummy.fillRect(0,0,WIDTH,HEIGHT);
	   
	dummy.drawImage(enhancedScale,scaleX,scaleY,this);
	dummy.setColor(Color.black);
	dummy.drawRect(scaleX,scaleY,scaleWidth-1,scaleHeight-1);
	
	if (showCal == true) {
		dummy.setColor(Color.black);
		dummy.drawLine(scaleX-2,yCal,scaleX+scaleWidth+1,yCal);
		dummy.setColor(Color.white);
		dummy.drawLine(scaleX-2,yCal+1,scaleX+scaleWidth+1,yCal+1);
		if (usingCal) {
			
			// calToShow must index a row of calib and calVal stays in 0..255.
			int msgLength = fm.stringWidth(calib[calToShow][calVal]);
			int msgHeight = fm.getHeight();
			int msgX = scaleX-msgLength;
			if (msgX < 0)
				msgX = 0;
			dummy.setColor(backColor);
			// The background box keeps the label readable over the marker lines.
			dummy.fillRect(msgX,yCal-fm.getAscent()/2,msgLength,msgHeight);
			dummy.setColor(Color.black);
			dummy.drawString(calib[calToShow][calVal],msgX,yCal+fm.getHeight()/2);
			
		}
	}
	
		//go through possibles: first present entry goes below the scale, last one above it
		String msg = "- - - ";
		boolean failed = true;
		// The first present entry is drawn under the scale and msg ends as the last one, drawn
		// above. If none are present, "- - - " goes above. When missingTable is given it must have
		// 256 flags and it replaces the string test.
		for (int i=0;i<256;i++) {
			if ((missingTable!=null && missingTable[i] == false)
					|| (missingTable==null && !calib[calToShow][i].equals("- - - "))) {
				msg = calib[calToShow][i];
				
				if (failed) {
					int msgLength = fm.stringWidth(msg);
					int msgX = WIDTH-msgLength;
					if (msgX < 0)
						msgX = 0;
					int msgHeight = fm.getHeight();
					dummy.drawString(msg,msgX,scaleY+scaleHeight+msgHeight);
					failed=false;
				}
			}
		}
		
		int msgLength = fm.stringWidth(msg);
		int msgX = WIDTH-msgLength;
		if (msgX < 0)
			msgX = 0;
		
		dummy.drawString(msg,msgX,scaleY-3);
		
		g.drawImage(out,0,0,this);
		
		dummy.dispose();
}

public static void main(String[] args) {
	Frame f = new Frame();
	f.addWindowListener(new WindowAdapter() {public void windowClosing(WindowEvent e) {System.exit(0);}});
			f.resize(200,400);
	
	// This class reads only entries 0..255 of each row.
	String[][] calib = new String[3][258];
	for (int i=0;i<256;i++) {
		calib[0][i]=String.valueOf(i);
		calib[1][i] = calib[0][i];
		calib[2][i] = calib[0][i];
	}
	calib[0][256] = " ";
	calib[1][256] = " ";
	calib[2][256] = " ";
	calib[0][257] = "unit 1";
	calib[1][257] = "unit 2";
	calib[2][257] = "unit 3";
	
	f.add(new ColorBar(100,300,Color.yellow,calib));
	f.show();
}

}

/*
 * Abstract AWT panel that pairs an image canvas with a bold name label colored by the caller;
 * subclasses arrange them, assign mySize and override the empty hook methods. Selection is read
 * from and written to the canvas, and one listener is kept in mom for subclasses to forward events
 * to.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class ImagePanel extends Panel implements ActionListener {
	ImageCanvas ic;
	/**
	 * Integer arithmetic: 256 * 3 is 768, divided by 4 gives 192.
	 */
	final int HEIGHT = 256 * 3/4;
	final int WIDTH = 176;
	/**
	 * Stays null until a subclass assigns it; the three size methods return it unchanged.
	 */
	Dimension mySize;
	ActionListener mom = null;
	String name;
	Color nameColor;
	Label lab;

	public ImagePanel(String new_name, ImageGrayPixels ig, Color new_nameColor ) {
		ic = new ImageCanvas(ig);
	    name = new_name;
		nameColor = new_nameColor;
		lab = new Label(name);
		lab.setForeground(nameColor);
		lab.setFont(new Font("sans", Font.BOLD, 12));
	}

	public String getName() {
		return name;
	}

	public Color getNameColor() {
		return nameColor;
	}

	/**
	 * The text is always replaced, but a null color keeps the current one.
	 */
	public void setName(String new_name, Color new_nameColor) {
		name = new_name;
		lab.setText(name);
        if (new_nameColor != null) {
	        nameColor = new_nameColor;
			lab.setForeground(nameColor);
        }
        lab.validate();
	}

	public void setPointers(int[] in) {
		// to be overridden, of course
	}

	public int[] getRGBTable() {
		// to be overridden, of course
		return null;
	}

    /**
     * Replaces any earlier listener instead of adding to a list, so only the last one gets events.
     */
    public void addActionListener(ActionListener l) {
    	mom = l;
    }

	public void setSelected(boolean b) {
		ic.setSelected(b);
	}

	public boolean isSelected() {
		return ic.isSelected();
	}

	public void actionPerformed(ActionEvent e) {
		// to be overridden, of course
	}

	public Dimension preferredSize() {
	  return(mySize);
	}
	public Dimension minimumSize() {
	  return(mySize);
	}
	public Dimension maximumSize() {
	  return(mySize);
	}
}

/*
 * Concrete image panel that stacks its name label, image canvas and a GrayScaler control from top
 * to bottom and keeps the canvas color table matched to the scaler. Scaler events refresh the
 * table and, for the "gray_scaler_updated" command, are passed to the parent listener. An
 * "ic_selected" event from the canvas reaches the parent as a new "panel_selected" event.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImageRGBPanel extends ImagePanel implements ActionListener {
	GrayScaler gs;

	public ImageRGBPanel(String new_name, ImageGrayPixels ig, Color new_nameColor) {
		super(new_name, ig, new_nameColor);
		mySize = new Dimension(WIDTH, HEIGHT);
		// Each nonzero channel of the name color becomes 1 and each zero channel 0, so Color.red
		// gives (1, 0, 0).
		gs = new GrayScaler((new_nameColor.getRed() == 0)   ? 0 : 1,
			                (new_nameColor.getGreen() == 0) ? 0 : 1,
			                (new_nameColor.getBlue() == 0)  ? 0 : 1);
		Container topPanel = new Panel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		topPanel.add(lab);
		Container centerPanel = new Panel();
		centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		centerPanel.add(ic);
		Container bottomPanel = new Panel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		bottomPanel.add(gs);
		this.setLayout(new BorderLayout(0,0));
		this.add("North", topPanel);
		this.add("Center", centerPanel);
		this.add("South", bottomPanel);

		gs.addActionListener(this);
		// Copies the scaler's starting colors so the canvas matches it before any event arrives.
		Color[] cs = gs.getSelectedColors();
		ic.setNewTable(cs);
		ic.addActionListener(this);
	}

	/**
	 * The canvas table is reloaded here directly after the scaler takes the new pointers.
	 */
	public void setPointers(int[] in) {
		gs.setPointers(in);
		Color[] cs = gs.getSelectedColors();
		ic.setNewTable(cs);
	}

	public int[] getRGBTable() {
		return ic.getRGBTable();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == gs) {
			Color[] cs = gs.getSelectedColors();
			ic.setNewTable(cs);
			// The table is refreshed on every scaler event, but the parent is told only for this
			// command.
			if (e.getActionCommand().equals("gray_scaler_updated")) {
				if (mom != null) {
					mom.actionPerformed(e);
				}
			}
		} else if (e.getSource() == ic) {
			if (e.getActionCommand().equals("ic_selected")) {
				if (mom != null) {
					// A new event makes the panel, not the inner canvas, its source.
					mom.actionPerformed(new ActionEvent(this, 0, "panel_selected"));
				}
			}
		}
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

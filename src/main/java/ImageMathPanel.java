import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;

/**
 * An image panel without a gray scaler, for plain viewing, animation and math. In two-image math
 * the third one shows the result.
 */
public class ImageMathPanel extends ImagePanel {

	/**
	 *@param colorTable 768 interleaved R,G,B bytes that colour the image, or null
	 */
	public ImageMathPanel(String new_name, ImageGrayPixels ig, byte[] colorTable, Color new_nameColor) {
		super(new_name, ig, new_nameColor);
		mySize = new Dimension(WIDTH, HEIGHT - 30);
		Container topPanel = new Panel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		topPanel.add(lab);
		Container centerPanel = new Panel();
		centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		centerPanel.add(ic);
		this.setLayout(new BorderLayout(0,0));
		this.add("North", topPanel);
		this.add("Center", centerPanel);

		if (ig != null && colorTable != null) {
			ic.setNewImage(new TableEnhance().enhanceImage(ic, ig.getImage(), colorTable));
		}
		ic.addActionListener(this);
	}

	public void setNewImage(Image im) {
		ic.setNewImage(im);
	}

	/**
	 * A canvas "ic_selected" is re-sent as "panel_selected" with this panel as its source.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("ic_selected") && mom != null) {
			mom.actionPerformed(new ActionEvent(this, 0, "panel_selected"));
		}
	}
}

/*
 * Puts a given canvas in a window, with an optional large centred caption above it and a Close
 * button below, and shows the window as soon as it is built. Both the Close button and the
 * window's own close control hide and dispose the window. All other window events are ignored.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class GraphFrame extends Frame implements ActionListener,WindowListener {
	Canvas can;
	Button closer;

	/**Constructor
	 *@param can the Canvas to add 
	 *@param title the title of the Frame
	 *@param sec optional label shown above the canvas, or null
	*/
	public GraphFrame(Canvas can,String title, String sec) {
		super(title);
		this.setLayout(new BorderLayout());
		Panel closePanel = new Panel();
		
		closePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		closer = new Button("Close");
		closer.addActionListener(this);
		closePanel.add(closer);
		
		Font f = new Font("sansserif",Font.PLAIN,20);
		
		// The caption row exists only when sec is non-null; otherwise the canvas takes the top of
		// the window.
		if (sec!=null) {
			Label blabel = new Label(sec,Label.CENTER);
			blabel.setFont(f);
			this.add("North",blabel);
		}

		this.can = can;
		this.add("Center",this.can);
		this.add("South",closePanel);
	
		this.addWindowListener(this);
		// The window is shown here, so callers need no further call after construction.
		this.show();
	}
	
	/**actionPerformed
 	  *@param ae the actionEvent
 	*/
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource()==closer) {
			// Only the Close button drops the canvas reference; the window close path leaves it
			// set.
			can=null;
			this.hide();
			this.dispose();
		}
	}
	
	public void windowActivated(WindowEvent we) {}
	public void windowClosed(WindowEvent we) {}
	public void windowClosing(WindowEvent we) {this.hide();this.dispose();}
	public void windowDeactivated(WindowEvent we) {}
	public void windowIconified(WindowEvent we) {}
	public void windowDeiconified(WindowEvent we) {}
	public void windowOpened(WindowEvent we) {}

}

/**
 * A frame with a Close button around a 3D plot.
 */
public class XYZFrame extends GraphFrame {

	/**Constructor
	 *@param plot the 3D plot to show
	 *@param title the title of the Frame
	*/
	public XYZFrame(XYZPlot plot, String title) {
		super(plot, title, null);
	}
}

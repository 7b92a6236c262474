/*
 * Reads the host's parameters and builds a calibration row for each of three band slots. It then
 * loads up to three images with their labels, parses an optional five-number navigation list, and
 * hands everything to one MainPanel. Calibration is read before the images because each
 * ImageGrayPixels builds its table of missing levels from its row.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The applet that starts the viewer: it loads up to three band images with their calibration
 * and navigation, and adds a MainPanel that shows them.
 */
public class ImageApplet extends Applet {

	public void init() {
		StringTokenizer files = new StringTokenizer(getParameter("image_filenames"), ",");
		String labelList = getParameter("image_labels");
		StringTokenizer labels = new StringTokenizer(labelList == null ? "" : labelList, ",");
		String calList = getParameter("calibration_filenames");
		StringTokenizer calFiles = new StringTokenizer(calList == null ? "" : calList, ",");

		// calibration rows: labels of levels 0..255, then the unit, then "R" for a reversed scale
		String[][] calib = new String[3][258];
		// Each row starts as the labels "0".."255" with a blank unit and reversed flag. A file's
		// lines overwrite the row from index 0, and lines past 258 are dropped. A short, absent or
		// unreadable file leaves the rest of the row at these defaults.
		for (int n = 0; n < 3; n++) {
			for (int i = 0; i < 256; i++) calib[n][i] = String.valueOf(i);
			calib[n][256] = " ";
			calib[n][257] = " ";
			if (calFiles.hasMoreTokens()) {
				try {
					URL url = new URL(getDocumentBase(), calFiles.nextToken().trim());
					BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
					String line;
					for (int i = 0; i < 258 && (line = in.readLine()) != null; i++) calib[n][i] = line;
					in.close();
				} catch (Exception e) {
					System.out.println("Problem reading calibration file: " + e);
				}
			}
		}

		ImageGrayPixels[] imData = new ImageGrayPixels[3];
		String[] names = new String[3];
		GetImageFile loader = new GetImageFile(this);
		for (int n = 0; n < 3 && files.hasMoreTokens(); n++) {
			String file = files.nextToken().trim();
			names[n] = labels.hasMoreTokens() ? labels.nextToken().trim() : file;
			// The nth image gets the nth calibration row, so calibration files must be listed in
			// image order.
			imData[n] = new ImageGrayPixels(loader.getImage(file), file, calib[n]);
		}

		double[] nav = null;
		String navigation = getParameter("navigation");
		if (navigation != null) {
			StringTokenizer st = new StringTokenizer(navigation, ",");
			nav = new double[5];
			// Exactly five comma-separated numbers are read: fewer make nextToken throw, and extra
			// ones are ignored.
			for (int i = 0; i < 5; i++) nav[i] = Double.valueOf(st.nextToken().trim()).doubleValue();
		}

		setLayout(null);
		add(new MainPanel(imData, names, names, getParameter("sizes"), calib, nav,
			getParameter("distance_unit"), this));
	}
}

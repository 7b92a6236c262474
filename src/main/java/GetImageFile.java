import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

/**
 * Loads an image for an applet, from the classpath or the code base.
 */
public class GetImageFile{
boolean fromJar;
Applet mom;

/**Constructor
 *@param mom the applet requesting the image
*/
public GetImageFile(Applet mom) {
	this.mom = mom;
	fromJar = false;
}

/**getImage
 *@param input the filepath to try and get
 *@return the Image of that file or null if failed
*/
public Image getImage(String input) {
	Image im = null;
	//get the image
	//try the classpath first, 
	//else try the code base
	URL test = this.getClass().getResource(input);
	// The classpath is tried first; fromJar records which source was used.
	if (test == null) {
		fromJar = false;
		URL codebase = mom.getCodeBase();
		im = mom.getImage(codebase,input);
	}
	else {
		fromJar = true;
		im = mom.getImage(test);
	}
		
	MediaTracker tracker1 = new MediaTracker(mom);
	tracker1.addImage(im,0);
		
	try {
		// Blocks until loading finishes. Null is returned when the load fails or the wait throws.
		tracker1.waitForAll();
		if (tracker1.isErrorAny()) im=null;
	}
	catch (Exception ezz) {im=null;}

	return im;
}

/**wasLastLoadFromJAR
 *@return true if was from a jar file, else false
*/
public boolean wasLastLoadFromJAR() {
	return fromJar;
}
}

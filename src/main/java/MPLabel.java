/*
 * Spreads a string across three AWT labels, cutting it into lines whose measured pixel width fits,
 * and gives all three one of four fixed colors. Text that fits whole goes in the first label and
 * the other two get a single space.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Label;

public class MPLabel {

	Label[] labels;
	int maxWidth;
    FontMetrics fm;
	String st;
	Color[] colors = {Color.red, Color.green.darker(), Color.blue, Color.black};

	public MPLabel(Label[] in_labels, FontMetrics in_fm, int in_mw) {
		labels = in_labels;
		fm = in_fm;
		// Leaves a margin of two 'M' widths inside the given width.
		maxWidth = in_mw - 2 * fm.charWidth('M');
	}

	public void setText(String in_s, int in_c) {
		st = in_s;
		int wid = fm.stringWidth(st);
		if (wid >= maxWidth) {
			int len = st.length(),
			    s1 = 0,
			    s2 = 1,
				s3 = -1,
				i;
			boolean over = false;
			for (i = 0; i < 3; i++) {
				// Widens the piece until it reaches the width limit, remembering the last space
				// seen in s3.
				while (!over && s2 < len && fm.stringWidth(st.substring(s1, s2)) < maxWidth) {
					if (st.charAt(s2) == ' ') {
						 s3 = s2;
					}
					s2++;
				}
				// After the end of the text has been placed, the remaining labels are blanked;
				// text that does not fit in three lines is dropped.
				if (over) labels[i].setText(" ");
				else if (s2 >= len) {
					over = true;
					labels[i].setText(st.substring(s1));
				} else {
					// With no space in the piece, it is cut one character before s2.
					if (s3 < 0) {
						 s3 = s2 - 1;
					}
					labels[i].setText(st.substring(s1, s3));
					// A break at a space skips the space, so the next line does not start with it.
					s1 = st.charAt(s3) == ' ' ? s3 + 1 : s3;
					if (s2 <= s1) {
						 s2 = s1 + 1;
					}
					s3 = -1;
				}
            }
		} else {
			labels[0].setText(st);
			labels[1].setText(" ");
			labels[2].setText(" ");
		}
		for (int i = 0; i < 3; i++) {
			// in_c must lie in 0..3, the range of colors.
			labels[i].setForeground(colors[in_c]);
			labels[i].validate();
		}
	}

	public String getText() {
		return st;
	}
}

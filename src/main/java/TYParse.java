/*
 * Evaluates arithmetic text, optionally prefixed by "name =", and remembers named results. parseIt
 * turns the text after '=' into tokens whose code and position sit in a Point in tcod with the
 * value in tval; getValu then rewrites that list one step at a time until a single number remains.
 * Errors return 0.0, and several set next to the offending token's position for getNext. The
 * variables e and pi are predefined, and name lookup ignores case.
 */
import java.util.Vector;

public class TYParse {

	/**
	 * x holds the code, plus 32 when the value counts as already evaluated; y holds the index of
	 * the token's last character.
	 */
	private final void addToke(int c, double v, int l) {
		tcod.addElement(new java.awt.Point(c,l));
		tval.addElement(new Double(v));
	}

	private final void addVari(String st, double v) {
		vnam.addElement(st);
		vval.addElement(new Double(v));
	}

	// sorted list of variables and values
	public String getList() {
		// Sorting reorders the stored variables themselves, not a copy.
		String st = "";		
		sortVar();
		int i;
		for (i = 0; i < vnam.size(); i++) {
			st = st + getVarN(i) + " = " + getVarV(i) + "\n";			
		}
		return st;
	}

	/**
	 * Letters, then digits only after a letter, so "a1" is a name but "1a" gives an empty one;
	 * next ends just past the name.
	 */
	private final String getName(String in, int in_n) {

		// scans in for a name, starting at in_n

		String name = "";
		int leadingCharIsAlpha = 0;
		next = in_n;

		int maxPos = in.length();
		char ch;

		while (next < maxPos) {
			ch = in.charAt(next);
			if (Character.isLetter(ch)) {
				name += ch;
				leadingCharIsAlpha = 1;
				next++;
			} else if (Character.isDigit(ch) && leadingCharIsAlpha != 0) {
				name += ch;
				next++;
			} else {
				break;
			}
		}
		return name;
	}

    public int getNext() {return next;}
    
	public double getNumb(String in_st) {
		return getNumb(in_st, 0);
	}

	/**
	 * Trace "1.5e2": num becomes 15, den goes 1 at the point and 10 after the 5, 15/10 is 1.5 and
	 * the exponent 2 gives 150. A comma also acts as the point, and D marks an exponent like E.
	 */
	private final double getNumb(String in_st, int in_next) {

		// convert the characters in in_st to numbers
		// start scanning at in_next
		// look for digits, signs (+-), decimal points, "E"
		// stop scanning when we reach something which is
		//     none of these or the end
		// next is set equal to the next unscanner character

		double num = 0.0, den = 0.0, exp = 0.0;

		int sign = 1, expsign = 1;     // init to positive
		int white = 1, sgn = 1,        // can have leading whitespace
			   point = 1, expok = 0,
			   epowr = 0,              // init to no epowr
			   digit = 0;

        next = in_next;
        
		int maxPos = in_st.length();

		char ch;
		int dig;

        while (next < maxPos) {
			ch = in_st.charAt(next);		
			if (white != 0) {
				if (Character.isWhitespace(ch)) {
					next++;
					continue;
				} else white = 0;
			}
			// A sign is taken only at the start or right after the exponent marker, since the
			// marker sets sgn again.
			if (sgn != 0) {
				sgn = 0;
				if (ch == '+') {
					next++;
					continue;
				} else if (ch == '-') {
					if (epowr != 0) {
						expsign = -1;
					} else {
						sign = -1;
					}
					next++;
					continue;
				}
			}
			dig = Character.digit(ch,10);
			if (dig >= 0) {
				if (epowr != 0) {
					exp = exp * 10.0 + dig;
				} else {
					num = num * 10.0 + dig;
					// den stays 0 until a point is seen, so only digits after the point scale it.
					den *= 10.0;
					digit = 1;
					expok = 1;
				}
				next++;
				continue;
			}
			if (point != 0 && ((ch == '.') || (ch == ','))) {
				point = 0;
				den = 1.0;
				next++;
				continue;
			}
			if (expok != 0 && ((ch == 'E') || (ch == 'D') || (ch == 'e') || (ch == 'd'))) {
				expok = 0;
				point = 0;
				sgn = 1;
				epowr = 1;
				next++;
				continue;
			}
			break;
		}
		if (digit != 0) {
		 	num *= sign;
		 	if (den != 0.0) num /= den;
		 	if (epowr != 0) num *= Math.pow(10.0, expsign * exp);
		} else {
			// Without any mantissa digit, next falls back so the caller can see nothing was read.
			next = in_next;
		}
		return num;
	}

	private final int getTokC(int it) {
		// The low five bits are the code; getTokS reads the 32 flag.
		return (((java.awt.Point)tcod.elementAt(it)).x & 0x1f);
	}
	private final int getTokL(int it) {
		return (((java.awt.Point)tcod.elementAt(it)).y);
	}
	private final boolean getTokS(int it) {
		return (((java.awt.Point)tcod.elementAt(it)).x > 31);
	}
	private final double getTokV(int it) {
		return ((Double)tval.elementAt(it)).doubleValue();
	}
    
	public double getValu(String in_st) {

		next = 0;	// set these at start of each computation

		int found, test, start;
		int pass, kind, ipt, sgn;
		int maxPos = in_st.length();

		double d, c;
		double rDeg = Math.PI / 180.0,
               rRad = 180.0 / Math.PI;

		// i is 0 when there is no '=', so the whole text is evaluated and nothing is stored.
		int i = in_st.indexOf("=") + 1;
		if (i == maxPos) return 0.0;

		parseIt(in_st, i);

		// nothing parsed, or unparsed text left over

		if (tcod.size() == 0) return 0.0;
		// Leftover text means parsing stopped at a character it could not read.
		if (next < maxPos) return 0.0;

	 	/*  execute the parsed command */
		found = ipt = 0;
		// Each pass performs one rewrite and restarts, in the priority order below, until one
		// token is left or an error breaks out.
		reduce: while (tcod.size() > 1) {
			start = 0;
			pass = 0;
			while (pass == 0) {
				found = indexOf(1,0,-1,start);  // unary plus sign
				test = indexOf(2,0,-1,start);    // unary minus sign
				if (found < 0) found = maxPos;
				if (test < 0) test = maxPos;
				ipt = Math.min(test,found);
				if (ipt == maxPos) break;
				pass = 1;
				if (ipt == 0) break;
				kind = getTokC(ipt - 1);
				// After a number or a closing bracket the sign is binary, so the search resumes
				// past it.
				if (kind == 0 || kind == 7) pass = 0;
				start = ipt + 2;
			}
			if (pass == 1) {
				// The sign token is removed and, for a minus, the following token's value is
				// negated.
				remToke(ipt);
				if (ipt != found) {
					d = getTokV(ipt);
					setTokV(-d, ipt);
				}
				continue;
			}
			// Open bracket, number, close bracket collapse to the number, flagged so it can be
			// multiplied implicitly.
			ipt = indexOf(6,0,7,0);  // parenthesised single value
			if (ipt >= 0) {
				remToke(ipt);
				setTokS(ipt);
				remToke(ipt + 1);
				continue;
			}
			/* functions first */
			ipt = -1;
			// Codes 8..21 are tried in order, and a function applies only when a number follows
			// it; c keeps the matched code for the switch. Angles are in degrees.
			for (c = 8.0; c < 22.0; c++) {
				ipt = indexOf((int)c,0,-1,0);
				if (ipt >= 0) break;
			}
			if (ipt >= 0) {
				remToke(ipt);
				d = getTokV(ipt);
				sgn = 0;
				switch ((int)c) {
					case 8:
						d = Math.sin(d * rDeg);
						break;
					case 9:
						d = Math.cos(d * rDeg);
						break;
					case 10:
						c = Math.cos(d * rDeg);
						// Tangent is rejected when the cosine is exactly zero.
						if (c == 0.0) {
							sgn = -1;
						} else d = Math.sin(d * rDeg) / c;
						break;
					case 11:
						if (Math.abs(d) > 1.0)
							sgn = -1;
						else
							d = Math.asin(d) * rRad;
						break;
					case 12:
						if (Math.abs(d) > 1.0)
							sgn = -1;
						else
							d = Math.acos(d) * rRad;
						break;
					case 13:
						d = Math.atan(d) * rRad;
						break;
					case 14:
						d = Math.abs(d);
						break;
					case 15:
						if (d < 0.0)
							sgn = -1;
						else
							d = Math.sqrt(d);
						break;
					case 16:
						d = Math.exp(d);
						break;
					case 17:
						if (d <= 0.0)
							sgn = -1;
						else
							d = Math.log(d);
						break;
					case 18:
						d = Math.pow(10.0, d);
						break;
					case 19:
						if (d <= 0.0)
							sgn = -1;
						else
							d = Math.log(d) / Math.log(10.0);
						break;
					case 20:
						// 20 truncates toward zero via the long cast; 21 rounds to nearest.
						d = (long)d;
						break;
					case 21:
						d = Math.round(d);
						break;
				}
				if (sgn == -1) {
					next = getTokL(ipt);
					return 0.0;
				}
				setTokV(d, ipt);
				continue;
			}
			/* exponent before algebra */
			ipt = indexOf(0,5,0,0);
			if (ipt >= 0) {
				d = getTokV(ipt);
				remToke(ipt);
				remToke(ipt);
				c = getTokV(ipt);
				sgn = 0;
				// Zero to a non-positive power and a negative base with a non-integer exponent are
				// rejected.
				if ((d == 0.0) && (c <= 0.0)) sgn = -1;
				if ((d < 0.0) && (c != (int)c)) sgn = -1;
				if (sgn == -1) {
					next = getTokL(ipt);
					return 0.0;
				}
				d = Math.pow(d, c);
				setTokV(d, ipt);
				continue;
			}
			/* algebra: multiply/divide first, else subtr/add	   */
			// A deferred product leaves the search to go on past it, so in "2*3^(2*1)" 2*1 comes first.
			for (start = 0; start < maxPos; start = ipt + 1) {
			test = indexOf(0,0,-1,start);
			found = indexOf(0,3,0,start);
			ipt =   indexOf(0,4,0,start);
			if (test < 0) test = maxPos;
			if (found < 0) found = maxPos;
			if (ipt < 0) ipt = maxPos;
			ipt = Math.min(Math.min(ipt,found),test);
			if (ipt < maxPos) {
				d = getTokV(ipt);
				sgn = 0;
				if (ipt == test) {
					// Two adjacent numbers multiply only if one is flagged, so "2 pi" works but "2
					// 3" stops here and later returns 0.0.
					if (!getTokS(ipt) && !getTokS(ipt + 1)) {
						next = getTokL(ipt + 1);
						break reduce;
					}
					remToke(ipt);
					d *= getTokV(ipt);
					setTokV(d, ipt);
					continue reduce;
				}
				c = getTokV(ipt + 2);
				if (ipt > 0) {
					kind = getTokC(ipt - 1);
					// A pair preceded by / or ^, or followed by ^, is deferred; "8/2*2" thus gives
					// 4*2 = 8, not 8/4.
					if (kind == 4 || kind == 5) sgn = -1;
				}
				if (ipt + 3 < tcod.size() && getTokC(ipt + 3) == 5) sgn = -1;
				if (sgn == 0) {
					remToke(ipt);
					remToke(ipt);
					if (ipt == found) {
						d *= c;
					} else {
						if (c == 0.0) {
							// After the two removals, ipt points at the divisor, so next marks the
							// zero.
							next = getTokL(ipt);
							return 0.0;
						}
						d /= c;
					}
					setTokV(d, ipt);
					continue reduce;
				}
			}
			}
			pass = 0;
			start = 0;
			while (pass == 0) {
				found = indexOf(0,1,0,start);  /* look for pluses */
				test = indexOf(0,2,0,start);	 /* look for minuses */
				if (found < 0) found = maxPos;
				if (test < 0) test = maxPos;
				ipt = Math.min(test,found);
				if (ipt == maxPos) break;
				pass = 1;
				if (ipt + 3 < (tcod.size())) {
					kind = getTokC(ipt + 3);
					// A sum waits when the token past its right operand is *, /, ^, an open
					// bracket or a function.
					if (kind > 2 && kind != 7) pass = 0;
				}
				start = ipt + 2;
			}
			if (pass == 0) {
				// No reducible pair was found, so the error is placed at the last token.
				next = getTokL(tcod.size() - 1);
				break;
			}
			d = getTokV(ipt);
			remToke(ipt);
			remToke(ipt);
			c = getTokV(ipt);
			// Subtraction is done by adding the negated right operand.
			if (ipt != found) c = -c;
			setTokV(d + c, ipt);
		}
		if (tcod.size() > 1) return 0.0;
		// The last token must be a number, not a lone operator or bracket.
		if (getTokC(0) != 0) {
			next = getTokL(0);
			return 0.0;
		}
		d = getTokV(0);
		if (i > 0) {
			// The name is read from the very start of the text; leading blanks give an empty name
			// and nothing is stored. An existing name is overwritten, otherwise it is appended.
			String st = getName(in_st, 0);
			next = maxPos;
			if (!st.equals("")) {
				ipt = indexOf(st);
				if (ipt < 0)
					addVari(st, d);
				else
					setVarV(d, ipt);
			}
		}
		return d;
	}

	private final String getVarN(int iv) {
		return (String)vnam.elementAt(iv);
	}
	private final double getVarV(int iv) {
		return ((Double)vval.elementAt(iv)).doubleValue();
	}

    // case-insensitive lookup of a variable name
    
	private final int indexOf(String st) {
		int i;
		for (i = 0; i < vnam.size(); i++) {
			if (getVarN(i).equalsIgnoreCase(st)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * c3 < 0 matches a pair, otherwise a triple, so the scan stops one or two tokens before the
	 * end.
	 */
	private final int indexOf(int c1, int c2, int c3, int ic_in) {
		// indexOf a pair (or triple, if c3 >= 0) of token codes
		int ic, maxPos = tcod.size() - 2;
		if (c3 < 0) maxPos++;
		for (ic = ic_in; ic < maxPos; ic++) {
			if (c1 == getTokC(ic) &&
				c2	== getTokC(ic + 1)) {
				if (c3 < 0) return ic;
				if (c3 == getTokC(ic + 2)) return ic;
			}
		}
		return -1;
	}

	/**
	 * At each non-blank character a known variable wins first, then the first operator or function
	 * name that prefixes the next six lowercased characters, then a number. A character matching
	 * none stops the scan with next left on it.
	 */
	private final void parseIt(String in_st, int in_next) {

		// extract tokens (ops/letters/numbers)
		// numbers are stored directly in the value array
		// next is set equal to the next character not scanned

		// number of functions to look for

		int ifcns = fnam.length;
		int maxPos = in_st.length();

		char ch;
		int t_in, t_fn;
		String st;

		tcod = new Vector(8, 4);
		tval = new Vector(8, 4);
		next = in_next;

		while (next < maxPos) {

			ch = in_st.charAt(next);
			if (Character.isWhitespace(ch)) {
				next++;
				continue;
			}

			t_in = next;
			st = getName(in_st, t_in);

			// put found variables into the array

			if (t_in < next) {
				t_fn = indexOf(st);
				if (t_fn >= 0) {
					// Code 32 is a number flagged as evaluated, allowing implicit multiplication
					// with it.
					addToke(32, getVarV(t_fn), next - 1);
					continue;
				} else {
					next = t_in;
				}
			}

			// find matching tokens (functions) if they exist

			st = in_st.substring(t_in,Math.min(t_in + 6,maxPos)).toLowerCase();
			t_fn = -1;
			for (int ii = 0; ii < ifcns; ii++) {
				if (st.startsWith(fnam[ii])) {
					t_fn = ii;
					break;
				}
			}
			if (t_fn < 0) {
				double v = getNumb(in_st, t_in);
				if (t_in < next)
					addToke(0, v, next - 1);
				else
					break;  // unrecognised character
			} else {
				next = t_in + fnam[t_fn].length();
				addToke(fcod[t_fn], 0, next - 1);
			}
		}
	}

	private final void remToke(int i1) {
		tcod.removeElementAt(i1);
		tval.removeElementAt(i1);
	}

	private final void setTokS(int it) {
		java.awt.Point pt = (java.awt.Point)tcod.elementAt(it);
		// Keeps the low five code bits and sets the 32 flag.
		pt.x = (pt.x & 31) + 32;
	}
	private final void setTokV(double v, int it) {
		tval.setElementAt(new Double(v), it);
		setTokS(it);
	}

	private final void setVarV(double tv, int iv) {
		vval.setElementAt(new Double(tv), iv);
	}

	/**
	 * Orders names by case-sensitive compareTo, swapping each value along with its name.
	 */
	private final void sortVar() {
		// Batcher's merge-exchange sort
		int i, j, h, k, p, q, r, jk, pass;
		double dd;
		String st1, st2;
		pass = vnam.size();
		if (pass < 2) {
			return;
		}
		// k becomes the smallest power of two not below the count, then is halved; five variables
		// give 8, then 4.
		for (k = 1; k < pass; k += k);
		k /= 2;
		p = k;
		while (p > 0) {
			q = k;
			i = p;
			r = 0;
			while (true) {
				jk = pass - i;
				for (h = 0; h < jk; h++) {
					if ((h & p) == r) {
						j = h + i;
						st1 = getVarN(h);
						st2 = getVarN(j);
						if (st1.compareTo(st2) > 0) {
							vnam.setElementAt(st2, h);
							vnam.setElementAt(st1, j);
							dd = getVarV(h);
							setVarV(getVarV(j), h);
							setVarV(dd, j);
						}
					}
				}
				if (q == p) {
					p /= 2;
					break;
				}
				i = q - p;
				q /= 2;
				r = p;
			}
		}
	}

	public TYParse() {
		addVari("e", Math.E);
		addVari("pi", Math.PI);
	}

	/**
	 * The first prefix match wins, so "log10" must precede "log" and "alog10" precede "alog".
	 */
	private static final String[] fnam = {
		"+",
		"-",
		"*",
		"/",
		"^",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"sin",
		"cos",
		"tan",
		"asin",
		"acos",
		"atan",
		"abs",
		"sqrt",
		"root",
		"log10",
		"log",
		"exp",
		"alog10",
		"alog",
		"int",
		"nint",
	};
	/**
	 * Parallel to fnam: all brackets share 6 and 7, "sqrt" and "root" share 15, "exp" and "alog"
	 * share 16, and "alog10" is 18, a power of ten.
	 */
	private static final int[] fcod = {
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		6,
		7,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
		15,
		19,
		17,
		16,
		18,
		16,
		20,
		21,
	};

	/**
	 * Shared scan cursor, set by getName, getNumb, parseIt and getValu.
	 */
	private int next = 0;

	private Vector vnam = new Vector(4, 2);
	private Vector vval = new Vector(4, 2);

	/**
	 * Parallel token lists, created anew on each parseIt call.
	 */
	private Vector tcod, tval;

}

/*
 * Checks TYParse through getValu, getList and getNext. JUnit builds a new instance for each test,
 * so variables assigned in one test never reach another. The cases fix the grammar: implied
 * multiplication, ^ before *, left-to-right / and -, degrees for trig, and 0 plus an error
 * position for bad input.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * TYParse as a library: values, assignments, the variable list and the error position.
 */
public class TYParseTest {
	TYParse p = new TYParse();

	@Test
	public void valuesOfExpressions() {
		assertEquals(2 * Math.PI, p.getValu("2*pi"), 1e-12);
		assertEquals(Math.sqrt(2), p.getValu("sqrt(2)"), 1e-12);
		assertEquals(2 * Math.PI, p.getValu("2pi"), 1e-12);
		assertEquals(14, p.getValu("2 + 3 * 4"), 0);
		assertEquals(9, p.getValu("(1 + 2) * 3"), 0);
		assertEquals(18, p.getValu("2*3^2"), 0);
		assertEquals(18, p.getValu("2*3^(2*1)"), 0);
		// 12/2/3 is 2 only when division groups from the left, as (12/2)/3.
		assertEquals(2, p.getValu("12/2/3"), 0);
		assertEquals(1, p.getValu("4-2-1"), 0);
		assertEquals(-1, p.getValu("-3 + 2"), 0);
		assertEquals(0.015, p.getValu("1.5e-2"), 1e-15);
		assertEquals(0.5, p.getValu("sin(30)"), 1e-12);
		assertEquals(3, p.getValu("log10(1000)"), 1e-12);
		assertEquals(100, p.getValu("alog10(2)"), 1e-12);
		assertEquals(2, p.getValu("int(2.7)"), 0);
		assertEquals(3, p.getValu("nint(2.5)"), 0);
	}

	@Test
	public void assignmentsKeepVariablesAndListThemSorted() {
		assertEquals(3, p.getValu("x = 3"), 0);
		assertEquals(6, p.getValu("y = 2x"), 0);
		// X = 4 overwrites x, so names ignore case. getList prints them lower case and sorted,
		// after the predefined e and pi.
		assertEquals(4, p.getValu("X = 4"), 0);
		assertEquals(8, p.getValu("2x"), 0);
		assertEquals("e = " + Math.E + "\npi = " + Math.PI + "\nx = 4.0\ny = 6.0\n", p.getList());
	}

	@Test
	public void errorsGiveZeroAndTheirPosition() {
		assertEquals(0, p.getValu("2 $ 3"), 0);
		assertEquals(2, p.getNext());
		assertEquals(0, p.getValu("2 3"), 0);
		assertEquals(2, p.getNext());
		assertEquals(0, p.getValu("1/0"), 0);
		assertEquals(2, p.getNext());
		assertEquals(0, p.getValu("x = 1/0"), 0);
		// The position counts from the start of the whole text, so the assignment's prefix is
		// included.
		assertEquals(6, p.getNext());
		assertEquals(0, p.getValu("sqrt(-4)"), 0);
		assertEquals(6, p.getNext());
		assertEquals(0, p.getValu("(-8)^0.5"), 0);
		assertEquals(7, p.getNext());
		assertEquals(0, p.getValu("2*asin(2)"), 0);
		assertEquals(7, p.getNext());
	}
}

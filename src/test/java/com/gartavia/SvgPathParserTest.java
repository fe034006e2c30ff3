package com.gartavia;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Parsing SVG path data into a Path. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPathParserTest {

	private static RectF bounds(String data) {
		Path path = new Path();
		SvgPathParser.parsePath(data, path);
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		return bounds;
	}

	@Test
	public void parsesAbsoluteAndRelativeCommands() {
		assertEquals(new RectF(10, 10, 30, 25), bounds("M10,10 L30 10 l0,15 H10 z"));
	}

	@Test
	public void numbersAfterMovetoAreLinetos() {
		assertEquals(new RectF(0, 0, 10, 10), bounds("M0 0 10 0 10 10"));
	}

	@Test
	public void numbersAfterHorizontalAndVerticalLinesRepeatThem() {
		// h 10 then 5 reaches x 15; v 10 then .5 reaches y 10.5
		assertEquals(new RectF(0, 0, 15, 10.5f), bounds("M0 0 h10 5 v10 .5"));
	}

	@Test
	public void curvesAndCompactNumbers() {
		// "-5-5" is two numbers; the curve's end point lies at (20,-5)
		assertEquals(-5f, bounds("M0 0C0-5 20-5 20-5").top, 0.01f);
	}

	@Test
	public void closeAfterRelativeMovetoReturnsToItsPoint() {
		// the second subpath starts at (10,10); after z the last line goes from there to (-10,10)
		assertEquals(new RectF(-10, 0, 15, 15), bounds("M0 0 L10 0 m0 10 l5 5 z l-20 0"));
	}

	@Test
	public void unsupportedCommandIsSkipped() {
		assertEquals(new RectF(0, 0, 10, 10), bounds("M0 0 Q 50 50 L10 10"));
	}
}

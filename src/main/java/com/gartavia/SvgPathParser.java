/*
 * Parses an SVG path data string and replays its commands onto an android.graphics.Path. One loop
 * reads a command letter, or reuses the previous one when a number appears, then pulls that
 * command's numbers from PathDataTokenizer. Across iterations it tracks the current point, the
 * subpath start and the last cubic control point. Lowercase commands are offsets from the current
 * point, and arc commands read seven numbers and pass them to drawArc.
 */
package com.gartavia;

import android.graphics.Path;

public class SvgPathParser {

	public static void parsePath(String s, Path path) {
		int n = s.length();
		PathDataTokenizer tokenizer = new PathDataTokenizer(s,0);
		tokenizer.skipWhitespace();
		float currentX = 0;
		float currentY = 0;
		float ctrlPointX = 0;
		float ctrlPointY = 0;
		float startX = 0;
		float startY = 0;
		char prevCmd = 0;
		// The loop runs until the tokenizer's shared position reaches the end of s; letters and
		// numbers are both read by advancing that position.
		while(tokenizer.pos < n) {
			char cmd = s.charAt(tokenizer.pos);
			switch(cmd) {
			case '-':
			case '+':
			case '.':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// 省略命令字母时沿用上一个命令，moveto 之后视为 lineto
				if( prevCmd == 'm' || prevCmd == 'M') {
					// 'M' minus one is 'L' and 'm' minus one is 'l', so extra coordinate pairs
					// after a moveto become absolute or relative lines to match.
					cmd = (char) (prevCmd - 1);
					break;
				} else if( prevCmd == 'c' || prevCmd == 'C') {
					cmd = prevCmd;
					break;
				} else if( prevCmd == 'l' || prevCmd == 'L') {
					cmd = prevCmd;
					break;
				} else if( prevCmd == 'h' || prevCmd == 'H' || prevCmd == 'v' || prevCmd == 'V'
						|| prevCmd == 's' || prevCmd == 'S' || prevCmd == 'a' || prevCmd == 'A') {
					cmd = prevCmd;
					break;
				}
			default:{
				tokenizer.skipCommaWhitespace();
				// Recording the explicit letter lets later bare numbers repeat it.
				prevCmd = cmd;
			}
			}
			// wasCurve decides whether the control point survives: after C and S it holds the
			// second control point, otherwise it is reset to the new current point.
			boolean wasCurve = false;
			float nextX = currentX;
			float nextY = currentY;
			switch(cmd) {
			case 'A':
			case 'a':{
				float rx = tokenizer.nextFloat();
				float ry = tokenizer.nextFloat();
				float theta = tokenizer.nextFloat();
				int largeArc = (int)tokenizer.nextFloat();
				int sweepArc = (int)tokenizer.nextFloat();
				float x = tokenizer.nextFloat();
				float y = tokenizer.nextFloat();
				// The arc runs from the current point to the parsed end point; largeArc and
				// sweepArc are flags truncated from floats.
				drawArc( path, currentX, currentY, x, y, rx, ry, theta, largeArc, sweepArc);
				nextX = x;
				nextY = y;
				break;
			}
			case 'C':
			case 'c':{
				wasCurve = true;
				float x1 = tokenizer.nextFloat();
				float y1 = tokenizer.nextFloat();
				float x2 = tokenizer.nextFloat();
				float y2 = tokenizer.nextFloat();
				float x = tokenizer.nextFloat();
				float y = tokenizer.nextFloat();
				// For 'c' all three points are offsets from the point at the start of the command:
				// current (10,20) with "c 1 2 3 4 5 6" gives (11,22), (13,24), (15,26).
				if(cmd == 'c') {
					x1 += currentX;
					x2 += currentX;
					x += currentX;
					y1 += currentY;
					y2 += currentY;
					y += currentY;
				}
				path.cubicTo( x1, y1, x2, y2, x, y);
				nextX = x;
				nextY = y;
				ctrlPointX = x2;
				ctrlPointY = y2;
				break;
			}
			case 'H':
			case 'h':{
				float x = tokenizer.nextFloat();
				if(cmd == 'h') {
					// rLineTo takes the raw offset, and x is made absolute afterwards so the
					// tracked point matches the path.
					path.rLineTo( x, 0);
					x += currentX;
				} else {
					path.lineTo( x, currentY);
				}
				nextX = x;
				break;
			}
			case 'L':
			case 'l':{
				float x = tokenizer.nextFloat();
				float y = tokenizer.nextFloat();
				if(cmd == 'l') {
					path.rLineTo( x, y);
					x += currentX;
					y += currentY;
				} else {
					path.lineTo( x, y);
				}
				nextX = x;
				nextY = y;
				break;
			}
			case 'M':
			case 'm':{
				float x = tokenizer.nextFloat();
				float y = tokenizer.nextFloat();
				if(cmd == 'm') {
					path.rMoveTo( x, y);
					// For 'm' the start becomes the new point, the current point moved by the
					// offset; an opening "m 5 5" gives start (5,5).
					x += currentX;
					y += currentY;
					startX = x;
					startY = y;
				} else {
					startX = x;
					startY = y;
					path.moveTo( x, y);
				}
				nextX = x;
				nextY = y;
				break;
			}
			case 'S':
			case 's':{
				wasCurve = true;
				float x2 = tokenizer.nextFloat();
				float y2 = tokenizer.nextFloat();
				float x = tokenizer.nextFloat();
				float y = tokenizer.nextFloat();
				if(cmd == 's') {
					x2 += currentX;
					x += currentX;
					y2 += currentY;
					y += currentY;
				}
				// The first control point reflects the previous one through the current point:
				// current (10,10) after a curve ending with control (8,6) gives (12,14); with no
				// preceding curve the reflection is the current point itself.
				float x1 = 2*currentX - ctrlPointX;
				float y1 = 2*currentY - ctrlPointY;
				path.cubicTo( x1, y1, x2, y2, x, y);
				nextX = x;
				nextY = y;
				ctrlPointX = x2;
				ctrlPointY = y2;
				break;
			}
			case 'V':
			case 'v':{
				float y = tokenizer.nextFloat();
				if(cmd == 'v') {
					path.rLineTo( 0, y);
					y += currentY;
				} else {
					path.lineTo( currentX, y);
				}
				nextY = y;
				break;
			}
			case 'Z':
			case 'z':{
				path.close();
				// The pen returns to the subpath start, so later relative commands start there,
				// and the control point is reset to it.
				path.moveTo(startX, startY);
				nextX = startX;
				nextY = startY;
				wasCurve = true;
				ctrlPointX = startX;
				ctrlPointY = startY;
				break;
			} 
			default: {}
			}
			if(!wasCurve) {
				ctrlPointX = nextX;
				ctrlPointY = nextY;
			}
			currentX = nextX;
			currentY = nextY;
			tokenizer.skipWhitespace();
		}

	}

	private static void drawArc(Path p, float x0, float y0, float x1, float y1, float a, float b,float theta, int large, int sweepArc) {

	}
}

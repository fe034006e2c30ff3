package com.gartavia;

/**
 * Reads SVG path data for SvgPathParser: pos is the index of the next unread character.
 */
class PathDataTokenizer {

	private final String s;
	private final int n;
	int pos;

	PathDataTokenizer(String s, int pos) {
		this.s = s;
		this.pos = pos;
		this.n = s.length();
	}

	void skipWhitespace() {
		while (pos < n && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
	}

	/**
	 * Steps over the character at pos (a command letter or a separator), then over the
	 * whitespace and commas after it.
	 */
	void skipCommaWhitespace() {
		pos++;
		skipSeparators();
	}

	private void skipSeparators() {
		while (pos < n && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
			pos++;
		}
	}

	/**
	 * Reads the next number ("-1.5e2", ".5", "10"; "1-2" and "1.5.5" are two numbers each) and the
	 * separators after it. Returns NaN without moving when no number starts at pos.
	 */
	float nextFloat() {
		skipSeparators();
		int start = pos;
		int i = pos;
		if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
			i++;
		}
		boolean digits = false;
		while (i < n && Character.isDigit(s.charAt(i))) {
			i++;
			digits = true;
		}
		if (i < n && s.charAt(i) == '.') {
			i++;
			while (i < n && Character.isDigit(s.charAt(i))) {
				i++;
				digits = true;
			}
		}
		if (!digits) {
			return Float.NaN;
		}
		if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
			int e = i + 1;
			if (e < n && (s.charAt(e) == '-' || s.charAt(e) == '+')) {
				e++;
			}
			if (e < n && Character.isDigit(s.charAt(e))) {
				while (e < n && Character.isDigit(s.charAt(e))) {
					e++;
				}
				i = e;
			}
		}
		pos = i;
		skipSeparators();
		return Float.parseFloat(s.substring(start, i));
	}
}

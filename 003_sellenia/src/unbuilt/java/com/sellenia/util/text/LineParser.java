/*
 * Reads text input one meaningful line at a time and converts each line into a string, a number, a
 * point, a token list or array, or a polygon. Every typed reader goes through nextLine, which
 * skips blank lines and lines starting with the comment character (default '#'). Token-based
 * readers pass the delimiters, escape character and empty-token setting to TextUtil.parseTokens,
 * so these must be set before reading. The caller releases the reader with close().
 */
package com.sellenia.util.text;

import com.sellenia.geometry.Point;
import com.sellenia.geometry.Polygon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class LineParser {

	private BufferedReader reader;
	private char comment;
	/**
	 * -1 means no escape character. It is passed to TextUtil as is.
	 */
	private int escapeChar = -1;
	/**
	 * Stays null until addDelimiter is first called, and is passed to TextUtil as is.
	 */
	private String delimiters = null;
	private boolean allowEmptyTokens = false;

	public LineParser(String filename) throws IOException {
		this(new File(filename));
	}

	public LineParser(File file) throws IOException {
		// FileReader decodes the file with the platform default charset.
		reader = new BufferedReader(new FileReader(file));
		comment = '#';
	}

	public LineParser(BufferedReader reader) {
		this.reader = reader;
		comment = '#';
	}

	public LineParser(InputStream stream) {
		reader = new BufferedReader(new InputStreamReader(stream));
		comment = '#';
	}

	/**
	 * Reports failure by returning false after printing the trace, instead of throwing.
	 */
	public boolean close() {
		try {
			reader.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public char getCommentChar() {
		return comment;
	}

	public void setCommentChar(char comment) {
		this.comment = comment;
	}

	public String nextLine() throws IOException {
		String line = null;
		// Only a comment character in the very first column marks a comment, so "  # x" is
		// returned as data. Returns null at end of stream.
		do {
			line = reader.readLine();
		} while (line != null
				&& (line.length() == 0 || line.charAt(0) == comment));
		return line;
	}

	public double nextDouble() throws IOException, NumberFormatException {
		// At end of stream nextLine returns null, which makes Double.parseDouble throw a
		// NullPointerException, while the int and long versions throw a NumberFormatException.
		return Double.parseDouble(nextLine());
	}

	public int nextInt() throws IOException, NumberFormatException {
		return Integer.parseInt(nextLine());
	}

	public long nextLong() throws IOException, NumberFormatException {
		return Long.parseLong(nextLine());
	}

	public Point nextPoint() throws IOException, NumberFormatException {
		String line = nextLine();
		if (line == null)
			return null;
		// Splits on whitespace only, ignoring the configured delimiters. A missing z defaults to
		// 0, e.g. "1.5 2" gives (1.5, 2, 0), and a missing y makes parseDouble throw.
		StringTokenizer tokenizer = new StringTokenizer(line);
		String xstr = tokenizer.hasMoreElements() ? (String) tokenizer
				.nextToken() : null;
		String ystr = tokenizer.hasMoreElements() ? (String) tokenizer
				.nextToken() : null;
		String zstr = tokenizer.hasMoreElements() ? (String) tokenizer
				.nextToken() : null;
		double x = Double.parseDouble(xstr);
		double y = Double.parseDouble(ystr);
		double z = zstr != null ? Double.parseDouble(zstr) : 0;
		return new Point(x, y, z);
	}

	public LinkedList nextTokenList() throws IOException {
		String line = nextLine();
		if (line == null) {
			return null;
		}
		LinkedList tokens = TextUtil.parseTokens(line, delimiters, escapeChar,
				allowEmptyTokens);
		return tokens;
	}

	public String[] nextStringArray() throws IOException {
		List tokens = nextTokenList();
		if (tokens == null) {
			return null;
		}
		return (String[]) tokens.toArray(new String[0]);
	}

	public double[] nextDoubleArray() throws IOException, NumberFormatException {
		LinkedList tokens = nextTokenList();
		if (tokens == null) {
			return null;
		}
		double[] arr = new double[tokens.size()];
		int i = 0;
		Iterator iter = tokens.iterator();
		while (iter.hasNext()) {
			String str = (String) iter.next();
			// Any token that is not a number throws, unlike nextIntArray.
			arr[i++] = Double.parseDouble(str);
		}
		return arr;
	}

	public int[] nextIntArray() throws IOException, NumberFormatException {
		LinkedList tokens = nextTokenList();
		if (tokens == null) {
			return null;
		}
		int[] arr = new int[tokens.size()];
		int i = 0;
		Iterator iter = tokens.iterator();
		while (iter.hasNext()) {
			String str = (String) iter.next();
			int num = 0;
			try {
				// An unparsable token becomes 0, e.g. tokens 3, x, 5 give {3, 0, 5}.
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				num = 0;
			}
			arr[i++] = num;
		}
		return arr;
	}

	public Polygon nextPolygon() throws IOException, NumberFormatException {
		// Expects a count line followed by one point line per vertex, and calls complete() only
		// after all points have been added.
		int count = nextInt();
		Polygon polygon = new Polygon();
		for (int i = 0; i < count; i++) {
			polygon.addPoint(nextPoint());
		}
		polygon.complete();
		return polygon;
	}

	public void setEscapeCharacter(int ch) {
		escapeChar = ch;
	}

	public void addDelimiter(char ch) {
		if (delimiters == null) {
			// Delimiters accumulate in call order, e.g. ',' then ';' gives ",;".
			delimiters = "" + ch;
		} else {
			delimiters += ch;
		}
	}

	public void setAllowEmptyTokens(boolean allow) {
		allowEmptyTokens = allow;
	}
}

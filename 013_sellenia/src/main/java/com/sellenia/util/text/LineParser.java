/*
 * Reads a text source line by line and converts the next meaningful line into numbers, points,
 * token lists or arrays. Every typed reader builds on nextLine, which skips empty lines and lines
 * starting with the comment character, so each call consumes one meaningful line, and nextPolygon
 * consumes a count line followed by that many point lines. Token splitting is configured through
 * addDelimiter, setEscapeCharacter and setAllowEmptyTokens and is handed to TextUtil.parseTokens.
 */
package com.sellenia.util.text;

import com.sellenia.geometry.ModifiablePolygon;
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

/**
 *  A utility class for parsing data from a text file.  This class is useful for
 *  works with simple data files that are composed of numbers represented by plain
 *  text.
 */
public class LineParser 
{

    private final BufferedReader reader;
    /**
     * Lines whose very first character equals this are skipped; every constructor sets it to '#'.
     */
    private char comment;

    private int escapeChar = -1;
    private String delimiters = null;
    private boolean allowEmptyTokens = false;


    public LineParser(String filename) throws IOException
    {
        this(new File(filename));
    }

    public LineParser(File file) throws IOException
    {
        this.reader = new BufferedReader(new FileReader(file));
        this.comment = '#';
    }

    public LineParser(BufferedReader reader)
    {
        this.reader = reader;
        this.comment = '#';
    }

    public LineParser(InputStream stream)
    {
        this.reader = new BufferedReader(new InputStreamReader(stream));
        this.comment = '#';
    }

    /**
     * Closes and attempts to close the underlying stream.
     *
     * @return <code>true</code> if the stream was successfully closed,
     *      <code>false</code> otherwise.  
     */
    public boolean close()
    {
        try {
            this.reader.close();
            return true;
        } catch (IOException e) {
            // The failure is printed and reported through the false return value instead of
            // propagating.
            e.printStackTrace();
        }
        return false;
    }
    
    public char getCommentChar() {
        return comment;
    }
    
    public void setCommentChar(char comment) {
        this.comment = comment;
    }

    public String nextLine() throws IOException
    {
        String line = null;
        do {
            line = this.reader.readLine();
        } while (line != null && (line.length() == 0 || line.charAt(0) == this.comment));
        return line;
    }

    public double nextDouble() throws IOException, NumberFormatException
    {
        // At end of input nextLine returns null and Double.parseDouble throws
        // NullPointerException.
        return Double.parseDouble(nextLine());
    }

    public int nextInt() throws IOException, NumberFormatException
    {
        // At end of input Integer.parseInt receives null and throws NumberFormatException.
        return Integer.parseInt(nextLine());
    }

    public long nextLong() throws IOException, NumberFormatException
    {
        // At end of input Long.parseLong receives null and throws NumberFormatException.
        return Long.parseLong(nextLine());
    }

    public Point nextPoint() throws IOException, NumberFormatException 
    {
        String line = nextLine();
        if (line == null)
            return null;
        // Splits on whitespace only, ignoring the configured delimiters; tokens after the third
        // are ignored.
        StringTokenizer tokenizer = new StringTokenizer(line);
        String xstr = (tokenizer.hasMoreElements() ? tokenizer.nextToken() : null);
        String ystr = (tokenizer.hasMoreElements() ? tokenizer.nextToken() : null);
        String zstr = (tokenizer.hasMoreElements() ? tokenizer.nextToken() : null);
        double x = Double.parseDouble(xstr);
        double y = Double.parseDouble(ystr);
        // A missing z defaults to 0, e.g. "1.5 2" gives (1.5, 2.0, 0.0); a missing y makes
        // parseDouble fail with NullPointerException.
        double z = (zstr != null ? Double.parseDouble(zstr) : 0.0d);
        return new Point(x, y, z);
    }

    public LinkedList<String> nextTokenList() throws IOException
    {
        String line = nextLine();
        if (line == null)
            return null;
        // The delimiter, escape and empty-token settings are read at each call, so changing them
        // affects only lines read afterwards.
        LinkedList<String> tokens = TextUtil.parseTokens(line, this.delimiters, this.escapeChar,
                                                         this.allowEmptyTokens);
        return tokens;
    }

    public String[] nextStringArray() throws IOException
    {
        List<String> tokens = nextTokenList();
        if (tokens == null)
            return null;
        return tokens.toArray(new String[0]);
    }

    public double[] nextDoubleArray() throws IOException, NumberFormatException
    {
        LinkedList<String> tokens = nextTokenList();
        if (tokens == null)
            return null;
        double[] arr = new double[tokens.size()];
        int i = 0;
        for (Iterator<String> iter = tokens.iterator(); iter.hasNext();) {
            String str = iter.next();
            // A non-numeric token throws NumberFormatException, and the line is already consumed
            // by then.
            arr[i++] = Double.parseDouble(str);
        }
        return arr;
    }

    public int[] nextIntArray() throws IOException, NumberFormatException
    {
        LinkedList<String> tokens = nextTokenList();
        if (tokens == null)
            return null;
        int[] arr = new int[tokens.size()];
        int i = 0;
        for (Iterator<String> iter = tokens.iterator(); iter.hasNext();) {
            String str = iter.next();
            int num = 0;
            try {
                num = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // Unlike nextDoubleArray, an unparsable token becomes 0, e.g. tokens 3, x, 5 give
                // [3, 0, 5].
                num = 0;
            }
            arr[i++] = num;
        }
        return arr;
    }

    public Polygon nextPolygon() throws IOException, NumberFormatException {
        // The count must sit on its own integer line; a count of zero or less adds no points
        // before complete is called.
        int count = nextInt();
        ModifiablePolygon polygon = new ModifiablePolygon();
        for (int i = 0; i < count; i++)
            polygon.addPoint(nextPoint());
        polygon.complete();
        return polygon.getPolygon();
    }

    /**
     *  @param ch the character to be used for escaping the delimiter characters in the tokens.
     *  The default value is -1.
     */
    public void setEscapeCharacter(int ch)
    {
        this.escapeChar = ch;
    }

    public void addDelimiter(char ch)
    {
        // Delimiters accumulate in call order, e.g. addDelimiter(',') then addDelimiter(';') gives
        // ",;"; until the first call the field stays null when passed to parseTokens.
        if (this.delimiters == null)
            this.delimiters = "" + ch;
        else
            this.delimiters += ch;
    }

    /**
     *  @param allow set to <code>true</code> to treat consecutive delimiter characters as
     *  an opportunity for an empty (i.e. <code>""</code>) token.  The default is to not
     *  allow empty tokens.  The default value is <code>false</code>.
     */
    public void setAllowEmptyTokens(boolean allow)
    {
        this.allowEmptyTokens = allow;
    }

}

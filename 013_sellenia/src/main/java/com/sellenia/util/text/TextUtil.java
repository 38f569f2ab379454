package com.sellenia.util.text;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Provides some text-related utilities.
  */
public class TextUtil {

  /**
   * Cache of formats indexed by fraction digit count; slots are filled lazily and may hold null
   * until first requested. Guarded by the lock on getDecimalFormat.
   */
  private static final ArrayList<DecimalFormat> formats = new ArrayList<DecimalFormat>();

  public static final char[] digits = {
    '0' , '1' , '2' , '3' , '4' , '5' ,
    '6' , '7' , '8' , '9' , 'a' , 'b' ,
    'c' , 'd' , 'e' , 'f' , 'g' , 'h' ,
    'i' , 'j' , 'k' , 'l' , 'm' , 'n' ,
    'o' , 'p' , 'q' , 'r' , 's' , 't' ,
    'u' , 'v' , 'w' , 'x' , 'y' , 'z'   
  } ;
  
  /**
   * Maps a lowercase base-36 digit character to its value, e.g. '7' -> 7 and 'c' -> 12. Anything
   * below 'a' is treated as a decimal digit.
   */
  public static int hexDigitValue(int digit) {
    if (digit < digits[10])
      return digit - digits[0] ;
    else
      return 10 + (digit - digits[10]) ;
  }
  
  /**
   * Returns a shared, cached format with up to the given number of fraction digits, always using
   * '.' as the separator. For example, 2 gives pattern "#.##", so 3.14159 prints as "3.14" and 3.0
   * as "3". Negative counts are treated as 0. Callers share the returned instance.
   */
  public static synchronized DecimalFormat getDecimalFormat(int digits) {

    if (digits < 0) {
      digits = 0 ;
    }

    DecimalFormat format = null ;

    if (formats.size() > digits) {
      format = formats.get(digits) ;
    }

    if (format==null) {

      DecimalFormatSymbols symbols = new DecimalFormatSymbols() ;
      symbols.setDecimalSeparator('.') ;

      String formatDef = "#" ;
      if (digits > 0) {
        formatDef += "." ;
      }

      for(int i=0 ; i<digits ; i++) {
        formatDef += '#' ;
      }

      format = new DecimalFormat(formatDef) ;
      format.setDecimalFormatSymbols(symbols) ;
        
      // Pads the list with null so that set() below has a valid index.
      while (digits >= formats.size()) {
        formats.add(null) ;
      }

      formats.set(digits,format) ;        
    }

    return format ;
  }

  /**
   * Formats a duration as h:mm:ss, dropping leading zero fields and ignoring sub-second remainder.
   * For example, 3725000 gives "1:02:05", 65000 gives "1:05", and 5000 gives "5". Hours do not
   * wrap at 24.
   */
  public static String getTimeString(long millis) {
    int seconds = (int) (millis / 1000) ;
    int minutes = seconds / 60 ;
    int hours = minutes / 60 ;
    StringBuilder buf = new StringBuilder() ;
    boolean print = false ;
    if (hours > 0) {
      buf.append(hours + ":") ;
      print = true ;
    }
    if (minutes > 0 || print) {
      int m = minutes % 60 ;
      if (print && m < 10) {
        buf.append("0") ;
      }
      buf.append(m + ":") ;
      print = true ;
    }
    int s = seconds % 60 ;
    if (print && s < 10) {
      buf.append("0") ;
    }
    buf.append(s) ;

    return buf.toString() ;
  }

  /**
   * Parses [-][h:][m:]s into milliseconds. The input must be non-empty, because charAt(0) is read
   * first. The first field before a colon is always hours, so "2:30" is 2 h 30 s = 7230000, and
   * "-1:02:05" is -3725000.
   */
  public static long parseTimeString(String timeShiftStr) {

    boolean negative = false ;
    long timeShift = 0 ;

    if (timeShiftStr.charAt(0)=='-') {
      negative = true ;
      timeShiftStr = timeShiftStr.substring(1) ;
    }

    timeShift = 0 ;

    int pos ;

    pos = timeShiftStr.indexOf(':') ;
    if (pos>=0) {
      timeShift = Integer.parseInt(timeShiftStr.substring(0,pos))*60*60*1000 ;
      timeShiftStr = timeShiftStr.substring(pos+1) ;
    }
    pos = timeShiftStr.indexOf(':') ;
    if (pos>=0) {
      timeShift += Integer.parseInt(timeShiftStr.substring(0,pos))*60*1000 ;
      timeShiftStr = timeShiftStr.substring(pos+1) ;
    }
    timeShift += Integer.parseInt(timeShiftStr)*1000 ;
    if (negative) {
      timeShift = -timeShift ;
    }
    return timeShift ;
  }

  /** Makes a file name by keeping letters, digits, '-' and '_' and replacing
    * each run of other characters between them with one underscore.
    */
  public static String makeValidFilename(String name) {
    if (name==null) {
      return "null" ;
    }
    StringBuilder buf = new StringBuilder() ;

    boolean prevOK = true ;
    for(int i=0 ; i<name.length() ; i++) {
      char ch = name.charAt(i) ;
      if (Character.isLetterOrDigit(ch) || ch=='-' || ch=='_') {
        if (!prevOK) {
          buf.append('_') ;
        }
        buf.append(ch) ;
        prevOK = true ;
      }
      else {
        prevOK = false ;
      }
    }

    return buf.toString() ;
  }
  
  
  /**
   * Returns null if either argument is null. A path not under sourcePath is returned unchanged by
   * URI.relativize, so the result is then absolute.
   */
  public static String getRelativePath(File sourcePath, File path) {
    String relativePath = null ;
    if (sourcePath!=null && path!=null) {
      relativePath = sourcePath.toURI().
                             relativize(path.toURI()).getPath() ;
    }
    return relativePath ;
  }  

  /**
   * Tries, in order, a system property holding a colour number, a numeric string such as
   * "#ff0000", and then a public Color field named by the upper-cased name, e.g. "red" ->
   * Color.RED. Returns null when all lookups fail.
   */
  public static Color getColorByName(String colorName) {
    Color color = Color.getColor(colorName) ;
    if (color==null) {
      try {
        color = Color.decode(colorName) ;
      }
      catch (Exception e) {
      }
    }
    if (color==null) {
      try {
        Field colorField = Color.class.getField(colorName.toUpperCase()) ;
        color = (Color)colorField.get(null) ;
      }
      catch (Exception e) {
      }
    }
    return color ;
  }
  
  public static LinkedList<String> parseTokens(String line,
                                               String delimiters,
                                               int escapeChar) {
    return parseTokens(line,delimiters,escapeChar,false) ;
  }
  
  /**
   * A null delimiters string means split on whitespace. The escape character makes the next
   * character literal, even a delimiter or itself. An escape as the last character is dropped. An
   * escape value outside the char range never matches. With "," and '\\', "a,,b\,c" gives [a,
   * b,c], or [a, "", b,c] when empty tokens are allowed. A trailing delimiter never adds a token.
   */
  public static LinkedList<String> parseTokens(String line,
                                               String delimiters,
                                               int escapeChar,
                                               boolean allowEmptyTokens) {
    LinkedList<String> tokens = new LinkedList<String>() ;
    StringBuilder token = null ;
    
    boolean escaped = false ;
    
    for(int i=0 ; i<line.length() ; i++) {
      char ch = line.charAt(i) ;
      if (escaped) {
        if (token==null) {
          token = new StringBuilder() ;
        }
        token.append(ch) ;
        escaped = false ;
      }      
      else if (ch == escapeChar) {
        escaped = true ;
      }
      else if ((delimiters==null && Character.isWhitespace(ch)) || 
               (delimiters!=null && delimiters.indexOf(ch)>=0)) {
        if (token!=null) {
          tokens.add(token.toString()) ;
        }
        else if (allowEmptyTokens) {
          tokens.add("") ;
        }
        token = null ;
      }
      else {
        if (token==null) {
          token = new StringBuilder() ;
        }
        token.append(ch) ;
      }
    }
    if (token!=null) {
      tokens.add(token.toString()) ;
    }
    return tokens ;
  }
  
  
  public static String[] parseCommaSeparated(String line) {
    return parseSeparated(line,',') ;
  }

  /** Splits the line at every occurrence of the delimiter. A token that
    * starts and ends with a double quote has those quotes removed.
    */
  public static String[] parseSeparated(String line, char delimiter) {
    int len = line.length() ;
    if (len==0) {
      return new String[0] ;
    }
    // One more token than delimiters.
    int count = 1 ;
    for(int i=0 ; i<len ; i++) {
      if (line.charAt(i)==delimiter) {
        count++ ;
      }
    }
    String[] tokens = new String[count] ;
    
    int prevPos = 0 ;
    int pos = 0 ;
    
    for(int i=0 ; i<count ; i++) {
      while(pos<len && line.charAt(pos)!=delimiter) {
        pos++ ;
      }
      int first = prevPos ;
      int last = pos ;
      if (last>first+1) {
        if (line.charAt(first)=='"' && line.charAt(last-1)=='"') {
          first++ ;
          last-- ;
        }
      }
      tokens[i] = line.substring(first, last) ;
      pos++ ;
      prevPos = pos ;
    }
    
    return tokens ;
  }

  /**
   * Entries that fail to parse, including null ones, become NaN. The iterator keeps a LinkedList
   * linear.
   */
  public static double[] toDoubleArray(List<String> tokens) {
    double[] arr = new double[tokens.size()] ;

    Iterator<String> iter = tokens.iterator() ;
    for(int i=0 ; i<arr.length ; i++) {
      try {
        arr[i] = Double.parseDouble(iter.next()) ;
      }
      catch (Exception e) {
        arr[i] = Double.NaN ;
      }
    }
    return arr ;
  }

  /** Prints out a hexadecimal dump of the byte array.
    *
    * @param data      The data to print out.
    *
    * @param hexaOutput   The PrintStream object to which the coverted hexadecimal
    *                   representation of the data argument will be printed.
    */
  public static void printHexadump(byte data[], PrintStream hexaOutput) {
    printHexadump(data,40,hexaOutput) ;
  }

  /** Prints out a hexadecimal dump of the byte array.
    *
    * @param data     The data to print out.
    *
    * @param rowSize  The length of the row printed on each output line.
    *
    * @param hexaOutput  The PrintStream object to which the coverted hexadecimal
    *                  representation of the data argument will be printed.
    */
  public static void printHexadump(byte[] data, int rowSize, PrintStream hexaOutput) {
    printHexadump(data,0,data.length,rowSize,hexaOutput) ;
  }


  /** Prints out a hexadecimal dump of the byte array.
    *
    * @param data    The data to print out.
    *
    * @param offset  The offset from which the data is started to print.
    *
    * @param len     The length of the data segment to print out.
    *
    * @param rowSize The length of the row printed on each output line.
    *
    * @param hexaOutput  The PrintStream object to which the coverted hexadecimal
    *                  representation of the data argument will be printed.
    */
  public static void printHexadump(byte[] data,
                                   int offset,
                                   int len,
                                   int rowSize,
                                   PrintStream hexaOutput) {
    int pos = 0 ;
    int count = 0 ;
    int rowStart = 0 ;

    for(int i=offset ; i<offset+len ; i++) {
      int b = (int)(data[i]) & 0xff ;

      if (pos==0) {
        rowStart = i ;
        String posStr = Integer.toString(count) ;
        hexaOutput.print(posStr) ;
        for(int j=posStr.length()+1 ; j<8 ; j++) {
          hexaOutput.print(' ') ;
        }
        hexaOutput.print(':') ;
      }

      hexaOutput.print(' ') ;
      hexaOutput.print(Integer.toHexString((b>>4) & 0xf)) ;
      hexaOutput.print(Integer.toHexString(b&0xf)) ;

      pos += 1 ;
      if (pos>=rowSize) {
        hexaOutput.print("    ") ;
        for(int j=rowStart ; j<=i ; j++) {
          char ch = (char)data[j] ;
          if (Character.isLetterOrDigit(ch)) {
            hexaOutput.print(ch) ;
          }
          else {
            hexaOutput.print('.') ;
          }
        }
        hexaOutput.println() ;
        pos = 0 ;
      }
      count++ ;
    }
    hexaOutput.println() ;
  }

  /**
   * Writes the string so that parseTokens with the same delimiters and escape rebuilds it, e.g.
   * "a,b" -> "a\,b".
   */
  public static void addEscapedString(String string,
                                      String delimiters,
                                      char escapeChar,
                                      StringBuffer buf) {
    for(int i=0 ; i<string.length() ; i++) {
      char ch = string.charAt(i) ;
      if (delimiters.indexOf(ch)>=0 || ch==escapeChar) {
        buf.append(escapeChar) ;
      }
      buf.append(ch) ;
    }
  }


  /**
   * Discards all output, for callers that require a PrintStream.
   */
  public static final PrintStream NON_PRINTING_STREAM = new PrintStream(new OutputStream() {
      public void write(int arg0) throws IOException {
        // This method intentionally left blank
      }
    }) {
  } ;

  /** Print out the contents of a set. */
  public static <ITEM> void printSet(Set<ITEM> set, PrintStream out) {
    for (ITEM item : set) {
      out.println(item) ;
    }
  }
  
  /** Print out the contents of a mapping structure. */
  public static <KEY,VAL> void printMapping(Map<KEY,VAL> mapping, PrintStream out) {
    for(Map.Entry<KEY, VAL> e : mapping.entrySet()) {
      out.println(e.getKey() + "\t" + e.getValue()) ;
    }
  }
  
  
  /**
   * Uses decimal megabytes: 1500000 bytes with 1 digit gives "1.5".
   */
  public static String formatAsMegaBytes(double bytes, int digits) {
    double valueMegaBytes = bytes / 1000000.0 ;
    return getDecimalFormat(digits).format(valueMegaBytes) ;
  }
}

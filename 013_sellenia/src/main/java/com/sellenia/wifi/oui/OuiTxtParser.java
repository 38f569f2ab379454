package com.sellenia.wifi.oui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class OuiTxtParser {

  private final BufferedReader mIn;
  /**
   * Finds a dash-separated "XX-XX-XX" anywhere in the line.
   */
  private final Pattern pattern =
          Pattern.compile("([0-9a-fA-F][0-9a-fA-F]-){2}([0-9a-fA-F][0-9a-fA-F])");

  static class OuiEntry {
    public String mMacPrefix;
    public String mOrganization;
  }

  OuiTxtParser(Reader pIn) {
    mIn = new BufferedReader(pIn);
  }
  
  public void close() throws IOException {
    mIn.close();
  }

  private String getMacPrefix(String pLine) {
        // A line under 8 characters cannot hold a prefix.
        if (pLine.length() < 8) {
            return null;
        }
        Matcher matcher = pattern.matcher(pLine.trim());
        if (matcher.find()) {
            String group = pLine = matcher.group();
            // Dashes become colons so the prefix matches the lookup form "xx:xx:xx".
            return group.replace('-', ':');
        }
        return null;
    }

  OuiEntry getNext() throws IOException {

    while (true) {
      String line = mIn.readLine();
      if (line == null) {
        return null;
      }
      String prefix = getMacPrefix(line);
      if (prefix == null) {
        // no prefix => retry with next line
        continue;
      }
      // there is a mac prefix on this line => check for org entry
      int ix = line.indexOf("(hex)");
      // Skips prefix lines that have no "(hex)" marker or nothing after it. Those lines yield no
      // entry.
      if (ix < 0 || ix + 5 >= line.length()) {
        // no organization name => retry with next line
        continue;
      }
      String org = line.substring(ix + 5);
      // strip surrounding whitespace, such as a trailing \r
      org = org.trim();
      OuiEntry ret = new OuiEntry();
      ret.mMacPrefix = prefix;
      ret.mOrganization = org;
      return ret;
    }
  }


}

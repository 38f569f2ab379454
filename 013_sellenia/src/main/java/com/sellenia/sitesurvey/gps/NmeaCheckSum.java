/*
 * Validates and computes NMEA checksums, each being the XOR of every character between the leading
 * "$" and the "*" separator.
 */
package com.sellenia.sitesurvey.gps;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NmeaCheckSum {

    private static final String START_PATTERN = "^\\$";
    private static final String SEPARATOR_PATTERN = "\\*";
    private static final String END_PATTERN = "$";

    private static final Pattern NMEA_WITH_CHEKSUM_PATTERN = Pattern.compile(
            START_PATTERN + "(.*)" + SEPARATOR_PATTERN + "(..)" + END_PATTERN);

    /**
     * CR and LF must be stripped from the input first. matches() needs the whole string and "."
     * does not match line terminators, so a trailing newline makes the sentence look unchecksummed
     * and returns true. A sentence without a two-character "*hh" suffix passes; a suffix that is
     * not hex fails.
     */
    public static boolean isOk(String nmeaSentence) {
        Matcher matcher = NMEA_WITH_CHEKSUM_PATTERN.matcher(nmeaSentence);
        // if no checksum
        if (!matcher.matches()){
            return true;
        }
        int givenCheckSum;
        try {
            givenCheckSum = Integer.parseInt(matcher.group(2), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        int calculatedCheckSum = calculateCheckSum(matcher.group(1));
        return givenCheckSum == calculatedCheckSum;
    }

    public static int calculateCheckSum(String nmeaSentence){
        int checkSum = 0;
        for (int i=0; i<nmeaSentence.length(); ++i){
            // Example: for "AB" the result is 0x41 ^ 0x42 = 0x03.
            checkSum ^= nmeaSentence.charAt(i);
        }
        return checkSum;
    }

}

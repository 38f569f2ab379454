/*
 * Buffers ASCII text that arrives in arbitrary chunks and hands back complete CRLF-terminated
 * lines, keeping any unfinished tail for the next call.
 */
package com.sellenia.sitesurvey.gps;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class StreamChopper {

    private static Charset ASCII_CHARSET = Charset.forName("ASCII");

    private StringBuilder collectedData = new StringBuilder();

    public void collect(byte[] bytesRead) {
        collect(bytesRead, 0, bytesRead.length);
    }

    public void collect(byte[] buffer, int readStart, int length) {
        collect(new String(buffer, readStart, length, ASCII_CHARSET));
    }

    public void collect(String newData) {
        collectedData.append(newData);
    }

    /**
     * Each returned line keeps its "\r\n", and a bare "\n" is not a break. Example: buffer
     * "A\r\nB\r\nC" returns "A\r\n" and "B\r\n" and leaves "C" buffered.
     */
    public List<String> getLines() {
        List<String> lines = new ArrayList<>();
        int lineStart = 0;
        int nextLineBreak = collectedData.indexOf("\r\n");
        while ( nextLineBreak != -1 ){
            lines.add( collectedData.substring(lineStart, nextLineBreak + 2) );
            lineStart = nextLineBreak + 2; // skipping \r\n characters
            nextLineBreak = collectedData.indexOf("\r\n", lineStart);
        }
        removeProcessedLines( lineStart );
        return lines;
    }

    /**
     * A lineStart equal to the buffer length means every character was consumed, so the buffer is
     * emptied. A lineStart of zero leaves the buffer unchanged.
     */
    private void removeProcessedLines(int lineStart) {
        int dataLength = collectedData.length();
        if (lineStart < collectedData.length()) {
            collectedData.replace(0, dataLength, collectedData.substring(lineStart));
        } else {
            collectedData.delete(0, dataLength);
        }
    }
}

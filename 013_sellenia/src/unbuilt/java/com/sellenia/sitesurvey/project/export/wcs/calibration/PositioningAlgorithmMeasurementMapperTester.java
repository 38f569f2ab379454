/*
 * Command-line runner: it loads a domain from the directory named by the first argument, runs the
 * measurement count on it and prints the elapsed time. With no argument it fails with
 * ArrayIndexOutOfBoundsException.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.project.DomainDirectoryReader;

import java.io.File;
import java.io.IOException;

public class PositioningAlgorithmMeasurementMapperTester {
    public static void main(String[] args) throws IOException {
        long before = System.currentTimeMillis();
        new DomainDirectoryReader(true).doWithDomain(new MeasurementMapperOperation(), new File(args[0] ));
        long after = System.currentTimeMillis();
        System.out.println(format(after-before));
    }
    public static String format(long d) {
       // From 1000 ms up, the time is shown as seconds with one decimal in the default locale, so
       // 1530 prints 1.5. Below that it is plain milliseconds with no unit, so 950 prints 950.
       if ( d >= 1000) {
           return String.format("%.1f", d /1000.0 );
       } else {
           return Long.toString(d);
       }
    }
}

/*
 * Measures the currently associated access point by running the airport command-line tool with -I
 * and parsing its text output with regular expressions. Each scan starts a new process, reads its
 * standard output and error to the end, and turns the RSSI, noise, BSSID, network name and channel
 * fields into a single Measurement. With no native state, activate and deactivate do nothing and
 * isValid always reports true. I/O and parse failures surface as ScanFailedException.
 */
package com.sellenia.sitesurvey.scanner.osx;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurementBuilder;
import com.sellenia.sitesurvey.model.survey.scanning.DefaultMeasurement;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.StationMeasurement;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerVisitor;
import com.sellenia.survey.physics.Power;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppleAssociationScanner
        implements Scanner {

    private static final String CMD = "/System/Library/PrivateFrameworks/Apple80211.framework/Resources/airport";

    /**
     * Reused by every scan; each start launches a fresh process with the same arguments.
     */
    private final ProcessBuilder processBuilder = new ProcessBuilder(CMD, "-I");

    private final TimeSource clock;

    /**
     * Every pattern must match the whole output, since match uses matches(); DOTALL lets the outer
     * .* span lines, and because the leading .* is greedy each capture comes from the last
     * occurrence of its label.
     */
    private final Pattern rssiPattern = Pattern.compile(".*agrCtlRSSI: -(\\d+).*", Pattern.DOTALL);

    private final Pattern noisePattern = Pattern.compile(".*agrCtlNoise: -(\\d+).*", Pattern.DOTALL);

    /**
     * Each of the six groups takes one or two word characters, later parsed as hex, so a pair 1b
     * becomes the byte 27.
     */
    private final Pattern bssidPattern = Pattern.compile(".*BSSID: (\\w{1,2}):(\\w{1,2}):(\\w{1,2}):(\\w{1,2}):(\\w{1,2}):(\\w{1,2}).*", Pattern.DOTALL);

    /**
     * Accepts an empty SSID. The capture runs to the end of the line.
     */
    private final Pattern ssidPattern = Pattern.compile(".*SSID: ([^\\r\\n]*).*", Pattern.DOTALL);

    private final Pattern channelPattern = Pattern.compile(".*channel: (\\d+).*", Pattern.DOTALL);

    public AppleAssociationScanner() {
        this.clock = SystemClock.timeSource();
    }

    public void accept(ScannerVisitor visitor) {
    }

    public void activate() {
    }

    public void deactivate() {
    }

    public String getName() {
        return "Association Scanner";
    }

    public boolean isValid() {
        return true;
    }

    public List<Scanning> scan()
            throws ScanFailedException {
        try {
            try {
                // Pauses 150 ms before launching the tool; an interrupt only cuts the pause short
                // and is swallowed.
                Thread.sleep(150L);
            } catch (InterruptedException e1) {
            }
            ArrayList<Scanning> results = new ArrayList<Scanning>(1);
            TimePoint start = clock.now();
            Process proc = processBuilder.start();
            // Both streams are drained to the end before the exit check, so this blocks until the
            // tool closes them; the error text is discarded.
            String output = IOUtils.readString(proc.getInputStream(), Charset.forName("UTF-8"));
            IOUtils.readString(proc.getErrorStream(), Charset.forName("UTF-8"));
            TimePoint end = clock.now();
            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // in which case the empty list is returned; finally destroys the process on both
                // paths.
                proc.exitValue();
            } catch (IllegalThreadStateException e) {
                // in process
                return results;
            } finally {
                proc.destroy();
            }
            // A missing field throws ScanFailedException from match, abandoning the whole scan.
            String rssiString = match(output, rssiPattern).group(1);
            String noiseString = match(output, noisePattern).group(1);
            Matcher bssidMatcher = match(output, bssidPattern);
            int[] bssid = new int[]{
                    Integer.valueOf(bssidMatcher.group(1), 16),
                    Integer.valueOf(bssidMatcher.group(2), 16),
                    Integer.valueOf(bssidMatcher.group(3), 16),
                    Integer.valueOf(bssidMatcher.group(4), 16),
                    Integer.valueOf(bssidMatcher.group(5), 16),
                    Integer.valueOf(bssidMatcher.group(6), 16)};
            String ssidString = match(output, ssidPattern).group(1);
            Channel channel = Channel.parse(match(output, channelPattern).group(1));
            // The sign was left outside the captured groups, so agrCtlRSSI: -62 and agrCtlNoise:
            // -91 give -62 dBm signal and -91 dBm noise.
            StationMeasurement stm = new StationMeasurement(start, Power.dBm(-Integer.valueOf(rssiString)), Power.dBm(-Integer.valueOf(noiseString)), channel);
            AccessPointMeasurementBuilder builder = new AccessPointMeasurementBuilder();
            builder.setChannel(channel);
            builder.setMac(MACAddress.from(bssid));
            builder.setNetwork(Network.parse(ssidString));
            // One Scanning holding one measurement, timed from just before the process starts to
            // after its output is read.
            results.add(new Scanning(start.until(end), Collections.singleton((Measurement) new DefaultMeasurement(builder.build(), stm)).iterator()));
            return results;
        } catch (IOException e) {
            // Covers failures to start the process or read its streams.
            throw new ScanFailedException(e);
        }
    }

    private Matcher match(String string, Pattern pattern)
            throws ScanFailedException {
        Matcher matcher = pattern.matcher(string);
        // matches() requires the pattern to cover the whole string; a miss throws with a fixed
        // message that does not name the field.
        boolean matches = matcher.matches();
        if (!matches) {
            throw new ScanFailedException("parsing failed");
        }
        return matcher;
    }

    public static void main(String[] args)
            throws ScanFailedException {
        AppleAssociationScanner scanner = new AppleAssociationScanner();
        List<Scanning> results = scanner.scan();
        System.out.println(results);
    }
}

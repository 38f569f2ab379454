/*
 * Runs the system wireless tool at CMD with "-I", which reports on the current association, and
 * turns its text output into one Scanning that holds a single measurement. scan starts the
 * process, reads both of its streams, checks that it has exited, and then applies one regex per
 * field through match. If any field is absent, match throws ScanFailedException. The RSSI, noise,
 * BSSID, SSID and channel feed a station measurement and an access point measurement, which are
 * joined into one DefaultMeasurement. Activation and visiting do nothing, and isValid always
 * returns true.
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
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class AppleAssociationScanner implements Scanner {

	private static final String CMD = "/System/Library/PrivateFrameworks/Apple80211.framework/Resources/airport";
	private final ProcessBuilder processBuilder = new ProcessBuilder(CMD, "-I");
	private final TimeSource clock;
	/**
	 * With DOTALL the leading greedy ".*" spans line breaks, so the group captures after the last
	 * "agrCtlRSSI: -". The minus sign sits outside the group, so only a negative reading matches.
	 */
	private final Pattern rssiPattern = Pattern.compile(".*agrCtlRSSI: -(\\d+).*", Pattern.DOTALL);
	private final Pattern noisePattern = Pattern.compile(".*agrCtlNoise: -(\\d+).*", Pattern.DOTALL);
	private final Pattern bssidPattern = Pattern.compile(".*BSSID: (\\w{1,2}):(\\w{1,2}):(\\w{1,2}):(\\w{1,2}):(\\w{1,2}):(\\w{1,2}).*", Pattern.DOTALL);
	/**
	 * The greedy ".*" captures after the last "SSID: " in the output, and that text also occurs
	 * inside "BSSID: ". The group stops at the end of that line.
	 */
	private final Pattern ssidPattern = Pattern.compile(".*SSID: ([^\\r\\n]*).*", Pattern.DOTALL);
	private final Pattern channelPattern = Pattern.compile(".*channel: (\\d+).*", Pattern.DOTALL);

	public AppleAssociationScanner() {
		clock = SystemClock.timeSource();
	}

	@Override
	public void accept(ScannerVisitor visitor) {
		// NOP
	}
	
	@Override
	public String getName() {
		return "Association Scanner";
	}
	
	@Override
	public String getFormattedName(){
		return getName();
	}
	
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public List<Scanning> scan() throws ScanFailedException {
		try {
			try {
				// Pauses 150 ms before each run. An interrupt ends the pause early, and the scan
				// continues anyway.
				Thread.sleep(150);
			} catch (InterruptedException e) {
				// NOP
			}
			
			List<Scanning> result = new ArrayList<>(1);
			// start is taken before the process launches and end after both streams are read to
			// their end, so the interval covers the whole run of the tool.
			TimePoint start = clock.now();
			Process process = processBuilder.start();
			String out = IOUtils.readString(process.getInputStream(), Charset.forName("UTF-8"));
			// The error stream is read to the end and its text is discarded.
			IOUtils.readString(process.getErrorStream(), Charset.forName("UTF-8"));
			TimePoint end = clock.now();
			try {
				// exitValue throws IllegalThreadStateException while the process is still running,
				// and in that case the scan returns an empty list. The finally block destroys the
				// process on both paths.
				process.exitValue();
			} catch (IllegalThreadStateException e) {
				return result;
			} finally {
				process.destroy();
			}
			
			String rssiStr = match(out, rssiPattern).group(1);
			String noiseStr = match(out, noisePattern).group(1);
			Matcher bssidMatch = match(out, bssidPattern);
			// Each octet is parsed as hex, so "1b" gives 27 and "0" gives 0.
			int[] bssidInt = {
					Integer.valueOf(bssidMatch.group(1), 16),
					Integer.valueOf(bssidMatch.group(2), 16),
					Integer.valueOf(bssidMatch.group(3), 16),
					Integer.valueOf(bssidMatch.group(4), 16),
					Integer.valueOf(bssidMatch.group(5), 16),
					Integer.valueOf(bssidMatch.group(6), 16)};
			String ssid = match(out, ssidPattern).group(1);
			Channel channel = Channel.parse(match(out, channelPattern).group(1));
			
			// The sign is restored here. For example, "agrCtlRSSI: -62" captures "62", which
			// becomes Power.dBm(-62). The measurement is stamped with the start time.
			StationMeasurement stationMeasurement = new StationMeasurement(start, Power.dBm(-Integer.valueOf(rssiStr)), Power.dBm(-Integer.valueOf(noiseStr)), channel);

			AccessPointMeasurementBuilder apInfoBuilder = new AccessPointMeasurementBuilder();
			apInfoBuilder.setChannel(channel);
			apInfoBuilder.setMac(MACAddress.from(bssidInt));
			apInfoBuilder.setNetwork(Network.parse(ssid));
			
			Set<Measurement> measurements = Collections.<Measurement>singleton(
					new DefaultMeasurement(apInfoBuilder.build(), stationMeasurement));
			
			// The Scanning spans from before the process launched to after its output was read.
			result.add(new Scanning(start.until(end), measurements.iterator()));
			return result;			
			
		} catch (IOException e) {
			// IOException from starting the process or reading its streams is wrapped, so callers
			// only see ScanFailedException.
			throw new ScanFailedException(e);
		}
	}

	private Matcher match(String out, Pattern pattern) throws ScanFailedException {
		Matcher matcher = pattern.matcher(out);
		// matches() must cover the whole output, which the leading and trailing ".*" of each
		// pattern allow.
		if (!matcher.matches())
			throw new ScanFailedException("parsing failed");
		return matcher;
	}
	
	public static void main(String[] args) throws ScanFailedException {
		AppleAssociationScanner scanner = new AppleAssociationScanner();
		List<Scanning> scan = scanner.scan();
		System.out.println(scan);
	}

	@Override
	public void activate() {
		// NOP
	}

	@Override
	public void deactivate() {
		// NOP
	}

}

/*
 * Polls the macOS system profiler about every three seconds on one background thread and parses
 * its network XML into adapter results. For the scanning unit in scanningUnit it builds an
 * Association from the airport utility's -I output. Associations are kept per adapter MAC, and
 * changes are pushed to association listeners; adapter listeners are told before every poll.
 * Polling starts when the first association listener is added, unless the gateway is disabled or
 * there is no WiFi system, and is cancelled when the last one is removed. The latest parse results
 * also answer default-router and interface queries per adapter MAC.
 */
package com.sellenia.accesspoint;

import com.sellenia.nativewifi.NullWifiSystem;
import com.sellenia.nativewifi.WifiSystem;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.ScanningUnit;
import com.sellenia.wifi.UnknownDataRate;
import com.sellenia.wifi.UnknownScanningUnit;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.UnknownChannel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class OsxAssociationMonitor implements AssociationSource, Runnable {

    static final Logger LOG = Logger.getLogger(OsxAssociationMonitor.class);
    /**
     * Each start() on these shared builders launches a fresh process with the same command.
     */
    private static final ProcessBuilder SYSTEM_PROFILER_CMD = new ProcessBuilder("system_profiler",
            "-xml",
            "SPNetworkDataType");
    private static final ProcessBuilder AIRPORT_CMD = new ProcessBuilder(
            "/System/Library/PrivateFrameworks/Apple80211.framework/Versions/Current/Resources/airport",
            "-I");
    /**
     * addListener and getAssociations hand out copies of this map, while the polling loop passes
     * the live map to listeners.
     */
    private final Map<MACAddress, Association> associationsByMac = new HashMap<>();
    /**
     * Copy-on-write lists let listeners be added or removed while the polling thread iterates over
     * them.
     */
    private final List<AssociationListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ActiveSurveyAdapterListener> adapterListeners = new CopyOnWriteArrayList<>();
    /**
     * A single named thread runs the loop; a new submit waits until any loop still running has
     * ended.
     */
    private final ExecutorService monitorExecutor =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable,
                    "OSXWiFiAssociationMonitor"));
    private volatile Future<?> monitorTask;
    private final WifiSystem wifiSystem;
    private final NetworkDataParser parser;
    final List<AssociationParseResult> parseResults;
    private final ScannerService scannerService;
    private final SAXBuilder saxBuilder;
    /**
     * Set by AppleScanningUnitFinder and read by NetworkDataParser; it is null until a matching
     * scanner appears.
     */
    protected ScanningUnit scanningUnit;

    public OsxAssociationMonitor(WifiSystem wifiSystem, ScannerService scannerService) {
        this.wifiSystem = wifiSystem;
        this.scannerService = scannerService;
        this.scannerService.addUpdateListener(new AppleScanningUnitFinder(this, scannerService));
        saxBuilder = new SAXBuilder(false);
        // Must run after saxBuilder is assigned, because it configures that builder.
        disableDtdDownloads();
        parseResults = new ArrayList<>();
        parser = new NetworkDataParser(this);
    }

    /**
     * Uses reflection and a dynamic proxy to install an EntityResolver that answers every entity
     * lookup with an InputSource over an empty string, so external DTDs are not fetched while
     * parsing. A failure is only logged, and the builder keeps its default resolution.
     */
    private void disableDtdDownloads() {
        try {
            final Class entityResolverClass = Class.forName("org.xml.sax.EntityResolver");
            final Class<?> inputSourceClass = Class.forName("org.xml.sax.InputSource");
            final Object emptyInputSource =
                    Proxy.newProxyInstance(entityResolverClass.getClassLoader(),
                            new Class[]{entityResolverClass},
                            (proxy, method, args) -> inputSourceClass
                                    .getConstructor(Reader.class)
                                    .newInstance(new StringReader("")));
            saxBuilder
                    .getClass()
                    .getMethod("setEntityResolver", entityResolverClass)
                    .invoke(saxBuilder, emptyInputSource);
        } catch (final Exception e) {
            LOG.warn("Failed to disable DTD downloading", e);
        }
    }

    @Override
    public void run() {
        LOG.debug("Start monitoring WiFi associations of active survey adapter");
        try {
            while (true) {
                // Adapter listeners are told at the start of every cycle, whether or not anything
                // has changed.
                notifyAdapterChanged();
                final long startTime = System.nanoTime();
                long duration = 0;
                try {
                    queryAssociations();
                    duration = (System.nanoTime() - startTime) / 1000000;
                } catch (Throwable e) {
                    LOG.error("Unexpected exception when querying for active WiFi associations. Retrying shortly.",
                            e);
                } finally {
                    // Keeps each cycle near three seconds: a 1200 ms query sleeps 1800 ms. A query
                    // of 3000 ms or more, or one that threw and left duration at 0, sleeps the
                    // full 3000 ms.
                    final long timeLeft = duration < 3000 ? 3000 - duration : 3000;
                    try {
                        Thread.sleep((int) timeLeft);
                    } catch (InterruptedException e) {
                        // An interrupt, such as task.cancel(true) in removeListener, ends the
                        // loop.
                        return;
                    }
                }
            }
        } finally {
            LOG.debug("Stop monitoring WiFi associations of active survey adapter");
        }
    }

    private void notifyAdapterChanged() {
        for (final ActiveSurveyAdapterListener adapterListener : adapterListeners) {
            adapterListener.activeSurveyAdapterChanged();
        }
    }

    @Override
    public void addListener(AssociationListener listener) {
        if (DefaultClientGatewayFactory.GATEWAY_DISABLED) {
            return;
        }

        listeners.add(listener);
        synchronized (associationsByMac) {
            // The new listener gets a snapshot of the current associations at once, before any
            // polling starts.
            listener.currentActiveAssociations(new HashMap<>(associationsByMac));
        }

        // Only the first listener starts polling, and only with a real WiFi system; later
        // listeners share the running loop.
        if (wifiSystem != NullWifiSystem.INSTANCE && listeners.size() == 1) {
            monitorTask = monitorExecutor.submit(this);
        }
    }

    public void addAdapterListener(final ActiveSurveyAdapterListener listener) {
        adapterListeners.add(listener);
    }

    @Override
    public void removeListener(AssociationListener listener) {
        listeners.remove(listener);
        // Removing the last listener stops the polling loop.
        if (listeners.size() == 0) {
            final Future<?> task = monitorTask;
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    @Override
    public Map<MACAddress, Association> getAssociations() {
        return new HashMap<>(associationsByMac);
    }

    @Override
    public Association getActiveAssociation() {
        final Map<MACAddress, Association> associations = getAssociations();
        // Returns whichever entry the copied HashMap yields first, or the null association when
        // there is none.
        return associations.isEmpty() ? NullAssociation.INSTANCE
                : associations.values().iterator().next();
    }

    public String getDefaultRouter(MACAddress adapter) {
        String defaultRouter = null;

        // Takes the first result in list order whose adapter MAC matches, and returns null when
        // none does.
        for (AssociationParseResult result : this.parseResults) {
            if (result.adapterMac.equals(adapter)) {
                defaultRouter = result.defaultRouterIp;
                break;
            }
        }

        LOG.debug("default router for: " + adapter + " --> " + defaultRouter);
        return defaultRouter;
    }

    public String getAssociationInterface(MACAddress adapter) {
        String associationInterface = null;

        for (AssociationParseResult result : this.parseResults) {
            if (result.adapterMac.equals(adapter)) {
                associationInterface = result.associationInterface;
                break;
            }
        }

        LOG.debug("ass interface for: " + adapter + " --> " + associationInterface);
        return associationInterface;
    }

    private void queryAssociations() throws Exception {
        LOG.debug("executing association info command");
        boolean updated = false;
        int code = 0;

        try {
            // The whole output is read before waitFor, so the process cannot block on a full
            // output pipe.
            Process process = OsxAssociationMonitor.SYSTEM_PROFILER_CMD.start();
            final byte[] output;
            try (InputStream input = process.getInputStream()) {
                output = input.readAllBytes();
            }
            code = process.waitFor();
            if (code == 0) {
                // Read the contents of the system_profiler response
                try (InputStream response = new ByteArrayInputStream(output)) {
                    Document doc = this.saxBuilder.build(response);
                    // parse clears parseResults and refills it with the results that match the
                    // scanning unit.
                    parser.parse(doc.getRootElement());
                } catch (Exception e) {
                    LOG.error("Error parsing WiFi association", e);
                    // Clearing the results keeps router and interface lookups from returning stale
                    // data; the rethrown exception reaches run, which logs it and retries.
                    this.parseResults.clear();
                    throw e;
                }

                // If no adapter matched in this poll, all stored associations are dropped, but
                // listeners are notified only if something was actually removed.
                if (this.parseResults.isEmpty()) {
                    if (!this.associationsByMac.isEmpty()) {
                        this.associationsByMac.clear();
                        updated = true;
                    }
                } else {
                    for (AssociationParseResult dd : this.parseResults) {
                        Association association = parseAssociation(dd);
                        // The parser already kept only results with the scanning unit's MAC; this
                        // repeats the check against the current unit.
                        if (dd.adapterMac.equals(scanningUnit.getMacAddress())) {
                            // A power-off report from the airport utility removes the adapter's
                            // entry, and updated is set even if there was no entry.
                            if (association.equals(NullAssociation.INSTANCE)) {
                                this.associationsByMac.remove(dd.adapterMac);
                                updated = true;
                            } else {
                                // Stores the association when it is new or differs by equals; an
                                // unchanged one leaves updated false, so listeners are not
                                // notified again.
                                if (this.associationsByMac.containsKey(dd.adapterMac)) {
                                    if (!this.associationsByMac.get(dd.adapterMac)
                                            .equals(association)) {
                                        this.associationsByMac.put(dd.adapterMac, association);
                                        updated = true;
                                    }
                                } else {
                                    this.associationsByMac.put(dd.adapterMac, association);
                                    updated = true;
                                }
                            }
                        }
                    }
                }

                LOG.debug("associations: " + associationsByMac.size());
                if (updated) {
                    LOG.debug("notifying listeners...");
                    for (AssociationListener listener : listeners) {
                        LOG.debug("notifying listener: " + listener.getClass().getName());
                        listener.currentActiveAssociations(associationsByMac);
                    }
                }
            } else {
                LOG.debug("process failed, error code: " + code);
            }

        } catch (IOException e) {
            // An IOException, such as failing to start a command, is treated as loss of
            // association: results and associations are cleared, and every listener is notified
            // without checking for a change.
            LOG.debug("exception due to disassociation: " + e.getMessage());
            this.parseResults.clear();

            LOG.debug("clearing association");
            this.associationsByMac.clear();

            LOG.debug("notifying listeners...");
            for (AssociationListener listener : listeners) {
                listener.currentActiveAssociations(associationsByMac);
            }
        } catch (InterruptedException e) {
            LOG.error("Association monitor interrupted", e);
            this.parseResults.clear();
            // Restoring the interrupt flag makes the sleep in run throw, which ends the polling
            // loop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the airport utility with -I and reads its lines of the form key: value. The adapter
     * result only decides which scanning unit the association names. Missing values become
     * Optional.empty or unknown placeholders, and a line reporting AirPort off returns the null
     * association at once.
     */
    private Association parseAssociation(AssociationParseResult dd)
            throws IOException, InterruptedException {
        MACAddress bssid = null;
        String text = "";
        String ssid = null;
        String lastTxRate = null;
        String maxRate = null;
        Channel channel = null;

        Process process = AIRPORT_CMD.start();
        int code = process.waitFor();
        if (code == 0) {
            try (InputStream is = process.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                while ((text = reader.readLine()) != null) {
                    if (text.contains("AirPort: Off")) {
                        return NullAssociation.INSTANCE;
                    } else if (text.contains("lastTxRate:")) {
                        // Each key is cut off by its length after trimming ("lastTxRate:" is 11
                        // characters), so the trimmed line must start with that key.
                        lastTxRate = text.trim().substring(11).trim();
                    } else if (text.contains("maxRate:")) {
                        maxRate = text.trim().substring(8).trim();
                    } else if (text.contains("BSSID:")) {
                        bssid = parseMac(text.trim().substring(6).trim());
                    } else if (text.contains("SSID:")) {
                        ssid = text.trim().substring(5).trim();
                    } else if (text.contains("channel:")) {
                        String channelNumString = text.trim().substring(8).trim();
                        // A value such as "36,80" gives channel 36 as a wide channel if 80 MHz is
                        // in KNOWN_VALUES, and otherwise a plain channel 36. A value without a
                        // comma is handed to Channel.parse.
                        if (channelNumString.contains(",")) {
                            final int channelNumber = Integer.parseInt(
                                    channelNumString.substring(0, channelNumString.indexOf(',')));

                            final int channelBandWidth = Integer.parseInt(channelNumString.substring(
                                    channelNumString.indexOf(',') + 1,
                                    channelNumString.length()).trim());

                            final Optional<ChannelBandwidth> bandwidth = ChannelBandwidth.KNOWN_VALUES
                                    .stream()
                                    .filter(e -> e.getBandwidthMHz() == channelBandWidth)
                                    .findFirst();

                            if (bandwidth.isPresent()) {
                                channel = Channel.wide(channelNumber,
                                        channelNumber,
                                        bandwidth.get());
                            } else {
                                channel = Channel.fromNumber(channelNumber);
                            }
                        } else {
                            channel = Channel.parse(channelNumString);
                        }
                    }
                }
            } catch (IOException e) {
                LOG.error("Failed to read SSID information", e);
            }
        } else {
            LOG.error("Failed to read SSID information, error code: " + code);
        }

        // Falls back to the unknown unit when the adapter MAC is not the scanning unit's.
        final ScanningUnit unit = dd.adapterMac.equals(scanningUnit.getMacAddress()) ? scanningUnit
                : UnknownScanningUnit.getInstance();

        return new DefaultAssociation(unit,
                Optional.ofNullable(bssid),
                Optional.ofNullable(ssid),
                channel != null ? channel : UnknownChannel.getInstance(),
                WlanBand.UNKNOWN,
                lastTxRate != null ? new DataRate(Double.parseDouble(lastTxRate)) : UnknownDataRate.INSTANCE,
                maxRate != null ? new DataRate(Double.parseDouble(maxRate)) : UnknownDataRate.INSTANCE
        );
    }

    /**
     * Splits on ':' and reads six hex octets, so "0:1a:2b:3c:4d:5e" gives 0, 26, 43, 60, 77 and
     * 94. Any other octet count returns null, and a non-hex octet throws NumberFormatException.
     */
    private MACAddress parseMac(String mac) {
        String[] octets = mac.split(":");
        if (octets.length == 6) {
            int[] bytes = new int[6];
            for (int i = 0; i < 6; ++i) {
                bytes[i] = Integer.parseInt(octets[i], 16);
            }
            return MACAddress.from(bytes);
        }
        return null;
    }

}

/*
 * Runs iperf throughput tests back to back on its own thread. Each test uses a snapshot of the
 * current settings and can be bound to the local address of the network interface with a given
 * MAC. Setters change the shared settings under their lock and, when asked and the loop is
 * running, restart the loop so the change takes effect at once. stop clears the thread field,
 * which the loop checks each round, and cancels the running test by releasing the latch the loop
 * waits on. Interface addresses are cached per MAC and reused while the association map is
 * unchanged.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.iperf.IperfTest;
import com.sellenia.iperf.common.IperfConnectionType;
import com.sellenia.iperf.common.IperfSettings;
import com.sellenia.iperf.common.IperfTestMode;
import com.sellenia.iperf.common.IperfVersion;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.wifi.MACAddress;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class ThroughputRunner implements Runnable {
    private final static Logger log = Logger.getLogger(ThroughputRunner.class);
    private MACAddress bindMac;
    private final IperfSettings settings;

    /**
     * run keeps looping only while its own thread is the one stored here, so stop followed by
     * start hands control to a new loop.
     */
    private volatile Thread thread;
    private IperfTest currentTest;
    /**
     * Passed to each test's listener and counted down by stop, which lets the loop move past
     * await.
     */
    private CountDownLatch stopLatch;

    final List<ThroughputListener> resultListeners;
    /**
     * Maps each bind MAC to its resolved address and to the association map seen when that address
     * was resolved.
     */
    private final Map<MACAddress, ClientAssociations> addressCache;
    private final AssociationSource associationProvider;

    public ThroughputRunner(AssociationSource associationProvider) {
        this.bindMac = null;
        this.settings = new IperfSettings();
        this.thread = null;
        this.currentTest = null;
        this.stopLatch = null;
        this.resultListeners = new LinkedList<ThroughputListener>();
        this.addressCache = new java.util.HashMap<MACAddress, ClientAssociations>();
        this.associationProvider = associationProvider;
    }


    public void addResultListener(ThroughputListener listener) {
        synchronized (resultListeners) {
            resultListeners.add(listener);
        }
    }

    public void start() {
        thread = new Thread(this, "ThroughputSystem");
        thread.start();
    }

    public void stop() {
        // Clearing the field first makes the old loop exit at its next check, even when no test is
        // running.
        thread = null;
        synchronized (this) {
            if (currentTest != null) {
                currentTest.cancelTest();
                // Releasing the latch wakes the loop from await, so it can see the cleared thread
                // field.
                stopLatch.countDown();
            }
        }
    }

    public boolean isRunning() {
        return thread != null;
    }

    public void setBindMac(MACAddress bindMac, boolean restart) {
        synchronized (settings) {
            // Null-aware comparison: null to null is no change, while null to a MAC, or a MAC to
            // null, is a change.
            final boolean notEquals =
                    this.bindMac == null ?
                            bindMac != null :
                            !(this.bindMac.equals(bindMac));
            if (notEquals) {
                this.bindMac = bindMac;
                // start stores the new thread before the old loop rechecks the field, so only the
                // new loop continues.
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setVersion(IperfVersion version, boolean restart) {
        synchronized (settings) {
            if (!version.equals(this.settings.getVersion())) {
                this.settings.setVersion(version);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setHost(String host, boolean restart) {
        synchronized (settings) {
            if (!host.equals(this.settings.getHost())) {
                this.settings.setHost(host);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setPort(int port, boolean restart) {
        synchronized (settings) {
            if (port != this.settings.getPort()) {
                this.settings.setPort(port);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setBufferSize(int bufferBytes, boolean restart) {
        synchronized (settings) {
            if (bufferBytes != this.settings.getBufferSize()) {
                this.settings.setBufferSize(bufferBytes);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setNumberOfStreams(int connections, boolean restart) {
        synchronized (settings) {
            if (connections != this.settings.getNumberOfStreams()) {
                this.settings.setNumberOfStreams(connections);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setTimeLimitSeconds(int limitSeconds, boolean restart) {
        synchronized (settings) {
            // Seconds are kept as milliseconds: 30 becomes 30000, and an equal stored value skips
            // the restart.
            if (limitSeconds * 1000 != settings.getTimeLimitMillis()) {
                this.settings.setTimeLimitMillis(1000 * limitSeconds);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    /**
     * Any direction other than OUTBOUND or INBOUND returns early and leaves the settings
     * unchanged.
     */
    public void setDirection(ActiveSurveyDirection direction, boolean restart) {
        final IperfTestMode testMode;
        switch (direction) {
            case OUTBOUND:
                testMode = IperfTestMode.NORMAL;
                break;
            case INBOUND:
                testMode = IperfTestMode.REVERSE;
                break;
            default:
                return;
        }
        if (testMode != this.settings.getTestMode()) {
            this.settings.setTestMode(testMode);
            if (restart && isRunning()) {
                stop();
                start();
            }
        }
    }

    /**
     * Any protocol other than TCP or UDP returns early without touching the settings.
     */
    public void setProtocol(ActiveSurveyProtocol protocol, boolean restart) {
        IperfConnectionType connectionType;
        switch (protocol) {
            case TCP:
                connectionType = IperfConnectionType.TCP;
                break;
            case UDP:
                connectionType = IperfConnectionType.UDP;
                break;
            default:
                return;
        }
        synchronized (settings) {
            if (connectionType != this.settings.getConnectionType()) {
                this.settings.setConnectionType(connectionType);
                if (restart && isRunning()) {
                    stop();
                    start();
                }
            }
        }
    }

    public void setRateLimit(long rateLimitBitsPerSecond, boolean restart) {
        synchronized (settings) {
            //the rate limit is given in bits per second
            //it is converted to bytes per second in here
            this.settings.setRateLimit(rateLimitBitsPerSecond / 8);
            if (restart && isRunning()) {
                stop();
                start();
            }
        }
    }

    @Override
    public void run() {
        while (Thread.currentThread().equals(thread)) {
            try {
                final IperfSettings settings;
                synchronized (this.settings) {
                    // Each test works on a copy taken under the settings lock, so setters that run
                    // during a test do not change it.
                    settings = new IperfSettings(this.settings);
                }
                final TimePoint startTime = TimePoint.from(System.currentTimeMillis());
                // A null bind MAC leaves the local bind address null.
                settings.setLocalBindAddress(bindMac == null ? null :
                        resolveInterfaceAddress(bindMac));
                final CountDownLatch latch = new CountDownLatch(1);
                final IperfTest throughputTest =
                        new IperfTest(settings, new ThroughputTestListener(this, startTime, latch,
                                settings));
                // stop synchronizes on the same monitor, so it sees currentTest and stopLatch set
                // together.
                synchronized (this) {
                    currentTest = throughputTest;
                    stopLatch = latch;
                    throughputTest.runTest();
                }
                try {
                    // Blocks until the latch is counted down, either by stop or through the
                    // listener that holds it.
                    latch.await();
                } catch (final InterruptedException ignore) {
                    //an interrupted wait ends the loop
                    break;
                }
            } catch (final Throwable e) {
                // After an unexpected error the loop waits five seconds before retrying, but only
                // while it is still the current loop.
                log.error("Unexpected error in throughput analysis test", e);
                if (Thread.currentThread().equals(thread)) {
                    try {
                        Thread.sleep(5 * 1000);
                    } catch (final InterruptedException ignore) {
                        //continues
                    }
                }
            }
        }
    }

    /**
     * Returns the first InetAddress of the interface whose 6-byte hardware address equals bindMac,
     * or null. A cached answer is reused only while the provider's association map equals the one
     * stored with it; any change forces a fresh scan of all interfaces.
     */
    private InetAddress resolveInterfaceAddress(final MACAddress bindMac) {
        if (bindMac == null) {
            return null;
        }
        final Map<MACAddress, Association> associations = associationProvider.getAssociations();
        final ClientAssociations cachedAssociation = addressCache.get(bindMac);
        final Map<MACAddress, Association> cachedData = cachedAssociation == null ? null
                : cachedAssociation.getAssociations();
        if (cachedAssociation != null && cachedData.equals(associations)) {
            return cachedAssociation.getAddress();
        }
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final NetworkInterface ni = interfaces.nextElement();
                final byte[] macBytes = ni.getHardwareAddress();
                // Interfaces with no hardware address, or one of another length, are skipped.
                if (macBytes != null && macBytes.length == 6) {
                    final MACAddress mac = MACAddress.from(macBytes);
                    if (bindMac.equals(mac)) {
                        final Enumeration<InetAddress> addresses = ni.getInetAddresses();
                        // Takes whichever address the enumeration yields first, IPv4 or IPv6; an
                        // interface with no address caches and returns null.
                        final InetAddress address =
                                addresses.hasMoreElements() ? addresses.nextElement() : null;
                        final ClientAssociations data =
                                new ClientAssociations(bindMac, address, associations);
                        addressCache.put(bindMac, data);
                        return address;
                    }
                }
            }
        } catch (final SocketException e) {
            log.error("Failed to determine local address from mac", e);
        }
        // No matching interface, or a SocketException, gives null and caches nothing.
        return null;
    }
}

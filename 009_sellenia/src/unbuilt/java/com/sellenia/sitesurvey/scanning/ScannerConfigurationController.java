/*
 * Collects per-scanner configuration changes made between startConfigurationChange and
 * endConfigurationChange and applies them together. Setters record changes in a pending map
 * guarded by a lock. When the outermost configurer ends, that map is copied, cleared and sent to
 * each scanner's client gateway in one call per gateway, then a change event fires on the JavaFX
 * thread. A counter of in-progress applies lets ensureAllPendingConfigurationsAreApplied wait for
 * other threads to finish. Current configurations are read on a single shared background thread,
 * either through a callback or by blocking.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.client.esp.Sidekick;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.scanner.CardScanner;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannerConfigurationController {

    static final Logger LOGGER = LoggerFactory.getLogger(ScannerConfigurationController.class);
    /**
     * Static and single-threaded, so configuration queries from all controllers run one at a time
     * in submission order.
     */
    private static final ScheduledExecutorService configurationExecutor = Executors

        .newSingleThreadScheduledExecutor(runnable -> new Thread(runnable,
            "ScannerConfigurationController.ConfigurationExecutor"));
    /**
     * Pending changes per scanner; read and written only while nextConfLock is held.
     */
    private final Map<CardScanner, ScannerConfiguration> nextConfiguration = new HashMap<>();
    private final Lock nextConfLock = new ReentrantLock();
    /**
     * Nesting depth of open configuration changes; setters require it to be above zero.
     */
    private final AtomicInteger activeConfigurerCounter = new AtomicInteger(0);
    /**
     * Number of applies now running in endConfigurationChange; also used as the monitor that
     * waiting threads block on.
     */
    private final AtomicInteger pendingTasksCtr = new AtomicInteger(0);
    private final UpdateSupport configurationsChangedEvent = new UpdateSupport();

    /**
     * Exceptions from setting channels are swallowed, but the finally block still closes the
     * change so the counter stays balanced. If another configurer is already open, nothing is
     * applied until the outermost one ends.
     */
    public void configureLegacyScanners(Map<CardScanner, int[]> channels) {
        startConfigurationChange();
        try {
            channels.forEach(this::setChannels);
        } catch (Exception e) {
            // ignore
        } finally {
            endConfigurationChange();
        }
    }

    public void configureSidekickScanners(Map<CardScanner, int[]> channels) {
        startConfigurationChange();
        try {
            channels.forEach(this::setChannels);
        } catch (Exception e) {
            // ignore
        } finally {
            endConfigurationChange();
        }
        // Runs after the change is closed, so when this call was the outermost configurer the new
        // channels have been sent to the gateways first.
        Sidekick.SIDEKICK.updateScannerConfigurations();
    }

    public Observable getConfigurationsChangedEvent() {
        return this.configurationsChangedEvent;
    }

    public void startConfigurationChange() {
        this.activeConfigurerCounter.incrementAndGet();
    }

    public void endConfigurationChange() {

        // Only the call that brings the depth to exactly zero applies changes; with two nested
        // starts, the first end only lowers the count from 2 to 1.
        final boolean noMoreConfigurers = (this.activeConfigurerCounter.decrementAndGet() == 0);
        if (noMoreConfigurers) {

            // Now configure all the interfaces.

            this.tryAquireLock(this.nextConfLock);
            final Map<CardScanner, ScannerConfiguration> configurations;
            try {
                // Copying and clearing under the lock lets new changes start a fresh batch while
                // this one is sent outside the lock.
                configurations = new HashMap<>(this.nextConfiguration);
                this.nextConfiguration.clear();
                synchronized (this.pendingTasksCtr) {
                    // Raised before the lock is released, so a waiter that takes the lock next
                    // already sees this apply as pending.
                    this.pendingTasksCtr.incrementAndGet();
                }
            } finally {
                this.nextConfLock.unlock();
            }

            try {
                if (!configurations.isEmpty()) {
                    try {
                        this.setConfigurationFinal(configurations);
                    } catch (Throwable e) {
                        LOGGER.error("Failed to save new configuration for adapters", e);
                    }
                }
            } catch (Throwable e) {
                LOGGER.error("An unexpected error occurred when applying Scanner configuration", e);
            } finally {
                // Lowered and notified in finally, so a failed apply cannot leave waiters blocked
                // until their timeout.
                synchronized (this.pendingTasksCtr) {
                    this.pendingTasksCtr.decrementAndGet();
                    this.pendingTasksCtr.notify();
                }
                // Fires after every outermost end, even when nothing was pending or the apply
                // failed.
                JavaFXUtil.runLaterInJfxThread(this.configurationsChangedEvent::stateUpdated);
            }
        }
    }

    private void setConfigurationFinal(Map<CardScanner, ScannerConfiguration> scanner2conf)
            throws Exception {

        // Groups scanners by gateway so each gateway gets one call; for example scanners A and B
        // on gateway G1 and C on G2 give two calls, one with A and B and one with C.
        Map<ClientGateway, Map<CardScanner, ScannerConfiguration>> clientGatewayToScannerConfs =
            new HashMap<>();
        for (final CardScanner scanner : scanner2conf.keySet()) {
            clientGatewayToScannerConfs.computeIfAbsent(scanner.getClientGateway(),
                clientGateway -> new HashMap<>()).put(scanner, scanner2conf.get(scanner));
        }

        for (final ClientGateway clientGateway : clientGatewayToScannerConfs.keySet()) {
            clientGateway.setScannerConfiguration(clientGatewayToScannerConfs.get(clientGateway));
        }
    }

    public void setActive(CardScanner scanner, boolean active) {
        this.checkInConfigurationMode();
        this.tryAquireLock(this.nextConfLock);
        try {
            this.getNextConfigurationForIface(scanner).setActive(active);
        } finally {
            this.nextConfLock.unlock();
        }
    }

    public void setChannelWaitTime(CardScanner scanner, int channelWaitTime) {

        this.checkInConfigurationMode();
        this.tryAquireLock(this.nextConfLock);
        try {
            this.getNextConfigurationForIface(scanner).setChannelWaitTime(channelWaitTime);
        } finally {
            this.nextConfLock.unlock();
        }
    }

    /**
     * Converts each channel with getPrimaryAsUniqueNumber and delegates to the int-array overload.
     */
    public void setChannels(CardScanner scanner, ChannelSet channels) {
        int[] ifaceChannels = channels.asCollection().stream().mapToInt(Channel::getPrimaryAsUniqueNumber)
            .toArray();
        this.setChannels(scanner, ifaceChannels);
    }

    public void setChannels(CardScanner scanner, int[] channels) {
        // A null array is ignored before the mode check, so it does not throw even outside a
        // configuration change.
        if (channels == null) {
            return;
        }

        this.checkInConfigurationMode();
        this.tryAquireLock(this.nextConfLock);
        try {
            this.getNextConfigurationForIface(scanner).setChannels(channels);
        } finally {
            this.nextConfLock.unlock();
        }
    }

    public void setScanProbeMode(CardScanner scanner, WlanScannerProbeMode scanProbeMode) {
        this.checkInConfigurationMode();
        this.tryAquireLock(this.nextConfLock);

        try {
            this.getNextConfigurationForIface(scanner).setScanMode(scanProbeMode);
        } finally {
            this.nextConfLock.unlock();
        }
    }

    public void setSurveyMode(CardScanner scanner, WlanScannerMode mode) {
        this.checkInConfigurationMode();
        this.tryAquireLock(this.nextConfLock);
        try {
            this.getNextConfigurationForIface(scanner).setSurveyMode(mode);
        } finally {
            this.nextConfLock.unlock();
        }
    }

    public void setRegulatoryDomain(CardScanner scanner, RegulatoryDomain domain) {
        this.checkInConfigurationMode();
        this.tryAquireLock(this.nextConfLock);
        try {
            this.getNextConfigurationForIface(scanner).setRegulatoryDomain(domain);
        } finally {
            this.nextConfLock.unlock();
        }
    }

    /**
     * Holds nextConfLock for the whole wait, so setters and new snapshots in other threads block
     * until this returns.
     */
    public void ensureAllPendingConfigurationsAreApplied() {

        this.tryAquireLock(this.nextConfLock);
        try {
            synchronized (this.pendingTasksCtr) {
                final long startTime = System.nanoTime();
                while (this.pendingTasksCtr.get() != 0) {
                    try {
                        // Waits only for the time left of a 60-second budget; for example after
                        // 20,000 ms it waits at most 40,000 ms. When nothing is left, the wait is
                        // skipped and the check below throws.
                        final int timeout = 60_000 - (int) timeSinceMillis(startTime);
                        if (timeout > 0) {
                            this.pendingTasksCtr.wait(timeout);
                        }
                    } catch (InterruptedException e) {
                        throw new RuntimeException("Interrupted while waiting for pending "
                            + "configuration tasks");
                    }
                    // Checked after every wake-up, because notify fires once per finished apply
                    // and more may still be pending.
                    if (timeSinceMillis(startTime) >= 60_000) {
                        throw new RuntimeException("Timed out while waiting for pending "
                            + "configuration tasks");
                    }
                }
            }
        } finally {
            this.nextConfLock.unlock();
        }
    }

    /**
     * Uses nanoTime so wall-clock changes do not affect it; integer division truncates, so
     * 2,500,000 ns gives 2 ms.
     */
    private static long timeSinceMillis(long startTimeNanos) {
        final long currentTimeNanos = System.nanoTime();
        final long diffNanos = currentTimeNanos - startTimeNanos;
        return diffNanos / 1_000_000L;
    }

    /**
     * Turns the asynchronous query into a blocking one, waiting up to one minute; a failed query
     * yields ScannerConfiguration.UNKNOWN instead of null.
     */
    public ScannerConfiguration getScannerConfigurationForBlocking(CardScanner scanner) {
        final AtomicReference<ScannerConfiguration> confHolder = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        this.getScannerConfigurationFor(scanner, new ScannerConfigurationCallback() {
            @Override
            public void scannerConfigurationReceived(ScannerConfiguration conf) {
                try {
                    confHolder.set(conf);
                } catch (Throwable e) {
                    confHolder.set(ScannerConfiguration.UNKNOWN);
                    LOGGER.error("Failed to query current configuration for adapter "
                        + scanner.getHandle(), e);
                } finally {
                    latch.countDown();
                }
            }
        });

        try {
            if (!latch.await(1, TimeUnit.MINUTES)) {
                throw new RuntimeException("Failed to get scanner configuration. Timed out.");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Failed to get scanner configuration. Interrupted.");
        }

        return confHolder.get();
    }

    /**
     * The callback runs on the shared configuration thread and gets UNKNOWN when the gateway query
     * throws, so it is called once either way.
     */
    public void getScannerConfigurationFor(CardScanner scanner, ScannerConfigurationCallback cb) {
        configurationExecutor.execute(() -> {
            try {
                ScannerConfiguration conf =
                    scanner.getClientGateway().getScannerConfiguration(scanner);
                cb.scannerConfigurationReceived(conf);
            } catch (Throwable e) {
                cb.scannerConfigurationReceived(ScannerConfiguration.UNKNOWN);
                LOGGER.error("Failed to query current configuration for adapter "
                    + scanner.getHandle(), e);
            }
        });
    }

    // Private

    private ScannerConfiguration getNextConfigurationForIface(CardScanner scanner) {
        // Must be called while holding nextConfLock; the first change for a scanner creates an
        // empty configuration that later setters add to.
        ScannerConfiguration conf = this.nextConfiguration.get(scanner);
        if (conf == null) {
            conf = new ScannerConfiguration();
            this.nextConfiguration.put(scanner, conf);
        }
        return conf;
    }

    /**
     * Precondition of every setter: at least one startConfigurationChange without its matching
     * end.
     */
    private void checkInConfigurationMode() {
        if (this.activeConfigurerCounter.get() == 0) {
            throw new IllegalStateException("Must call startConfigurationChange before changing "
                + "configurations.");
        }
    }

    /**
     * Waits up to 60 seconds; a timeout or an interrupt becomes a ProgrammingError, and callers
     * unlock in a finally block after this returns.
     */
    private void tryAquireLock(Lock lock) {
        try {
            if (!lock.tryLock(60, TimeUnit.SECONDS)) {
                throw new ProgrammingError("Failed to aquire configuration lock");
            }
        } catch (InterruptedException e) {
            throw new ProgrammingError("Interrupted while waiting for configuration lock");
        }
    }
}

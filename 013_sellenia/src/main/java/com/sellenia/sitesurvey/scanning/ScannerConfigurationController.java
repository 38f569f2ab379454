/*
 * Collects scanner setting changes and applies them in batches on one background thread. Callers
 * bracket changes with startConfigurationChange and endConfigurationChange. Setters called in
 * between record options per interface in nextConfiguration under nextConfLock, and throw if no
 * change is open. When the outermost end call brings the counter to zero, the pending map is
 * snapshotted, cleared and handed to an ApplyTask, which updates currentConfiguration and reports
 * through configurationsChangedEvent. Configuration queries run on the same thread, queued behind
 * any pending batch.
 */
package com.sellenia.sitesurvey.scanning;

import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.ScanningInterface;
import com.sellenia.client.constants.WlanScannerMode;
import com.sellenia.client.constants.WlanScannerProbeMode;
import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.Collections;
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

import org.apache.log4j.Logger;

public class ScannerConfigurationController {

    static final Logger LOGGER = Logger.getLogger(ScannerConfigurationController.class);
    /**
     * Static, so every controller instance shares this one thread; batches and queries run one at
     * a time in submission order.
     */
    private static final ScheduledExecutorService configurationExecutor = Executors
            .newSingleThreadScheduledExecutor(r -> new Thread(r, ScannerConfigurationController.class.getSimpleName() + ".ConfigurationExecutor"));
    final Map<ScanningInterface, ScannerConfiguration> currentConfiguration = new HashMap<>();
    private final Map<ScanningInterface, ScannerConfiguration> nextConfiguration = new HashMap<>();
    private final Lock nextConfLock = new ReentrantLock();
    /**
     * Nesting depth of open configuration changes; only the call that brings it back to zero
     * starts a batch.
     */
    private final AtomicInteger activeConfigurerCounter = new AtomicInteger(0);
    /**
     * Counts batches queued but not finished; ApplyTask decrements it and notifies on it, so it is
     * also the wait monitor.
     */
    final AtomicInteger pendingTasksCtr = new AtomicInteger(0);
    final UpdateSupport configurationsChangedEvent = new UpdateSupport();

    public Observable getConfigurationsChangedEvent() {
        return configurationsChangedEvent;
    }

    public void startConfigurationChange() {
        activeConfigurerCounter.incrementAndGet();
    }

    public void endConfigurationChange() {
        // For example start, start, setActive, end leaves the counter at 1 and sends nothing; the
        // second end reaches 0 and queues one batch holding the setActive change.
        if (activeConfigurerCounter.decrementAndGet() == 0) {
            {
                Map<ScanningInterface, ScannerConfiguration> applyConfig;
                tryAquireLock(nextConfLock);
                try {
                    // Copying and then clearing under the lock gives the task its own map, so
                    // setters in the next change start from empty.
                    applyConfig = new HashMap<>(nextConfiguration);
                    nextConfiguration.clear();
                    synchronized (pendingTasksCtr) {
                        // Counting before the lock is released means a thread in
                        // ensureAllPendingConfigurationsAreApplied, which takes the same lock,
                        // sees this batch once it gets in.
                        pendingTasksCtr.incrementAndGet();
                    }
                } finally {
                    nextConfLock.unlock();
                }
                configurationExecutor.execute(new ApplyTask(this, applyConfig));
            }
        }
    }

    public void setActive(ScanningInterface iface, boolean active) {
        // Each setter follows this pattern: reject calls outside a change, then record the option
        // under the lock into the interface's pending configuration.
        checkInConfigurationMode();
        tryAquireLock(nextConfLock);
        try {
            getNextConfigurationForIface(iface).setActive(active);
        } finally {
            nextConfLock.unlock();
        }
    }

    public void setChannelWaitTime(ScanningInterface iface, int channelWaitTime) {
        checkInConfigurationMode();
        tryAquireLock(nextConfLock);
        try {
            getNextConfigurationForIface(iface).setChannelWaitTime(channelWaitTime);
        } finally {
            nextConfLock.unlock();
        }
    }

    public void setChannels(ScanningInterface iface, ChannelSet channels) {
        final int[] channelNumbers = channels.asCollection().stream().mapToInt(Channel::getPrimaryNumber).toArray();
        setChannels(iface, channelNumbers);
    }

    public void setChannels(ScanningInterface iface, int[] channels) {
        // A null array is ignored before the configuration-mode check, so it does not throw even
        // outside a change.
        if (channels == null) {
            return;
        }
        checkInConfigurationMode();
        tryAquireLock(nextConfLock);
        try {
            getNextConfigurationForIface(iface).setChannels(channels);
        } finally {
            nextConfLock.unlock();
        }
    }

    public void setScanMode(ScanningInterface iface, WlanScannerProbeMode scanMode) {
        checkInConfigurationMode();
        tryAquireLock(nextConfLock);
        try {
            getNextConfigurationForIface(iface).setScanMode(scanMode);
        } finally {
            nextConfLock.unlock();
        }
    }

    public void setSurveyMode(ScanningInterface iface, WlanScannerMode surveyMode) {
        checkInConfigurationMode();
        tryAquireLock(nextConfLock);
        try {
            getNextConfigurationForIface(iface).setSurveyMode(surveyMode);
        } finally {
            nextConfLock.unlock();
        }
    }

    public void setRegulatoryDomain(ScanningInterface iface, RegulatoryDomain regulatoryDomain) {
        checkInConfigurationMode();
        tryAquireLock(nextConfLock);
        try {
            getNextConfigurationForIface(iface).setRegulatoryDomain(regulatoryDomain);
        } finally {
            nextConfLock.unlock();
        }
    }

    public void ensureAllPendingConfigurationsAreApplied() {
        final int maxWaitTimeMs = 60 * 1000;
        // Holding nextConfLock while waiting blocks endConfigurationChange and the setters, so no
        // new batch can be queued until the wait ends.
        tryAquireLock(nextConfLock);
        try {
            synchronized (pendingTasksCtr) {
                final long startTimeNs = System.nanoTime();
                while (pendingTasksCtr.get() != 0) {
                    try {
                        // Remaining time is recomputed on each wakeup so the 60 s limit covers all
                        // waits together; waking after 20 s waits 40000 ms more. Non-positive
                        // values skip the wait, since wait(0) would block with no limit.
                        int remainingWaitTimeMs = maxWaitTimeMs - (int) timeSinceMillis(startTimeNs);
                        if (remainingWaitTimeMs > 0) {
                            pendingTasksCtr.wait(remainingWaitTimeMs);
                        }
                    } catch (InterruptedException e) {
                        throw new RuntimeException("Interrupted while waiting for pending configuration tasks");
                    }
                    if (timeSinceMillis(startTimeNs) >= maxWaitTimeMs) {
                        throw new RuntimeException("Timed out while waiting for pending configuration tasks");
                    }
                }
            }
        } finally {
            nextConfLock.unlock();
        }
    }

    private static long timeSinceMillis(long startTimeNs) {
        // Integer division truncates: 2,500,000 ns elapsed gives 2 ms.
        return (System.nanoTime() - startTimeNs) / 1000000;
    }

    /**
     * Runs the query through getScannerConfigurationFor and blocks up to one minute for the
     * callback, returning what it received, which is UNKNOWN when the query threw. Called from a
     * task on the configuration thread, it always times out, since that single thread cannot run
     * the query while blocked.
     */
    public ScannerConfiguration getScannerConfigurationForBlocking(final ScanningInterface scanningInterface) {
        final AtomicReference<ScannerConfiguration> r = new AtomicReference<>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        getScannerConfigurationFor(scanningInterface, new ScannerConfigurationCallback() {

            @Override
            public void scannerConfigurationReceived(ScannerConfiguration configuration) {
                try {
                    r.set(configuration);
                } catch (Throwable e) {
                    r.set(ScannerConfiguration.UNKNOWN);
                    LOGGER.error("Failed to query current configuration for adapter " + scanningInterface.getHandle(), e);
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
        return r.get();
    }

    /**
     * The callback runs on the configuration thread after any batches queued before it, and
     * receives UNKNOWN if the gateway query throws.
     */
    public void getScannerConfigurationFor(final ScanningInterface scanningInterface, final ScannerConfigurationCallback callback) {
        configurationExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Map<ScanningInterface, ScannerConfiguration> result = scanningInterface.getClientGateway()
                            .getScannerConfiguration(Collections.singleton(scanningInterface));
                    ScannerConfiguration conf = result.get(scanningInterface);
                    callback.scannerConfigurationReceived(conf);
                } catch (Throwable e) {
                    callback.scannerConfigurationReceived(ScannerConfiguration.UNKNOWN);
                    LOGGER.error("Failed to query current configuration for adapter " + scanningInterface.getHandle(), e);
                }
            }
        });
    }

    /**
     * Creates an empty pending configuration on first use, so repeated setters for one interface
     * collect into one object; callers must hold nextConfLock.
     */
    private ScannerConfiguration getNextConfigurationForIface(ScanningInterface iface) {
        ScannerConfiguration next = nextConfiguration.get(iface);
        if (next == null) {
            nextConfiguration.put(iface, next = new ScannerConfiguration());
        }
        return next;
    }

    private void checkInConfigurationMode() {
        if (activeConfigurerCounter.get() == 0) {
            throw new IllegalStateException("Must call startConfigurationChange before changing configurations.");
        }
    }

    /**
     * Waits at most 60 s; a timeout or an interrupt becomes a ProgrammingError. The lock is
     * reentrant, so a thread already holding it acquires it again.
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

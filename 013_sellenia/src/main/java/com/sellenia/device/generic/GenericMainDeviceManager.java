/*
 * Combines several sub-managers into one device manager: each sub-manager's connect, disconnect
 * and measurement events are merged and re-broadcast, and configuration changes are batched and
 * sent back to the sub-manager owning each device. Callers open a batch with
 * startConfigurationChange, make their configuration calls, and close it with
 * stopConfigurationChange. Only the outermost close sorts pending configurations by owning manager
 * and queues the apply work on one shared worker thread. A scanning-enabled state drives a
 * store-and-deactivate or restore cycle, and that cycle blocks until the worker signals that the
 * queued apply has finished or the wait times out.
 */
package com.sellenia.device.generic;

import com.sellenia.commons.exception.ProgrammingError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public abstract class GenericMainDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION extends GenericDeviceConfiguration>
    implements GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>,
    GenericDeviceConfigurationManager<DEVICE_TYPE> {

    protected static final Logger LOGGER = Logger.getLogger(GenericMainDeviceManager.class);

    /**
     * Upper bound in milliseconds (60 s) for each wait on configurationAppliedMutex; the
     * elapsed-time check after the wait uses a separate 50 s limit.
     */
    private static final int CONFIGURATION_APPLY_TIMEOUT_MS = 60 * 1_000;

    /**
     * Set by the thread factory below when the executor creates its thread, which happens on the
     * first submitted task, so isWorkerThread is false for every caller until then.
     */
    private static Thread workerThreadInstance = null;

    /**
     * One worker thread shared by every instance in the process; tasks run one at a time in
     * submission order.
     */
    private static final ScheduledExecutorService workerThread = Executors.newSingleThreadScheduledExecutor(r -> {
        workerThreadInstance = new Thread(r, "GenericMainDeviceManager.WorkerThread");
        return workerThreadInstance;
    });


    public static ScheduledExecutorService getWorkerThread() {
        return workerThread;
    }

    public static boolean isWorkerThread() {
        return Thread.currentThread().equals(workerThreadInstance);
    }

    /**
     * Guard for code that has to run on the worker; throws ProgrammingError from any other thread.
     */
    public static void ensureWorkerThread() {
        if (!isWorkerThread()) {
            throw new ProgrammingError("Not running in GenericMainDeviceManager thread.");
        }
    }

    /**
     * Runs r at once when already on the worker, otherwise queues it behind earlier tasks, so r
     * always runs on the worker thread.
     */
    public static void runInWorkerThread(Runnable r) {
        if (isWorkerThread()) {
            r.run();
        } else {
            workerThread.execute(r);
        }
    }

    /**
     * Maps each connected device to the sub-manager that reported it; written under this object's
     * lock and copied via copyManagersByMeasurementDevice before iteration.
     */
    protected final Map<DEVICE_TYPE, GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>> managersByMeasurementDevice = new HashMap<>();

    /**
     * Nesting depth of open configuration changes; pending changes are applied only when it falls
     * back to zero.
     */
    private final AtomicInteger configurationChangeCtr = new AtomicInteger(0);


    /**
     * Plain list guarded by this object's lock, which is also held while the connect and
     * disconnect handlers iterate it.
     */
    private final List<ConnectedGenericDeviceListener<DEVICE_TYPE>> listeners = new ArrayList<>();
    /**
     * Copy-on-write lists let sub-manager callbacks and the worker iterate without a lock while
     * listeners are added or removed.
     */
    private final List<GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE>> measurementListeners = new CopyOnWriteArrayList<>();
    private final List<GenericDeviceConfigurationChangeListener<DEVICE_TYPE>> confChangeListeners = new CopyOnWriteArrayList<>();


    /**
     * Changes collected during an open batch, keyed by device; the entry under
     * getUnknownDeviceType() is a default merged into every connected device when the batch
     * closes.
     */
    protected final Map<DEVICE_TYPE, DEVICE_CONFIGURATION> pendingConfiguration = new HashMap<>();

    /**
     * Every pending entry, the default one included, is copied here when a batch closes, even for
     * devices that are not connected.
     */
    protected final Map<DEVICE_TYPE, DEVICE_CONFIGURATION> latestAppliedConfiguration = new HashMap<>();
    /**
     * Copies of each device's configuration taken when scanning is disabled, replayed and cleared
     * when scanning is enabled again.
     */
    protected final Map<DEVICE_TYPE, DEVICE_CONFIGURATION> measurementDeviceConfigurationWhenScanningIsRestored = new HashMap<>();
    /**
     * Reset to false after every scanning-state update; this class only reads and resets it.
     */
    protected final AtomicBoolean activeMeasurementDevicesChangedWhileScanningWasDisabled = new AtomicBoolean(false);
    /**
     * Monitor that the store and restore paths wait on; the worker's apply task calls notifyAll on
     * it when it finishes.
     */
    private final Object configurationAppliedMutex = new Object();
    protected final GenericDeviceScanningEnabledState measurementDeviceScanningEnabledState;

    /**
     * Registers for scanning-state changes and then evaluates the current state at once, so a
     * state that starts disabled runs the store path, including its wait, inside the constructor.
     */
    public GenericMainDeviceManager(GenericDeviceScanningEnabledState measurementDeviceScanningEnabledState) {
        this.measurementDeviceScanningEnabledState = measurementDeviceScanningEnabledState;
        measurementDeviceScanningEnabledState.addStateListener(this::updateMeasurementDeviceScanningEnabledState);
        updateMeasurementDeviceScanningEnabledState();
    }

    private void updateMeasurementDeviceScanningEnabledState() {
        // Disabled means copy and deactivate every device; enabled means replay the copies taken
        // at the last disable.
        if (!measurementDeviceScanningEnabledState.getState()) {
            storeCurrentConfigurationAndDisableMeasurementDevices();
        } else {
            restoreConfiguration();
        }
        activeMeasurementDevicesChangedWhileScanningWasDisabled.set(false);
    }


    /**
     * Called with a device's current configuration to build the entry kept in the snapshot until
     * scanning resumes.
     */
    protected abstract DEVICE_CONFIGURATION createConfiguration(DEVICE_CONFIGURATION conf);

    /**
     * Returns a new configuration with nothing set; used for lazily created pending, applied and
     * fallback entries.
     */
    protected abstract DEVICE_CONFIGURATION createConfiguration();

    /**
     * Synchronized copy so callers can iterate devices and managers without holding this object's
     * lock, which connect and disconnect events need.
     */
    private synchronized Map<DEVICE_TYPE, GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>> copyManagersByMeasurementDevice() {
        return new HashMap<>(managersByMeasurementDevice);
    }

    /**
     * Opens a batch, snapshots and deactivates each connected device, then closes the batch and
     * blocks until the worker reports the apply finished.
     */
    private void storeCurrentConfigurationAndDisableMeasurementDevices() {
        startConfigurationChange();
        try {
            Map<DEVICE_TYPE, GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>> managers = copyManagersByMeasurementDevice();
            synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
                // A new disable replaces any snapshot left from an earlier one.
                measurementDeviceConfigurationWhenScanningIsRestored.clear();
                for (DEVICE_TYPE analyzer : managers.keySet()) {
                    GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager = managers.get(analyzer);
                    // Only devices with a non-null manager get a snapshot entry, but each device
                    // is deactivated below.
                    if (manager != null) {
                        DEVICE_CONFIGURATION conf = manager.getConfiguration(analyzer);
                        measurementDeviceConfigurationWhenScanningIsRestored.put(analyzer, createConfiguration(conf));
                    }
                    setActive(analyzer, false);
                }
                LOGGER.debug("Stored configuration for " + measurementDeviceConfigurationWhenScanningIsRestored.size() + " measurement devices scanners and deactivated them");
            }
        } finally {
            // The mutex is taken before stopConfigurationChange queues the apply task, so that
            // task's notifyAll can only run once wait has released the monitor and cannot be
            // missed.
            synchronized (configurationAppliedMutex) {
                stopConfigurationChange();
                try {
                    long time = System.nanoTime();
                    // Returns on the worker's notifyAll or after 60 s; if a batch is still open
                    // elsewhere the counter doesn't reach zero, no task is queued, and only the
                    // timeout ends the wait.
                    configurationAppliedMutex.wait(CONFIGURATION_APPLY_TIMEOUT_MS);
                    // Only an elapsed time above 50 s counts as failure: a notify after 3 s
                    // passes, while a full 60 s timeout throws.
                    if ((System.nanoTime() - time) > 50 * 1_000L * 1_000L * 1_000L) {
                        throw new ProgrammingError("Timed out while waiting to disable measurement devices");
                    }
                } catch (InterruptedException e) {
                    throw new ProgrammingError("Interrupted while waiting to disable measurement devices", e);
                }
            }
        }
    }

    /**
     * Called once per snapshot entry while a batch is open, to put that saved configuration back.
     */
    protected abstract void doRestoreConfiguration(DEVICE_TYPE measurementDevice, DEVICE_CONFIGURATION configuration);


    /**
     * Mirror of the store path: replays each saved configuration inside one batch, clears the
     * snapshot, then closes the batch and waits for the worker the same way.
     */
    private void restoreConfiguration() {
        startConfigurationChange();
        try {
            synchronized (measurementDeviceConfigurationWhenScanningIsRestored) {
                LOGGER.debug("Restoring configuration for " + measurementDeviceConfigurationWhenScanningIsRestored.size() + " measurement devices scanners and reactivating them");
                measurementDeviceConfigurationWhenScanningIsRestored.keySet().forEach(measurementDevice -> {
                    DEVICE_CONFIGURATION configuration = measurementDeviceConfigurationWhenScanningIsRestored.get(measurementDevice);
                    doRestoreConfiguration(measurementDevice, configuration);
                });
                // Cleared so a second enable without a disable in between restores nothing.
                measurementDeviceConfigurationWhenScanningIsRestored.clear();
            }
        } finally {
            synchronized (configurationAppliedMutex) {
                stopConfigurationChange();
                try {
                    long time = System.nanoTime();
                    configurationAppliedMutex.wait(CONFIGURATION_APPLY_TIMEOUT_MS);
                    if ((System.nanoTime() - time) > 50 * 1_000L * 1_000L * 1_000L) {
                        throw new ProgrammingError("Timed out while waiting to re-enable measurement devices");
                    }
                } catch (InterruptedException e) {
                    throw new ProgrammingError("Interrupted while waiting to re-enable measurement devices", e);
                }
            }
        }
    }


    /**
     * Subscribes to one sub-manager's connect and measurement events; these listeners are not
     * removed here, so adding the same manager twice forwards each measurement twice.
     */
    public void addManager(GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager) {
        manager.addConnectedMeasurementDeviceListener(new ConnectedGenericDeviceListener<DEVICE_TYPE>() {

            @Override
            public void measurementDeviceDisconnected(DEVICE_TYPE measurementDevice) {
                GenericMainDeviceManager.this.measurementDeviceDisconnected(manager, measurementDevice);
            }

            @Override
            public void measurementDeviceConnected(DEVICE_TYPE measurementDevice) {
                GenericMainDeviceManager.this.measurementDeviceConnected(manager, measurementDevice);
            }

            @Override
            public void initialMeasurementDevices(Collection<DEVICE_TYPE> measurementDevices) {
                // The sub-manager's initial device list is treated as a series of connects, so
                // devices already known produce no second event.
                for (DEVICE_TYPE device : measurementDevices) {
                    GenericMainDeviceManager.this.measurementDeviceConnected(manager, device);
                }
            }
        });
        manager.addMeasurementDeviceListener(new GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE>() {

            @Override
            public void newMeasurementSet(DEVICE_TYPE analyzer, MEASUREMENT_TYPE m) {
                // Each measurement from any sub-manager is passed to every registered sink, in the
                // sub-manager's calling thread.
                for (GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> l : measurementListeners) {
                    l.newMeasurementSet(analyzer, m);
                }
            }
        });
    }

    @Override
    public void addConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<DEVICE_TYPE> listener) {
	    Set<DEVICE_TYPE> initial;
	    // Registration and the device snapshot happen under the same lock as connect and
	    // disconnect, so each device is either in the initial set or reported by a later event.
	    synchronized(this) {
	        listeners.add(listener);
	        initial = new HashSet<>(managersByMeasurementDevice.keySet());
	    }
        // Called outside the lock, so a connect event from another thread may reach the listener
        // before this call does.
        listener.initialMeasurementDevices(initial);

    }

    @Override
    public void removeConnectedMeasurementDeviceListener(ConnectedGenericDeviceListener<DEVICE_TYPE> listener) {
	    synchronized(this) {
	        listeners.remove(listener);
	    }
    }

    @Override
    public void addMeasurementDeviceListener(GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> listener) {
        measurementListeners.add(listener);
    }

    @Override
    public void removeMeasurementDeviceListener(GenericDeviceMeasurementSink<DEVICE_TYPE, MEASUREMENT_TYPE> listener) {
        measurementListeners.remove(listener);
    }


    protected abstract void doMeasurementDeviceConnected(DEVICE_TYPE measurementDevice);

    /**
     * Called for every device a sub-manager reports; the subclass hook and listeners run while
     * this object's lock is held.
     */
    public void measurementDeviceConnected(GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager, DEVICE_TYPE measurementDevice) {
        synchronized (this) {
            // put returns the previous manager: a new device triggers the hook and events, while a
            // device already present is silently reassigned to the reporting manager.
            if (managersByMeasurementDevice.put(measurementDevice, manager) == null) {
                doMeasurementDeviceConnected(measurementDevice);
                // It wasn't there before
                for (ConnectedGenericDeviceListener<DEVICE_TYPE> l : listeners) {
                    l.measurementDeviceConnected(measurementDevice);
                }
            }
        }
    }

    protected abstract void doMeasurementDeviceDisconnected(DEVICE_TYPE measurementDevice);

    /**
     * The manager argument isn't consulted, so a disconnect from any manager removes the device.
     */
    public void measurementDeviceDisconnected(GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager, DEVICE_TYPE measurementDevice) {
        synchronized (this) {
            // Only a device that was present triggers the hook and the disconnect events.
            if (managersByMeasurementDevice.remove(measurementDevice) != null) {
                doMeasurementDeviceDisconnected(measurementDevice);
                // We removed a real device.
                for (ConnectedGenericDeviceListener<DEVICE_TYPE> l : listeners) {
                    l.measurementDeviceDisconnected(measurementDevice);
                }
            }
        }
    }

    @Override
    public void startConfigurationChange() {
        // Each call is paired with one stopConfigurationChange; nested pairs defer all work to the
        // outermost stop.
        configurationChangeCtr.incrementAndGet();
    }

    /**
     * For subclass configuration calls: throws unless at least one batch is open.
     */
    protected void ensureConfigurationStarted() {
        if (configurationChangeCtr.get() == 0) {
            throw new ProgrammingError("Configuration counter is zero when maing configuration calls.");
        }
    }

    /**
     * Returns the device's pending entry, creating and storing an empty one on first use, so
     * repeated edits in one batch accumulate in one object.
     */
    protected DEVICE_CONFIGURATION getPendingConfiguration(DEVICE_TYPE analyzer) {
        DEVICE_CONFIGURATION conf = pendingConfiguration.get(analyzer);
        if (conf == null) {
            conf = createConfiguration();
            pendingConfiguration.put(analyzer, conf);
        }
        return conf;
    }

    /**
     * Subclass hook that receives the per-manager configurations just built, called while
     * pendingConfiguration is locked and before it is cleared.
     */
    protected abstract void doStopConfigurationChange(Map<GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>, Map<DEVICE_TYPE, DEVICE_CONFIGURATION>> confByManagerMap);

    /**
     * Key under which a pending configuration acts as the default for all connected devices.
     */
    protected abstract DEVICE_TYPE getUnknownDeviceType();


    @Override
    public void stopConfigurationChange() {
        // Decrement first, so only the call that takes the depth from 1 to 0 does the work; start,
        // start, stop, stop applies once, at the last stop.
        int val = configurationChangeCtr.decrementAndGet();
        if (val < 0) {
            throw new ProgrammingError("Configuration change counter is negative. No es bueno.");
        }
        if (val == 0) {
            final Map<GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>, Map<DEVICE_TYPE, DEVICE_CONFIGURATION>> confByManagerMap = new HashMap<>();
            // Devices come from a copy, so a device connecting while this runs is left out of this
            // batch.
            Map<DEVICE_TYPE, GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION>> managers = copyManagersByMeasurementDevice();
            synchronized (pendingConfiguration) {
                // An empty batch builds no map, but the apply task is still queued below so
                // waiters are woken.
                if (!pendingConfiguration.isEmpty()) {
                    for (DEVICE_TYPE analyzer : pendingConfiguration.keySet()) {
                        DEVICE_CONFIGURATION config = pendingConfiguration.get(analyzer);
                        // Runs before the default is removed, so the default itself is also
                        // recorded under the unknown-device key.
                        latestAppliedConfiguration.computeIfAbsent(analyzer, device -> createConfiguration()).setAllFrom(config);
                    }

                    // Taken out so the default is not sent as if it were a real device.
                    DEVICE_CONFIGURATION defaultCfg = pendingConfiguration.remove(getUnknownDeviceType());
                    if (defaultCfg != null) {
                        // Complement each connected measurement device's configuration with the default configuration.
                        for (DEVICE_TYPE analyzer : managers.keySet()) {
                            DEVICE_CONFIGURATION measurementDeviceSpecificConf = pendingConfiguration.get(analyzer);
                            if (measurementDeviceSpecificConf == null) {
                                measurementDeviceSpecificConf = createConfiguration();
                                pendingConfiguration.put(analyzer, measurementDeviceSpecificConf);
                            }
                            measurementDeviceSpecificConf.complementWith(defaultCfg);
                        }
                    }

                    // Every connected device is sent a configuration, not only those changed in
                    // this batch, grouped into one map per owning manager.
                    for (DEVICE_TYPE analyzer : managers.keySet()) {
                        GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager = managers.get(analyzer);
                        if (manager == null) {
                            throw new ProgrammingError("No manager for measurement device");
                        }

                        // Null for a device with no pending entry when the batch had no default.
                        DEVICE_CONFIGURATION newConf = pendingConfiguration.get(analyzer);

                        Map<DEVICE_TYPE, DEVICE_CONFIGURATION> confs = confByManagerMap.get(manager);
                        if (confs == null) {
                            confs = new HashMap<>();
                            confByManagerMap.put(manager, confs);
                        }
                        // Starts from the manager's current configuration, or a fresh one if it
                        // has none, then overwrites it with the pending values if any; without
                        // pending values the current configuration is sent unchanged.
                        DEVICE_CONFIGURATION conf = manager.getConfiguration(analyzer);
                        if (conf == null) {
                            conf = createConfiguration();
                        }
                        if (newConf != null) {
                            conf.setAllFrom(newConf);
                        }
                        confs.put(analyzer, conf);
                    }
                    doStopConfigurationChange(confByManagerMap);
                    // Pending entries for devices not connected are dropped here and survive only
                    // in latestAppliedConfiguration.
                    pendingConfiguration.clear();
                }
            }
            // Built from confByManagerMap and run later on the worker thread, after this method
            // has returned.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    try {
                        if (!confByManagerMap.isEmpty()) {
                            for (GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager : confByManagerMap.keySet()) {
                                Map<DEVICE_TYPE, DEVICE_CONFIGURATION> confs = confByManagerMap.get(manager);
                                try {
                                    // A failing manager is logged and skipped; the remaining
                                    // managers are still applied.
                                    manager.applyConfiguration(confs);
                                } catch (Exception e) {
                                    LOGGER.warn("An error occurred when saving measurement device configuration", e);
                                }
                                // Change listeners hear about each device sent to this manager,
                                // whether or not applyConfiguration succeeded.
                                for (DEVICE_TYPE measurementDevice : confs.keySet()) {
                                    for (GenericDeviceConfigurationChangeListener<DEVICE_TYPE> l : confChangeListeners) {
                                        l.configurationChanged(measurementDevice);
                                    }
                                }
                            }
                        }
                    } finally {
                        // In finally so the store and restore waits are released even if a manager
                        // or listener throws.
                        synchronized (configurationAppliedMutex) {
                            configurationAppliedMutex.notifyAll();
                        }
                    }
                }
            };
            // execute rather than runInWorkerThread, so the task always goes through the queue,
            // even when this method runs on the worker.
            getWorkerThread().execute(r);
        }
    }

    @Override
    public boolean isActive(DEVICE_TYPE analyzer) {
        synchronized (pendingConfiguration) {
            GenericDeviceManager<DEVICE_TYPE, MEASUREMENT_TYPE, DEVICE_CONFIGURATION> manager = managersByMeasurementDevice.get(analyzer);
            if (manager == null) {
                return false;
            }
            DEVICE_CONFIGURATION conf = manager.getConfiguration(analyzer);
            return conf.isActive();
        }
    }

    @Override
    public void addConfigurationChangeListener(GenericDeviceConfigurationChangeListener<DEVICE_TYPE> l) {
        confChangeListeners.add(l);
    }

    @Override
    public void removeConfigurationChangeListener(GenericDeviceConfigurationChangeListener<DEVICE_TYPE> l) {
        confChangeListeners.remove(l);
    }

    @Override
    public void applyConfiguration(Map<DEVICE_TYPE, DEVICE_CONFIGURATION> config) {
        throw new ProgrammingError("You are not allowed to apply configuration directly to the main manager");
    }

    @Override
    public DEVICE_CONFIGURATION getConfiguration(DEVICE_TYPE analyzer) {
        throw new ProgrammingError("You are not allowed to request configuration directly from the main manager");
    }

    /**
     * Read-only view of the live snapshot map: filled after scanning is disabled, empty after it
     * is restored.
     */
    public Map<DEVICE_TYPE, DEVICE_CONFIGURATION> getMeasurementDeviceConfigurationWhenScanningIsRestored() {
        return Collections.unmodifiableMap(measurementDeviceConfigurationWhenScanningIsRestored);
    }

    /**
     * True only if set elsewhere since the last scanning-state update, which resets it.
     */
    public boolean getActiveMeasurementDeviceChangedWhileScanningWasDisabled() {
        return activeMeasurementDevicesChangedWhileScanningWasDisabled.get();
    }

}

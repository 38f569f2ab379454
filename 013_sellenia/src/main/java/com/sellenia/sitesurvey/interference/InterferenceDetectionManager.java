/*
 * Routes measured spectra from spectrum analyzers to one
 * SpectrumSignatureBasedInterfererController per known frequency band, and passes the detection
 * events the controllers report on to registered listeners. Most state changes (enable, disable,
 * listener list edits, template loading, the initialized flag) go through
 * runInDetectionManagerThread, so they run one at a time and in submission order on a single
 * executor thread. Detection can only be enabled after templates have been loaded and the
 * initialized flag has been set. Enabling registers this object as a measurement sink so that
 * newMeasurementSet starts receiving spectra. Connection and configuration callbacks track the
 * compatible analyzers and enable or disable detection to match them, and a change in the
 * spectrum's step resolution disables detection while the templates are switched to the new
 * resolution.
 */
package com.sellenia.sitesurvey.interference;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.log.Log;
import com.sellenia.device.generic.ConnectedGenericDeviceListener;
import com.sellenia.device.generic.GenericDeviceConfigurationChangeListener;
import com.sellenia.device.generic.GenericDeviceManager;
import com.sellenia.device.generic.GenericDeviceMeasurementSink;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzer;
import com.sellenia.sitesurvey.project.ConfigurationHelper;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfiguration;
import com.sellenia.spectrum.analyzer.SpectrumAnalyzerConfigurationManager;
import com.sellenia.wifi.FrequencyBand;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class InterferenceDetectionManager implements
        ConnectedGenericDeviceListener<SpectrumAnalyzer>,
        GenericDeviceConfigurationChangeListener<SpectrumAnalyzer>,
        GenericDeviceMeasurementSink<SpectrumAnalyzer, Spectrum> {

    static final Log LOG = Log.get(InterferenceDetectionManager.class);

    /**
     * Set by the executor's thread factory when it creates its single worker thread, and null
     * until the first task is submitted. runInDetectionManagerThread compares against it to decide
     * whether to run a task inline or queue it.
     */
    private Thread detectionManagerThread = null;
    private final ExecutorService detectionManagerService = Executors.newSingleThreadExecutor(runnable -> {
        detectionManagerThread = new Thread(runnable, "InterferenceDetectionManagerThread");
        return detectionManagerThread;
    });
    /**
     * Static, so each new instance overwrites the logger shared by every instance.
     */
    private static InterferenceDetectionListener detectionLogger;

    /**
     * Copy-on-write, so the notification loops iterate over a snapshot even if the list changes
     * during a callback.
     */
    private final List<InterferenceDetectionListener> interferenceDetectionListeners = new CopyOnWriteArrayList<>();
    /**
     * Filled in the constructor for every FrequencyBand.KNOWN_VALUES entry and never modified
     * afterwards, so get(band) for a known band does not return null.
     */
    private final Map<FrequencyBand, SpectrumSignatureBasedInterfererController> interferersControllers = new HashMap<>();

    private GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager;
    private SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager;
    /**
     * Holds only the analyzers that pass isSpectrumAnalyzerCompatible. It is updated on the
     * callback thread, not the detection thread. Its size drives enabling on the first connection
     * and disabling on the last disconnection.
     */
    private final Set<SpectrumAnalyzer> connectedCompatibleSpectrumAnalyzers = new HashSet<>();

    /**
     * Static and shared by all instances. It is set by initialize(Map), set to null by stop, and
     * read by switchResolution, reset and getInterfererTemplateHandler.
     */
    private static Map<FrequencyBand, InterfererTemplateHandler> templatesMap = new HashMap<>();
    /**
     * Future of the most recent processSpectrum or stop task submitted directly to the executor.
     */
    private Future<?> managementStatus;

    /**
     * Changed only through compareAndSet, so repeated enable or disable calls are no-ops and
     * listeners are notified once per transition.
     */
    private final AtomicBoolean enabled = new AtomicBoolean(false);
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Step resolution the templates are loaded for. It is compared for exact equality with the
     * first part of every incoming spectrum.
     */
    private double currentResolution;
    /**
     * Set to false after a failed resolution switch. From then on spectra are dropped until a
     * later switch succeeds.
     */
    private boolean supportedResolution = true;

    /**
     * Empty while detection is enabled, and holds the reason of the last effective disable
     * otherwise.
     */
    private Optional<DetectionDisabledReason> disabledReason = Optional.of(DetectionDisabledReason.NOT_STARTED);

    public enum DetectionDisabledReason {
        NOT_STARTED,
        RESOLUTION_CHANGE,
        INITIALIZING,
        ANALYZER_DISCONNECTED,
        ANALYZER_DEACTIVATED
    }

    /**
     * Registers for connection and configuration callbacks only. Registration as a measurement
     * sink waits for enable. A null manager skips its registration. this(initializeNow) may
     * already have queued template loading before these fields are assigned.
     */
    public InterferenceDetectionManager(GenericDeviceManager<SpectrumAnalyzer, Spectrum, SpectrumAnalyzerConfiguration> spectrumAnalyzerManager,
                                        SpectrumAnalyzerConfigurationManager spectrumAnalyzerConfigurationManager,
                                        boolean initializeNow){
        this(initializeNow);
        this.spectrumAnalyzerManager = spectrumAnalyzerManager;
        this.spectrumAnalyzerConfigurationManager = spectrumAnalyzerConfigurationManager;
        if(spectrumAnalyzerManager != null){
            spectrumAnalyzerManager.addConnectedMeasurementDeviceListener(this);
        }
        if(spectrumAnalyzerConfigurationManager != null){
            spectrumAnalyzerConfigurationManager.addConfigurationChangeListener(this);
        }
    }

    /**
     * Each controller reports through an anonymous listener that forwards only interferersUpdated;
     * its enabled and disabled callbacks are empty because the manager sends those notifications
     * itself.
     */
    public InterferenceDetectionManager(boolean initializeNow){

        for(FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
            SpectrumSignatureBasedInterfererController controller = new SpectrumSignatureBasedInterfererController(new InterferenceDetectionListener() {
                @Override
                public void interferersUpdated(List<InterferenceDetectionEvent> detectionEvents, FrequencyBand band) {
                    updateDetectionListeners(detectionEvents,band);
                }

                @Override
                public void detectionEnabled() {}

                @Override
                public void detectionDisabled(DetectionDisabledReason reason) {}
            }, band);

            interferersControllers.put(band, controller);
        }

        // Default resolution, used until a template set supplies a different one.
        this.currentResolution = 78125.0;

        detectionLogger = new InterferenceDetectionListener() {

            @Override
            public void interferersUpdated(List<InterferenceDetectionEvent> detectionEvents, FrequencyBand band) {

                for (InterferenceDetectionEvent event : detectionEvents) {

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("%s",event.toString());
                    }

                }
            }

            @Override
            public void detectionEnabled() {
                LOG.info("Detection enabled.");
            }

            @Override
            public void detectionDisabled(DetectionDisabledReason reason) {
                LOG.info("Detection disabled. Reason: %s",reason);
            }

        };

        // Queued on the executor like every other listener change, so the logger joins the list
        // asynchronously.
        addListener(detectionLogger);

        // With false, templates are loaded only when initialize() is called later.
        if(initializeNow) {
            initialize();
        }
    }

    /**
     * Runs on the detection thread. It prefers templates.json in the custom settings location and
     * falls back to the bundled config file. On an IOException it logs and leaves the initialized
     * flag unchanged; a null map makes initialize(Map) return false, which sets the flag to false.
     */
    private void loadAndInitialize(){
        Map<FrequencyBand, InterfererTemplateHandler> templatesMap = null;
        boolean success = true;
        try {
            File templatesFile = Paths.get(FilePathsUtil.getCustomSettingsLocationPath().toString(), "templates.json").toFile();
            if (templatesFile.exists()) {
                templatesMap = InterfererTemplateHandler.readTemplates(templatesFile);
            } else {
                templatesMap = InterfererTemplateHandler.readTemplates(ConfigurationHelper.getConfigFile("templates.json"));
            }
        } catch (IOException e) {
            LOG.error("Templates could not be read!", e);
            success = false;
        }

        if(success){
            setInitialized(this.initialize(templatesMap));
        }
    }

    /**
     * Initializes this detection manager from templates. This should be run once before the first use.
     * @param templatesMap the templates
     * @return true if the initialization succeeded, false otherwise
     */

    public boolean initialize(Map<FrequencyBand, InterfererTemplateHandler> templatesMap){

        // Called from loadAndInitialize on the detection thread, so this disable runs inline
        // before the controllers are reloaded.
        if(isEnabled()){
            disable(DetectionDisabledReason.INITIALIZING);
        }

        if(templatesMap == null){
            LOG.warn("Template initialization failed!");
            return false;
        }

        // Every key must be one of the known bands held in interferersControllers.
        // currentResolution ends up holding the resolution bandwidth of the band the map iterates
        // last.
        for(FrequencyBand band : templatesMap.keySet()){
            this.interferersControllers.get(band).initializeFromTemplates(templatesMap.get(band));
            this.currentResolution = templatesMap.get(band).getResolutionBandwidth();
        }

        InterferenceDetectionManager.templatesMap = templatesMap;

        return true;
    }

    /**
     * Returns immediately; loading and setting the initialized flag happen later on the detection
     * thread.
     */
    public void initialize(){
        runInDetectionManagerThread(this::loadAndInitialize);
    }

    /**
     * Updates all detection listeners
     */

    void updateDetectionListeners(List<InterferenceDetectionEvent> events, FrequencyBand band) {
        // Listeners are always called on the detection thread, in the order they were added, and
        // all receive the same events list.
        runInDetectionManagerThread(() ->
            this.interferenceDetectionListeners.forEach(l -> l.interferersUpdated(events, band))
        );
    }

    /**
     * Adds a listener that will be notified of new/disappeared detected
     * interference sources
     * @param listener the listener
     */

    public void addListener(InterferenceDetectionListener listener){
        // Because the add is queued, a listener added from another thread misses any notification
        // queued before it.
        runInDetectionManagerThread(() -> this.interferenceDetectionListeners.add(listener));
    }

    /**
     * Removes a listener for detected interference sources
     * @param listener the listener
     */

    public void removeListener(InterferenceDetectionListener listener){
        runInDetectionManagerThread(() -> this.interferenceDetectionListeners.remove(listener));
    }

    public void removeAllListeners(){
        runInDetectionManagerThread(this.interferenceDetectionListeners::clear);
    }

    /**
     * Called to notify this detection manager that a new spectrum has been measured. The
     * detection handling is run in the detection manager thread
     */

    @Override
    public void newMeasurementSet(SpectrumAnalyzer device, Spectrum measurementSet) {

        runIfDisabled(() -> {
        });

        runIfEnabled(() -> {
            if(device.scanDeviceInformation().isPresent() &&
                    device.scanDeviceInformation().get().isSidekickDevice()){

                // Received spectrum was null
                if (measurementSet == null) return;
            }
        });

        // Submitted even when detection is disabled; spectra arrive here only while this object is
        // registered as a sink, which happens in enable. A RejectedExecutionException after
        // dispose is swallowed.
        try {
            managementStatus = detectionManagerService.submit(() -> {
                processSpectrum(measurementSet);
            });
        } catch (RejectedExecutionException ignored){
            // Thrown if we're shutting down
        }

    }

    /**
     * Passes the spectrum to the interference controllers
     * @param measurementSet the spectrum
     */

    public void processSpectrum(Spectrum measurementSet) {

        // For example, with currentResolution at 78125.0 and a spectrum stepping at 156250,
        // detection is disabled with RESOLUTION_CHANGE and switchResolution(156250) is called.
        // This assumes the spectrum has at least one part.
        if(measurementSet.getParts().get(0).getStepResolution().getValue() != this.currentResolution) {
            disable(DetectionDisabledReason.RESOLUTION_CHANGE);
            this.supportedResolution = switchResolution(measurementSet.getParts().get(0).getStepResolution().longValue());
        }

        // Every controller receives the whole spectrum; each one works on its own band.
        if(supportedResolution) {

            for (FrequencyBand band : this.interferersControllers.keySet()) {
                this.interferersControllers.get(band).updateSpectrum(measurementSet);
            }
        }
    }

    /**
     * Switches the resolution of the combined interference detector
     * @param newResolution the new resolution
     * @return true if the switch was successful, false otherwise
     */

    public boolean switchResolution(long newResolution) {

        // Each band of interferersControllers is looked up in the static templatesMap, so
        // templates must exist for every known band.
        LOG.debug("Switching resolution from %f to %d",this.currentResolution,newResolution);

        boolean success = true;

        for(FrequencyBand band : this.interferersControllers.keySet()){
            // The switch call comes before the && so that every handler is switched even after an
            // earlier one fails.
            boolean switchSuccess = templatesMap.get(band).switchResolution(newResolution);
            success = switchSuccess && success;
        }

        // Updated even on failure, so the next spectrum at the same resolution does not start
        // another switch.
        this.currentResolution = newResolution;

        // On success reset reloads the controllers from the switched templates and enables
        // detection. On failure enable is still queued, but supportedResolution keeps
        // processSpectrum from feeding the controllers.
        if(success){
            reset();
        } else {
            enable();
            LOG.warn("Switching resolutions failed when trying to switch resolution from "+currentResolution+" to "+newResolution);
        }

        return success;
    }

    /**
     * Disables detection and resets all controllers
     * @param reason the reason for disabling detection
     */
    public void stop(DetectionDisabledReason reason){

        // The three steps are queued in this order: disable, then clear the templates and
        // hard-reset every controller, then clear the initialized flag. Until initialize runs
        // again, enable has no effect.
        disable(reason);

        try {
            managementStatus = detectionManagerService.submit(() -> {
                templatesMap = null;
                for(FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                    interferersControllers.get(band).hardReset();
                }
            });
        } catch (RejectedExecutionException ignored){
            // Thrown if we're shutting down
        }

        setInitialized(false);

    }

    /**
     * Set whether this detection manager has been initialized with templates
     * @param b the value to set to
     */

    private void setInitialized(boolean b) {
        // Queued rather than set directly, so the flag changes only after work queued earlier,
        // such as stop's hard reset, has finished.
        runInDetectionManagerThread(() -> this.initialized.set(b));
    }

    private boolean isInitialized(){
        return this.initialized.get();
    }

    /**
     * Resets this detection manager
     */
    public void reset(){
        // Disable, reload from templatesMap, then enable, all queued in order (or run inline on
        // the detection thread). templatesMap must not be null.
        disable(DetectionDisabledReason.INITIALIZING);
        runInDetectionManagerThread(() -> {
        for(FrequencyBand band : templatesMap.keySet()){
                this.interferersControllers.get(band).initializeFromTemplates(templatesMap.get(band));
            }
        });
        enable();
    }

    /**
     * Enables interference detection
     */

    public void enable(){
        // No-op until initialized and when already enabled. Otherwise it enables every controller,
        // notifies listeners, subscribes to measurements and clears the disabled reason.
        runInDetectionManagerThread(() -> {
            if(!isInitialized()){
                return;
            }

            if (!enabled.compareAndSet(false, true)) {
                return;
            }

            for(FrequencyBand band : this.interferersControllers.keySet()){
                this.interferersControllers.get(band).enable();
            }

            for(InterferenceDetectionListener l : interferenceDetectionListeners){
                l.detectionEnabled();
            }

            if(spectrumAnalyzerManager != null){
                spectrumAnalyzerManager.addMeasurementDeviceListener(this);
            }

            this.disabledReason = Optional.empty();
        });
    }

    /**
     * Disables interference detection
     */

    public void disable(DetectionDisabledReason reason){
        // No-op when already disabled, so a redundant disable neither notifies anyone nor replaces
        // the stored reason; a disable before the first enable therefore keeps NOT_STARTED.
        runInDetectionManagerThread(() -> {
            if (!enabled.compareAndSet(true, false)) {
                return;
            }

            for(FrequencyBand band : this.interferersControllers.keySet()){
                this.interferersControllers.get(band).disable();
            }

            for(InterferenceDetectionListener l : interferenceDetectionListeners){
                l.detectionDisabled(reason);
            }

            if(spectrumAnalyzerManager != null){
                spectrumAnalyzerManager.removeMeasurementDeviceListener(this);
            }

            this.disabledReason = Optional.of(reason);

        });
    }

    private boolean isEnabled(){
        return this.enabled.get();
    }

    /**
     * Returns the resolution that templates have been loaded for
     * @return the resolution that templates have been loaded for
     */

    public double getCurrentResolution() {
        // Read without synchronization; it may lag behind a switch that is still running on the
        // detection thread.
        return this.currentResolution;
    }

    /**
     * Callers can wait on this Future to know when the last directly submitted task has finished.
     */
    public Future<?> getDetectionManagerStatus(){
        return managementStatus;
    }

    /**
     * Empty while enabled.
     */
    public Optional<DetectionDisabledReason> getDetectionDisabledReason(){
        return this.disabledReason;
    }

    /**
     * Returns null for a band outside FrequencyBand.KNOWN_VALUES.
     */
    public SpectrumSignatureBasedInterfererController getInterfererController(FrequencyBand band){
        return this.interferersControllers.get(band);
    }

    /**
     * Returns null when no templates have been loaded or after stop.
     */
    public static InterfererTemplateHandler getInterfererTemplateHandler(FrequencyBand band){
        return templatesMap == null ? null: templatesMap.get(band);
    }

    /**
     * Running inline on the detection thread keeps nested calls, such as enable inside a queued
     * lambda, in order and stops the single thread from waiting on itself. From any other thread
     * the task is queued and the method returns at once; after shutdown the task is silently
     * dropped.
     */
    public void runInDetectionManagerThread(Runnable runnable){
        if(Thread.currentThread().equals(this.detectionManagerThread)){
            runnable.run();
        } else {
            try {
                detectionManagerService.submit(runnable);
            } catch (RejectedExecutionException ignored){
                // Thrown if we're shutting down
            }
        }
    }

    /**
     * The enabled check runs on the detection thread when the task executes, not when it is
     * submitted.
     */
    public void runIfEnabled(Runnable runnable){
        runInDetectionManagerThread(() -> {
            if(isEnabled()){
                runnable.run();
            }
        });
    }

    public void runIfDisabled(Runnable runnable){
        runInDetectionManagerThread(() -> {
            if(!isEnabled()){
                runnable.run();
            }
        });
    }

    /**
     * Compatible means the device exposes scan information and that information reports a sidekick
     * device.
     */
    private boolean isSpectrumAnalyzerCompatible(SpectrumAnalyzer device) {
        return device.scanDeviceInformation().isPresent() && device.scanDeviceInformation().get().isSidekickDevice();
    }

    /**
     * Activity is checked on the calling thread and the result is applied later on the detection
     * thread. If no compatible analyzer is present, the state is left unchanged.
     */
    @Override
    public void initialMeasurementDevices(Collection<SpectrumAnalyzer> spectrumAnalyzers) {
        for(SpectrumAnalyzer device : spectrumAnalyzers) {
            if (isSpectrumAnalyzerCompatible(device)) {
                connectedCompatibleSpectrumAnalyzers.add(device);
            }
        }

        // Only act once at least one compatible analyzer is connected
        if(!connectedCompatibleSpectrumAnalyzers.isEmpty()) {
            boolean anyMatch = connectedCompatibleSpectrumAnalyzers.stream().anyMatch(analyzer -> spectrumAnalyzerConfigurationManager.isActive(analyzer));

            runInDetectionManagerThread(() -> {
                if (anyMatch) {
                    enable();
                } else {
                    disable(DetectionDisabledReason.ANALYZER_DEACTIVATED);
                }
            });
        }

    }

    /**
     * Only the first compatible connection decides the state. For example, a second active
     * analyzer connecting while the first is inactive does not enable detection; that waits for a
     * configuration change.
     */
    @Override
    public void measurementDeviceConnected(SpectrumAnalyzer device) {

        if(!isSpectrumAnalyzerCompatible(device)) return;

        this.connectedCompatibleSpectrumAnalyzers.add(device);

        if(this.connectedCompatibleSpectrumAnalyzers.size() == 1){
            boolean active = spectrumAnalyzerConfigurationManager.isActive(device);

            runInDetectionManagerThread(() -> {
                if (active) {
                    enable();
                } else {
                    disable(DetectionDisabledReason.ANALYZER_DEACTIVATED);
                }
            });

        }
    }

    /**
     * Detection is disabled only when the last compatible analyzer leaves.
     */
    @Override
    public void measurementDeviceDisconnected(SpectrumAnalyzer device) {


        if(!isSpectrumAnalyzerCompatible(device)) return;

        this.connectedCompatibleSpectrumAnalyzers.remove(device);

        if(this.connectedCompatibleSpectrumAnalyzers.isEmpty()){
            runInDetectionManagerThread(() -> disable(DetectionDisabledReason.ANALYZER_DISCONNECTED));
        }
    }

    /**
     * Re-evaluates all connected compatible analyzers, not just the changed one. Before
     * initialization the change is ignored.
     */
    @Override
    public void configurationChanged(SpectrumAnalyzer device) {


        if(!isSpectrumAnalyzerCompatible(device)) return;

        // To handle the scenario where multiple analyzers are connected
        boolean anyMatch = connectedCompatibleSpectrumAnalyzers.stream().anyMatch(analyzer -> spectrumAnalyzerConfigurationManager.isActive(analyzer));

        runInDetectionManagerThread(() -> {
            if(isInitialized()) {
                if (anyMatch) {
                    enable();
                } else {
                    disable(DetectionDisabledReason.ANALYZER_DEACTIVATED);
                }
            }

        });
    }

    /**
     * shutdown lets queued tasks finish but rejects new ones, and runInDetectionManagerThread
     * swallows those rejections. The listener list is cleared at once on the calling thread.
     */
    public void dispose(){
        detectionManagerService.shutdown();
        interferenceDetectionListeners.clear();
        if(spectrumAnalyzerManager != null){
            spectrumAnalyzerManager.removeMeasurementDeviceListener(this);
            spectrumAnalyzerManager.removeConnectedMeasurementDeviceListener(this);
        }
        if(spectrumAnalyzerConfigurationManager != null){
            spectrumAnalyzerConfigurationManager.removeConfigurationChangeListener(this);
        }
    }

}

package com.sellenia.sitesurvey.interference;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.log.Log;
import com.sellenia.math.series.MovingWindowSum;
import com.sellenia.modelservice.spectrum.SpectrumPart;
import com.sellenia.sitesurvey.model.interferer.DefaultInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.SpectrumSignatureBasedInterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.spectrum.Spectrum;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.FrequencyInterval;
import com.sellenia.wifi.physics.Power;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealVector;

public class SpectrumSignatureBasedInterfererController {

    static final Log LOG = Log.get(SpectrumSignatureBasedInterfererController.class);
    
    /**
     * Ensure that events belonging to the same detected interferer may be 
     * mapped using correct instance id.
     */
    private final HashMap<String, ID> INSTANCE_IDS = new HashMap<>();

    private InterferenceDetectionListener listener;

    /**
     * The frequency which to update the controller detection state. This should
     * be a low value such that results update quickly, and
     * {@link com.sellenia.sitesurvey.interference.SpectrumSignatureBasedInterfererController#DEFAULT_ALPHA}
     * should be adjusted approppriately as well.
     */
    public final static long DEFAULT_DETECTION_PERIOD_MS = 1_000; // 1 second

    /**
     * default alpha, length of spectrum window size moving sum that the given
     * spectrum is averaged with, should be decent for a ~1-2 second DETECTION_PERIOD
     */
    public final static double DEFAULT_ALPHA = 0.3;
    
    /**
     * Default window size used when the resolution bandwidth is not the
     * survey resolution bandwidth.
     */
    public final static int DEFAULT_WINDOW_SIZE = 25;
    
    /**
     * Window size used with the 156.25 kHz survey resolution bandwidth
     * 
     * Short delay, as results will update faster
     */
    public final static int WINDOW_SIZE_SURVEY = 6;
    
    /**
     * constant describing the minimum confidence value
     * from [0., 1.], where 1 is max confidence, such that a interferer is to be
     * displayed as present
     */
    public final static double DETECTION_CONFIDENCE_THRESHOLD = 0.5;
    
    /**
     * Default value for mininum allowed signal power for interference detection.
     */
    public final static double DEFAULT_DETECTION_POWER_THRESHOLD = -75.0;
    
    /**
     * Default value for power the power threshold used to render interference 
     * across channels.
     */
    public final static double DEFAULT_INTERFERENCE_POWER_THRESHOLD 
            = Power.wattsToDBm((Power.dBmToWatts(-62)/512));
   
    /**
     * list of all currently handled interferers known to the controller
     */
    private List<SpectrumSignatureBasedInterferer> interferersList;

    private InterfererTemplateHandler templates;

    /**
     * The current profile fit, updated by scheduled job, {@link #updateFit}
     */
    private RealVector currentFit;

    /**
     * current maximum correlation coefficient of the fit.
     */
    private double totalCorrelation;

    /**
     * The rolling moving sum calculated in specsum slots
     */
    private volatile MovingWindowSum[] specsum;

    /**
     * The highest-confidence interferer for the scheduled job
     */
    private SpectrumSignatureBasedInterferer best;

    /**
     * Period of the scheduled detection task in milliseconds
     */
    private long detectionPeriod = DEFAULT_DETECTION_PERIOD_MS;

    /**
     * Default detection thread factory
     */
    final static ThreadFactory detectionThreadFactory = (Runnable r)
            -> new Thread(r, "InterferenceDetectionThread");

    /**
     * The detection scheduler, has two threads
     */
    private ScheduledExecutorService detectionExecutor;

    ScheduledFuture<?> detectionStatus;

    /**
     * True if the controller is enabled currently, use
     * {@link #isEnabled}
     */
    private boolean enabled = false;

    /**
     * True if the controller is usable currently, use
     * {@link #isInitialized}
     */
    private boolean initialized = false;

    private FrequencyBand band;

    /**
     * Constructor for the interference controller. A fully initialized controller can be
     * forced by calling {@link #initializeFromTemplates}
     *
     * @param listener The listener that gets live updates of the progress
     * @param band Frequency band of interferer detector
     */
    public SpectrumSignatureBasedInterfererController(InterferenceDetectionListener listener, FrequencyBand band) {
        this.interferersList = new ArrayList<>();
        this.listener = listener;
        this.band = band;
    }

    /**
     * Initialize a controller from frequency-specific templates
     *
     * @param templates template handler
     */
    public void initializeFromTemplates(InterfererTemplateHandler templates) {
        // disable() must run before setInitialized(false): isEnabled() also requires initialized,
        // so in the reverse order disable() would see the controller as not enabled and leave the
        // executor running.
        disable();
        setInitialized(false);
        if (this.interferersList == null) {
            this.interferersList = new ArrayList<>();
        } else {
            // Old interferers are reset before being dropped, so reused template instances start
            // from a clean state.
            this.interferersList.stream().forEach(interferer -> interferer.reset());
            this.interferersList.clear();
        }
        this.interferersList.addAll(templates.getInterfererList());
        this.templates = templates;
        // The fit stays all zeros, one per interferer, until the first scheduled updateFit.
        this.currentFit = new ArrayRealVector(this.interferersList.size());
        this.specsum = new MovingWindowSum[templates.getSignatureLength()];
        // The bandwidth is truncated to a whole number of Hz and compared exactly. Any other value
        // gets the longer default window.
        if((long) templates.getResolutionBandwidth() == 156250l){
            setSpectrumWindowSize(WINDOW_SIZE_SURVEY);
        }else{
            setSpectrumWindowSize(DEFAULT_WINDOW_SIZE);
        }
        // Throws if the handler supplies no interferers. best must be non-null before updateFit,
        // which calls best.setBest(false) unconditionally.
        this.best = this.interferersList.get(0);
        setInitialized(true);
    }

    /**
     * Set detection window length.
     * 
     * The larger the window, the more the averaging will be.
     * 
     * @param windowSize Length of averaging window.
     */
    private void setSpectrumWindowSize(int windowSize){
        for(int i = 0; i < this.specsum.length; i++){
            // Replacing every window discards all accumulated spectrum samples.
            this.specsum[i] = new MovingWindowSum(windowSize);
        }
    }

    /**
     * Set the period to call the scheduled detection task.
     * 
     * It is assumed that this is done before enable(), so the change is not 
     * directly available as scheduler is already set.
     * 
     * @param detectionPeriod New delay in milliseconds.
     */
    public void setDetectionInterval(long detectionPeriod){
        // Zero or negative periods are ignored and the previous period is kept.
        if(detectionPeriod <= 0)
            return;
        this.detectionPeriod = detectionPeriod;
    }

    /**
     * Retrieve the currently set frequency templates
     *
     * @return currently set frequency-specific templates
     */
    public InterfererTemplateHandler getTemplates() {
        return templates;
    }

    /**
     * Set the interference detection listener object that gets updates on
     * interference detection events.
     *
     * @param listener A listener with a callback method for getting
     * interference detection events.
     */
    public void setInterferenceDetectionListener(InterferenceDetectionListener listener) {
        this.listener = listener;
    }

    /**
     * Delegate the correct list of interferers to the listener. Called by the
     * thread running the scheduled task.
     */
    private void updateListener(List<InterferenceDetectionEvent> events) {
        
        // Without a listener the events are dropped; interferer states have already been advanced.
        if (listener == null)
            return;
        
        this.listener.interferersUpdated(events, band);
    }

    /**
     * List of all current interferers.
     *
     * @return All interferers currently detectable.
     */
    private List<SpectrumSignatureBasedInterferer> getInterferersList() {
        return this.interferersList;
    }

    /**
     * Update spectrum to all interferers.
     *
     * @param spectrum The received spectrum
     */
    public void updateSpectrum(Spectrum spectrum) {
        // only update spectrum while enabled
        if(!isEnabled())
            return;

        List<SpectrumPart> parts = spectrum.getParts();

        for (SpectrumPart part : parts) {

            if (!containsInterval(part.getFrequencyInterval())) {
                continue;
            }
            FrequencyInterval interval = part.getFrequencyInterval();
            int[] indexes = getTemplates().getFrequencyIndices(interval);

            float[] power = part.getMeasurements().getMeasurementsFloat();
            
            // Converting spectrum powers from dbm scale to mw, which is used as 
            // the unit for profiles
            double[] spectr = InterferenceUtilities.dbm2mw(power);
            
            for (int i = 0; i < power.length; i++) {
                // Only the first matched index is used, so a part's bins are assumed to sit
                // contiguously in the signature from indexes[0] on. A part with more bins than
                // remain from that index would run past the end of specsum.
                this.specsum[indexes[0]+i].update(spectr[i]);
            }
        }
    }

    /**
     * Retrieve the average spectrum as a double array
     *
     * @return average spectrum in mW, non-finite values replaced with zero
     */
    private double[] retrieveAverageSpectrum() {

        double[] av = new double[this.specsum.length];
        for (int i = 0; i < av.length; i++) {
            double mean = this.specsum[i].getAverage();
            // Any non-finite mean is replaced by 0 so the fit only receives finite values.
            av[i] = Double.isFinite(mean) ? mean : 0.;
        }
        return av;
    }

    /**
     * Return power value of an actual sample spectrum recorded using
     * non-standard resolution bandwidth expressed as specific power value
     * in standard resolution bandwidth
     *
     * @param power sample power value in dBm
     * @param originalBandwidth sample resolution bandwidth in Hz
     * @return resulting dBm power with 39062.5 Hz bandwidth
     */
    public static double getResolutionSpecificPower(double power, double originalBandwidth) {
        double power_mw = InterferenceUtilities.dbm2mw(power);
        // The mW value scales with the bandwidth ratio. For example, -80 dBm at 156250 Hz is
        // multiplied by 4, giving about -73.98 dBm.
        power_mw *= originalBandwidth/39062.5;

        return InterferenceUtilities.mw2dbm(power_mw);
    }

    public boolean containsInterval(FrequencyInterval interval) {
        // checks if the given interval is within interval handled by the
        // interferers. Assumes that no template contains more than contigious interval

        FrequencyInterval templateInterval = getTemplates().getFrequencyInterval();

        // Both ends are inclusive. A part that reaches even slightly outside the template interval
        // is skipped whole, not clipped.
        if (templateInterval.low().lessThanOrEqualTo(interval.low())
                && templateInterval.high().greaterThanOrEqualTo(interval.high())) {
            return true;
        }
        return false;
    }

    /**
     * Calculate a least squared fit, correlation coefficients, and estimate for
     * each frequency-specific curve set.
     *
     * Updates the following class properties:
     * {@link #currentFit}
     * {@link #totalCorrelation}
     */
    public void updateFit() {

        // updateFit runs on the detection thread and is a no-op until initializeFromTemplates and
        // enable have both run.
        if(!isInitialized() || !isEnabled()){
            return;
        }
        
        double[] avspec = retrieveAverageSpectrum();
        // specsum is sized from getSignatureLength() in initializeFromTemplates, so a mismatch
        // means the templates changed without reinitialising.
        if(getTemplates().getSignatureLength() != (avspec).length){
            LOG.error("Entered detection update with incompatible array lengths: %d != %d", getTemplates().getSignatureLength(), avspec.length);
            return;
        }

        this.currentFit = this.getTemplates().fit(MatrixUtils.createColumnRealMatrix(avspec));
        this.totalCorrelation = this.getTemplates().correlate(this.currentFit, avspec);

        double maxconf = Double.NEGATIVE_INFINITY;

        for (SpectrumSignatureBasedInterferer interferer : this.interferersList) {

            // The interferer's id is used as the row into currentFit, which has one entry per
            // interferer, so ids must lie in 0 to size minus 1.
            interferer.updateCurrentConfidence(
                    InterferenceUtilities.mw2dbm(this.currentFit.getEntry(interferer.getId())),
                    avspec,
                    this.totalCorrelation);
            if (interferer.getConfidence() > maxconf) {
                maxconf = interferer.getConfidence();
                // The flag moves from the previous best to each new leader. maxconf starts at
                // negative infinity, so the first interferer always becomes best, and with a
                // strict comparison, ties go to the earlier list entry.
                best.setBest(false);
                best = interferer;
                best.setBest(true);
            }
        }
        updateInterferers();
    }

    public void updateInterferers() {
        /**
         * Call listeners update
         */
        List<InterferenceDetectionEvent> events = new ArrayList<>();
        for (SpectrumSignatureBasedInterferer interferer : this.interferersList) {
            // Invisible interferers get no event and no state change, so one hidden while UP or
            // ACTIVE never sends DOWN.
            if(!interferer.isVisible()){
                continue;
            }
            // The comparison is strict: a confidence of exactly 0.5 takes the below-threshold
            // branch.
            if (interferer.getConfidence() > DETECTION_CONFIDENCE_THRESHOLD
                    && interferer.isBest()) {
                /**
                 * This interferer is the current best match with confidence above threshold
                 */
                DefaultInterferenceDetectionEvent.InterferenceDetectionEventType type = DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN;
                switch (interferer.getEventType()) {
                    case DOWN:
                        type = DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.UP;
                        break;
                    case ACTIVE:
                    case UP:
                        type = DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.ACTIVE;
                        break;
                }
                events.add(new SpectrumSignatureBasedInterferenceDetectionEvent(
                        interferer.getType(),
                        retrieveOrGenerateInstanceId(
                                type, 
                                interferer.getIdentifier()),
                        interferer.getIdentifier(),
                        TimePoint.from(interferer.getDetectedLastTime()),
                        TimePoint.from(interferer.getDetectedFirstTime().orElse(interferer.getDetectedLastTime())),
                        type,
                        interferer.getFrequencyInterval(),
                        interferer.getBand(),
                        interferer.getLastPower(),
                        false
                ));
                // The type is stored even if no listener is set, so a transition is never sent
                // again later.
                interferer.setEventType(type);

            } else if (interferer.getConfidence() > DETECTION_CONFIDENCE_THRESHOLD) {
                /**
                 * Interferer confidence is above threshold, but it is not the best match
                 */
                switch (interferer.getEventType()) {
                    // A non-best interferer above threshold only keeps an existing detection
                    // alive; from DOWN it sends nothing and never goes UP.
                    case UP:
                    case ACTIVE:
                        events.add(new SpectrumSignatureBasedInterferenceDetectionEvent(
                                interferer.getType(),
                                    retrieveOrGenerateInstanceId(
                                        DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.ACTIVE,
                                        interferer.getIdentifier()),
                                interferer.getIdentifier(),
                                TimePoint.from(interferer.getDetectedLastTime()),
                                TimePoint.from(interferer.getDetectedFirstTime().orElse(interferer.getDetectedLastTime())),
                                DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.ACTIVE,
                                interferer.getFrequencyInterval(),
                                interferer.getBand(),
                                interferer.getLastPower(),
                                false
                        ));
                        interferer.setEventType(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.ACTIVE);
                        break;
                }

            } else {
                /**
                 * Interferer confidence is below threshold
                 */
                switch (interferer.getEventType()) {
                    // Below threshold, only UP or ACTIVE produce a DOWN event; an interferer
                    // already DOWN stays silent.
                    case UP:
                    case ACTIVE:
                        events.add(new SpectrumSignatureBasedInterferenceDetectionEvent(
                                interferer.getType(),
                                retrieveOrGenerateInstanceId(
                                        DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN,
                                        interferer.getIdentifier()),
                                interferer.getIdentifier(),
                                TimePoint.from(interferer.getDetectedLastTime()),
                                TimePoint.from(interferer.getDetectedFirstTime().orElse(interferer.getDetectedLastTime())),
                                DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN,
                                interferer.getFrequencyInterval(),
                                interferer.getBand(),
                                interferer.getLastPower(),
                                false
                        ));
                        interferer.setEventType(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.DOWN);
                        break;
                }

            }
        }
        updateListener(events);
    }

    /**
     * Return whether the controller is currently enabled
     *
     * @return controller is enabled
     */
    public boolean isEnabled() {
        // The enabled flag alone is not enough; a controller that is no longer initialized also
        // reports disabled.
        return enabled && isInitialized();
    }


    /**
     * Return whether the controller is usable currently
     * @return controller is ready to be used
     */
    public boolean isInitialized(){
        return initialized;
    }

    /**
     * Disable the controller and stop the scheduled detection updates.
     */
    public void disable() {
        if (isEnabled()) {
            this.enabled = false;
            // shutdownNow interrupts both the fit thread and the watcher; enable() builds a new
            // pool.
            this.detectionExecutor.shutdownNow();
        }
    }

    /**
     * @see #disable()
     */
    public void enable() {

        /**
         * initializeFromTemplates() should always be called before enable(),
         * try to catch faulty assumptions
         */
        if (isEnabled() || !isInitialized()) return;

        // A fresh pool is built on each enable() because a shut-down executor cannot be reused.
        // Two threads are needed because the watcher below blocks one thread on
        // detectionStatus.get() for the controller's whole enabled life, leaving the other for
        // updateFit.
        this.detectionExecutor = Executors.newScheduledThreadPool(2, detectionThreadFactory);
        // The first fit runs one period after enable(), and each later one one period after the
        // previous run ends. A period changed with setDetectionInterval only applies from the next
        // enable().
        this.detectionStatus = this.detectionExecutor.scheduleWithFixedDelay(
                this::updateFit,
                detectionPeriod, detectionPeriod, TimeUnit.MILLISECONDS);
        this.detectionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A periodic task's future only completes when a run throws or it is
                    // cancelled. A throwing updateFit stops all further runs, and this watcher
                    // logs the cause.
                    detectionStatus.get();
                } catch (InterruptedException | CancellationException e) {
                    // interrupted, or disabled with disable()
                } catch (ExecutionException e) {
                    LOG.error("%s,%s", "Uncaught exception in scheduled execution: ", e.getCause());
                    e.printStackTrace();
                }
            }
        });
        this.enabled = true;
    }

    private void setInitialized(boolean flag){
        this.initialized = flag;
    }

    /**
     * Ensure that all structures are reset, and controller may be reused
     * cleanly.
     */
    public void hardReset(){
        // The executor is shut down directly because disable() acts only while isEnabled() is
        // true, which it is not once the controller is no longer initialized.
        if (this.detectionExecutor != null) {
            this.detectionExecutor.shutdownNow();
        }
        this.disable();
        this.setInitialized(false);
        this.templates = null;
        this.getInterferersList().clear();
    }
    
    private ID retrieveOrGenerateInstanceId(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType eventType,
            String identifier){
        /**
         * UP events start a new instance; other types reuse the existing
         * instance id of the identifier, if present.
         */
        ID instance;
        // UP always mints a new ID and replaces the stored one, so an UP, its ACTIVEs and the
        // closing DOWN share one instance ID, and the next UP starts another. ACTIVE or DOWN with
        // no stored ID also get a new one. Entries are kept per identifier and are not cleared by
        // hardReset.
        if(!eventType.equals(DefaultInterferenceDetectionEvent.InterferenceDetectionEventType.UP)
                && INSTANCE_IDS.containsKey(identifier)){
            instance = INSTANCE_IDS.get(identifier);
        }else{
            instance = new ID();
            INSTANCE_IDS.put(identifier, instance);
        }
        return instance;
    }

}

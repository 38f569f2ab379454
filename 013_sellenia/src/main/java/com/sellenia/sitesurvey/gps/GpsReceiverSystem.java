/*
 * Owns the GPS device and turns its raw text output into observations for the registered sinks.
 * create picks a device implementation from system properties and the OS, and wraps it so the
 * "GPS" feature flag can disable it. Each chunk of device text then passes through the
 * StreamChopper into complete lines, through the NMEA transformer into observations, and on to
 * every sink, after which the data-flow controller is told data arrived. start and stop toggle the
 * device and data-flow monitoring and notify run-status listeners; this object itself serves as
 * the run-status controller.
 */
package com.sellenia.sitesurvey.gps;

import com.domainlanguage.time.TimeSource;
import com.sellenia.client.gps.GpsDevice;
import com.sellenia.client.gps.GpsGateWrapperGpsDevice;
import com.sellenia.client.gps.GpsReceiver;
import com.sellenia.client.gps.GpsStatus;
import com.sellenia.client.gps.JNAGpsGateGpsDevice;
import com.sellenia.client.gps.SocketGpsDevice;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.iterator.FilteringIterator;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.license.features.FeatureManager;

import java.util.ArrayList;
import java.util.List;

public class GpsReceiverSystem implements GpsRunStatusController {

    private final UpdateSupport runStatusUpdateSupport = new UpdateSupport();
    private boolean isRunning;
    private boolean isInstalled;
    List<GpsObservationSink> sinks = new ArrayList<>();
    private final GpsDataFlowStatusController dataFlowStatusController;
    private final GpsSimulationStatusController gpsSimulationStatusController;
    private final GpsDevice gpsdevice;
    private NmeaGpsObservationTransformer nmeaGpsObservationTransformer;
    final StreamChopper streamChopper;

    public static GpsReceiverSystem create(TimeSource timeSource){
        GpsDevice gpsDevice = createGpsDevice();
        final DisableableGpsDeviceWrapper disableableDevice = new DisableableGpsDeviceWrapper(gpsDevice);
        // The disabled state is applied once before construction and again on every feature
        // change, so toggling the feature takes effect without rebuilding the system.
        updateDisabledState(disableableDevice);
        FeatureManager.getInstance().addFeaturesChangedListener(() -> updateDisabledState(disableableDevice));
        return new GpsReceiverSystem(timeSource, disableableDevice);
    }

    private static void updateDisabledState(DisableableGpsDeviceWrapper disableableDevice) {
        disableableDevice.setDisabled(FeatureManager.getInstance().isDisabled("GPS"));
    }

    private static GpsDevice createGpsDevice() {
        // Boolean.getBoolean is true only when the named system property equals "true", ignoring
        // case. The fake device takes precedence over the socket device, and the OS chooses
        // between the two GpsGate implementations only when neither property is set.
        if (Boolean.getBoolean("useFakeGpsRecorder")){
            return new FakeGpsDevice();
        } else if (Boolean.getBoolean("useGpsGateSocket")){
            SocketGpsDevice socketGpsDevice = new SocketGpsDevice();
            socketGpsDevice.setEndpoint("localhost", 1234);
            return socketGpsDevice;
        } else {
            if (OS.get().equals(OS.WINDOWS64)){
                return new GpsGateWrapperGpsDevice();
            } else {
                return new JNAGpsGateGpsDevice();
            }
        }
    }

    protected GpsReceiverSystem(TimeSource timeSource, GpsDevice gpsDevice){
        this.gpsdevice = gpsDevice;
        dataFlowStatusController = new GpsDataFlowStatusController(timeSource);
        gpsSimulationStatusController = new GpsSimulationStatusController();
        nmeaGpsObservationTransformer = new NmeaGpsObservationTransformer(timeSource, gpsSimulationStatusController);
        streamChopper = new StreamChopper();
        // Registering the receiver last means the chopper and transformer it uses are already
        // assigned when data starts arriving.
        gpsDevice.addReceiver(createReceiver());
    }

    private GpsReceiver createReceiver() {
        return new GpsReceiver(){
            @Override
            public void dataReceived(String dataAddedToDevice) {
                streamChopper.collect(dataAddedToDevice);
                List<String> lines = streamChopper.getLines();
                // Lines keep their CRLF, and any trailing partial line stays in the chopper for
                // the next chunk. The filtering iterator drops the nulls the transformer returns
                // for lines it rejects.
                for (final GpsObservation observation: Elements.of(getGpsObservationIterator(lines))){
                    push(observation);
                }
            }
        };
    }

    @Override
    public void start() {
        if (isRunning) {
            return;
        }
        // isInstalled is set only here, so it stays false until the first start. A NOT_INSTALLED
        // result still leaves the system marked as running.
        isInstalled = gpsdevice.start(ProductInformationUtil.INSTANCE.getGpsGateEmail(), ProductInformationUtil.INSTANCE.getGpsGateLicensekey()) != GpsStatus.NOT_INSTALLED;
        dataFlowStatusController.start();
        setRunning(true);
    }

    @Override
    public void stop() {
        if (!isRunning) {
            return;
        }
        dataFlowStatusController.stop();
        gpsdevice.stop();
        setRunning(false);
    }

    /**
     * stop runs first, so listeners see the running flag drop before the data-flow controller and
     * the device are shut down.
     */
    public void shutdown() {
        stop();
        dataFlowStatusController.shutdown();
        gpsdevice.shutdown();
    }

    private void setRunning(boolean isRunning){
        this.isRunning = isRunning;
        runStatusUpdateSupport.stateUpdated();
    }

    synchronized public void addGpsObservationSink(GpsObservationSink sink) {
        sinks.add( sink );
    }

    FilteringIterator<GpsObservation> getGpsObservationIterator(List<String> collectedData) {
        TransformingIterator<GpsObservation, String> transformingIterator = new TransformingIterator<>(collectedData.iterator(), nmeaGpsObservationTransformer);
        Specification<GpsObservation> specification = new Specification<GpsObservation>(){
            @Override
            public boolean matches(GpsObservation observation) {
                return observation != null;
            }
        };
        return new FilteringIterator<>(transformingIterator, specification);
    }

    /**
     * Synchronized with addGpsObservationSink so the sink list cannot change during iteration.
     * gotData is reported only after every sink has received the observation.
     */
    synchronized void push(GpsObservation observation) {
        for (final GpsObservationSink sink: sinks) {
            sink.push( observation );
        }
        dataFlowStatusController.gotData();
    }

    public GpsDataFlowStatusController getDataFlowStatusController(){
        return dataFlowStatusController;
    }

    public GpsSimulationStatusController getGpsSimulationStatusController(){
        return gpsSimulationStatusController;
    }

    public GpsRunStatusController getGpsRunStatusController(){
        return this;
    }

    @Override
    public void addStatusListener(UpdateListener statusListener) {
        runStatusUpdateSupport.addUpdateListener(statusListener);
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public boolean isInstalled() {
        return isInstalled;
    }


}

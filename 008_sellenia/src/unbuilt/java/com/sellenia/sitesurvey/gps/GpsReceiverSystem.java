/*
 * Central GPS pipeline. create picks a device, and the constructor registers a receiver with it.
 * Text arriving from the device is cut into lines, each line is turned into a GpsObservation,
 * nulls are dropped, and every observation goes to all sinks and marks data flow. start and stop
 * switch the device and the data flow status controller together and tell run status listeners.
 * The system also acts as its own run status controller.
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
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.license.features.FeatureManager;

import java.util.ArrayList;
import java.util.List;

public class GpsReceiverSystem implements GpsRunStatusController {
    /**
     * Package-private. It is read and changed only under this object's lock, in
     * addGpsObservationSink and push.
     */
    List<GpsObservationSink> sinks = new ArrayList<GpsObservationSink>();

    private NmeaGpsObservationTransformer nmeaGpsObservationTransformer;

    private final StreamChopper streamChopper;
    private final GpsDevice gpsdevice;
    private final GpsDataFlowStatusController dataFlowStatusController;
    private final GpsSimulationStatusController gpsSimulationStatusController;
    private final UpdateSupport runStatusUpdateSupport = new UpdateSupport();
    private boolean isInstalled;
    private boolean isRunning;

    public static GpsReceiverSystem create(TimeSource timeSource) {
        return new GpsReceiverSystem(timeSource, createGpsDevice());
    }

    /**
     * Checks are made in order and the first match wins. A disabled GPS feature comes first, then
     * the two system properties, then a device chosen by the operating system.
     */
    private static GpsDevice createGpsDevice() {
        if (FeatureManager.getInstance().isDisabled("GPS")) {
            return new NullGpsDevice();
        }
        if (Boolean.getBoolean("useFakeGpsRecorder")) {
            return new FakeGpsDevice();
        }
        if (Boolean.getBoolean("useGpsGateSocket")) {
            SocketGpsDevice socketGpsDevice = new SocketGpsDevice();
            // The socket device connects to a fixed local endpoint, port 1234.
            socketGpsDevice.setEndpoint("localhost", 1234);
            return socketGpsDevice;
        }
        if(OS.get().equals(OS.WINDOWS64)) {
            return new GpsGateWrapperGpsDevice();
        }
        return new JNAGpsGateGpsDevice();
    }

    protected GpsReceiverSystem(TimeSource timeSource, GpsDevice gpsdevice) {
        this.gpsdevice = gpsdevice;
        this.dataFlowStatusController = new GpsDataFlowStatusController(timeSource);
        this.gpsSimulationStatusController = new GpsSimulationStatusController();
        this.nmeaGpsObservationTransformer = new NmeaGpsObservationTransformer(timeSource, gpsSimulationStatusController);
        this.streamChopper = new StreamChopper();
        // The receiver is registered in the constructor, so the device has a target before start
        // is ever called.
        gpsdevice.addReceiver(createReceiver());
    }

    private GpsReceiver createReceiver() {
        return new GpsReceiver() {
            @Override
            public void dataReceived(String data) {
                // Data may arrive in pieces. The chopper gathers it, and getLines hands over the
                // lines it has collected so far, which are handled in arrival order.
                streamChopper.collect(data);
                List<String> sentences = streamChopper.getLines();
                // The iterator is lazy: each line is transformed only when the loop below asks for
                // it.
                FilteringIterator<GpsObservation> gpsObservationIterator = getGpsObservationIterator(sentences);
                for(GpsObservation observation : Elements.of(gpsObservationIterator)) {
                    push(observation);
                }
            }
        };
    }

    @Override
    public void start() {
        // Repeated starts are ignored, so the device is started and listeners are told only once
        // per run.
        if (isRunning) {
            return;
        }
        Brand brand = Brand.getDefaultBrand();
        GpsStatus gpsStatus = gpsdevice.start(brand.getGpsGateEmail(), brand.getGpsGateLicensekey());
        // Only a NOT_INSTALLED status clears this flag, as NullGpsDevice always returns. Before
        // the first start it stays false.
        isInstalled = gpsStatus != GpsStatus.NOT_INSTALLED;
        dataFlowStatusController.start();
        setRunning(true);
    }

    @Override
    public void stop() {
        if (!isRunning) {
            return;
        }
        // Status tracking stops before the device, so the end of data is not counted as a dropped
        // flow.
        dataFlowStatusController.stop();
        gpsdevice.stop();
        setRunning(false);
    }

    public void shutdown() {
        // Stop only acts when running. Shutdown still releases the controller and the device even
        // if the system was never started.
        stop();
        dataFlowStatusController.shutdown();
        gpsdevice.shutdown();
    }

    private void setRunning(boolean runStatus) {
        this.isRunning = runStatus;
        // Listeners are told on every call, including the ones from start and stop.
        runStatusUpdateSupport.stateUpdated();
    }

    public synchronized void addGpsObservationSink(GpsObservationSink sink) {
        sinks.add(sink);
    }

    private FilteringIterator<GpsObservation> getGpsObservationIterator(List<String> lines) {
        TransformingIterator<GpsObservation, String> observationIterator =
                                             new TransformingIterator<GpsObservation, String>(lines.iterator(),
                                                                                     nmeaGpsObservationTransformer);

        // The transformer yields null for lines it does not turn into observations, and this
        // filter drops them.
        Specification<GpsObservation> acceptNonNullObservationSpecification = new Specification<GpsObservation>() {
            @Override
            public boolean matches(GpsObservation obs) {
                return obs != null;
            }
        };


        FilteringIterator<GpsObservation> filteringIterator =
                                             new FilteringIterator<GpsObservation>(observationIterator,
                                                                                   acceptNonNullObservationSpecification);
        return filteringIterator;
    }

    /**
     * Shares the lock with addGpsObservationSink, so a sink added on another thread cannot change
     * the list during the loop.
     */
    private synchronized void push(GpsObservation gpsObservation) {
        for (GpsObservationSink sink : sinks) {
            sink.push(gpsObservation);
        }
        // Called once per delivered observation, even when no sinks are registered.
        dataFlowStatusController.gotData();
    }

    public GpsDataFlowStatusController getDataFlowStatusController() {
        return dataFlowStatusController;
    }

    public GpsSimulationStatusController getGpsSimulationStatusController() {
        return gpsSimulationStatusController;
    }

    public GpsRunStatusController getGpsRunStatusController() {
        return this;
    }


    @Override
    public void addStatusListener(UpdateListener listener) {
        runStatusUpdateSupport.addUpdateListener(listener);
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

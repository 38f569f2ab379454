/*
 * Derives one overall GPS receiver status from run, installation, data-flow and simulation state,
 * and passes map-projection status through separately. The constructor registers the same
 * re-evaluation listener on all four source controllers and then computes the initial status.
 * After that, any change in a source calls updateStatus, which recomputes the status and notifies
 * this controller's own listeners only when the value differs. Map status never feeds into the
 * receiver status; getMapStatus and addMapStatusListener go straight to the map-projection
 * controller.
 */
package com.sellenia.sitesurvey.gps;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

public class GpsReceiverStatusController {

    private final GpsSimulationStatusController simulationStatusController;
    private final GpsDataFlowStatusController dataFlowStatusController;
    private final GpsRunStatusController runStatusController;
    private final GpsMapProjectionStatusController mapProjectionStatusController;

    private GpsReceiverStatus status = GpsReceiverStatus.NOT_AVAILABLE;
    private final UpdateSupport updateSupport = new UpdateSupport();

    public GpsReceiverStatusController(GpsMapProjectionStatusController mapController,
                                       GpsDataFlowStatusController dataFlowController,
                                       GpsSimulationStatusController simulatedGpsController,
                                       GpsRunStatusController runController) {
        this.mapProjectionStatusController = mapController;
        this.dataFlowStatusController = dataFlowController;
        this.simulationStatusController = simulatedGpsController;
        this.runStatusController = runController;
        // Listeners are registered before the first updateStatus so a source change after
        // construction is not missed. The initial computation reaches no outside listener, because
        // none can have been added yet.
        checkStatusWhenMapProjectionStatusChanges();
        checkStatusWhenDataFlowStatusChanges();
        checkStatusWhenSimulationStatusChanges();
        checkStatusWhenRunStatusChanges();
        updateStatus();
    }

    private void checkStatusWhenRunStatusChanges() {
        runStatusController.addStatusListener(createStatusListener());
    }

    private void checkStatusWhenSimulationStatusChanges() {
        simulationStatusController.addStatusListener(createStatusListener());
    }

    private void checkStatusWhenDataFlowStatusChanges() {
        dataFlowStatusController.addStatusListener(createStatusListener());
    }

    private void checkStatusWhenMapProjectionStatusChanges() {
        mapProjectionStatusController.addStatusListener(createStatusListener());
    }

    private UpdateListener createStatusListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateStatus();
            }
        };
    }

    /**
     * Comparing with the previous value means a source event with no net effect produces no
     * notification, for example a data-flow tick while the status is already OK.
     */
    void updateStatus() {
        GpsReceiverStatus originalStatus = status;
        status = checkStatus();
        if (status != originalStatus) {
            updateSupport.stateUpdated();
        }
    }

    /**
     * The checks run in priority order and the first failing one wins. A stopped receiver reports
     * DISABLED even if it was never installed, and SIMULATION is reached only once the receiver is
     * running, installed and has data flowing. For example, running, installed, flowing and
     * simulated gives SIMULATION.
     */
    private GpsReceiverStatus checkStatus() {
        if (!runStatusController.isRunning()) {
            return GpsReceiverStatus.DISABLED;
        }
        if (!runStatusController.isInstalled()) {
            return GpsReceiverStatus.NOT_AVAILABLE;
        }
        if (!dataFlowStatusController.isDataFlowing()) {
            return GpsReceiverStatus.NO_DATA;
        }
        if (simulationStatusController.isGettingSimulatedData()) {
            return GpsReceiverStatus.SIMULATION;
        }
        return GpsReceiverStatus.OK;
    }

    public GpsReceiverStatus getStatus() {
        return status;
    }

    public GpsReceiverStatus getMapStatus() {
        return mapProjectionStatusController.getStatus();
    }

    public void addStatusListener(UpdateListener listener) {
        updateSupport.addUpdateListener(listener);
    }

    public void addMapStatusListener(UpdateListener listener) {
        mapProjectionStatusController.addStatusListener(listener);
    }

}

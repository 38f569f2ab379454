/*
 * Stand-in for the positioning engine's Cisco WCS slot model interface (in no part): the slots of a map model and
 * the signals heard at each, as the WCS calibration export reads them. Members are the ones the export calls.
 */
package com.sellenia.positioning.model.cisco;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;

import java.util.UUID;

public interface CiscoWCSSlotModel {

    void initialize(ModelService modelService) throws InterruptedException;

    void forEachSlotWithSignals(SlotModelListener listener);

    interface SlotModelListener {

        void perform(int mapId, MapPoint mapPoint, UUID accessPointId, double rssi);
    }
}

/*
 * Rebuilds radio combinations around a regrouping. run first splits measured multi-radio access
 * points, then runs the measurement group reset, then combines radios using the grouping logics
 * that reset reports as used. The logics are read only after the reset has run, so the combination
 * works on the regrouped repository.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.RadioCombinationService;

public class RadioCombinationResetOperation implements Runnable {

    private final MeasurementGroupResetOperation measurementGroupResetOperation;
    private final AccessPointRepository accessPointRepository;

    public RadioCombinationResetOperation(MeasurementGroupResetOperation measurementGroupResetOperation, AccessPointRepository accessPointRepository) {
        this.measurementGroupResetOperation = measurementGroupResetOperation;
        this.accessPointRepository = accessPointRepository;

    }

    @Override
    public void run() {
        RadioCombinationService.breakMeasuredMultiRadioAccessPoints(accessPointRepository);
        measurementGroupResetOperation.run();
        RadioCombinationService service = RadioCombinationService.createRadioCombinationServiceFrom(measurementGroupResetOperation.getUsedGroupingLogics(), accessPointRepository);
        service.combineRadios();
    }

}

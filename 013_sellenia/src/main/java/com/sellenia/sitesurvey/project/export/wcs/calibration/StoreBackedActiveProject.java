/*
 * Minimal active project that only returns the binary store it was built with. This lets the
 * mapper load survey data from that store.
 */
package com.sellenia.sitesurvey.project.export.wcs.calibration;

import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.survey.esx.store.BinaryStore;

class StoreBackedActiveProject implements ActiveProject {
    final BinaryStore binaryStore;
    final MeasurementMapperOperation operation;

    StoreBackedActiveProject(MeasurementMapperOperation operation, BinaryStore binaryStore) {
        this.operation = operation;
        this.binaryStore = binaryStore;
    }

    @Override
    public BinaryStore getBinaryStore() {
        return binaryStore;
    }
}

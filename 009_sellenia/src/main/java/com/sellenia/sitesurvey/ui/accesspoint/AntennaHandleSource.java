/*
 * Supplies the drag handles used to rotate simulated radio antennas. The policy decides which
 * handles exist, and a repository listener makes the source announce that its handles changed when
 * access points are updated or removed.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandleSource;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

public class AntennaHandleSource extends BaseHandleSource {
    public AntennaHandleSource(AccessPointRepository accessPointRepository,
            ScaleTransform transform,
            DefaultLayerController antennasLayer,
            DefaultLayerController bluetoothLayer) {
        super(new AntennaHandlePolicy(accessPointRepository, transform, antennasLayer, bluetoothLayer));
        // The listener keeps a reference back to this source so that repository updates and
        // removals can call fireHandlesUpdated on it.
        accessPointRepository.addListener(new AntennaHandleSourceListener(this));
    }
}

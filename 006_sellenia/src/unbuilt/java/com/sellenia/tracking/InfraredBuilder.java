/*
 * Measurement builder that maps an infrared transmitter ID to a quantity ID through the owning
 * quantity service. It then adds a measurement with a fixed signal value, and does nothing when
 * the service's settings disable infrared.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.InfraredMeasurementBuilder;
import com.sellenia.positioning.quantity.QuantityID;

class InfraredBuilder
    extends MeasurementBuilderBase
    implements InfraredMeasurementBuilder
{


    final DefaultQuantityService owner;

    InfraredBuilder(DefaultQuantityService defaultQuantityService)
    {
        super();
        this.owner=defaultQuantityService;
    }

    public void addInfraredSignalMeasurement(long transmitter)
    {

        // When infrared is disabled, the method returns before any lookup and only logs at debug
        // level.
        if (!owner.settings.infraredEnabled)
        {
            if (DefaultQuantityService.logger.isDebugEnabled())
            {
                DefaultQuantityService.logger.debug("Infrared is disabled, not creating "+
                             "infrared measurement");
            }
            return;
        }

        QuantityID qid=(QuantityID)owner.infraredQuantities.get(
            transmitter);

        // Transmitters with no mapped quantity ID are ignored.
        if (qid!=null)
        {
            add(new QuantityValue(qid,
                                  // we use some bogus fixed signal value
                                  -60.0));
        }

    }

}

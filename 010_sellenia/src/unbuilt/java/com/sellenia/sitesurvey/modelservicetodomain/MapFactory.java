/*
 * Converts a model-service map into a domain DefaultMap with the same name and id, deriving its
 * scale from the pixels-per-meter value.
 */
package com.sellenia.sitesurvey.modelservicetodomain;

import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.scale.NullScale;
import com.sellenia.survey.model.map.scale.Scale;

public class MapFactory {

    public Map createMap(com.sellenia.modelservice.Map from) {
        Map to = new DefaultMap(from.getName(), createScale(from));
        to.setId(new ID(from.getId()));
        return to;
    }

    private Scale createScale(com.sellenia.modelservice.Map from) {
        final double pixelsPerMeterValue = from.getPixelsPerMeter();
        // Only NaN selects the shared NullScale; any other value, zero or negative included, goes
        // to Scale as is.
        if (Double.isNaN(pixelsPerMeterValue)) {
            return NullScale.INSTANCE;
        }
        return new Scale(pixelsPerMeterValue);
    }
}

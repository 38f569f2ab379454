/*
 * Stand-in for the visualization engine's predicted signal strength slot value provider (com.sellenia.x.bR, in no
 * part). The propagation is not rebuilt: it gives empty slot values.
 */
package com.sellenia.x;

import com.sellenia.accesspoint.WallModel;
import com.sellenia.math.radio.newtools.DefaultNextGenerationRadioChannelInfoProvider;
import com.sellenia.modelservice.ModelService;
import com.sellenia.positioning.model.IdentifiableMapPoint;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.annotations.QuantityType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType.ExtrapolationModeEnumTypeValue;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import java.util.Map;
import java.util.Optional;

public class bR implements aq {

    private final dV context;

    public bR(dV context) {
        this.context = context;
    }

    public void a(ec slots, el slotModel, CommonRadioQuantitySupport commonSupport, ModelService modelService,
            DefaultNextGenerationRadioChannelInfoProvider radioChannelInfoProvider, wA modelInfo, WallModel wallModel,
            CoordinateSystemManager coordinateSystem, Map<String, Double> wallMaterialAttenuations, jH predictionSetup,
            Optional<?> progress, RssiConversionFunctionSet normalization, double receiverHeightM,
            Map<RadioTechnology, ExtrapolationModeEnumTypeValue> extrapolationModes) {
    }

    @Override
    public void a(Optional<?> progress) {
    }

    @Override
    public uB<QuantityID> a(IdentifiableMapPoint slot, QuantityType quantityType) {
        return uB.empty();
    }
}

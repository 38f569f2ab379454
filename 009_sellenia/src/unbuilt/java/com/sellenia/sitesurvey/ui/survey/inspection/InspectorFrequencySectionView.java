/*
 * Base for frequency-dependent inspector sections; it adds a transmit power unit setting on top of
 * InspectorSectionView.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.support.PowerUnitSetting;

/**
 * Contains common functionality for frequency dependant
 * inspector.
 *
 */
public abstract class InspectorFrequencySectionView extends InspectorSectionView {

    /**
     * Set once in the constructor and readable by subclasses.
     */
    protected final PowerUnitSetting txPowerUnitSelection;

    public InspectorFrequencySectionView(InspectorModel model, PowerUnitSetting txPowerSetting) {
        super(model);
        this.txPowerUnitSelection = txPowerSetting;
    }

}

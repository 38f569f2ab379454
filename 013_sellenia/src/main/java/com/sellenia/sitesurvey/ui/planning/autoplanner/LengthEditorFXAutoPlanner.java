/*
 * Length editor variant for the autoplanner whose unit label shows the unit abbreviation followed
 * by the localized antenna height description.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.ObservableValue2;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.length.LengthEditorFX;
import com.sellenia.wifi.physics.Length;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class LengthEditorFXAutoPlanner extends LengthEditorFX {

    public LengthEditorFXAutoPlanner(
            TextField lengthField,
            Label lengthAbbrevLabel,
            LengthUnitSetting lengthUnitSetting,
            ObservableValue2<Length> lengthProperty,
            Length initialLength) {
        super(lengthField, lengthAbbrevLabel, lengthUnitSetting, lengthProperty, initialLength);
    }

    @Override
    public void updateLengthUnitAbbrevLabel() {
        // Built from the inherited lengthUnit and lengthAbbrevLabel, with a single space between
        // the abbreviation and the localized text.
        lengthAbbrevLabel.setText(lengthUnit.getAbbrev() + " " +
                Messages.getString("AutoPlannerView.AntennaHeightDescription"));
    }
}

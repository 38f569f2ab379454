/*
 * Length editor for the auto-planner whose unit label shows the unit abbreviation followed by a
 * localized antenna-height description. All other behaviour comes from LengthEditorFX, which takes
 * the same five constructor arguments.
 */
package com.sellenia.sitesurvey.ui.planning.autoplanner;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.length.LengthEditorFX;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ValueHolder;
import com.sellenia.wifi.physics.Length;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class LengthEditorFXAutoPlanner extends com.sellenia.sitesurvey.ui.length.LengthEditorFX {
    public LengthEditorFXAutoPlanner(TextField textField, Label lengthAbbrevLabel, LengthUnitSetting lengthUnitSetting, ValueHolder<Length> holder, Length length) {
        super(textField, lengthAbbrevLabel, lengthUnitSetting, holder, length);
    }

    @Override
    public void updateLengthUnitAbbrevLabel() {
        // Replaces the base label text; lengthAbbrevLabel and lengthUnit are inherited fields, and
        // a single space separates the abbreviation from the message text.
        lengthAbbrevLabel.setText(lengthUnit.getAbbrev() + " " + Messages.getString("AutoPlannerView.AntennaHeightDescription"));
    }
}

package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;

import java.util.List;

import javafx.scene.paint.Color;

public class AccessPointColorSpecification implements Specification<Radio> {

    private final List<Color> selectedColors;

    public AccessPointColorSpecification(List<Color> selectedColors) {
        this.selectedColors = selectedColors;
    }

    @Override
    public boolean matches(Radio radio) {
        // An empty selection applies no filter, so every radio matches. Otherwise a radio matches
        // when its owner's box color is among the selected colors; a radio with no owner never
        // matches.
        if(selectedColors.size() == 0) {
            return true;
        }

        return radio.getOwner() != null && selectedColors.contains(AccessPointBox.getColor(radio.getOwner()));
    }
}

/*
 * Holds two user-defined areas, one currently selected and one completed, as plain mutable
 * references. Either one is null until it is set, and the setters accept any value without checks.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;

public class AreaSelection {

    private UserDefinedArea currentSelectedArea;
    private UserDefinedArea completedArea;

    public UserDefinedArea getCurrentSelectedArea() {
        return currentSelectedArea;
    }

    public void setCurrentSelectedArea(UserDefinedArea currentSelectedArea) {
        this.currentSelectedArea = currentSelectedArea;
    }

    public UserDefinedArea getCompletedArea() {
        return completedArea;
    }

    public void setCompletedArea(UserDefinedArea completedArea) {
        this.completedArea = completedArea;
    }

}

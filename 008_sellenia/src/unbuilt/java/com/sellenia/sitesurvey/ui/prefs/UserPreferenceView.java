/*
 * Contract a preferences controller uses to drive its dialog. Setters push current values in, is
 * and get methods read the user's choices, and add methods register listeners for user actions.
 * show opens the dialog and dispose discards it.
 */
package com.sellenia.sitesurvey.ui.prefs;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

public interface UserPreferenceView {

    void show();

    void dispose();

    void setMetersButtonSelected(boolean selected);

    boolean isMetersSelected();

    void addMetersButtonListener(UpdateListener listener);

    void setFeetButtonSelected(boolean selected);

    void setRTLSButtonSelected(boolean selected);
    
    boolean isFeetSelected();

    boolean isRTLSSelected();

    /**
     * Pairs with setRestartLabelVisible to read back the warning's state.
     */
    boolean isRestartLabelVisible();

    void setSelectedRegulatoryDomain(RegulatoryDomain regulatoryDomain);

    RegulatoryDomain getSelectedRegulatoryDomain();

    void addFeetButtonListener(UpdateListener listener);

    void addOkListener(UpdateListener listener);

    void addCancelListener(UpdateListener listener);

    void addRTLSFeatureListener(UpdateListener listener);
    
    void addRegulatoryDomainSelectionListener(UpdateListener listener);

    void setRestartLabelVisible(boolean visible);

    void setSurveyScrolling(boolean enabled);

    boolean isScrollingSelectionEnabled();
}

/*
 * A switch option labelled with the "view as" text plus the mobile device adapter name. Its actual
 * toggle is created later by setupToggle, from reporting hooks and a view offset manager.
 */
package com.sellenia.survey.application.ui.analysis.options;

import com.sellenia.sitesurvey.ui.heatmap.ViewAsMobileDeviceToggleView;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.survey.model.adapter.WlanAdapter;

/**
 * JavaFX Toggle whether to show {@link ViewOffsetManager} Settings (View as Mobile Device -Toggle)
 */
@SuppressWarnings({
        "squid:MaximumInheritanceDepth"
})
public class ViewAsMobileDeviceSwitchOption extends SwitchOption {


    private static final String VIEW_AS_TEXT = AdapterSelectionOption.VIEW_AS_TEXT;
    private static final String MOBILE_DEVICE_LABEL_TEXT = WlanAdapter.MOBILE_DEVICE_ADAPTER_NAME;
    
    private ViewAsMobileDeviceToggleView viewOffsetToggleView;

    public ViewAsMobileDeviceSwitchOption() {
        super(VIEW_AS_TEXT + " " + MOBILE_DEVICE_LABEL_TEXT);
    }
    
    // Must run before the switch is used: it builds the toggle view inside the inherited box and
    // replaces the inherited toggleSwitchButton with that view's switch. Each call creates a new
    // view.
    public void setupToggle(ReportingHooks reportingHooks, ViewOffsetManager viewOffsetManager) {
        viewOffsetToggleView = new ViewAsMobileDeviceToggleView(box, reportingHooks, viewOffsetManager);
        this.toggleSwitchButton = viewOffsetToggleView.getSwitch();
    }

    // Returns null until setupToggle has run.
    public ViewAsMobileDeviceToggleView getViewAsMobileDeviceToggleView() {
        return viewOffsetToggleView;
    }

}

/*
 * A label that shows a 3D status as short text, styled with either a pass or a fail style class,
 * with the long description as a 12-point tooltip when there is one.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.accesspoint.ThreeDeeStatus;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class StatusLabel extends Label{
    private static final String STATUS_LABEL_PASS_STYLE_CLASS = "building-or-floor-status-label-pass";
    private static final String STATUS_LABEL_FAIL_STYLE_CLASS = "building-or-floor-status-label-fail";
    
    public void updateStatus(ThreeDeeStatus threeDeeStatus) {
        
        // Removes one status style class and adds the other, so a label reused across updates does
        // not carry both classes.
        if(threeDeeStatus.isOk()) {
            UIUtil.replaceStyleClass(this, STATUS_LABEL_FAIL_STYLE_CLASS, STATUS_LABEL_PASS_STYLE_CLASS);
        } else {
            UIUtil.replaceStyleClass(this, STATUS_LABEL_PASS_STYLE_CLASS, STATUS_LABEL_FAIL_STYLE_CLASS);
        }
        
        this.setText(threeDeeStatus.getShortDescription());
        // An empty long description clears the tooltip, so text from an earlier status does not
        // linger. Otherwise a new Tooltip is built on each call.
        if(!threeDeeStatus.getLongDescription().isEmpty()) {
            Tooltip tooltip = new Tooltip();
            tooltip.setText(threeDeeStatus.getLongDescription());
            tooltip.setFont(ESSFont.REGULAR.getJFXFont(12));
            this.setTooltip(tooltip);
        } else {
            this.setTooltip(null);
        }
    }

}

/*
 * Label that shows a ThreeDeeStatus. It switches between a pass and a fail style class and shows
 * the status's short description as its text. A 12-point tooltip with the long description is
 * attached only when that description is non-empty.
 */
package com.sellenia.sitesurvey.ui.building.jfx;

import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ESSFont;
import com.sellenia.support.ThreeDeeStatus;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class StatusLabel extends Label {

    private static final String STATUS_LABEL_PASS_STYLE_CLASS = "building-or-floor-status-label-pass";
    private static final String STATUS_LABEL_FAIL_STYLE_CLASS = "building-or-floor-status-label-fail";

    /**
     * This method needs to be run on JFX thread
     */
    public void updateStatus(ThreeDeeStatus status) {
        if (status.isOk()) {
            UIUtil.replaceStyleClass(this, STATUS_LABEL_FAIL_STYLE_CLASS, STATUS_LABEL_PASS_STYLE_CLASS);
        } else {
            UIUtil.replaceStyleClass(this, STATUS_LABEL_PASS_STYLE_CLASS, STATUS_LABEL_FAIL_STYLE_CLASS);
        }

        setText(status.getShortDescription());
        if (!status.getLongDescription().isEmpty()) {
            final Tooltip tooltip = new Tooltip();
            tooltip.setText(status.getLongDescription());
            tooltip.setFont(ESSFont.REGULAR.getJFXFont(12));
            setTooltip(tooltip);
        } else {
            setTooltip(null);
        }
    }
}

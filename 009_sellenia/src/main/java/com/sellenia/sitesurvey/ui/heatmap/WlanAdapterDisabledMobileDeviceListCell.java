/*
 * Renders WLAN adapter entries in a list cell on top of the base cell's rendering, greying out and
 * disabling any adapter flagged as a mobile device offset so that it cannot be picked.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;

public class WlanAdapterDisabledMobileDeviceListCell extends WlanAdapterListCell {
    private static String DISABLED_ITEM_STYLE = "-fx-opacity: 0.2;";

    @Override
    protected void updateItem(WlanAdapter wlanAdapter, boolean empty) {
        super.updateItem(wlanAdapter, empty);
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (wlanAdapter == null || empty) {
                setGraphic(null);
            } else {
                setText(wlanAdapter.getComboBoxName());
                setTooltip(getTooltip(wlanAdapter));
                // Disable and the faded style come from the same flag, so a disabled item always
                // looks faded and an enabled one gets an empty style.
                setDisable(wlanAdapter.isMobileDeviceOffset());
                setStyle(wlanAdapter.isMobileDeviceOffset() ? DISABLED_ITEM_STYLE : "");
            }
        });
    }
}

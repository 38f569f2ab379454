/*
 * Renders a WlanAdapter in a JavaFX list, showing its combo box name as text. An HTML tooltip is
 * built only for adapters that are neither raw nor a mobile-device offset. updateItem defers every
 * change to the JavaFX thread, so the cell's text, tooltip and graphic are set slightly after
 * JavaFX calls it.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.WlanBand;

import java.util.Optional;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

public class WlanAdapterListCell extends ListCell<WlanAdapter> {

    public WlanAdapterListCell() {
        super();
        // Places any graphic to the left of the text.
        setContentDisplay(ContentDisplay.LEFT);
    }

    @Override
    protected void updateItem(WlanAdapter wlanAdapter, boolean empty) {

        super.updateItem(wlanAdapter, empty);
        // The lambda captures the adapter and empty flag from this call, so the deferred update
        // applies exactly those values.
        JavaFXUtil.runLaterInJfxThread(() -> {

            if (wlanAdapter == null || empty) {

                // Clears text, tooltip and graphic so a reused, now empty cell shows nothing left
                // from its previous adapter.
                setText(null);
                setTooltip(null);
                setGraphic(null);
            } else {

                setText(wlanAdapter.getComboBoxName());
                setTooltip(getTooltip(wlanAdapter));
            }
        });
    }

    protected Tooltip getTooltip(WlanAdapter wlanAdapter) {

        if (!wlanAdapter.isRaw() && ! wlanAdapter.isMobileDeviceOffset()) {

            final StringBuilder sb = new StringBuilder();

            sb.append("<h2>");
            sb.append(wlanAdapter.getName());
            sb.append("</h2>");
            sb.append("<br/>");

            sb.append("<p>");
            // Sorting with the reversed band comparator and taking the first element picks the
            // band that sorts last in the comparator's order. No bands means no band text is
            // added.
            wlanAdapter.getAdapterTechnologies().stream()
                    .sorted(WlanBand.getComparator().reversed()).findFirst()
                    .ifPresent(band -> sb.append(band.toString() + "  -  "));

            final String mimo = wlanAdapter.getDataRateSettings().getMimoDefinition().describe();
            sb.append(mimo + "  -  " + wlanAdapter.getDataRateSettings().getMaxSupportedBandwidth().getBandwidthName());
            sb.append("</p>");

            // Adds one paragraph per band-to-description entry, and only when conversion info is
            // present.
            wlanAdapter.getDataRateSettings().getConversionInfo()
                    .ifPresent(info -> info.forEach((band, description) -> {

                        sb.append("<br/>");
                        sb.append("<p>");
                        sb.append(band.describe() + ":   " + description);
                        sb.append("</p>");
                    }));

            return ToolTipUtil.createHtmlTooltipJfx(sb.toString(), Optional.empty());
        } else {
            // Null means raw and mobile-device-offset adapters show no tooltip.
            return null;
        }
    }
}

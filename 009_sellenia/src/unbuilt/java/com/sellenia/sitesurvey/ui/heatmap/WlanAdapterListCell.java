/*
 * List cell for WLAN adapters that shows each adapter's combo box name and an HTML tooltip. The
 * tooltip lists the adapter name, its leading wireless technology, its MIMO setup, its maximum
 * bandwidth, and any per-band conversion info. Raw adapters and mobile-device-offset adapters get
 * no tooltip. Cell changes run through JavaFXUtil.runLaterInJfxThread.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.ie.SelleniaCoreAdapters;

import java.util.Optional;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;

public class WlanAdapterListCell extends ListCell<WlanAdapter>
{

    public WlanAdapterListCell() {
        // Any graphic is placed left of the text.
        setContentDisplay(ContentDisplay.LEFT);
    }

    @Override
    protected void updateItem(WlanAdapter adapter, boolean isEmpty) {
        super.updateItem(adapter, isEmpty);

        // The lambda captures this call's adapter and isEmpty, so the deferred update applies
        // exactly the item passed here.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (adapter != null && !isEmpty) {
                setText(adapter.getComboBoxName());
                setTooltip(getTooltip(adapter));
            } else {
                setText(null);
                setTooltip(null);
                setGraphic(null);
            }
        });
    }

    /**
     * Returns null for raw or mobile-device-offset adapters, and setTooltip(null) then removes any
     * tooltip. Otherwise it builds HTML with the name as a heading, then a paragraph of
     * technology, MIMO and bandwidth.
     */
    protected Tooltip getTooltip(WlanAdapter adapter) {
        if (adapter.isRaw() || adapter.isMobileDeviceOffset() ) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<h2>");
        builder.append(adapter.getName());
        builder.append("</h2>");
        builder.append("<br/>");
        builder.append("<p>");
        // Sorting with the reversed band comparator and taking the first element picks the
        // technology that the comparator ranks last. If the adapter has no technologies, this part
        // and its separator are left out.
        adapter.getAdapterTechnologies()
                .stream()
                .sorted(WlanBand.getComparator()
                                .reversed()
                )
                .findFirst()
                .ifPresent(c
                                -> builder.append(c.getWifiAllianceName() + "  -  ")
                );
        // The MIMO description and the maximum bandwidth name are joined with the same "  -  "
        // separator used after the technology.
        builder.append(SelleniaCoreAdapters.describeMimo(adapter.getDataRateSettings()
                                                               .getMimoDefinition())
                        + "  -  "
                        + adapter.getDataRateSettings()
                                 .getMaxSupportedBandwidth()
                                 .getBandwidthName()
        );
        builder.append("</p>");
        // When conversion info is present, each band in the map adds its own paragraph in the form
        // "band description:   info".
        adapter.getDataRateSettings()
               .getConversionInfo()
               .ifPresent(conversionFunctionInfos -> {
                   conversionFunctionInfos
                                  .forEach((band, info) -> {
                                      builder.append("<br/>");
                                      builder.append("<p>");
                                      builder.append(band.describe() + ":   "
                                              + info);
                                      builder.append("</p>");
                                  });
               });
        // An empty Optional is passed as the second tooltip argument.
        return ToolTipUtil.createHtmlTooltipJfx(builder.toString(), Optional.empty());
    }
}

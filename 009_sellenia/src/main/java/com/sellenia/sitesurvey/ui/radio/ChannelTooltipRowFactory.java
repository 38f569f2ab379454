/*
 * Builds the channel rows of an access point tooltip for one radio. When the radio is simulated,
 * is not a WLAN radio, or has no overriding channel configuration, the measured channel gives a
 * single range row if it is wider than 20 MHz, and otherwise no row. When a measured WLAN radio
 * carries an override, two rows are returned: the overriding channel, then the channel the
 * measurement itself reported. Each of these is shown as a range if it is wider than 20 MHz, or
 * through describe() if not.
 */
package com.sellenia.sitesurvey.ui.radio;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.channel.ChannelRenderingUtil;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelTooltipRowFactory implements TooltipRowFactory {

    /**
     * Static shorthand for the constructor; each call returns a new factory bound to the given
     * radio.
     */
    public static ChannelTooltipRowFactory channelTooltipRow(Radio radio) {
        return new ChannelTooltipRowFactory(radio);
    }

    private final Radio radio;

    public ChannelTooltipRowFactory(Radio radio) {
        this.radio = radio;
    }

    @Override
    public List<TooltipRow> create(AccessPointMeasurement accessPointMeasurement) {
        // The || chain short-circuits, so the cast to MeasuredWifiRadio is reached only for a
        // radio that is neither simulated nor non-WLAN; any radio failing one of these tests, or
        // one whose configuration is not an override, takes this branch.
        if (radio.isSimulated() || !radio.isWlanRadio() || !(((MeasuredWifiRadio) radio).getChannelConfiguration() instanceof OverridingChannelConfiguration)) {

            // Only a measured channel wider than 20 MHz gets a row here, formatted as a range; a
            // 20 MHz or narrower one gives an empty list, so no channel row appears.
            if (accessPointMeasurement.getChannel().getBandwidth()
                                      .getBandwidthMHz() > ChannelBandwidth.BW_20.getBandwidthMHz()) {
                return Collections.singletonList(new TooltipRow(Messages.getString("ChannelTooltipRowFactory.WideChannelRowTitle"),
                        ChannelRenderingUtil.formatChannelRange(accessPointMeasurement.getChannel())));
            }

            return Collections.emptyList();
        }

        // Reached only for a measured WLAN radio with an overriding configuration, so both casts
        // hold.
        Channel overriddenChannel = ((OverridingChannelConfiguration) ((MeasuredWifiRadio) radio)
                .getChannelConfiguration()).getChannel();


        // Always two rows, in this order: the override first, then the measured channel, each
        // titled as wide or narrow by its bandwidth.
        List<TooltipRow> tooltipRows = new ArrayList<>();
        if (overriddenChannel.getBandwidth()
                             .getBandwidthMHz() > ChannelBandwidth.BW_20.getBandwidthMHz()) {
            tooltipRows.add(new TooltipRow(Messages.getString("ChannelTooltipRowFactory.WideChannelRowTitle"),
                    ChannelRenderingUtil.formatChannelRange(overriddenChannel)));
        }
        else {
            tooltipRows.add(new TooltipRow(Messages.getString("ChannelTooltipRowFactory.NarrowChannelRowTitle"), overriddenChannel.describe()));
        }

        if (accessPointMeasurement.getChannel()
                                  .getBandwidth()
                                  .getBandwidthMHz() > ChannelBandwidth.BW_20.getBandwidthMHz()) {
            tooltipRows.add(new TooltipRow(Messages.getString("ChannelTooltipRowFactory.OriginalWideChannelRowTitle"),
                    ChannelRenderingUtil.formatChannelRange(accessPointMeasurement.getChannel())));
        }
        else {
            tooltipRows.add(new TooltipRow(Messages.getString("ChannelTooltipRowFactory.OriginalNarrowChannelRowTitle"), accessPointMeasurement.getChannel().describe()));
        }
        return tooltipRows;
    }
}

/*
 * Menu action that freezes a fixed list of measured radios handed in when the menu is built. Its
 * label is singular for exactly one radio and plural otherwise. Its long text lists the owning
 * access point names as HTML, one line per radio. When triggered, it takes one timestamp on the
 * AWT thread and splits the list into Wi-Fi and Bluetooth radios, freezing each group through its
 * own service with that same time.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.BaseAction;
import com.sellenia.accesspoint.AccessPointService;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class FreezeSelectedRadiosOnMapAction extends BaseAction {

    private final AccessPointService accessPointService;
    /**
     * Kept as given, so the radios frozen are those collected when the menu was built, not the
     * selection at click time.
     */
    private final List<MeasuredRadio<?, ?>> freezableRadios;
    private final TimeSource clock;

    public FreezeSelectedRadiosOnMapAction(AccessPointService accessPointService,
                                           List<MeasuredRadio<?, ?>> freezableRadios,
                                           TimeSource clock) {
        super(createActionName(freezableRadios.size()));
        this.freezableRadios = freezableRadios;
        this.accessPointService = accessPointService;
        this.clock = clock;

        setLongText(createAccessPointNameTooltip());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> SwingUtilitiesSellenia.runInAwtThread(() -> {
            TimePoint time = clock.now();
            List<MeasuredWifiRadio> wlanRadios = freezableRadios.stream()
                    .filter(Radio::isWlanRadio)
                    .map(MeasuredWifiRadio.class::cast)
                    .collect(Collectors.toList());
            List<MeasuredBleRadio> bleRadios = freezableRadios.stream()
                    .filter(Radio::isBluetooth)
                    .map(MeasuredBleRadio.class::cast)
                    .collect(Collectors.toList());

            accessPointService.getWifiService().freezeRadios(wlanRadios, time);
            accessPointService.getBleService().freezeRadios(bleRadios, time);
        });
    }

    private String createAccessPointNameTooltip() {
        StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        // An access point with two radios in the list appears twice, once per radio.
        for ( MeasuredRadio<?, ?> freezableRadio : freezableRadios ) {
            buf.append(freezableRadio.getOwner().getAccessPointNote().getName() + "<br>");
        }
        buf.append("</html>");
        return buf.toString();
    }

    private static String createActionName(int freezableRadios) {
        // Example: 1 gives the singular text, while 0 or 3 give the plural one.
        if ( freezableRadios == 1 ) {
            return Messages.getString("FreezeSelectedAccessPointsOnMapAction.NameSingular");
        }
        return Messages.getString("FreezeSelectedAccessPointsOnMapAction.NamePlural");
    }
}

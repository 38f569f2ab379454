/*
 * Keeps one row per allowed channel of a single band and fills each row's spectrum utilization,
 * overlap, radio and noise-floor properties from the inspector model. Rows are rebuilt from the
 * regulatory domain. Spectrum utilization comes from a SpectrumStatisticsCalculator fed with the
 * model's focused spectrums, and the signal columns are recomputed from radios that report a known
 * power. The listeners for spectrum and scan updates act only while enabled is true, and they pass
 * their work to SInspectorUtils.runWhenSuspendCtrIsZero under a key built from the band name and
 * the action. After each pass the matching UpdateSupport fires so that views can refresh those
 * columns.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.spectrum.statistics.SpectrumStatisticsCalculator;
import com.sellenia.sitesurvey.ui.spectrum.SpectrumUtils;
import com.sellenia.sitesurvey.ui.survey.sinspector.util.ChannelOverlap;
import com.sellenia.sitesurvey.ui.survey.sinspector.util.ChannelOverlapType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SInspectorChannelTableModel {

    /**
     * Radios whose signal is below this level are left out of every channel's overlap set.
     */
    private static final Power ccaThreshold = Power.dBm(-85);

    private final ObservableList<SInspectorChannel> rows = FXCollections.observableArrayList();
    private final SInspectorModel model;
    private final FrequencyBand band;
    private final UpdateSupport spectrumColumnChangeEvent = new UpdateSupport();
    private final UpdateSupport signalColumnChangeEvent = new UpdateSupport();
    final BooleanProperty enabled = new SimpleBooleanProperty(false);
    /**
     * Holds the spectrums counted for utilization. It mirrors the focused-spectrum list only while
     * enabled, being seeded when enabled turns on and cleared when it turns off.
     */
    final SpectrumStatisticsCalculator spectrumStack;

    public SInspectorChannelTableModel(SInspectorModel model,
            FrequencyBand band) {
        this.model = model;
        this.band = band;

        // Rows are built before spectrumStack is assigned, which works because
        // reinitializeChannels does not touch it. The revalidations further down must run after
        // the assignment.
        reinitializeChannels();

        spectrumStack = new SpectrumStatisticsCalculator(band);
        model.focusedSpectrumsProperty(band).addListener(new ListChangeListener<SInspectorFocusedSpectrum>() {

            @Override
            public void onChanged(
                    Change<? extends SInspectorFocusedSpectrum> change) {
                if (enabled.get()) {
                    // One change can carry several sub-changes, and within each one removals are
                    // applied before additions.
                    while (change.next()) {
                        if (change.wasRemoved()) {
                            change.getRemoved().forEach(s -> spectrumStack.remove(s.getSpectrum()));
                        }
                        if (change.wasAdded()) {
                            change.getAddedSubList().forEach(s -> spectrumStack.add(s.getSpectrum()));
                        }
                    }
                    SInspectorUtils.runWhenSuspendCtrIsZero(getModel(), "SInspectorChannelTableModel." + band.getName() + ".RevalidateSpec", () -> revalidateSpecrtrumColumns());
                }
            }            
        });

        model.getScanningSignalsUpdatedEvent().addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                if (enabled.get()) {
                    SInspectorUtils.runWhenSuspendCtrIsZero(getModel(), "SInspectorChannelTableModel." + band.getName() + ".RevalidateSig", () -> revalidateSignalColumns());
                }
            }
        });
        
        // Both columns are computed once at construction whatever the enabled state, so
        // utilization here comes from a calculator that has not been fed any spectrum yet.
        revalidateSignalColumns();
        revalidateSpecrtrumColumns();

        // A domain change replaces every row with a new SInspectorChannel. The rows are refilled
        // and sorted, then revalidated as at creation.
        model.regulatoryDomainProperty().addListener((InvalidationListener) observable -> {
            reinitializeChannels();
            revalidateSignalColumns();
            revalidateSpecrtrumColumns();
        });
        
        enabled.addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                    Boolean oldValue, Boolean newValue) {
                // Changes made while disabled were ignored, so on enable the whole current focused
                // list is added in one go.
                if (enabled.get()) {
                    for (SInspectorFocusedSpectrum rs : model.focusedSpectrumsProperty(band)) {
                        spectrumStack.add(rs.getSpectrum());
                    }
                    SInspectorUtils.runWhenSuspendCtrIsZero(getModel(), "SInspectorChannelTableModel." + band.getName() + ".ToggleEnabled", () -> {
                        revalidateSpecrtrumColumns();
                        revalidateSignalColumns();
                    });
                } else {
                    // Clearing on disable matters because removal events that arrive while
                    // disabled are skipped and would otherwise leave stale spectrums behind.
                    spectrumStack.clear();
                }
            }

        });

    }
    
    public BooleanProperty enabledProperty() {
        return enabled;
    }
    

    /**
     * Clears the rows and refills them from SpectrumUtils.SPECTRUM_CHANNELS, keeping channels of
     * this band whose primary number the current domain allows, then sorts them by Channel order.
     * Each row is a new object, so its columns stay unset until the next revalidation.
     */
    private void reinitializeChannels() {
        this.rows.clear();
        RegulatoryDomain regdom = model.regulatoryDomainProperty().get();
        for (Channel c : SpectrumUtils.SPECTRUM_CHANNELS) {
            if (band.equals(FrequencyBand.forChannel(c)) && regdom
                    .getAllowedChannels().containsPrimaryNumber(c.getPrimaryNumber())) {
                this.rows.add(new SInspectorChannel(c));
            }
        }
        Collections.sort(this.rows,
                (l, r) -> l.getChannel().compareTo(r.getChannel()));
    }

    @SuppressWarnings("deprecation")
    void revalidateSpecrtrumColumns() {
        // The rows' channels are gathered into a set so utilization is fetched in one call. Each
        // row then takes its own value, and a channel missing from the returned map gets null.
        Set<Channel> allChannels = new HashSet<>();
        for (SInspectorChannel row : this.rows) {
            allChannels.add(row.getChannel());
        }
        Map<Channel, Percentage> values = spectrumStack
                .getUtilizationForChannels(allChannels);
        for (SInspectorChannel row : this.rows) {
            row.spectrumUtilizationProperty().set(values.get(row.getChannel()));
        }
        spectrumColumnChangeEvent.stateUpdated();
    }

    @SuppressWarnings("deprecation")
    void revalidateSignalColumns() {
        List<SInspectorRadio> radios = getModel().radiosProperty(getBand());
        List<SInspectorRadio> powerRad = new ArrayList<>();
        Map<SInspectorRadio, Power> signals = new HashMap<>();
        Map<SInspectorRadio, Power> noises = new HashMap<>();
        Map<Integer, Set<SInspectorRadio>> radsByPriCh = new HashMap<>();

        // Filter only radios which have power values
        for(SInspectorRadio r : radios) {
            RadioPowerValue pv = r.powerValueProperty().get();
            if (pv != null) {
                if (pv.getPower().isKnown()) {
                    noises.put(r, pv.getNoise());
                    signals.put(r, pv.getPower());
                    powerRad.add(r);
                    // Group by primary channel:
                    Integer primaryNumber = r.getChannel().getPrimaryNumber();
                    Set<SInspectorRadio> radsOnSameChannel = radsByPriCh
                            .get(primaryNumber);
                    if (radsOnSameChannel == null) {
                        radsOnSameChannel = new HashSet<>();
                        radsByPriCh.put(primaryNumber, radsOnSameChannel);
                    }
                    radsOnSameChannel.add(r);
                }
            }
        }
        
        Map<Integer, Set<SInspectorChannelOverlap>> chansToOverlaps = new HashMap<>();
        // For every known channel of this band, each strong enough radio whose channel overlaps it
        // with a type other than NONE adds an entry, so one radio can appear in the sets of
        // several channels. The map is keyed by primary number, so if two known channels share
        // one, the later set replaces the earlier.
        for(Channel c : Channel.KNOWN_CHANNELS) {
            if(!band.equals(FrequencyBand.forChannel(c))) continue;
            Set<SInspectorChannelOverlap> overlaps = new HashSet<>();
            chansToOverlaps.put(c.getPrimaryNumber(), overlaps);
            for(int index = 0; index < powerRad.size(); index++) {
                SInspectorRadio r = powerRad.get(index);
                Power pwr = signals.get(r);
                
                if(pwr.isBelow(ccaThreshold)) continue;
                
                ChannelOverlap overlap = ChannelOverlap.calculateForChannels(c, r.getChannel(), true, false);
                if (!ChannelOverlapType.NONE.equals(overlap.getType())) {
                    overlaps.add(new SInspectorChannelOverlap(c, r, overlap, pwr));
                }            
            }
        }
        
        // Keeps the loudest noise per primary channel: radios on one channel reporting -95 dBm and
        // -90 dBm leave -90 dBm stored.
        Map<Integer, Power> noisePerChannel = new HashMap<>();
        for(SInspectorRadio r : powerRad) {
            Integer primaryNumber = r.getChannel().getPrimaryNumber();
            Power noise = noises.get(r);
            Power stored = noisePerChannel.get(primaryNumber);
            if(noise != null && noise.isKnown() && (stored == null || stored.isBelow(noise))) {
                noisePerChannel.put(primaryNumber, noise);
            }                        
        }

        for (SInspectorChannel channel : rows) {
            Integer primaryNumber = channel.getChannel().getPrimaryNumber();
            // A row whose primary number matched no known channel of the band receives null here.
            channel.channelOverlapProperty().set(chansToOverlaps.get(primaryNumber));
            
            Set<SInspectorRadio> radios2 = radsByPriCh.get(primaryNumber);
            // Rows with no radios get an empty set, and rows with no known noise get UnknownPower,
            // so neither column is given null.
            channel.radiosProperty().set(radios2 == null ? Collections.emptySet() : radios2);
            Power power = noisePerChannel.get(primaryNumber);
            channel.noiseFloorProperty().set(power == null ? UnknownPower.getInstance() : power);
        }
        this.signalColumnChangeEvent.stateUpdated();

    }

    public SInspectorModel getModel() {
        return model;
    }

    public FrequencyBand getBand() {
        return band;
    }

    public ObservableList<SInspectorChannel> getRows() {
        return rows;
    }

    public Observable getSpectrumColumnChangeEvent() {
        return spectrumColumnChangeEvent;
    }

    public Observable getSignalColumnChangeEvent() {
        return signalColumnChangeEvent;
    }
}

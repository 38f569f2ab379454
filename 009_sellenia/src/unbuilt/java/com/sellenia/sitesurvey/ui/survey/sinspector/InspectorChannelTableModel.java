/*
 * Keeps one row per channel of the band that the current regulatory domain allows, sorted by
 * channel. It refreshes two groups of per-row values: spectrum utilization from a running
 * statistics calculator, and signal data from the model's radios (overlapping radios, radios on
 * the channel, noise floor). While enabled is set, the calculator mirrors the band's focused
 * spectrums and model events queue refreshes. While it is clear, the calculator is emptied and
 * those events are ignored. Each refresh ends by firing its own update event so views can redraw
 * the matching columns.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.commons.event.Observable;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.fraction.Percentage;
import com.sellenia.modelservice.spectrum.statistics.SpectrumStatisticsCalculator;
import com.sellenia.sitesurvey.ui.survey.sinspector.util.ChannelOverlap;
import com.sellenia.sitesurvey.ui.survey.sinspector.util.ChannelOverlapType;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.wifi.physics.UnknownPower;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Contains a list of {@link InspectorChannel} instances which represent the individual
 * channels in this model's frequency band. The purpose of this class is to provide data for the
 * channel table view.
 */
public class InspectorChannelTableModel {
    /**
     * Radios whose power is below -85 dBm are left out of the overlap sets built in
     * revalidateSignalColumns.
     */
    private final static Power ccaThreshold = Power.dBm(-85);
    
    private final ObservableList<InspectorChannel> rows = FXCollections.observableArrayList();
    private final InspectorModel model;
    private final FrequencyBand band;
    private final UpdateSupport spectrumColumnChangeEvent = new UpdateSupport();
    private final UpdateSupport signalColumnChangeEvent = new UpdateSupport();
    /**
     * Package-visible flag that starts false. Until it is set, no spectrums are accumulated and no
     * event-driven refresh runs.
     */
    final BooleanProperty enabled = new SimpleBooleanProperty(false);
    private final SpectrumStatisticsCalculator spectrumStack;

    public InspectorChannelTableModel(InspectorModel model, FrequencyBand band) {
        this.model = model;
        this.band = band;

        reinitializeChannels();
        
        // Rows are sorted here and again after each rebuild. reinitializeChannels rebuilds them in
        // the iteration order of KNOWN_CHANNELS.
        rows.sort(Comparator.comparing(InspectorChannel::getChannel));

        // Must be created before the first revalidateSpectrumColumns call below, which reads it.
        spectrumStack = new SpectrumStatisticsCalculator(band);

        // Applies each removal and addition of focused spectrums to the calculator, then queues
        // one spectrum refresh through InspectorUtils.runWhenSuspendCtrIsZero with a band-specific
        // key. Changes arriving while disabled are dropped, which is why enabling re-adds the
        // whole current list.
        model.focusedSpectrumsProperty(band).addListener((ListChangeListener<InspectorFocusedSpectrum>)change -> {
            if (enabled.get()) {
                while(change.next()) {
                    if (change.wasRemoved())
                        change.getRemoved().forEach(spectrum -> spectrumStack.remove(spectrum.getSpectrum()));

                    if (change.wasAdded())
                        change.getAddedSubList().forEach(spectrum -> spectrumStack.add(spectrum.getSpectrum()));
                }
    
                InspectorUtils.runWhenSuspendCtrIsZero(getModel(), "SInspectorChannelTableModel." + band.getName() + ".RevalidateSpec", () -> {
                    revalidateSpectrumColumns();
                });
            }
        });

        model.getScanningSignalsUpdatedEvent().addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                if (enabled.get())
                    InspectorUtils.runWhenSuspendCtrIsZero(getModel(), "SInspectorChannelTableModel." + band.getName() + ".RevalidateSig", () -> {
                        revalidateSignalColumns();
                    });
            }
        });

        // Revalidating immediately on creation to fill data into columns.
        revalidateSignalColumns();
        revalidateSpectrumColumns();

        // Rows depend on the allowed channels, so the list is rebuilt, re-sorted and both column
        // groups refreshed at once, even while disabled.
        model.regulatoryDomainProperty().addListener(o -> {
            reinitializeChannels();
            rows.sort(Comparator.comparing(InspectorChannel::getChannel));
            revalidateSignalColumns();
            revalidateSpectrumColumns();
        });
        
        // On enable, the calculator is filled from the current focused list, because changes made
        // while disabled were not tracked. On disable it is cleared, so a later enable does not
        // add the same spectrums twice.
        enabled.addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
            if (enabled.get()) {
                for (InspectorFocusedSpectrum spectrum : model.focusedSpectrumsProperty(band)) {
                    spectrumStack.add(spectrum.getSpectrum());
                }
                InspectorUtils.runWhenSuspendCtrIsZero(getModel(), "SInspectorChannelTableModel." + band.getName() + ".ToggleEnabled", () -> {
                    revalidateSpectrumColumns();
                    revalidateSignalColumns();
                });
            } else {
                spectrumStack.clear();
            }
        });
    }
    
    public BooleanProperty enabledProperty() {
        return enabled;
    }
    
    /**
     * Clears rows, then keeps each known channel whose band is this model's band and whose primary
     * number is in the domain's allowed 20 MHz set. Callers sort afterwards.
     */
    private void reinitializeChannels() {
        rows.clear();

        RegulatoryDomain regulatoryDomain = model.regulatoryDomainProperty().get();
        for (Channel channel : Channel.KNOWN_CHANNELS) {
            if (!band.equals(FrequencyBand.forChannel(channel)))
                continue;

            if (!regulatoryDomain.getAllowed20MHzChannels().containsPrimaryNumberAt(channel.getFrequencyBand(), channel.getPrimaryNumber()))
                continue;

            rows.add(new InspectorChannel(channel));
        }
    }

    /**
     * Requests utilization for exactly the channels currently in rows. A channel missing from the
     * returned map gets null.
     */
    private void revalidateSpectrumColumns() {
        Set<Channel> channelSet = new HashSet<>();
        for (InspectorChannel inspectorChannel : rows) {
            channelSet.add(inspectorChannel.getChannel());
        }

        Map<Channel, Percentage> utilization = spectrumStack.getUtilizationForChannels(channelSet);
        
        for (InspectorChannel inspectorChannel : rows) {
            inspectorChannel.spectrumUtilizationProperty().set(utilization.get(inspectorChannel.getChannel()));
        }
        spectrumColumnChangeEvent.stateUpdated();
    }

    /**
     * Builds three lookups from radios with a known power, then writes them into every row. Rows
     * are matched by primary number only, so all radios and overlaps sharing a number land in the
     * same row.
     */
    void revalidateSignalColumns() {
        List<InspectorRadio> radios = getModel().radiosProperty(getBand());

        // Radios which have known power
        final List<InspectorRadio> knownRadios = new ArrayList<>();
        final Map<InspectorRadio, Power> radioPowerMap = new HashMap<>();
        final Map<InspectorRadio, Power> radioNoiseMap = new HashMap<>();
        final Map<Integer, Set<InspectorRadio>> channelByRadiosMap = new HashMap<>();

        for (InspectorRadio radio : radios) {
            // Radios without a known power are skipped
            RadioPowerValue powerValue = radio.powerValueProperty().get();
            // Radios with no power value or an unknown power take no part in any of the maps
            // below.
            if (powerValue == null || !powerValue.getPower().isKnown())
                continue;

            radioNoiseMap.put(radio, powerValue.getNoise());
            radioPowerMap.put(radio, powerValue.getPower());
            knownRadios.add(radio);

            Integer channelNumberForRadio = radio.getChannel().getPrimaryNumber();
            Set<InspectorRadio> radiosForChannelNumber = channelByRadiosMap.get(channelNumberForRadio);
            if (radiosForChannelNumber == null) {
                radiosForChannelNumber = new HashSet<>();
                channelByRadiosMap.put(channelNumberForRadio, radiosForChannelNumber);
            }
            radiosForChannelNumber.add(radio);
        }

        final Map<Integer, Set<InspectorChannelOverlap>> overlapMap = new HashMap<>();
        // Overlap sets are built for every known channel of the band, not only the rows. Each set
        // holds one entry per radio at or above the threshold whose channel overlaps it with a
        // type other than NONE.
        for (Channel channel : Channel.KNOWN_CHANNELS) {
            if (!band.equals(FrequencyBand.forChannel(channel)))
                continue;

            Set<InspectorChannelOverlap> overlapSet = new HashSet<>();
            overlapMap.put(channel.getPrimaryNumber(), overlapSet);

            for (int i = 0; i < knownRadios.size(); i++) {
                InspectorRadio otherRadio = knownRadios.get(i);
                Power otherPower = radioPowerMap.get(otherRadio);
                if (otherPower.isBelow(ccaThreshold))
                    continue;

                ChannelOverlap overlap = ChannelOverlap.calculateForChannels(channel, otherRadio.getChannel(), true, false);

                if (!ChannelOverlapType.NONE.equals(overlap.getType()))
                    overlapSet.add(new InspectorChannelOverlap(channel, otherRadio, overlap, otherPower));
            }
        }

        // The noise floor per channel number is the highest known noise among its radios, and
        // unknown noise values are ignored. For example, radios on channel 6 reporting -95 and -90
        // dBm leave -90 dBm.
        Map<Integer, Power> noiseFloorMap = new HashMap<>();
        for (InspectorRadio radio : knownRadios) {
            Integer channel = radio.getChannel().getPrimaryNumber();
            Power noi = radioNoiseMap.get(radio);
            Power nfp = noiseFloorMap.get(channel);
            if(noi != null && noi.isKnown()){
                if(nfp == null || nfp.isBelow(noi))
                    noiseFloorMap.put(channel, noi);
            }
        }

        for (InspectorChannel channel : rows) {
            Integer channelNumber = channel.getChannel().getPrimaryNumber();
            channel.channelOverlapProperty().set(overlapMap.get(channelNumber));
            Set<InspectorRadio> rads = channelByRadiosMap.get(channelNumber);
            // A channel with no radios gets an empty set, and one with no noise reading gets
            // UnknownPower. Overlap sets exist for every row because overlapMap covers all
            // channels of the band.
            channel.radiosProperty().set(rads == null ? Collections.emptySet() : rads);
            Power power = noiseFloorMap.get(channelNumber);
            channel.noiseFloorProperty().set((power == null) ? UnknownPower.getInstance() : power);
        }
        signalColumnChangeEvent.stateUpdated();
    }

    // ------------------------------------------------
    // ------------------- GETTERS
    // ------------------------------------------------

    public InspectorModel getModel() {
        return model;
    }

    public FrequencyBand getBand() {
        return band;
    }

    public ObservableList<InspectorChannel> getRows() {
        return rows;
    }

    public Observable getSpectrumColumnChangeEvent() {
        return spectrumColumnChangeEvent;
    }

    public Observable getSignalColumnChangeEvent() {
        return signalColumnChangeEvent;
    }

}

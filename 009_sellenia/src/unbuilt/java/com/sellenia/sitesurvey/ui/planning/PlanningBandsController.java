/*
 * Keeps one multi-channel selection model per known frequency band in step with the planner model,
 * in both directions, for selected channels and for each band's channel bandwidth. The constructor
 * seeds each band model from the planner's channel set, pruning channels the model rejects, then
 * registers listeners; two flags stop a forwarded change from bouncing back through the listener
 * on the other side. Subclasses call loadBandsPanes once channelsPane has been injected to show
 * one view per band.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.radio.MultiChannelSelectionModel;
import com.sellenia.sitesurvey.ui.radio.MultiChannelSelectionView;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.support.ValueHolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.collections.SetChangeListener;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

public abstract class PlanningBandsController
{
    /**
     * Preset channel groupings offered only to the 2.4 GHz model; other bands receive an empty
     * list.
     */
    private static final List<ChannelSet> TWO_GIG_CHANNEL_SET_OPTIONS = Arrays.asList(
            ChannelSet.fromNumbers(FrequencyBand.TWO, 1, 6, 11),
            ChannelSet.fromNumbers(FrequencyBand.TWO, 1, 4, 8, 11),
            ChannelSet.fromNumbers(FrequencyBand.TWO, 1, 7, 13),
            ChannelSet.fromNumbers(FrequencyBand.TWO, 1, 5, 9, 13));

    @FXML
    protected VBox channelsPane;

    private Map<FrequencyBand, MultiChannelSelectionModel> channelSelectionModelByBand = new HashMap<>();

    private final PlannerModel plannerModel;
    /**
     * Set while a change is being forwarded; the listener on the receiving side fires
     * synchronously, sees the flag and returns, so the change is not echoed back endlessly.
     */
    private boolean channelChangePropagationInProgress = false;
    private boolean bandwidthChangePropagationInProgress = false;

    public PlanningBandsController(PlannerModel plannerModel)
    {
        super();
        this.plannerModel = plannerModel;

        // Forward changes in the channel selection models to the planner
        // model and vice versa
        for (FrequencyBand band : FrequencyBand.KNOWN_VALUES)
        {
            MultiChannelSelectionModel channelSelectionModel = new MultiChannelSelectionModel(
                    plannerModel.getRegulatoryDomain(), band,
                    band.equals(FrequencyBand.TWO) ? TWO_GIG_CHANNEL_SET_OPTIONS : Collections.emptyList());

            channelSelectionModelByBand.put(band, channelSelectionModel);

            // Channels the band model refuses are removed from the planner's set here, before the
            // planner listener is registered at the end of the constructor, so that removal is not
            // forwarded.
            Iterator<? extends Channel> iterator = plannerModel.selectedChannels().iterator();
            while (iterator.hasNext())
            {
                Channel channel = iterator.next();
                if (band.equals(channel.getFrequencyBand()))
                {
                    if (!channelSelectionModel.tryAddSelectedChannel(channel))
                    {
                        iterator.remove();
                    }
                }
            }

            // if every channel of the selected bandwidth is selected, select all
            int allOnFrequencyBand = (int) channelSelectionModel.finalChannelsProperty().stream().filter(channel -> channel.getBandwidth() == channelSelectionModel.getSelectedBandwidth()).count();
            // Example: if four channels at the selected bandwidth are final and all four are
            // selected, the counts match and selectAll runs.
            if (channelSelectionModel.selectedChannelsProperty().size() == allOnFrequencyBand)
            {
                channelSelectionModel.selectAll();
            }

            channelSelectionModel.selectedChannelsProperty().addListener((SetChangeListener.Change<? extends Channel> ch) -> selectedChannelsChangedInSelection(ch));

            BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection = plannerModel.getChannelBandwidthSelection(band);
            // Bands without a bandwidth selection get no bandwidth syncing at all.
            if (channelBandwidthSelection != null)
            {
                channelBandwidthSelection.addSelectionUpdateListener(() -> selectedBandwidthChangedInSelection(band));
                // Each direction is invoked once right after its listener is added so the two
                // sides agree from the start: first the planner's bandwidth is pushed into the
                // model, then the model's value is pushed back into the selection.
                selectedBandwidthChangedInSelection(band);

                channelSelectionModel.selectedBandwidthProperty().addListener((observable, oldValue, newValue) -> selectedBandwidthChangedInModel(band));
                selectedBandwidthChangedInModel(band);
            }
        }

        // Registered after every band model is seeded, so pruning during construction does not
        // reach the models through this listener.
        plannerModel.selectedChannels().addListener((SetChangeListener.Change<? extends Channel> ch) -> selectedChannelsChangedInModel(ch));
    }

    /**
     * Copies the planner's selected bandwidth for the band into the band model; the flag keeps the
     * model's bandwidth listener from writing it straight back.
     */
    private void selectedBandwidthChangedInSelection(FrequencyBand band)
    {
        if (!bandwidthChangePropagationInProgress)
        {
            bandwidthChangePropagationInProgress = true;
            try
            {
                MultiChannelSelectionModel channelSelectionModel = channelSelectionModelByBand.get(band);
                channelSelectionModel.setSelectedBandwidth(
                        plannerModel.getChannelBandwidthSelection(band).getSelectedObject());
            }
            finally
            {
                bandwidthChangePropagationInProgress = false;
            }
        }
    }

    /**
     * Mirror of the method above: copies the model's bandwidth into the planner selection for that
     * band.
     */
    private void selectedBandwidthChangedInModel(FrequencyBand band)
    {
        if (!bandwidthChangePropagationInProgress)
        {
            bandwidthChangePropagationInProgress = true;
            try
            {
                BaseObjectSelection<ChannelBandwidth> channelBandwidthSelection = plannerModel.getChannelBandwidthSelection(band);
                MultiChannelSelectionModel channelSelectionModel = channelSelectionModelByBand.get(band);
                ChannelBandwidth bandwidth = channelSelectionModel.getSelectedBandwidth();
                channelBandwidthSelection.select(bandwidth);
            }
            finally
            {
                bandwidthChangePropagationInProgress = false;
            }
        }
    }

    /**
     * A JavaFX set change reports a single added or removed element, so only one branch applies
     * per call.
     */
    private void selectedChannelsChangedInSelection(SetChangeListener.Change<? extends Channel> change)
    {
        if (!channelChangePropagationInProgress)
        {
            channelChangePropagationInProgress = true;
            try
            {
                if (change.wasRemoved())
                {
                    plannerModel.selectedChannels().remove(change.getElementRemoved());
                }
                else if (change.wasAdded())
                {
                    plannerModel.selectedChannels().add(change.getElementAdded());
                }
            }
            finally
            {
                channelChangePropagationInProgress = false;
            }
        }
    }

    /**
     * Routes each added or removed channel to the model of that channel's frequency band.
     */
    private void selectedChannelsChangedInModel(SetChangeListener.Change<? extends Channel> change)
    {
        if (!channelChangePropagationInProgress)
        {
            channelChangePropagationInProgress = true;
            try
            {
                if (change.wasRemoved())
                {
                    Channel channel = change.getElementRemoved();
                    MultiChannelSelectionModel channelSelectionModel = channelSelectionModelByBand.get(channel.getFrequencyBand());
                    channelSelectionModel.selectedChannelsProperty().remove(channel);
                }
                else if (change.wasAdded())
                {
                    Channel channel = change.getElementAdded();
                    MultiChannelSelectionModel channelSelectionModel = channelSelectionModelByBand.get(channel.getFrequencyBand());
                    channelSelectionModel.selectedChannelsProperty().add(channel);
                }
            }
            finally
            {
                channelChangePropagationInProgress = false;
            }
        }
    }

    /**
     * Adds a channel selection view for each known band to the channels pane.
     */
    protected void loadBandsPanes(ValueHolder<RegulatoryDomain> regulatoryDomainHolder)
    {
        // The second view argument is true for every band except 2.4 GHz.
        for (FrequencyBand band : FrequencyBand.knownValuesInOrder())
        {
            final MultiChannelSelectionView multiChannelSelectionView = new
                    MultiChannelSelectionView(true, band != FrequencyBand.TWO, channelSelectionModelByBand.get(band));

            channelsPane.getChildren().add(multiChannelSelectionView.getPane());
        }
    }

    /**
     * Returns the model created in the constructor for the band, or null for a band outside the
     * known values.
     */
    protected MultiChannelSelectionModel getChannelSelectionModelByBand(FrequencyBand frequencyBand)
    {
        return channelSelectionModelByBand.get(frequencyBand);
    }

}

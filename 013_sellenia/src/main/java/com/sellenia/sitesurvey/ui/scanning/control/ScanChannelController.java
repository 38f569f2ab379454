/*
 * Drives the scan-channel dialog. It holds one observable row list per band and wires view
 * actions, dialog close and regulatory-domain changes to small listener objects. On start it loads
 * the given scanner's channels into the rows and then shows the dialog. The rows are the shared
 * state: the quick-option, summary and apply listeners all read or rewrite them. Static helpers
 * build the options, compare sets and rebuild the rows, skipping the rebuild when nothing has
 * changed.
 */
package com.sellenia.sitesurvey.ui.scanning.control;

import com.domainlanguage.time.Duration;
import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.iterator.TransformingIterator;
import com.sellenia.event.ObservableList;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.BaseObservableGroup;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.time.TimeUtil;
import com.sellenia.sitesurvey.ui.accesspoint.NullNamedChannelSet;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.Dialog;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;

public class ScanChannelController {
    private final ScanChannelView view;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final Dialog dialog;
    /**
     * These lists are final and shared with the view and every listener; they are cleared and
     * refilled, never replaced.
     */
    final ObservableList<ChannelRow> lowerBandChannels;
    final ObservableList<ChannelRow> upperBandChannels;
    /**
     * Starts as the null scanner, so listeners that read the wait time before start still have an
     * object to call.
     */
    ChannelScanner currentScanner = NullChannelScanner.INSTANCE;
    /**
     * Each field holds the detach handle for its band's current quick-options binding; the handle
     * is disposed and replaced whenever the options are rebuilt.
     */
    Disposable lowerBandDisposable = NULL_DISPOSABLE;
    Disposable upperBandDisposable = NULL_DISPOSABLE;
    /**
     * Fixed lower-band patterns; they pass through channelSetsAllowedIn with the domain before
     * being offered.
     */
    private static final List<NamedChannelSet> _2GhzOptions = Arrays.asList(
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 6, 11)),
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 4, 8, 11)),
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 7, 13)),
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 5, 9, 13))
    );
    static final ChannelSet LOWER_BAND = NamedChannelSet.ISM.channels;
    /**
     * The channels of every 5 GHz block except UNII-2E 144, joined by asChannelSet.
     */
    static final ChannelSet UPPER_BAND = asChannelSet(FrequencyBlock.FIVE_GHZ_BLOCKS);
    /**
     * Instance fields can use this static safely, because class initialization finishes before any
     * constructor runs.
     */
    private static final Disposable NULL_DISPOSABLE = new NoOpDisposable();

    public ScanChannelController(ScanChannelView view,
                                 RegulatoryDomainSelection regulatoryDomainSelection,
                                 Dialog dialog) {
        this.view = view;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.dialog = dialog;
        // Both lists must exist before the quick options are set, because both setters attach
        // listeners to them.
        lowerBandChannels = createDebuggableObservableList();
        upperBandChannels = createDebuggableObservableList();
        // The disposables still hold the no-op instance here, so the first dispose inside each
        // setter does nothing.
        lowerBandDisposable = setLowerBandQuickOptions(view, regulatoryDomainSelection.getSelection(), lowerBandChannels, lowerBandDisposable);
        upperBandDisposable = setUpperBandQuickOptions(view, regulatoryDomainSelection.getSelection(), upperBandChannels, upperBandDisposable);

        dialog.onClose(new CloseDialogListener(this, dialog));

        // Two listeners go on the domain selection: this one rebuilds options and rows, and the
        // binding listener added below updates the view's domain value.
        regulatoryDomainSelection.addListener(new RegulatoryDomainChangeListener(this, view, regulatoryDomainSelection));

        view.onApply(new ApplyListener(this, dialog));
        view.onCancel(new CancelListener(this, dialog));

        // Seeded with the current domain, so the view shows a domain before any change is pushed.
        final SimpleObservableValue<RegulatoryDomain> regulatoryDomainBinding = new SimpleObservableValue<>(regulatoryDomainSelection.getSelection());
        regulatoryDomainSelection.addListener(new RegulatoryDomainBindingListener(this, regulatoryDomainBinding));
        view.setRegulatoryDomain(regulatoryDomainBinding);
        view.setLowerBandChannels(lowerBandChannels);
        view.setUpperBandChannels(upperBandChannels);
        
        // A single instance serves both lists, because the summary and the apply state cover both
        // bands together.
        final SummaryUpdateListener listener = new SummaryUpdateListener(this, view,
                regulatoryDomainSelection);
        lowerBandChannels.addUpdateListener(listener);
        upperBandChannels.addUpdateListener(listener);
    }

    public void start(ChannelScanner scanner) {
        currentScanner = scanner;
        // The channels the scanner already uses become the ticks; within each band, channels
        // outside the allowed set get no row.
        final ChannelSet channels = currentScanner.getChannels();

        // For example, if the allowed lower-band channels are 1 to 13 and the scanner uses 1, 6
        // and 36, the lower rows are 1 to 13 with 1 and 6 ticked.
        final ChannelSet lowerBand = LOWER_BAND.keep(regulatoryDomainSelection.getSelection().getAllowedChannels());
        update(lowerBandChannels, lowerBand.keep(channels), lowerBand);
        final ChannelSet upperBand = UPPER_BAND.keep(regulatoryDomainSelection.getSelection().getAllowedChannels());
        update(upperBandChannels, upperBand.keep(channels), upperBand);

        // The summary and apply state are set explicitly here, because update skips the rebuild,
        // and so fires no row events, when the rows already match.
        updateSummary(view, regulatoryDomainSelection.getSelection(),
                currentScanner.getChannelWaitTime(),
                lowerBandChannels, upperBandChannels);
        updateApplyState(view, lowerBandChannels, upperBandChannels);

        // The dialog is shown last, so the view is fully filled before it appears.
        dialog.show(new ScanningConfigurationView(currentScanner, view));
    }

    static void updateSummary(final ScanChannelView view,
                              final RegulatoryDomain regulatoryDomain, final Duration scanWaitTime,
                              final ObservableList<ChannelRow> lowerBandChannels,
                              final ObservableList<ChannelRow> upperBandChannels) {
        // The count passed on is the number of ticked channels across both bands; it sizes the
        // time estimate.
        view.setSummary(createSummary(createChannelSummary(regulatoryDomain, lowerBandChannels, upperBandChannels),
                scanWaitTime, selectedFrom(lowerBandChannels).plus(selectedFrom(upperBandChannels)).size()));
    }

    private static String createSummary(final String channelSummary, final Duration scanWaitTime, int count) {
        // An empty channel summary selects the scanning-nothing text, whatever the wait time.
        if (channelSummary.isEmpty()) {
            return Messages.getString("ScanChannelController.ScanningNothingSummaryText");
        }
        // This is an identity check against the unknown-duration singleton: any other duration,
        // including zero, adds a duration to the text.
        if (!(scanWaitTime == UnknownDuration.INSTANCE)) {
            // The '$' delimiters mean the message's placeholders are written as $channels$ and
            // $duration$.
            final ST template = new ST(new STGroup('$', '$'),
                    Messages.getString("ScanChannelController.ScanningChannelsInDurationFormat")); //$NON-NLS-1$
            template.add("channels", channelSummary); //$NON-NLS-1$
            template.add("duration", createTimeSummary(count, scanWaitTime)); //$NON-NLS-1$
            return template.render();
        }
        final ST template = new ST(new STGroup('$', '$'),
                Messages.getString("ScanChannelController.ScanningChannelsFormat")); //$NON-NLS-1$
        template.add("channels", channelSummary); //$NON-NLS-1$
        return template.render();
    }

    private static String createTimeSummary(int count, Duration scanWaitTime) {
        // The total is the wait per channel times the channel count: 100 ms and 13 channels give
        // 1300 ms, shown as 1.3s, while exactly 1000 ms stays 1000ms.
        final long totalTime = TimeUtil.millisecondsFrom(scanWaitTime) * count;
        if (totalTime > 1000) {
            return String.format("%.1fs", totalTime / 1000.0);
        }
        return String.format("%dms", totalTime);
    }

    private static String createChannelSummary(final RegulatoryDomain regulatoryDomain, final ObservableList<ChannelRow> lowerBandChannels, final ObservableList<ChannelRow> upperBandChannels) {
        // Each band's ticked set is compressed together with that band's allowed channels, so each
        // band is summarised separately.
        final String lowerBandChannelSummary = selectedFrom(lowerBandChannels).asCompressedScanChannels(LOWER_BAND.keep(regulatoryDomain.getAllowedChannels()));
        final String upperBandChannelSummary = selectedFrom(upperBandChannels).asCompressedScanChannels(UPPER_BAND.keep(regulatoryDomain.getAllowedChannels()));
        final StringBuilder channelSummary = new StringBuilder();
        // The bands are joined by a single space only when both are non-empty; a lower text "A"
        // and an empty upper text give "A".
        if (!lowerBandChannelSummary.isEmpty()) {
            channelSummary.append(lowerBandChannelSummary);
        }
        if (!upperBandChannelSummary.isEmpty()) {
            if (channelSummary.length() > 0) {
                channelSummary.append(" ");
            }
            channelSummary.append(upperBandChannelSummary);
        }
        return channelSummary.toString();
    }

    static Disposable setLowerBandQuickOptions(final ScanChannelView view, 
                                               final RegulatoryDomain regulatoryDomainSelection,
                                               final ObservableList<ChannelRow> lowerBandChannels,
                                               final Disposable oldLowerBandDisposable) {
        // Disposing first detaches the previous rows listener, so repeated rebuilds do not pile up
        // rows listeners on the same list.
        oldLowerBandDisposable.dispose();
        final AllNamedChannelSet all = new AllNamedChannelSet(regulatoryDomainSelection.getAllowedChannels().keep(NamedChannelSet.ISM.channels));
        final List<NamedChannelSet> quickLaneOptions = new ArrayList<>();
        // Options are ordered none, then all, then the allowed fixed patterns, and the selector
        // starts on none.
        quickLaneOptions.add(NullNamedChannelSet.INSTANCE);
        quickLaneOptions.add(all);
        quickLaneOptions.addAll(NamedChannelSet.channelSetsAllowedIn(regulatoryDomainSelection, _2GhzOptions));
        final ObjectSelection patternSelection = new BaseObjectSelection(quickLaneOptions, NullNamedChannelSet.INSTANCE);
        // A fresh flag is shared only by this binding's pattern and rows listeners, so an old
        // binding cannot block a new one.
        final Flag updatingFromChannels = new Flag();
        patternSelection.addSelectionUpdateListener(new LowerBandPatternListener(updatingFromChannels, patternSelection, lowerBandChannels, regulatoryDomainSelection));
        final LowerBandChannelsListener listener = new LowerBandChannelsListener(updatingFromChannels, lowerBandChannels, patternSelection);
        lowerBandChannels.addUpdateListener(listener);
        view.setLowerBandQuickOptions(patternSelection);
        return new LowerBandDisposable(lowerBandChannels, listener);
    }

    static Disposable setUpperBandQuickOptions(final ScanChannelView view,
                                               final RegulatoryDomain regulatoryDomainSelection,
                                               final ObservableList<ChannelRow> upperBandChannels,
                                               final Disposable oldUpperBandDisposable) {
        oldUpperBandDisposable.dispose();
        // The group starts with no option chosen; the add and remove hooks tick or untick a
        // block's channels in the rows.
        final BaseObservableGroup<NamedChannelSet> quickLaneOptions = upperBandQuickOptions(regulatoryDomainSelection);
        quickLaneOptions.onAdd(new UpperBandSelectListener(upperBandChannels));
        quickLaneOptions.onRemove(new UpperBandDeselectListener(upperBandChannels));
        // This rows-to-options listener is the one whose disposable is returned, so the next
        // domain change can detach it.
        final UpperBandOptionsListener optionsListener = new UpperBandOptionsListener(upperBandChannels, quickLaneOptions);
        upperBandChannels.addUpdateListener(optionsListener);
        view.setUpperbandQuickOptions(quickLaneOptions);
        return new UpperBandDisposable(upperBandChannels, optionsListener);
    }

    /**
     * Each matching row is replaced by a new unticked ChannelRow at the same index, which keeps
     * row order; channels with no row are ignored.
     */
    static void removeFromSelection(final ObservableList<ChannelRow> channelRows, final ChannelSet unselectedChannels) {
        for (int i = 0; i < channelRows.size(); i++) {
            final ChannelRow row = channelRows.get(i);
            if (unselectedChannels.contains(row.channel)) {
                channelRows.set(i, new ChannelRow(row.channel, false));
            }
        }
    }
    
    /**
     * The counterpart of removeFromSelection: it ticks the rows whose channel is in the set by
     * replacing them in place.
     */
    static void select(final ObservableList<ChannelRow> channelRows, final ChannelSet selectedChannels) {
        for (int i = 0; i < channelRows.size(); i++) {
            final ChannelRow row = channelRows.get(i);
            if (selectedChannels.contains(row.channel)) {
                channelRows.set(i, new ChannelRow(row.channel, true));
            }
        }
    }

    private static BaseObservableGroup<NamedChannelSet> upperBandQuickOptions(RegulatoryDomain regulatoryDomainSelection) {
        final List<NamedChannelSet> options = new ArrayList<>();
        // The first option is every allowed upper-band channel, which already excludes UNII-2E
        // 144.
        options.add(new AllNamedChannelSet(regulatoryDomainSelection.getAllowedChannels().keep(UPPER_BAND)));
        for (FrequencyBlock b : FrequencyBlock.FIVE_GHZ_BLOCKS) {
            if (b.equals(FrequencyBlock.UNII_2E_144)) {
                // The UNII-2E 144 block is left out of the quick options
                continue;
            } else {
                // A block with no allowed channel is skipped; a partly allowed block gets a new
                // option with the block's name but only its allowed channels; a fully allowed
                // block is offered as is.
                final ChannelSet allowedSubset = regulatoryDomainSelection.getAllowedChannels().keep(b.getNamedChannelSet().channels);
                if (allowedSubset.isEmpty()) {
                    continue;
                } else if (!allowedSubset.equals(b.getNamedChannelSet().channels)) {
                    options.add(new NamedChannelSet(allowedSubset, b.getNamedChannelSet().name));
                } else {
                    options.add(b.getNamedChannelSet());
                }
            }
        }
        // No block starts chosen; UpperBandOptionsListener chooses blocks once the rows change.
        return new BaseObservableGroup<>(options, Collections.EMPTY_SET);
    }

         
    static void updateApplyState(final ScanChannelView view,
                                 final ObservableList<ChannelRow> lowerBandChannels,
                                 final ObservableList<ChannelRow> upperBandChannels) {
        // Apply is enabled exactly when at least one channel is ticked in either band.
        boolean enability = !selectedFrom(lowerBandChannels).plus(selectedFrom(upperBandChannels)).isEmpty();
        view.setApplyEnabled(enability);
    }

    public static ChannelSet asChannelSet(final List<FrequencyBlock> frequencyBlocks) {
        final Collection<Channel> channels = new ArrayList<>();
        // Channels are gathered block by block in list order, and UNII-2E 144 is skipped just as
        // in the quick options.
        for (FrequencyBlock frequencyBlock : frequencyBlocks) {
            if (frequencyBlock.equals(FrequencyBlock.UNII_2E_144)) {
                continue;
            }
            for (Channel channel : frequencyBlock.getNamedChannelSet().channels) {
                channels.add(channel);
            }
        }
        return new ChannelSet(channels);
    }
    
    static void update(ObservableList<ChannelRow> channelRows, ChannelSet preselectedChannels, final ChannelSet availableChannels) {
        // When both the ticked set and the available set already match, nothing is rebuilt, so
        // listeners are not triggered again.
        if (selectedFrom(channelRows).equals(preselectedChannels) &&
                channelsFrom(channelRows).equals(availableChannels)) {
            return;
        }
        final List<ChannelRow> rows = new ArrayList<>(channelRows.size());
        channelRows.clear();        
        // The new rows follow the iteration order of availableChannels, and preselected channels
        // outside the available set are dropped.
        for (Channel channel : availableChannels) {
            rows.add(new ChannelRow(channel, preselectedChannels.contains(channel)));
        }
        channelRows.addAll(rows);
    }
    
    private static ChannelSet channelsFrom(final ObservableList<ChannelRow> channelRows) {
        // Collects every row's channel, ticked or not; update uses it to compare with the
        // available set.
        return new ChannelSet(CollectionUtils.listFrom(new TransformingIterator<>(channelRows.iterator(), new RowToChannelTransformer())));
    }

    public static ChannelSet selectedFrom(final ObservableList<ChannelRow> channelRows) {
        // Collects the ticked channels in row order; an empty list yields an empty set.
        final Collection<Channel> selected = new ArrayList<>();
        for (ChannelRow channelRow : channelRows) {
            if (channelRow.selected) {
                selected.add(channelRow.channel);
            }
        }
        return new ChannelSet(selected);
    }

    private ObservableList<ChannelRow> createDebuggableObservableList() {
        // Both band lists use this subclass, so they print their selected channels and all
        // channels.
        return new DebuggableChannelList(this);
    }

    
}

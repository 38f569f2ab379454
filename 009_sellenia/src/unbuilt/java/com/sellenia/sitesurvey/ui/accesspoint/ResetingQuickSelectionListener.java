/*
 * Turns quick-selection filter changes into a radio selection. Each of eight filter categories
 * keeps a current specification plus a flag recording whether its last update list was empty, and
 * every update callback replaces one such pair and then reselects. resetSelection combines all
 * eight specifications with a non-hidden check by AND and passes the result to the editor's
 * selectRadiosMatching inside an atomic operation; when all eight flags are set, it selects
 * nothing instead. resetPreviousSelection restores the specifications to the ALL_ constants of
 * QuickAccessPointSelectionAction but leaves the flags untouched.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.NonHiddenRadioPredicate;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AccessPointType2;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;

import java.util.List;

import javafx.scene.paint.Color;

public class ResetingQuickSelectionListener implements QuickSelectListener {

    /**
     * Each spec and flag pair belongs to one filter category: the spec is ANDed into the
     * selection, and the flag stays true until that category receives a non-empty list.
     */
    Specification<Radio> currentNetworkSpec;
    boolean networkSpecEmpty;

    Specification<Radio> currentMapSpec;
    boolean mapSpecEmpty;

    Specification<Radio> currentChannelSpec;
    boolean channelSpecEmpty;

    Specification<Radio> currentBandSpec;
    boolean bandSpecEmpty;

    Specification<Radio> currentAccessPointTypeSpec;
    boolean apTypeSpecEmpty;

    Specification<Radio> currentApModelSpec;
    boolean apModelSpecEmpty;

    Specification<Radio> currentApTagKeySpec;
    boolean apTagKeySpecEmpty;

    Specification<Radio> currentApColorSpec;
    boolean apColorSpecEmpty;

    public final AccessPointEditor service;

    /**
     * The initial specs are stored as given, but every flag starts true, so the AND of the specs
     * is applied only once at least one category has received a non-empty list; until then
     * resetSelection selects no radios.
     */
    public ResetingQuickSelectionListener(Specification<Radio> initialCurrentChannelSpec, Specification<Radio> initialCurrentMapSpec, Specification<Radio> initialCurrentNetworkSpec, Specification<Radio> initialCurrentBandSpec,
                                          Specification<Radio> initialCurrentAccessPointTypeSpec, Specification<Radio> initialCurrentApModelSpec, Specification<Radio> initialCurrentApTagKeySpec, Specification<Radio> initialCurrentApColorSpec, AccessPointEditor service) {
        this.currentChannelSpec = initialCurrentChannelSpec;
        this.currentMapSpec = initialCurrentMapSpec;
        this.currentNetworkSpec = initialCurrentNetworkSpec;
        this.currentBandSpec = initialCurrentBandSpec;
        this.currentApModelSpec = initialCurrentApModelSpec;
        this.currentApTagKeySpec = initialCurrentApTagKeySpec;
        this.currentApColorSpec = initialCurrentApColorSpec;
        this.apTypeSpecEmpty = true;
        this.mapSpecEmpty = true;
        this.bandSpecEmpty = true;
        this.channelSpecEmpty = true;
        this.networkSpecEmpty = true;
        this.apModelSpecEmpty = true;
        this.apTagKeySpecEmpty = true;
        this.apColorSpecEmpty = true;
        this.currentAccessPointTypeSpec = initialCurrentAccessPointTypeSpec;
        this.service = service;
    }

    @Override
    public void networkUpdated(List<Network> list) {
        // The spec is built from the list even when the list is empty, and the flag records that
        // emptiness for resetSelection. Every other update callback follows this same replace,
        // flag, reselect pattern.
        currentNetworkSpec = new NetworkListSpecification(list);
        networkSpecEmpty = list.isEmpty() ? true : false;
        resetSelection();

    }

    @Override
    public void mapUpdated(List<Map> list) {
        currentMapSpec = new MapListSpecification(list);
        mapSpecEmpty = list.isEmpty() ? true : false;
        resetSelection();
    }

    @Override
    public void channelUpdated(List<Channel> channels) {
        currentChannelSpec = new ChannelListSpecification(channels);
        channelSpecEmpty = channels.isEmpty() ? true : false;
        resetSelection();
    }

    @Override
    public void bandUpdated(List<WlanBandOption> bands) {
        currentBandSpec = new BandListSpecification(bands);
        bandSpecEmpty = bands.isEmpty() ? true : false;
        resetSelection();
    }

    @Override
    public void accessPointTypeUpdated(List<AccessPointType2> accessPointTypes) {
        currentAccessPointTypeSpec = new AccessPointTypeSpecification(accessPointTypes);
        apTypeSpecEmpty = accessPointTypes.isEmpty() ? true : false;
        resetSelection();
    }

    @Override
    public void apModelUpdated(List<AccessPointVendorModel> models) {
        currentApModelSpec = new AccessPointVendorModelSpecification(models);
        apModelSpecEmpty = models.isEmpty() ? true : false;
        resetSelection();
    }

    @Override
    public void apTagKeysUpdated(List<TagKey> keys) {
        currentApTagKeySpec = new AccessPointTagKeySpecification(keys);
        apTagKeySpecEmpty = keys.isEmpty() ? true : false;
        resetSelection();
    }

    @Override
    public void apColorsUpdated(List<Color> colors) {
        currentApColorSpec = new AccessPointColorSpecification(colors);
        apColorSpecEmpty = colors.isEmpty() ? true : false;
        resetSelection();
    }

    /**
     * Neither reselects nor changes the empty flags, so the restored specs take effect only when
     * the next update callback runs resetSelection.
     */
    public void resetPreviousSelection(){
        currentChannelSpec = QuickAccessPointSelectionAction.ALL_CHANNELS_SPEC;
        currentMapSpec = QuickAccessPointSelectionAction.ALL_MAPS_SPEC;
        currentNetworkSpec = QuickAccessPointSelectionAction.ALL_NETWORKS_SPEC;
        currentBandSpec = QuickAccessPointSelectionAction.ALL_BANDS_SPEC;
        currentAccessPointTypeSpec = QuickAccessPointSelectionAction.ALL_AP_TYPES_SPEC;
        currentApModelSpec = QuickAccessPointSelectionAction.ALL_AP_MODELS_SPEC;
        currentApTagKeySpec = QuickAccessPointSelectionAction.ALL_AP_TAGKEYS_SPEC;
        currentApColorSpec = QuickAccessPointSelectionAction.ALL_AP_COLORS_SPEC;
    }

    /**
     * Wraps the shared predicate as a Specification so it can join the AND chain, where it is
     * added last.
     */
    Specification<Radio> nonHiddenAPSpec() {
        return r -> NonHiddenRadioPredicate.INSTANCE.test(r);
    }

    private void resetSelection() {
        // Running inside AtomicOperation.execute groups the selection change into one atomic
        // operation.
        AtomicOperation.execute(new Runnable() {
            @Override
            public void run() {
                Specification<Radio> spec;
                // Selects nothing only when every category's last list was empty. If even one
                // category has items, all eight current specs are ANDed, so a category whose last
                // list was empty still takes part through the spec built from that empty list.
                if (networkSpecEmpty && mapSpecEmpty && channelSpecEmpty && bandSpecEmpty
                        && apTypeSpecEmpty && apModelSpecEmpty && apTagKeySpecEmpty && apColorSpecEmpty) {
                    spec = FixedBooleanSpecification.neverMatch();
                } else {
                    // Example: after a channel update with channels 1 and 6, a radio is selected
                    // only if it passes that channel spec, each of the other seven current specs
                    // and the non-hidden check.
                    spec = AndSpecification.create(currentChannelSpec).and(currentMapSpec)
                            .and(currentNetworkSpec).and(currentBandSpec).and(currentAccessPointTypeSpec)
                            .and(currentApModelSpec).and(currentApTagKeySpec).and(currentApColorSpec)
                            .and(nonHiddenAPSpec());
                }
                service.selectRadiosMatching(spec);
            }
        });
    }
}

/*
 * Keeps one radio filter per quick-selection category (network, map, channel, band, access point
 * type, model, tag key, colour) and reselects radios whenever a category changes. Each update
 * callback swaps in a new list-based spec for its category, records whether the chosen list was
 * empty, then calls resetSelection. resetSelection ANDs all eight current specs and hands the
 * result to the access point service inside an atomic operation. If every category's last list was
 * empty, it passes a spec that matches nothing instead. The specs and empty flags are mutable
 * state shared by the callbacks, so each reselection sees the choices made by earlier ones.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointKind;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.map.Map;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;

import java.util.List;

import javafx.scene.paint.Color;

public class ResetingQuickSelectionListener implements QuickSelectListener {

    /**
     * Each spec pairs with the flag after it; the flag stays true until its category receives a
     * non-empty list.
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
    /**
     * Receives the combined spec on every reselection.
     */
    public final AccessPointService service;

    /**
     * The given specs are stored as they are, but all eight empty flags start true, so until some
     * callback brings a non-empty list, any reselection matches nothing.
     */
    public ResetingQuickSelectionListener(Specification<Radio> currentChannelSpec,
                                          Specification<Radio> currentMapSpec,
                                          Specification<Radio> currentNetworkSpec,
                                          Specification<Radio> currentBandSpec,
                                          Specification<Radio> currentAccessPointTypeSpec,
                                          Specification<Radio> currentApModelSpec,
                                          Specification<Radio> currentApTagKeySpec,
                                          Specification<Radio> currentApColorSpec,
                                          AccessPointService accessPointService) {
        this.currentChannelSpec = currentChannelSpec;
        this.currentMapSpec = currentMapSpec;
        this.currentNetworkSpec = currentNetworkSpec;
        this.currentBandSpec = currentBandSpec;
        this.currentApModelSpec = currentApModelSpec;
        this.currentApTagKeySpec = currentApTagKeySpec;
        this.currentApColorSpec = currentApColorSpec;
        this.apTypeSpecEmpty = true;
        this.mapSpecEmpty = true;
        this.bandSpecEmpty = true;
        this.channelSpecEmpty = true;
        this.networkSpecEmpty = true;
        this.apModelSpecEmpty = true;
        this.apTagKeySpecEmpty = true;
        this.apColorSpecEmpty = true;
        this.currentAccessPointTypeSpec = currentAccessPointTypeSpec;
        this.service = accessPointService;
    }

    @Override
    public void networkUpdated(List<Network> networks) {
        // Same pattern in all eight callbacks: for example a list of two networks sets
        // networkSpecEmpty false and then reselects, even while every other category is still
        // empty.
        currentNetworkSpec = new NetworkListSpecification(networks);
        networkSpecEmpty = networks.isEmpty();
        resetSelection();
    }

    @Override
    public void mapUpdated(List<Map> maps) {
        currentMapSpec = new MapListSpecification(maps);
        mapSpecEmpty = maps.isEmpty();
        resetSelection();
    }

    @Override
    public void channelUpdated(List<Channel> channels) {
        currentChannelSpec = new ChannelListSpecification(channels);
        channelSpecEmpty = channels.isEmpty();
        resetSelection();
    }

    @Override
    public void bandUpdated(List<WlanBandOption> bands) {
        currentBandSpec = new BandListSpecification(bands);
        bandSpecEmpty = bands.isEmpty();
        resetSelection();
    }

    @Override
    public void accessPointTypeUpdated(List<AccessPointKind> types) {
        currentAccessPointTypeSpec = new AccessPointTypeSpecification(types);
        apTypeSpecEmpty = types.isEmpty();
        resetSelection();
    }

    @Override
    public void apModelUpdated(List<AccessPointVendorModel> models) {
        currentApModelSpec = new AccessPointVendorModelSpecification(models);
        apModelSpecEmpty = models.isEmpty();
        resetSelection();
    }

    @Override
    public void apTagKeysUpdated(List<TagKey> tags) {
        currentApTagKeySpec = new AccessPointTagKeySpecification(tags);
        apTagKeySpecEmpty = tags.isEmpty();
        resetSelection();
    }

    @Override
    public void apColorsUpdated(List<Color> colors) {
        currentApColorSpec = new AccessPointColorSpecification(colors);
        apColorSpecEmpty = colors.isEmpty();
        resetSelection();
    }


    /**
     * Restores each category to its all-matching constant, but leaves the empty flags unchanged
     * and does not reselect; the new specs are used at the next callback.
     */
    public void resetPreviousSelection() {
        currentChannelSpec = QuickAccessPointSelectionAction.ALL_CHANNELS_SPEC;
        currentMapSpec = QuickAccessPointSelectionAction.ALL_MAPS_SPEC;
        currentNetworkSpec = QuickAccessPointSelectionAction.ALL_NETWORKS_SPEC;
        currentBandSpec =  QuickAccessPointSelectionAction.ALL_BANDS_SPEC;
        currentAccessPointTypeSpec =  QuickAccessPointSelectionAction.ALL_AP_TYPES_SPEC;
        currentApModelSpec = QuickAccessPointSelectionAction.ALL_AP_MODELS_SPEC;
        currentApTagKeySpec = QuickAccessPointSelectionAction.ALL_AP_TAGKEYS_SPEC;
        currentApColorSpec = QuickAccessPointSelectionAction.ALL_AP_COLORS_SPEC;
    }
    /**
     * Reads the fields at call time, so it must run after the changed category's spec and flag are
     * set, as each callback does.
     */
    private void resetSelection() {
        AtomicOperation.execute(new Runnable() {
            public void run() {
                Specification<Radio> spec;
                // Example: with nothing chosen anywhere, all eight flags are true and neverMatch
                // is passed, so no radio matches; choosing one channel makes channelSpecEmpty
                // false, so the channel spec is ANDed with the other seven current specs.
                if(networkSpecEmpty&&
                        mapSpecEmpty&&
                        channelSpecEmpty&&
                        bandSpecEmpty&&
                        apTypeSpecEmpty&&
                        apModelSpecEmpty&&
                        apTagKeySpecEmpty&&
                        apColorSpecEmpty){
                    spec = FixedBooleanSpecification.neverMatch();
                }else {
                    // A category whose last list was empty still adds its spec here; what such a
                    // spec matches is up to its own class.
                    spec = AndSpecification.create(currentChannelSpec)
                            .and(currentMapSpec)
                            .and(currentNetworkSpec)
                            .and(currentBandSpec)
                            .and(currentAccessPointTypeSpec)
                            .and(currentApModelSpec)
                            .and(currentApTagKeySpec)
                            .and(currentApColorSpec);
                }


                // Called inside the Runnable given to AtomicOperation.execute, together with the
                // spec building above.
                service.selectRadiosMatching(spec);
            }
        });
    }

}

/*
 * Action, named from localized messages, that opens the quick selection view for access point
 * radios. On construction it registers a ResetingQuickSelectionListener with the view, seeded with
 * one match-everything specification per criterion. Each time the action fires, it first resets
 * that listener's previous selection. It then shows the view with option lists freshly fetched
 * from the access point service: networks, maps, channels, bands, radio modes, vendor models, tag
 * keys and colors.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.accesspoint.AccessPointService;

import org.controlsfx.control.action.Action;

public class QuickAccessPointSelectionAction extends Action {

    /**
     * Every criterion starts from a specification that always matches, so a criterion with nothing
     * selected filters nothing.
     */
    static final Specification<Radio> ALL_NETWORKS_SPEC = FixedBooleanSpecification.alwaysMatch();
    static final Specification<Radio> ALL_MAPS_SPEC = FixedBooleanSpecification.alwaysMatch();
    static final Specification<Radio> ALL_CHANNELS_SPEC = FixedBooleanSpecification.alwaysMatch();
    public static final Specification<Radio> ALL_BANDS_SPEC = FixedBooleanSpecification.alwaysMatch();
    public static final Specification<Radio> ALL_AP_TYPES_SPEC = FixedBooleanSpecification.alwaysMatch();
    public static final Specification<Radio> ALL_AP_MODELS_SPEC = FixedBooleanSpecification.alwaysMatch();
    public static final Specification<Radio> ALL_AP_TAGKEYS_SPEC = FixedBooleanSpecification.alwaysMatch();
    public static final Specification<Radio> ALL_AP_COLORS_SPEC = FixedBooleanSpecification.alwaysMatch();

    private final QuickSelectView view;
    private final ResetingQuickSelectionListener resetingQuickSelectionListener;

    public QuickAccessPointSelectionAction(final AccessPointService accessPointService,
                                           final QuickSelectView view) {
        super(Messages.getString("QuickAccessPointSelectionAction.Name"));
        this.view = view;
        this.resetingQuickSelectionListener = new ResetingQuickSelectionListener(ALL_CHANNELS_SPEC,
                ALL_MAPS_SPEC, ALL_NETWORKS_SPEC, ALL_BANDS_SPEC, ALL_AP_TYPES_SPEC,
                ALL_AP_MODELS_SPEC, ALL_AP_TAGKEYS_SPEC, ALL_AP_COLORS_SPEC, accessPointService);
        // The listener is registered once per action instance, not on each firing.
        this.view.addQuickSelectListener(this.resetingQuickSelectionListener);

        setEventHandler(actionEvent -> {
            this.resetingQuickSelectionListener.resetPreviousSelection();
            // The lists are fetched on every firing and passed in the parameter order of
            // QuickSelectView.show, which differs from the listener constructor's order.
            this.view.show(accessPointService.getWifiService().listAllNetworks(), accessPointService.getMaps(),
                    accessPointService.getWifiService().listAllChannels(), accessPointService.getWlanBandOptions(),
                    accessPointService.getRadioModes(), accessPointService.getVendorModels(),
                    accessPointService.getAllTagKeys(), accessPointService.getAccessPointColors());
        });
    }
}

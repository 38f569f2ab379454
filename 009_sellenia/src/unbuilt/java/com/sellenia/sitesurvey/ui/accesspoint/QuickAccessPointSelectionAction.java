/*
 * Opens the quick-select view for access point radios when the action fires. The listener's
 * previous selection is reset first, then the view is shown with the editor's current networks,
 * maps, channels, bands, radio types, vendor models, tag keys and colors. The listener is created
 * and registered with the view once, at construction, seeded with eight specifications that each
 * match every radio.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.support.AccessPointEditor;

import org.controlsfx.control.action.Action;

public class QuickAccessPointSelectionAction extends Action {
    /**
     * These are always-matching defaults, one per filter category, each meaning no restriction in
     * that category.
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

    public QuickAccessPointSelectionAction(final AccessPointEditor accessPointEditor, final QuickSelectView view) {
        super("");
        this.view = view;
        // Arguments go in the order channels, maps, networks, then the rest; this differs from the
        // declaration order above.
        resetingQuickSelectionListener =
                new ResetingQuickSelectionListener(ALL_CHANNELS_SPEC, ALL_MAPS_SPEC, ALL_NETWORKS_SPEC, ALL_BANDS_SPEC, ALL_AP_TYPES_SPEC, ALL_AP_MODELS_SPEC, ALL_AP_TAGKEYS_SPEC, ALL_AP_COLORS_SPEC, accessPointEditor);
        this.view.addQuickSelectListener(resetingQuickSelectionListener);
        setEventHandler(event -> {
            resetingQuickSelectionListener.resetPreviousSelection();
            // Option lists are fetched each time the action fires, so later editor changes show up
            // on the next opening.
            view.show(
                    accessPointEditor.getWifiSimulator().getNetworks(),
                    accessPointEditor.getMaps(false),
                    accessPointEditor.getWifiSimulator().getChannels(),
                    accessPointEditor.getWlanBandOptions(),
                    accessPointEditor.getRadioTypes(),
                    accessPointEditor.getVendorModels(),
                    accessPointEditor.getTagKeys(),
                    accessPointEditor.getColors());
        });
    }
}

/*
 * Keeps a band selection property consistent with the selected heatmap type and the workspace
 * mode. prepare sorts every heatmap type offered into a TYPE category and records the bands each
 * type supports and enables; Bluetooth types support TWO and ALL but enable none. updateSelection
 * runs on three triggers: a heatmap type change, a finished workspace transition, and a Sidekick
 * state change (moved to the JavaFX thread). It picks a band from the supported set, the
 * per-category last selection and the workspace rules, then rebuilds enabledBands and pushes the
 * matching disable flags onto the band properties. A listener on the band property records choices
 * the user makes and turns a disabled choice into the default. The updateSelectionOn flag keeps
 * that listener from reacting while updateSelection sets the property itself.
 */
package com.sellenia.sitesurvey.ui.heatmap;

import com.sellenia.client.esp.Sidekick;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.typeselection.HeatmapTypeSelection;
import com.sellenia.sitesurvey.ui.heatmap.QuickBandSelectionModel.BandSelected;
import com.sellenia.sitesurvey.ui.jfx.SiteSurveyLayoutController;
import com.sellenia.support.WorkspaceModel;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class QuickBandSelectionControlState {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuickBandSelectionControlState.class);

    /**
     * Category of each heatmap type, filled only by prepare; types not passed to prepare map to
     * null.
     */
    final private Map<HeatmapType, TYPE> typeTypeMap = new HashMap<>();
    final private Map<HeatmapType, Set<BandSelected>> typeSelectionsSupportedMap = new HashMap<>();
    /**
     * Bands the user may pick for each type; this differs from the supported set only for
     * Bluetooth, whose enabled set is empty.
     */
    final private Map<HeatmapType, Set<BandSelected>> typeSelectionsEnabledMap = new HashMap<>();
    final private ObjectProperty<BandSelected> bandProperty;
    /**
     * Every band starts enabled and stays so until the first updateSelection replaces the whole
     * map.
     */
    final private Map<BandSelected, Boolean> enabledBands = new HashMap<>();
    final private Map<BandSelected, BooleanProperty> bandDisablePropertyMap;
    /**
     * Band remembered per category, restored when the user returns to a type of that category.
     */
    final private Map<TYPE, BandSelected> lastSelectionForType = new HashMap<>();
    final private Map<TYPE, BandSelected> defaultSelectionForType = new HashMap<>();
    final private ObjectProperty<HeatmapType> selectedHeatmapTypeProperty;
    final private WorkspaceModel workSpaceModel;

    private HeatmapType lastHeatmapType;
    /**
     * True only while updateSelection runs, so the band listener ignores changes made by
     * updateSelection.
     */
    private boolean updateSelectionOn = false;

    public QuickBandSelectionControlState(HeatmapTypeSelection typeSelection, ObjectProperty<BandSelected> bandProperty,
                                          WorkspaceModel workSpaceModel, Map<BandSelected, BooleanProperty> bandDisablePropertyMap) {
        // prepare runs first because the lookup below needs typeTypeMap filled; it touches only
        // maps initialised at their declaration.
        prepare(typeSelection.getOptions());
        this.workSpaceModel = workSpaceModel;
        this.bandProperty = bandProperty;
        this.bandDisablePropertyMap = bandDisablePropertyMap;
        selectedHeatmapTypeProperty = new SimpleObjectProperty<>(typeSelection.getSelectedObject());

        lastSelectionForType.put(typeTypeMap.get(typeSelection.getSelectedObject()), bandProperty.get());

        // updateSelection sees the new type before selectedHeatmapTypeProperty is updated.
        typeSelection.addSelectionUpdateListener(() -> {
            HeatmapType heatmapType = typeSelection.getSelectedObject();
            updateSelection(heatmapType);
            selectedHeatmapTypeProperty.set(heatmapType);
        });
        for (BandSelected bandSelected: BandSelected.values()) {
            enabledBands.put(bandSelected, true);
        }

        bandProperty.addListener(o -> {
            if (! updateSelectionOn) {
                BandSelected selection = bandProperty.get();
                TYPE typeType = typeTypeMap.get(selectedHeatmapTypeProperty.get());
                // Picking a disabled band sets the default instead; that set fires this listener
                // again and records the default.
                if (! enabledBands.get(selection)) {
                    bandProperty.set(getDefaultSelection(typeType));
                } else {
                    // A single-band Wi-Fi choice is remembered for both Wi-Fi categories, so
                    // switching between multi-band and single-band Wi-Fi types keeps the band. ALL
                    // is recorded only under the current category.
                    if (! selection.isAll() && typeType.isWifi()) {
                        lastSelectionForType.put(TYPE.WIFI_ALL, selection);
                        lastSelectionForType.put(TYPE.WIFI_NO_ALL, selection);
                    }
                    lastSelectionForType.put(typeType, selection);
                }
            }
        });

        // The workspace mode affects which bands are allowed, so the selection is recomputed after
        // each workspace transition.
        SiteSurveyLayoutController.addToRunOnWorkSpaceTransitionFinished(() -> updateSelection(selectedHeatmapTypeProperty.get()));
        Sidekick.SIDEKICK.addStateChangeListener((o, newState) -> {
            Platform.runLater(() -> {
                updateSelection(selectedHeatmapTypeProperty.get());
            });
        });
    }

    private BandSelected getDefaultSelection(TYPE typeType) {
        BandSelected defaultBandSelection;
        // In inspect, live or survey workspaces the single-band workspace default (FIVE) applies
        // to every category.
        if (workSpaceModel.isInspectOrLiveOrSurvey()) {
            defaultBandSelection = defaultSelectionForType.get(TYPE.SINGLE_BAND_WORKSPACE);
        } else {
            defaultBandSelection = defaultSelectionForType.get(typeType);
        }
        return defaultBandSelection;
    }

    private void prepare(List<HeatmapType> heatmapTypes) {
        heatmapTypes.forEach(type -> {
            if (type.isBluetoothHeatmap()) {
                typeSelectionsSupportedMap.put(type, new HashSet<>(Arrays.asList(BandSelected.TWO, BandSelected.ALL)));
                typeSelectionsEnabledMap.put(type, Collections.emptySet());
                typeTypeMap.put(type, TYPE.BLUETOOTH);
            } else {
                if (type.visualizationCanBeShownForMultipleBands()) {
                    typeSelectionsSupportedMap.put(type, BandSelected.SET_WITH_ALL);
                    typeTypeMap.put(type, TYPE.WIFI_ALL);
                } else {
                    typeSelectionsSupportedMap.put(type, BandSelected.SET_WITHOUT_ALL);
                    typeTypeMap.put(type, TYPE.WIFI_NO_ALL);
                }
                // Wi-Fi types enable every band they support.
                typeSelectionsEnabledMap.put(type, typeSelectionsSupportedMap.get(type));
            }
        });

        // set defaults
        defaultSelectionForType.put(TYPE.BLUETOOTH, BandSelected.TWO);
        defaultSelectionForType.put(TYPE.WIFI_ALL, BandSelected.SIX);
        defaultSelectionForType.put(TYPE.WIFI_NO_ALL, BandSelected.SIX);
        defaultSelectionForType.put(TYPE.SINGLE_BAND_WORKSPACE, BandSelected.FIVE);
        defaultSelectionForType.put(TYPE.SIX_BAND_INCOMPATIBLE_WORKSPACE, BandSelected.FIVE);
    }

    /**
     * Example: a Bluetooth type with SIX active. SIX is not in {TWO, ALL}, so the band becomes the
     * Bluetooth default TWO, and since the enabled set is empty every band is then disabled. With
     * ALL active and no remembered band, ALL is kept, unless the workspace is inspect, live or
     * survey, where it becomes FIVE.
     */
    void updateSelection(HeatmapType currentHeatmapType) {
        LOGGER.debug("updateSelection currentType:" + currentHeatmapType);
        try {
            // Set inside try so that finally clears it even if a lookup below throws.
            updateSelectionOn = true;
            BandSelected activeSelection = bandProperty.get();
            LOGGER.debug("activeSelection:" + activeSelection);

            // The heatmap type must be one passed to prepare; otherwise this set is null and the
            // contains call throws.
            Set<BandSelected> selectionsSupportedByNewHeatmap = typeSelectionsSupportedMap.get(currentHeatmapType);
            LOGGER.debug("selectionsSupportedByNewHeatmap:" + selectionsSupportedByNewHeatmap);

            TYPE currentType = typeTypeMap.get(currentHeatmapType);
            LOGGER.debug("currentHeatmapTypeType:" + currentType);
            BandSelected newBand = activeSelection;
            // Were previous selection supported by this heatmap?
            if (!selectionsSupportedByNewHeatmap.contains(activeSelection)) {
                // if not, change to default value
                newBand = defaultSelectionForType.get(currentType);
                LOGGER.debug("setting bandProperty to default:" + newBand);
            } else {
                BandSelected lastSelection = lastSelectionForType.get(currentType);
                // otherwise set lastSelection (if present and different from current)
                if (lastSelection != null && !lastSelection.equals(activeSelection)) {
                    newBand = lastSelection;
                    LOGGER.debug("resetting bandProperty to lastSaved:" + newBand);
                }
            }

            // ALL is never left selected in inspect, live or survey workspaces.
            if (BandSelected.ALL.equals(newBand) && workSpaceModel.isInspectOrLiveOrSurvey()) {
                newBand = defaultSelectionForType.get(TYPE.SINGLE_BAND_WORKSPACE);
                LOGGER.debug("resetting bandProperty to single band default: " + newBand);
            }

            // The property is written only on a real change, and a null default leaves it
            // unchanged.
            if (newBand != null && !newBand.equals(activeSelection)) {
                bandProperty.set(newBand);
            }
            // Records the band actually in effect, whether or not it changed.
            lastSelectionForType.put(currentType, bandProperty.get());
            lastHeatmapType = currentHeatmapType;

            // Every band is cleared first, so only the type's enabled set ends up true.
            clearEnabledBands();
            typeSelectionsEnabledMap.get(lastHeatmapType).stream().forEach(band -> enabledBands.put(band, true));

            if (workSpaceModel.isInspectOrLiveOrSurvey()) {
                enabledBands.put(BandSelected.ALL, false);
            }
            LOGGER.debug("currently enabled bands:" + enabledBands);
            // The disable flags are applied later on the JavaFX thread, reading enabledBands as it
            // stands when the task runs.
            JavaFXUtil.runLaterInJfxThread(() -> {
                // Each key here is present in enabledBands, because clearEnabledBands adds every
                // BandSelected value.
                bandDisablePropertyMap.forEach((k,v) -> v.set(!enabledBands.get(k)));
            });
        } finally {
            updateSelectionOn = false;
        }
    }

    private void clearEnabledBands() {
        for (BandSelected bandSelected: BandSelected.values()) {
            enabledBands.put(bandSelected, false);
        }
    }

    /**
     * Returns the live map that updateSelection rewrites, not a snapshot.
     */
    public Map<BandSelected, Boolean> getEnabledBands() {
        return enabledBands;
    }

    /**
     * Selection categories; the last two serve only as keys for workspace-specific defaults and
     * are never assigned to a heatmap type.
     */
    enum TYPE {
        WIFI_ALL,
        WIFI_NO_ALL,
        BLUETOOTH,
        SINGLE_BAND_WORKSPACE,
        SIX_BAND_INCOMPATIBLE_WORKSPACE;

        public boolean isWifi() {
            // Only the two Wi-Fi heatmap categories count as Wi-Fi.
            return equals(WIFI_ALL) || equals(WIFI_NO_ALL);
        }
    }
}

/*
 * Decides whether heatmap initialization may filter maps. The base class allows filtering only
 * while the 3D mode controller is not fully active. It re-broadcasts every controller update to
 * its own listeners so they can ask again. The forced subclass instead returns a fixed answer
 * chosen at construction.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.support.DefaultBuildingService;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.ThreeDeeModeController;

public class VisualizationInitializationMode {

    /**
     * Full initialization never filters maps, because the forced mode is built with false.
     */
    public static VisualizationInitializationMode createWithFullInitialization() {
        return new ForcedVisualizationInitializationMode(false);
    }

    /**
     * Map-filtering initialization always allows filtering, whatever the 3D state.
     */
    public static VisualizationInitializationMode createWithMapFilteringInitialization() {
        return new ForcedVisualizationInitializationMode(true);
    }

    private final ThreeDeeModeController threeDeeMode;
    protected UpdateSupport updateSupport = new UpdateSupport();

    public VisualizationInitializationMode(ThreeDeeModeController threeDeeMode) {
        this.threeDeeMode = threeDeeMode;
        // The listener is registered in the constructor, so each state change of the controller
        // reaches this mode's own listeners through broadcastUpdate.
        this.threeDeeMode.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                broadcastUpdate();
            }
        });
    }

    void broadcastUpdate() {
        updateSupport.stateUpdated();
    }

    public boolean isMapFilteringAllowed() {
        return !threeDeeMode.isFullyActive();
    }

    public void addUpdateListener(UpdateListener listener) {
        this.updateSupport.addUpdateListener(listener);
    }

    /**
     * Mode with a fixed map filtering answer, backed by a disabled 3D mode over an empty domain.
     */
    static class ForcedVisualizationInitializationMode extends VisualizationInitializationMode {
        private boolean allowMapFiltering;

        public ForcedVisualizationInitializationMode(boolean allowMapFiltering) {
            // The base constructor needs a controller to listen to, so a disabled one is created
            // over a throwaway building service; the fixed answer below never consults it.
            super(ThreeDeeModeController.createDisabled(dummyBuildingService()));
            this.allowMapFiltering = allowMapFiltering;
        }

        private static DefaultBuildingService dummyBuildingService() {
            return new DefaultBuildingService(
                    new DefaultSiteSurveyDomain(), new ActiveMapSelection(),
                    new LengthUnitSetting(new UserSettings(TransactionManager.getInstance())));
        }


        @Override
        public boolean isMapFilteringAllowed() {
            return allowMapFiltering;
        }
    }
}

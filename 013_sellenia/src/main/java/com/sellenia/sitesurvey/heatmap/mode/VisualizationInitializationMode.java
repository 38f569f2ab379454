/*
 * Decides whether heatmap initialization may filter maps and use fast init, and relays change
 * notifications to its own listeners. The base class ties map filtering to a ThreeDeeController:
 * its constructor subscribes to the controller and rebroadcasts each controller update through
 * updateSupport. The two factory methods instead return a forced subclass whose answers are fixed
 * at construction rather than following a caller-supplied controller.
 */
package com.sellenia.sitesurvey.heatmap.mode;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.DefaultSiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.accesspoint.ThreeDeeController;
import com.sellenia.accesspoint.FloorService;
import com.sellenia.accesspoint.LengthUnitSetting;

public class VisualizationInitializationMode {
    private final ThreeDeeController threeDeeMode;
    protected UpdateSupport updateSupport = new UpdateSupport();
    
    /**
     * Passes false, so the returned mode reports map filtering as not allowed.
     */
    public static VisualizationInitializationMode createWithFullInitialization() {
        return new ForcedVisualizationInitializationMode(false);
    }

    public static VisualizationInitializationMode createWithMapFilteringInitialization() {
        return new ForcedVisualizationInitializationMode(true);
    }

    public VisualizationInitializationMode(ThreeDeeController threeDeeMode) {
        this.threeDeeMode = threeDeeMode;
        // Forward changes of the 3D mode to our own listeners
        threeDeeMode.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                broadcastUpdate();
            }
        });
    }
    
    void broadcastUpdate() {
        updateSupport.stateUpdated();
    }

    /**
     * Filtering is allowed whenever the 3D mode is not fully active, so the answer can change
     * after any controller update.
     */
    public boolean isMapFilteringAllowed() {
        return !threeDeeMode.isFullyActive();
    }

    public boolean isFastInitAllowed() {
        return true;
    }

    public void addUpdateListener(UpdateListener l) {
        updateSupport.addUpdateListener(l);
    }

    /**
     * Fixes isMapFilteringAllowed to the constructor flag. The controller it builds only satisfies
     * the superclass constructor and comes from a FloorService built on newly created domain, map
     * selection and settings objects.
     */
    static class ForcedVisualizationInitializationMode extends VisualizationInitializationMode {
        private boolean alwaysUseFastInit;

        public ForcedVisualizationInitializationMode(boolean alwaysUseFastInit) {
            super(ThreeDeeController.create(dummyBuildingService()));
            this.alwaysUseFastInit = alwaysUseFastInit;
        }

        private static FloorService dummyBuildingService() {
            return new FloorService(new DefaultSiteSurveyDomain(), new ActiveMapSelection(), 
                    new LengthUnitSetting(new UserSettings(TransactionManager.getInstance())));
        }

        @Override
        public boolean isMapFilteringAllowed() {
            return alwaysUseFastInit;
        }

        @Override
        public boolean isFastInitAllowed() {
            return true;
        }
    }
}

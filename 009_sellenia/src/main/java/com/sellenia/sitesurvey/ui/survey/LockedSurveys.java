package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.sitesurvey.project.ProjectClosingHook;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

/**
 * The locked surveys. The project is not closed until all surveys are unlocked.
 * Locking and unlocking must happen on the JFX thread.
 */
public class LockedSurveys implements ProjectClosingHook {

    private final ObservableSet<ID> lockedSurveys = FXCollections.observableSet();
    private final ObservableSet<ID> lockedSurveysReadOnly = FXCollections.unmodifiableObservableSet(lockedSurveys);
    /**
     * Callbacks from projectClosing that wait for the set to empty; used only on the JFX thread.
     */
    private final List<Runnable> runWhenLastSurveyIsUnlocked = new ArrayList<>();

    /*
     * Whether any survey is locked, updated on the AWT thread.
     */
    private boolean hasLockedSurveysAwt = false;



    /**
     * Invoke awaitFor runnable as soon as all locked surveys are unlocked.
     */
    @Override
    public void projectClosing(Runnable awaitFor) {
        // Running on the JFX thread keeps the emptiness check and the queueing from interleaving
        // with lock or unlock.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if(lockedSurveys.isEmpty()) {
                awaitFor.run();
            }
            else {
                runWhenLastSurveyIsUnlocked.add(awaitFor);
            }
        });
    }

    public ObservableSet<ID> lockedSurveys(){
        return lockedSurveysReadOnly;
    }

    public void lockSurvey(ID surveyId) {
        checkThread();
        lockedSurveys.add(surveyId);
        // Size 1 after the add marks the first lock, so the AWT flag is normally posted only on
        // that transition.
        if(lockedSurveys.size() == 1) {
            SwingUtilitiesSellenia.runInAwtThread(()->this.hasLockedSurveysAwt = true);
        }
    }

    /**
     * Unlocks the survey. This method can be called multiple times.
     */
    public void unlockSurvey(ID surveyId){
        checkThread();
        lockedSurveys.remove(surveyId);
        // A repeated unlock with an empty set runs this block again, but the callback list is
        // already cleared by then.
        if(lockedSurveys.isEmpty()){
            runWhenLastSurveyIsUnlocked.forEach(Runnable::run);
            runWhenLastSurveyIsUnlocked.clear();
            // The AWT flag is set through the AWT queue, so it lags the set until that update
            // runs.
            SwingUtilitiesSellenia.runInAwtThread(()->this.hasLockedSurveysAwt = false);
        }
    }

    /**
     * Read this on the AWT thread; it reflects only the updates already run there.
     */
    public boolean hasLockedSurveysAwt() {
        return hasLockedSurveysAwt;
    }

    private static void checkThread() {
        if(!Platform.isFxApplicationThread()) {
            throw new IllegalStateException("Must be called from JFX thread.");
        }
    }

}

/*
 * Tracks whether the inspector's current focus time in the selected survey already has a bookmark,
 * and shows this on a star button: a yellow icon when a bookmark exists, a black one when it does
 * not or when the button is disabled. Refreshes of the marker model, and focus-time or
 * visible-band changes in a non-live workspace, recompute the cached bookmarkForCurrentSettings
 * and repaint the button. createNewBookmark adds a bookmark for the current focus inside an atomic
 * operation of the command tracker. A repository listener, installed only when
 * addSurveyBookmarkRepositoryListener is called, keeps the cache in step with additions and
 * removals.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.domainlanguage.time.Duration;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.model.survey.NullSurvey;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.survey.inspection.InspectorSiteSurveyController;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorState;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorFocus;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.support.SurveyCommandTracker;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;

public class SurveyBookmarkStatusHandler {

    private static final double ICON_HEIGHT = 24.0;
    final InspectorModel inspectorModel;
    final SurveyInspector surveyInspector;
    final NoteContainerRepository noteContainerRepository;
    private final Button starButton;
    private final InspectorSiteSurveyController inspectorController;
    private final SurveyCommandTracker surveyBookmarkService;
    /**
     * Cached result of the last lookup, read by the repository listener and by
     * getBookmarkForCurrentSettings. A null value means the current focus has no bookmark.
     */
    SurveyBookmark bookmarkForCurrentSettings;
    /**
     * Held in fields so that a switch to the live model can detach exactly the listener instances
     * that were attached.
     */
    private ChangeListener<InspectorFocus> focusTimeListener;
    private ChangeListener<FrequencyBand> bandListener;

    public SurveyBookmarkStatusHandler(InspectorModel inspectorModel, SurveyInspector surveyInspector,
                                       NoteContainerRepository noteContainerRepository, Button starButton,
                                       InspectorSiteSurveyController inspectorController,
                                       SurveyCommandTracker surveyBookmarkService) {
        this.inspectorModel = inspectorModel;
        this.surveyInspector = surveyInspector;
        this.noteContainerRepository = noteContainerRepository;
        this.starButton = starButton;
        this.inspectorController = inspectorController;
        this.surveyBookmarkService = surveyBookmarkService;
        surveyInspector.getMarkerModel().addInspectorRefreshUpdateListener(() -> updateBookmarkSettingsAndStarButton());
        // Bookmarking only applies to recorded data. A non-live workspace starts following focus
        // and band changes, and the live model stops following them.
        inspectorModel.addWorkSpaceChangeListener(() -> {
            if (!inspectorModel.isLiveModel()) {
                addFocusTimeListener();
                addVisibleBandsListener();
            } else {
                removeFocusTimeListener();
                removeBandListener();
            }
        });
    }

    /**
     * The disabled state is requested before the color, because updateStarButtonColor reads
     * isDisabled() to choose the icon.
     */
    private void updateBookmarkSettingsAndStarButton() {
        bookmarkForCurrentSettings = getSurveyBookmarForCurrentSettings();
        updateStarButtonStatus();
        updateStarButtonColor(bookmarkForCurrentSettings);
    }

    private void removeFocusTimeListener() {
        if (focusTimeListener != null) {
            inspectorModel.focusTimeProperty().removeListener(focusTimeListener);
        }
    }

    /**
     * Focus changes only repaint the icon. The enabled state is left as it was, unlike the band
     * listener, which runs the full update.
     */
    private void addFocusTimeListener() {
        focusTimeListener = (obs, oldFocus, newFocus) -> {
            bookmarkForCurrentSettings = getSurveyBookmarForCurrentSettings();
            updateStarButtonColor(bookmarkForCurrentSettings);
        };
        inspectorModel.focusTimeProperty().addListener(focusTimeListener);
    }

    private void removeBandListener() {
        if (bandListener != null) {
            inspectorModel.visibleBand().removeListener(bandListener);
        }
    }

    private void addVisibleBandsListener() {
        bandListener = (obs, oldBand, newBand) -> {
            updateBookmarkSettingsAndStarButton();
        };
        inspectorModel.visibleBand().addListener(bandListener);
    }

    /**
     * Returns null when no real survey is selected (null or the NullSurvey singleton) or when no
     * focus is set. Otherwise the survey looks up a bookmark at the focus point.
     */
    public SurveyBookmark getSurveyBookmarForCurrentSettings() {
        SurveyBookmark surveyBookmark = null;
        Survey survey = surveyInspector.selectedSurvey();
        if (survey == null || NullSurvey.getInstance().equals(survey)) {
            return null;
        }
        InspectorFocus inspectorFocus = inspectorModel.focusTimeProperty().getValue();
        if (inspectorFocus != null) {
            surveyBookmark = survey.getSurveyBookmark(inspectorFocus.getFocus());
        }
        return surveyBookmark;
    }

    Duration getDurationSelectionValue() {
        return inspectorModel.configuredFocusDurationProperty().getValue();
    }

    /**
     * The focus and survey are captured now, but the bookmark is built only when the tracker runs
     * the command. It takes the configured duration and visible band at that time.
     */
    public void createNewBookmark() {
        InspectorFocus inspectorFocus = inspectorModel.focusTimeProperty().getValue();
        Survey survey = this.surveyInspector.selectedSurvey();
        Runnable addBookmarkCommand =
                () -> {
                    SurveyBookmark surveyBookmark =
                            new SurveyBookmark(new ID(), survey, inspectorFocus.getFocus(), getDurationSelectionValue(), inspectorModel.visibleBand().get());
                    survey.addSurveyBookmark(surveyBookmark);
                    // The contains check guards against adding the same bookmark to the repository
                    // twice.
                    if (!noteContainerRepository.contains(surveyBookmark)) {
                        noteContainerRepository.add(surveyBookmark);
                    }
                    this.bookmarkForCurrentSettings = surveyBookmark;
                    updateStarButtonColor(surveyBookmark);
                };
        // The add runs as one tracked operation on the selected survey, through
        // runAtomicOperation.
        surveyBookmarkService.runAtomicOperation(this.surveyInspector.selectedSurvey(), addBookmarkCommand);
    }

    public void addSurveyBookmarkRepositoryListener() {
        noteContainerRepository.addListener(new BaseRepositoryListener<NoteContainer>() {
            @Override
            public void elementRemoved(NoteContainer container) {
                // Matching is by ID, not identity, so a removed copy of the cached bookmark still
                // clears the cache and turns the star black.
                if (container instanceof SurveyBookmark && bookmarkForCurrentSettings != null &&
                    bookmarkForCurrentSettings.getId().equals(container.getId())) {
                    bookmarkForCurrentSettings = null;
                    updateStarButtonColor(bookmarkForCurrentSettings);
                }
            }

            @Override
            public void elementAdded(NoteContainer container) {
                // The cache adopts the added container only if its ID equals the bookmark found at
                // the current focus. Bookmarks added at other focus times leave the star
                // unchanged.
                if (container instanceof SurveyBookmark && surveyInspector.selectedSurvey() != null) {
                    SurveyBookmark currentSurveyBookmark = getSurveyBookmarForCurrentSettings();
                    if (currentSurveyBookmark != null && currentSurveyBookmark.getId().equals(container.getId())) {
                        bookmarkForCurrentSettings = (SurveyBookmark) container;
                        updateStarButtonColor(bookmarkForCurrentSettings);
                    }
                }
            }
        });
    }

    private void updateStarButtonStatus() {
        updateDisabledState(surveyInspector.hasActiveSelection());
    }

    public void updateDisabledState(boolean isActiveSelection) {
        // For example, in the live model the button is disabled whatever the selection. In the
        // ACTIVE state with an active selection it is enabled, and in the POPPED state without a
        // selection it is disabled.
        boolean shouldDisableBookMarkButton = !shouldStarButtonBeEnabled() || !isActiveSelection;
        // The decision is computed on the calling thread, but the button is changed on the JavaFX
        // thread.
        JavaFXUtil.runLaterInJfxThread(() -> {
            starButton.setDisable(shouldDisableBookMarkButton);
        });
    }

    public boolean shouldStarButtonBeEnabled() {
        if (inspectorModel.isLiveModel()) {
            return false;
        }
        // Outside the live model, only the ACTIVE and POPPED inspector states allow bookmarking.
        return inspectorController.getState() == SurveyInspectorState.ACTIVE || inspectorController.getState() == SurveyInspectorState.POPPED;
    }

    void updateStarButtonColor(SurveyBookmark bookmarkForCurrentSettings) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            // A disabled button always shows the black star, even when a bookmark exists for the
            // current focus.
            if (starButton.isDisabled() || bookmarkForCurrentSettings == null) {
                starButton.setGraphic(ThemeIcon.STAR_BLACK.getImageView(ICON_HEIGHT));
            } else {
                starButton.setGraphic(ThemeIcon.STAR_YELLOW.getImageView(ICON_HEIGHT));
            }
        });
    }

    public SurveyBookmark getBookmarkForCurrentSettings() {
        return bookmarkForCurrentSettings;
    }
}

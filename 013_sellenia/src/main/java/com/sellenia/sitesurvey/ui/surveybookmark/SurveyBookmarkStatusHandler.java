/*
 * Keeps a star button's enabled state and icon in step with whether the selected survey has a
 * bookmark at the inspector's current focus time, and creates such bookmarks on request. Changes
 * to the inspector state, the inspector's active flag and the recorded flag each recompute the
 * cached bookmark, then refresh the enabled state and then the icon. While the recorded flag is
 * true, extra listeners on the focus time and the visible bands do the same. New bookmarks are
 * built in work queued on the tracker for the survey, and the repository listener keeps the cache
 * current when bookmarks are added or removed.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.domainlanguage.time.Duration;
import com.sellenia.accesspoint.CommandSurveyTracker;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorLiveToggleButtonModel;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspectorState;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorFocus;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.SetChangeListener;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class SurveyBookmarkStatusHandler {

    /**
     * The icons are loaded once per class; each refresh wraps one of them in a fresh ImageView,
     * since a JavaFX node can sit in only one scene position.
     */
    private static final Image UNSTARRED_ICON = IconManager.getIconAsJfxImage("ic_star_border_black_24dp_1x.png");
    private static final Image STARRED_ICON = IconManager.getIconAsJfxImage("ic_star_border_yellow_24dp_1x.png");
    private static final Image DISABLED_ICON = IconManager.getIconAsJfxImage("ic_star_border_black_disabled_24dp_1x.png");

    private final SInspectorModel inspectorModel;
    final SurveyInspector surveyInspector;
    final CustomNoteRepository customNoteRepository;
    private final SurveyInspectorLiveToggleButtonModel liveToggleModel;

    private final Button starButton;
    private final ObjectProperty<SurveyInspectorState> inspectorState;
    private final CommandSurveyTracker surveyBookmarkService;

    /**
     * Cached bookmark for the current survey and focus time, or null when none matches; it is
     * written by the listeners, by queued work through runLater, and by the repository callbacks.
     */
    SurveyBookmark bookmarkForCurrentSettings;

    private ChangeListener<SInspectorFocus> focusTimeListener;
    private SetChangeListener<FrequencyBand> bandListener;

    public SurveyBookmarkStatusHandler(SInspectorModel inspectorModel,
                                       SurveyInspector surveyInspector,
                                       CustomNoteRepository customNoteRepository,
                                       SurveyInspectorLiveToggleButtonModel liveToggleModel,
                                       Button starButton,
                                       ObjectProperty<SurveyInspectorState> inspectorState,
                                       CommandSurveyTracker surveyBookmarkService) {
        this.inspectorModel = inspectorModel;
        this.surveyInspector = surveyInspector;
        this.customNoteRepository = customNoteRepository;
        this.liveToggleModel = liveToggleModel;

        this.starButton = starButton;
        this.inspectorState = inspectorState;

        this.surveyBookmarkService = surveyBookmarkService;

        // The constructor computes no initial star state, so the button keeps whatever graphic and
        // disabled flag it already has until one of these listeners fires.
        inspectorState.addListener(new ChangeListener<>() {
            @Override
            public void changed(ObservableValue<? extends SurveyInspectorState> observable, SurveyInspectorState oldValue, SurveyInspectorState newValue) {
                bookmarkForCurrentSettings = getSurveyBookmarForCurrentSettings();
                // The status must be updated before the color, because updateStarButtonColor picks
                // the disabled icon by reading the button's disabled flag.
                updateStarButtonStatus();
                updateStarButtonColor(bookmarkForCurrentSettings);
            }
        });

        surveyInspector.activeProperty().addListener(new ChangeListener<>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                bookmarkForCurrentSettings = getSurveyBookmarForCurrentSettings();
                updateStarButtonStatus();
                updateStarButtonColor(bookmarkForCurrentSettings);
            }
        });

        liveToggleModel.getIsRecorded().addListener(new ChangeListener<>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The focus time and band listeners are attached only when the recorded flag
                // changes, so they are not attached if recording was already on before this
                // handler was built.
                if (newValue) { // if in Recording mode
                    addFocusTimeListener();
                    addVisibleBandsListener();
                } else {
                    removeFocusTimeListener();
                    removeBandListener();
                }
                bookmarkForCurrentSettings = getSurveyBookmarForCurrentSettings();
                updateStarButtonStatus();
                updateStarButtonColor(bookmarkForCurrentSettings);
            }
        });
    }

    void removeFocusTimeListener() {
        if (focusTimeListener != null) {
            inspectorModel.focusTimeProperty().removeListener(focusTimeListener);
        }
    }

    void addFocusTimeListener() {
        // Each call stores a new listener in the field, so removeFocusTimeListener can only detach
        // the most recently added one.
        focusTimeListener = new ChangeListener<SInspectorFocus>() {
            @Override
            public void changed(ObservableValue<? extends SInspectorFocus> observable, SInspectorFocus oldValue, SInspectorFocus newValue) {
                final SurveyBookmark bookmark = getSurveyBookmarForCurrentSettings();
                bookmarkForCurrentSettings = bookmark;
                // Only the icon is refreshed here, on the JavaFX thread, because the focus time
                // does not feed into shouldStarButtonBeEnabled.
                Platform.runLater(() -> {
                    bookmarkForCurrentSettings = bookmark;
                    updateStarButtonColor(bookmark);
                });
            }
        };
        inspectorModel.focusTimeProperty().addListener(focusTimeListener);
    }

    void removeBandListener() {
        if (bandListener != null) {
            inspectorModel.visibleBands().removeListener(bandListener);
        }
    }

    void addVisibleBandsListener() {
        // A band change can switch the button on or off, for example when both bands become
        // visible, so both the status and the color are recomputed.
        bandListener = new SetChangeListener<>() {
            @Override
            public void onChanged(Change<? extends FrequencyBand> change) {
                bookmarkForCurrentSettings = getSurveyBookmarForCurrentSettings();
                updateStarButtonStatus();
                updateStarButtonColor(bookmarkForCurrentSettings);
            }
        };
        inspectorModel.visibleBands().addListener(bandListener);
    }

    /**
     * Returns null when no survey is selected or the focus time has no value; otherwise the survey
     * looks the bookmark up by the focus instant.
     */
    public SurveyBookmark getSurveyBookmarForCurrentSettings() {
        SurveyBookmark bookmark = null;
        Survey survey = surveyInspector.selectedSurvey();
        if (survey != null) {
            SInspectorFocus value = inspectorModel.focusTimeProperty().getValue();
            if (value != null) {
                bookmark = survey.getSurveyBookmark(value.getFocus());
            }
        }

        return bookmark;
    }

    /**
     * All three checks must pass. For example, recording with state MAXIMIZED and bands {TWO}
     * gives true, but bands {TWO, FIVE} gives false. An empty band set passes, and a null state
     * fails every equals check, so it returns false.
     */
    public boolean shouldStarButtonBeEnabled() {

        if (!liveToggleModel.getIsRecorded().get()) {
            return false;
        }

        if (!(SurveyInspectorState.VISIBLE.equals(inspectorState.get()) ||
                SurveyInspectorState.MAXIMIZED.equals(inspectorState.get()) ||
                SurveyInspectorState.POPPED.equals(inspectorState.get()))) {
            return false;
        }

        if (inspectorModel.visibleBands().contains(FrequencyBand.TWO) && inspectorModel.visibleBands().contains(FrequencyBand.FIVE)) {
            return false;
        }

        return true;
    }

    /**
     * TWO is checked before FIVE. An empty set gives UNKNOWN, and {TWO, FIVE} gives TWO, although
     * the star button is disabled in that case.
     */
    FrequencyBand getFrequencyBandSelectionValue() {
        if (inspectorModel.visibleBands().contains(FrequencyBand.TWO)) {
            return FrequencyBand.TWO;
        }

        if (inspectorModel.visibleBands().contains(FrequencyBand.FIVE)) {
            return FrequencyBand.FIVE;
        }

        return FrequencyBand.UNKNOWN;
    }

    Duration getDurationSelectionValue() {
        return inspectorModel.configuredFocusDurationProperty().getValue();
    }

    /**
     * The focus and the survey are captured at the moment of the call. The duration and the band
     * are read only when the queued work runs, so they reflect the settings at that later time.
     */
    public void createNewBookmark() {


        final SInspectorFocus value = inspectorModel.focusTimeProperty().getValue();
        final Survey survey = surveyInspector.selectedSurvey();
        surveyBookmarkService.enqueue(surveyInspector.selectedSurvey(), new Runnable() {
            @Override
            public void run() {
                // This expects a focus value and a selected survey to have been present when
                // createNewBookmark was called, because both are dereferenced here without a
                // check.
                SurveyBookmark bookmark = new SurveyBookmark(new ID(), survey, value.getFocus(), getDurationSelectionValue(), getFrequencyBandSelectionValue());

                survey.addSurveyBookmark(bookmark);

                // The contains check keeps the repository from holding the same bookmark twice
                // when the survey and the repository are updated separately.
                if (!customNoteRepository.contains(bookmark)) {
                    customNoteRepository.add(bookmark);
                }

                // The cache and the icon are updated on the JavaFX thread because the queued work
                // may run on another thread.
                Platform.runLater(() -> {
                    bookmarkForCurrentSettings = bookmark;
                    updateStarButtonColor(bookmark);
                });
            }
        });
    }

    /**
     * Each call registers another listener, so calling this more than once repeats every callback.
     */
    public void addSurveyBookmarkRepositoryListener() {
        customNoteRepository.addListener(new BaseRepositoryListener<CustomNote>() {
            @Override
            public void elementRemoved(CustomNote customNote) {
                if (customNote instanceof SurveyBookmark) {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        // Only the cached bookmark's own removal clears the cache. Removing a
                        // different bookmark, or any other kind of note, leaves the star
                        // unchanged.
                        if (bookmarkForCurrentSettings != null && bookmarkForCurrentSettings.getId().equals(customNote.getId())) {
                            bookmarkForCurrentSettings = null;
                            updateStarButtonColor(bookmarkForCurrentSettings);
                        }
                    });
                }
            }

            @Override
            public void elementAdded(CustomNote customNote) {
                if (customNote instanceof SurveyBookmark) {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        if (surveyInspector.selectedSurvey() != null) {
                            SurveyBookmark surveyBookmarForCurrentSettings = getSurveyBookmarForCurrentSettings();
                            // The added note is cached only if it is the bookmark found for the
                            // current survey and focus time. This is compared by ID, so bookmarks
                            // added for other times leave the star unchanged.
                            if (surveyBookmarForCurrentSettings != null && surveyBookmarForCurrentSettings.getId().equals(customNote.getId())) {
                                bookmarkForCurrentSettings = (SurveyBookmark) customNote;
                                updateStarButtonColor(bookmarkForCurrentSettings);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * This recomputes the button's disabled flag from scratch, so it can be called after any
     * change in the inputs.
     */
    void updateStarButtonStatus() {
        if (shouldStarButtonBeEnabled()) {
            starButton.setDisable(false);
        } else {
            starButton.setDisable(true);
        }
    }

    /**
     * A disabled button always shows the disabled icon, whatever bookmark is passed. An enabled
     * button shows the starred icon for a non-null bookmark and the unstarred icon for null.
     */
    void updateStarButtonColor(SurveyBookmark bookmark) {
        if (!starButton.isDisabled()) {
            if (bookmark == null) {
                starButton.setGraphic(new ImageView(UNSTARRED_ICON));
            } else {
                starButton.setGraphic(new ImageView(STARRED_ICON));
            }
        } else {
            starButton.setGraphic(new ImageView(DISABLED_ICON));
        }
    }

    public SurveyBookmark  getBookmarkForCurrentSettings() {
        return bookmarkForCurrentSettings;
    }

}

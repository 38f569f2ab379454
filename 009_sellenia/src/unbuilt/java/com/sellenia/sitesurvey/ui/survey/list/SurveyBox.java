/*
 * Shows one survey as a list row: an author-coloured strip, a route-type icon, an editable name
 * field, optional calibration/testing toggles, a notes icon and optional creator, device, duration
 * and distance labels. The constructor builds the node tree once, and updateItem later binds it to
 * a survey and a selection state by running refreshData, refreshStyling and refreshContent in that
 * order. The event handlers read the survey field when they fire, so they act on the survey most
 * recently passed to updateItem. The refreshingData flag is shared between refreshData and the
 * toggle listeners, so toggles set from the model are not written back to its tracks. Static
 * show-details properties decide which optional parts refreshContent attaches.
 */
package com.sellenia.sitesurvey.ui.survey.list;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyNoteContainer;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;
import com.sellenia.sitesurvey.model.survey.recording.Track;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.note.EditMapNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.survey.statistics.SurveysStatisticsUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.support.LengthUnitSetting;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class SurveyBox extends GridPane {

    private final static String CREATOR_PROPERTY_NAME = Messages.getString("NoteTreeBox.Creator");
    private final static String DEVICE_PROPERTY_NAME = Messages.getString("TrackNameColumn.Title");
    private final static String DURATION_PROPERTY_NAME = Messages.getString("SurveyInspectorHeader.Duration");
    private final static String DISTANCE_PROPERTY_NAME = Messages.getString("SurveyBox.Distance");
    private final static String DIFFERENCE_TOGGLES_PROPERTY_NAME = Messages.getString("SurveyBox.Comparison");

    /**
     * Registered once, when the class loads, and shared by every SurveyBox; each defaults to
     * shown. This class reads them only in refreshContent, so a change shows up on a row at its
     * next updateItem.
     */
    private final static BooleanProperty CREATOR_PROPERTY = ItemDetailsController.SURVEYS.addShowDetailsProperty(CREATOR_PROPERTY_NAME, true);
    private final static BooleanProperty DEVICE_PROPERTY = ItemDetailsController.SURVEYS.addShowDetailsProperty(DEVICE_PROPERTY_NAME, true);
    private final static BooleanProperty DURATION_PROPERTY = ItemDetailsController.SURVEYS.addShowDetailsProperty(DURATION_PROPERTY_NAME, true);
    private final static BooleanProperty DISTANCE_PROPERTY = ItemDetailsController.SURVEYS.addShowDetailsProperty(DISTANCE_PROPERTY_NAME, true);
    private final static BooleanProperty DIFFERENCE_TOGGLES_PROPERTY = ItemDetailsController.SURVEYS
            .addShowDetailsProperty(DIFFERENCE_TOGGLES_PROPERTY_NAME, true);

    private final static double CONTENT_GAP = 5.0d;
    private final static double ICON_SIZE = 16.0d;
    private final static double ROUTETYPE_ICON_SIZE = 12.0d;
    private final static double WIDE_CONTENT_GAP = 10.0d;
    private final static String BACKGROUND_COLOR_SELECTED_INVERTED_STYLECLASS = "font-color-selected-inverted";
    private static final String FONT_COLOR_SELECTED_INVERTED_STYLECLASS = "color-selected-inverted";
    /**
     * The localized "unknown" word, lower-cased and wrapped in angle brackets, used by getAuthor
     * and getDuration when the data is missing.
     */
    private static final String UNKNOWN = "<" + Messages.getString("Generic.Unknown").toLowerCase() + ">";

    public static final String NOTES_ICON_TOOLTIP_TEXT = Messages.getString("NotesCellEditor.tooltip");
    private static final String CALIBRATION_TOOLTIP_TEXT_ROW_1 = Messages.getString("SurveyBox.CalibrationTooltipPartOne");
    private static final String CALIBRATION_TOOLTIP_TEXT_ROW_2 = Messages.getString("SurveyBox.CalibrationTooltipPartTwo");
    /**
     * Two localized paragraphs separated by a blank line, used as the tooltip of both calibration
     * toggles.
     */
    private static final String CALIBRATION_TOOLTIP_TEXT = CALIBRATION_TOOLTIP_TEXT_ROW_1 + "\n\n" + CALIBRATION_TOOLTIP_TEXT_ROW_2;

    /**
     * Shown in place of the raw creator value "NetworkSimulator" (see getAuthor).
     */
    private final static String NETWORK_SIMULATOR_AUTHOR = Messages.getString("SurveyGroups.header");

    private final LengthUnitSetting lengthUnitSelection;
    private final Consumer<Survey> surveySelectionConsumer;

    /**
     * Narrow strip in column 0 of the outer grid, filled with the author colour on each
     * refreshData.
     */
    private Pane colorNode;
    private GridPane contentGrid;
    private StackPane iconPane;
    private javafx.scene.control.TextField nameTextField;
    private HBox buttonBox;
    private javafx.scene.control.ToggleButton toggleOne;
    private javafx.scene.control.ToggleButton toggleTwo;
    private StackPane noteIconPane;
    private HBox differenceToggleBox;

    private VBox lowerLeftBox;
    private VBox lowerRightBox;
    private javafx.scene.control.Label creatorLabel;
    private javafx.scene.control.Label durationLabel;
    private javafx.scene.control.Label deviceLabel;
    private javafx.scene.control.Label distanceLabel;

    /**
     * Set by updateItem and read lazily by the click, focus and toggle handlers, so those handlers
     * need updateItem to have run first.
     */
    private Survey survey;
    private boolean surveySelected = false;
    /**
     * True only while refreshData runs, so that setting the toggles from the model does not push
     * values back into the tracks.
     */
    private boolean refreshingData = false;

    /**
     * The note handler and project service are kept only by the notes icon's click action.
     */
    public SurveyBox(LengthUnitSetting lengthUnitSelection, NoteImageHandler handler, ProjectService service,
            Consumer<Survey> surveySelectionConsumer) {
        this.lengthUnitSelection = lengthUnitSelection;
        this.surveySelectionConsumer = surveySelectionConsumer;
        createContent(handler, service);
    }

    /**
     * contentGrid has to exist before createContentComponents, because createNameTextField adds a
     * width listener to it and setNameTextFieldWidth reads its width.
     */
    private void createContent(NoteImageHandler handler, ProjectService service) {
        setupMainGrid();

        this.contentGrid = createContentGrid();
        add(contentGrid, 1, 0);

        createContentComponents(handler, service);
    }

    private void setupMainGrid() {
        getStyleClass().add("color-accesspoint");

        // surveySelected is still false here, so the box starts with the unselected background.
        setSelectedBackgroundColor(this);

        // Column 0 has no constraints and takes the colour strip's 10 px preferred width; column 1
        // grows to fill the rest.
        ColumnConstraints firstColumnConstraints = new ColumnConstraints();
        ColumnConstraints contentConstraints = new ColumnConstraints();
        contentConstraints.setHgrow(Priority.ALWAYS);
        contentConstraints.setFillWidth(true);

        getColumnConstraints().addAll(firstColumnConstraints, contentConstraints);

        this.colorNode = createColorNode();
        add(colorNode, 0, 0);
    }

    private Pane createColorNode() {
        Pane pane = new Pane();
        pane.setPrefWidth(10d);
        // Right margin that keeps the strip CONTENT_GAP away from the content grid.
        GridPane.setMargin(pane, new Insets(0, CONTENT_GAP, 0, 0));
        return pane;
    }

    @SuppressWarnings("all")
    private GridPane createContentGrid() {
        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(CONTENT_GAP));

        // Column 0 grows and left-aligns the name row and left labels; column 1 keeps its natural
        // width and right-aligns the duration and distance labels.
        ColumnConstraints c0 = new ColumnConstraints();
        c0.setHgrow(Priority.ALWAYS);
        c0.setHalignment(HPos.LEFT);

        ColumnConstraints c1 = new ColumnConstraints();
        c1.setHalignment(HPos.RIGHT);

        gridPane.getColumnConstraints().setAll(c0, c1);

        RowConstraints rc = new RowConstraints();
        rc.setValignment(VPos.CENTER);
        // One constraint object serves all three rows, so every row centres its content
        // vertically; the shown code places nodes in rows 0 and 1.
        gridPane.getRowConstraints().addAll(rc, rc, rc);

        return gridPane;
    }

    @SuppressWarnings("all")
    private void createContentComponents(NoteImageHandler handler, ProjectService service) {
        // The top row spans both content columns: name on the left, toggles and notes icon on the
        // right.
        BorderPane topRow = new BorderPane();
        topRow.setPadding(new Insets(0, 0, CONTENT_GAP, 0));
        contentGrid.add(topRow, 0, 0, 2, 1);

        HBox leftBox = createAlignedHBox(Pos.CENTER_LEFT);
        leftBox.setSpacing(CONTENT_GAP);
        topRow.setLeft(leftBox);

        // No click action, so this pane only shows the route-type icon and the hand cursor.
        this.iconPane = createIconPane(null);
        Tooltip.install(iconPane, ToolTipUtil.createHtmlTooltipJfx(NOTES_ICON_TOOLTIP_TEXT, Optional.empty()));
        iconPane.setPadding(new Insets(0, 0, 0, 3d));
        leftBox.getChildren().add(iconPane);

        this.nameTextField = createNameTextField();
        leftBox.getChildren().add(nameTextField);

        this.buttonBox = createAlignedHBox(Pos.CENTER_RIGHT);
        topRow.setRight(buttonBox);

        // Layout has not run yet, so the measured widths are not final; the text and width
        // listeners in createNameTextField recompute the width later.
        setNameTextFieldWidth();

        // Built here but not attached; refreshContent inserts it at index 0 of buttonBox when the
        // comparison property is set.
        this.differenceToggleBox = createCalibrationToggleBox();

        // The lambda reads the survey field on each click, so it opens the notes of whichever
        // survey is currently bound.
        this.noteIconPane = createIconPane(() -> EditMapNotesView.showNotes(survey.getSurveyNote(), handler, service.getCurrentUserName(),
                null));
        buttonBox.getChildren().add(noteIconPane);

        this.lowerLeftBox = new VBox(5d);
        lowerLeftBox.setAlignment(Pos.TOP_LEFT);
        contentGrid.add(lowerLeftBox, 0, 1);

        // The labels are created detached; refreshContent adds or removes them according to the
        // show-details properties.
        this.creatorLabel = JavaFXStyle.createLabel(false);
        this.deviceLabel = JavaFXStyle.createLabel(false);

        this.lowerRightBox = new VBox(5d);
        lowerRightBox.setAlignment(Pos.TOP_RIGHT);
        contentGrid.add(lowerRightBox, 1, 1);

        this.durationLabel = JavaFXStyle.createLabel(true);
        this.distanceLabel = JavaFXStyle.createLabel(true);
    }

    @SuppressWarnings("all")
    private void setNameTextFieldWidth() {
        // The preferred width is the text width plus 30 px, capped by the space left in the grid.
        // Example: text 120 → 150; grid 400, buttons 80, icon 20, gaps 4 × 10 → free 260; the
        // width is min(150, 260) = 150.
        double textLength = new Text(nameTextField.getText()).getLayoutBounds().getWidth() + 30;
        double freeSpace = contentGrid.getWidth() - buttonBox.getWidth() - iconPane.getWidth() - WIDE_CONTENT_GAP * 4;
        nameTextField.setPrefWidth(Math.min(textLength, freeSpace));
    }

    private javafx.scene.control.TextField createNameTextField() {
        javafx.scene.control.TextField textField = JavaFXStyle.createStyledTextField("", false, false, "ap-box-text-field",
                "ap-box-text-field-narrow-padding",
                "ap-name-font-color-default", "font-weight-bold");

        // The width is recomputed whenever the text changes or the grid is resized, so the field
        // follows both its content and the row width.
        textField.textProperty().addListener((observable, oldValue, newValue) -> setNameTextFieldWidth());
        contentGrid.widthProperty().addListener((observable, oldValue, newValue) -> setNameTextFieldWidth());

        textField.setPromptText(AccessPointBox.NO_NAME_INDICATION_TEXT);

        // Enter moves focus off the field, which triggers the focus listener below and commits the
        // name.
        textField.setOnAction(action -> deFocus());

        // The name reaches the survey note only when the field loses focus, not on each keystroke.
        Runnable dataChangeAction = () -> survey.getSurveyNote().setName(textField.getText());

        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            // Commits only on a true-to-false focus change, so gaining focus never writes the
            // name.
            if (oldValue && !newValue) {
                dataChangeAction.run();
            }
            setNameTextFieldWidth();
        });

        // While not editable (row unselected), a click selects this survey through the consumer
        // and drops focus. Right-button releases are always consumed so they do not reach parent
        // handlers.
        textField.setOnMouseReleased((event) -> {
            if (!textField.isEditable()) {
                surveySelectionConsumer.accept(survey);
                deFocus();
                event.consume();
            }
            if (event.getButton() == MouseButton.SECONDARY) {
                event.consume();
            }
        });

        return textField;
    }

    private HBox createAlignedHBox(Pos alignment) {
        HBox buttonHBox = new HBox(10d);
        // Clicks on the empty area of the box pass through to the nodes behind it instead of being
        // caught by its bounds.
        buttonHBox.setPickOnBounds(false);
        buttonHBox.setAlignment(alignment);
        return buttonHBox;
    }

    private HBox createCalibrationToggleBox() {
        // Toggle "1" sets calibration data and toggle "2" sets testing data on each track of the
        // survey.
        this.toggleOne = createCalibrationToggle("1", "survey-toggle-left", GenericTrack::setCalibrationData);
        this.toggleTwo = createCalibrationToggle("2", "survey-toggle-right", GenericTrack::setTestingData);

        HBox differenceToggleBox = createAlignedHBox(Pos.CENTER_RIGHT);
        differenceToggleBox.setSpacing(2d);
        differenceToggleBox.getChildren().addAll(toggleOne, toggleTwo);

        return differenceToggleBox;
    }

    private javafx.scene.control.ToggleButton createCalibrationToggle(String text, String additionalCss,
            BiConsumer<Track, Boolean> dataUpdater) {
        javafx.scene.control.ToggleButton toggle = new javafx.scene.control.ToggleButton(text);
        toggle.getStyleClass().setAll("button-survey-toggle", additionalCss);
        setupCalibrationToggleTooltip(toggle);
        // Applies the new state to every track of the current survey. During refreshData the write
        // is skipped, because there the toggles are only mirroring containsCalibrationTracks and
        // containsTestingTracks.
        toggle.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (!refreshingData) {
                survey.getTracksStream().forEach(track -> dataUpdater.accept(track, newValue));
            }
        });
        return toggle;
    }

    private void setupCalibrationToggleTooltip(javafx.scene.control.ToggleButton toggle) {
        toggle.setTooltip(ToolTipUtil.createHtmlTooltipJfx(CALIBRATION_TOOLTIP_TEXT, ToolTipUtil.TOOLTIP_WIDTH_350));
    }

    /**
     * With a null action the pane only gets a hand cursor. Otherwise a primary press runs the
     * action, and every press is consumed so it does not bubble to parent handlers.
     */
    private StackPane createIconPane(Runnable clickAction) {
        StackPane iconPane = new StackPane();
        iconPane.setCursor(Cursor.HAND);

        if (clickAction != null) {
            iconPane.setOnMousePressed(event -> {
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    clickAction.run();
                }
                event.consume();
            });
        }

        return iconPane;
    }

    /**
     * The order matters: refreshData sets the toggle states that refreshSurveyToggleStyling reads,
     * and the selection flag must be set before refreshData chooses icon variants.
     */
    public void updateItem(Survey survey, boolean selected) {
        this.survey = survey;
        this.surveySelected = selected;

        refreshData();
        refreshStyling();
        refreshContent();

    }

    @SuppressWarnings("all")
    private void refreshData() {
        this.refreshingData = true;

        Color authorColor = colorForAuthor(getAuthor());
        BackgroundFill fill = new BackgroundFill(authorColor, null, null);
        colorNode.setBackground(new Background(fill));

        // The route icon uses the smaller 12 px size, while the notes icon uses ICON_SIZE.
        setPaneIcon(iconPane, determineRouteTypeIcon().getImageView(ROUTETYPE_ICON_SIZE));

        nameTextField.setText(survey.getSurveyNote().getName());

        toggleOne.setSelected(survey.containsCalibrationTracks());
        toggleTwo.setSelected(survey.containsTestingTracks());

        setPaneIcon(noteIconPane, getNoteIcon());

        creatorLabel.setText(getAuthor());
        deviceLabel.setText(getDevice());
        durationLabel.setText(getDuration());
        distanceLabel.setText(getDistance());

        this.refreshingData = false;
    }

    private Color colorForAuthor(String author) {
        // Takes the low 24 bits of the author string's hash as an RGB hex colour, so the same
        // author always gets the same colour. Example: hash 255 → "#0000ff"; hash -1 → "#ffffff".
        // The input is getAuthor's value, which is already cut to 30 characters.
        return Color.valueOf(String.format("#%06x", 0xFFFFFF & author.hashCode()));
    }

    private void setPaneIcon(StackPane iconPane, ImageView icon) {
        // Clearing first keeps exactly one icon in the pane across repeated refreshes.
        iconPane.getChildren().clear();
        iconPane.getChildren().add(icon);
        StackPane.setAlignment(icon, Pos.CENTER);
    }

    private ThemeIcon determineRouteTypeIcon() {
        String routeType = survey.getRouteType();
        // Returns before the switch, because switching on a null String throws
        // NullPointerException. Known route strings map to an icon pair; the white variant is
        // chosen while the row is selected, and unknown strings fall to the continuous pair.
        if (routeType == null) {
            return ThemeIcon.SURVEY_CONTINUOUS;
        }
        ThemeIcon themeIcon;
        switch (routeType) {
            case "STOP_AND_GO":
                themeIcon = surveySelected ? ThemeIcon.SURVEY_STOP_AND_GO_WHITE : ThemeIcon.SURVEY_STOP_AND_GO;
                break;

            case "GPS":
                themeIcon = surveySelected ? ThemeIcon.SURVEY_GPS_WHITE : ThemeIcon.SURVEY_GPS;
                break;

            case "AR":
                themeIcon = surveySelected ? ThemeIcon.SURVEY_AUTO_WHITE : ThemeIcon.SURVEY_AUTO;
                break;

            case "JUST_WALK":
                themeIcon = surveySelected ? ThemeIcon.SURVEY_JUST_GO_WHITE : ThemeIcon.SURVEY_JUST_GO;
                break;

            default:
                themeIcon = surveySelected ? ThemeIcon.SURVEY_CONTINUOUS_WHITE : ThemeIcon.SURVEY_CONTINUOUS;
                break;

        }
        return themeIcon;
    }

    private ImageView getNoteIcon() {
        SurveyNoteContainer surveyNote = survey.getSurveyNote();
        // The icon reflects whether the survey note has notes, images, or both, and whether the
        // row is selected.
        return NoteContainerUtils.getNoteIcon(surveyNote.containsNotes(), surveyNote.containsImages(), surveySelected, ICON_SIZE);
    }

    private String getAuthor() {
        String createdBy;
        // A missing history or an absent creator both give the unknown placeholder.
        if (survey.getHistory() == null || !survey.getHistory().getCreatedBy().isPresent()) {
            return UNKNOWN;
        } else {
            createdBy = survey.getHistory().getCreatedBy().get();
            if ("NetworkSimulator".equals(createdBy)) {
                createdBy = NETWORK_SIMULATOR_AUTHOR;
            }
            // Cuts the name to at most 30 characters: a 42-character name keeps its first 30, and
            // shorter names are unchanged.
            return createdBy.substring(0, Math.min(createdBy.length(), 30));
        }
    }

    private String getDevice() {
        // Strips the adapter suffix, shortens the product name, removes every "#" followed by
        // digits, then trims. Example: "Adapter #3: Wi-Fi-Adapter" → "Adapter #3" → "Adapter " →
        // "Adapter".
        return survey.getFirstTrack().getScanningUnit().getFormattedDeviceName()
                .replace(": Wi-Fi-Adapter", "")
                .replace("Sellenia Sidekick", "Sidekick")
                .replaceAll("\\#[0-9]+", "")
                .trim();
    }

    private String getDistance() {
        LengthUnit unit = lengthUnitSelection.getLengthUnit();
        double distance;
        try {
            // An IllegalStateException while reading the route length shows the distance as 0.0.
            // The value is a double and is joined to the unit abbreviation with no space.
            distance = unit.getRoundedLengthUnitValue(unit, survey.getRecording().getRoute().length());
        } catch (IllegalStateException e) {
            distance = 0.0;
        }

        return distance + unit.getAbbrev();
    }

    private String getDuration() {
        try {
            // Negative durations and any exception both give the unknown placeholder; only
            // non-negative values are formatted.
            long millis = survey.getDurationMillis();
            if (millis >= 0) {
                return SurveysStatisticsUtil.formatDuration(millis);
            }
        } catch (Exception dataProblem) {
            return UNKNOWN;
        }
        return UNKNOWN;
    }

    private void refreshStyling() {

        setSelectedBackgroundColor(this);

        updateNameTextFieldStyling();

        refreshSurveyToggleStyling(toggleOne);
        refreshSurveyToggleStyling(toggleTwo);

        setSelectedControlFontColor(creatorLabel, null);
        setSelectedControlFontColor(deviceLabel, null);
        setSelectedControlFontColor(durationLabel, "font-color-secondary-accent");
        setSelectedControlFontColor(distanceLabel, "font-color-secondary-accent");

    }

    private void updateNameTextFieldStyling() {
        // The name can be edited only on the selected row; on other rows the field acts as a click
        // target (see createNameTextField).
        nameTextField.setEditable(surveySelected);
        nameTextField.setCursor(surveySelected ? Cursor.TEXT : Cursor.DEFAULT);
        // Moves focus off the field on every refresh. If it had focus, the focus listener then
        // writes the text back to the newly bound survey, and refreshData has already set that
        // text to the survey's own name.
        deFocus();

        if (surveySelected) {
            // Both branches pass the same two font classes in opposite order, chosen by the
            // selection state.
            JavaFXStyle.replaceWithStyleClass(
                    nameTextField.getStyleClass(),
                    "font-color-selected",
                    "ap-name-font-color-default");
        } else {
            JavaFXStyle.replaceWithStyleClass(nameTextField.getStyleClass(), "ap-name-font-color-default", "font-color-selected");
        }
    }

    private void deFocus() {
        // Requesting focus on the box itself moves keyboard focus off the name field.
        requestFocus();
    }

    private void refreshSurveyToggleStyling(ToggleButton toggle) {
        // The classes chosen depend on two things, whether the toggle is on and whether the row is
        // selected, giving four style combinations. That is why this must run after refreshData
        // has set the toggle state.
        if (toggle.isSelected()) {
            JavaFXStyle.replaceWithStyleClass(
                    toggle.getStyleClass(),
                    surveySelected ? "font-color-selected-inverted" : "color-selected",
                    "font-color-selected-inverted",
                    "color-selected",
                    "color-transparent");
            JavaFXStyle.replaceWithStyleClass(
                    toggle.getStyleClass(),
                    surveySelected ? "color-selected-inverted" : "font-color-selected",
                    "color-selected-inverted",
                    "font-color-default",
                    "font-color-selected");
        } else {
            JavaFXStyle.replaceWithStyleClass(
                    toggle.getStyleClass(),
                    "color-transparent",
                    "color-selected",
                    "font-color-selected-inverted",
                    "color-transparent");
            JavaFXStyle.replaceWithStyleClass(
                    toggle.getStyleClass(),
                    surveySelected ? "font-color-selected" : "font-color-default",
                    "font-color-selected",
                    "font-color-default",
                    "color-selected-inverted");

        }
    }

    @SuppressWarnings("all")
    private void refreshContent() {

        // Each optional part is added only when absent, because adding a node already in a
        // children list throws IllegalArgumentException. Index 0 keeps the toggles to the left of
        // the notes icon.
        if (DIFFERENCE_TOGGLES_PROPERTY.get()) {
            if (!buttonBox.getChildren().contains(differenceToggleBox)) {
                buttonBox.getChildren().add(0, differenceToggleBox);
            }
        } else {
            buttonBox.getChildren().remove(differenceToggleBox);
        }

        // Labels are appended, so their order follows the order in which they were re-shown:
        // creator hidden and shown again while device stays visible ends up below device.
        if (CREATOR_PROPERTY.get()) {
            if (!lowerLeftBox.getChildren().contains(creatorLabel)) {
                lowerLeftBox.getChildren().add(creatorLabel);
            }
        } else {
            lowerLeftBox.getChildren().remove(creatorLabel);
        }

        if (DEVICE_PROPERTY.get()) {
            if (!lowerLeftBox.getChildren().contains(deviceLabel)) {
                lowerLeftBox.getChildren().add(deviceLabel);
            }
        } else {
            lowerLeftBox.getChildren().remove(deviceLabel);
        }

        if (DURATION_PROPERTY.get()) {
            if (!lowerRightBox.getChildren().contains(durationLabel)) {
                lowerRightBox.getChildren().add(durationLabel);
            }
        } else {
            lowerRightBox.getChildren().remove(durationLabel);
        }

        if (DISTANCE_PROPERTY.get()) {
            if (!lowerRightBox.getChildren().contains(distanceLabel)) {
                lowerRightBox.getChildren().add(distanceLabel);
            }
        } else {
            lowerRightBox.getChildren().remove(distanceLabel);
        }

    }

    private void setSelectedBackgroundColor(Region box) {
        // The background class follows surveySelected, which is why updateItem sets the flag
        // before refreshStyling runs.
        JavaFXStyle.setSelectedBackgroundColorStyleClass(
                box.getStyleClass(),
                surveySelected);
    }

    private void setSelectedControlFontColor(Control control, String defaultFillStyle) {
        // A null default style becomes an empty Optional. The hidden status is always passed as
        // false.
        JavaFXStyle.setFontColorStyleClassBasedOnSelectedAndHiddenStatus(
                control.getStyleClass(),
                surveySelected,
                false,
                Optional.ofNullable(defaultFillStyle));
    }

}

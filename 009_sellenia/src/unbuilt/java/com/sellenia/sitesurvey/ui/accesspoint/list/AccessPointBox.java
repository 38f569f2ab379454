/*
 * Builds one access point's row for a list view: a JavaFX GridPane with a colour ribbon beside a
 * content grid of name field, height and tilt, vendor model, note, edit and locate buttons,
 * radios, SSIDs and tags. The constructor creates every node with no access point; setValue then
 * binds one, and refreshContent rewrites texts, chooses the shown rows from static show-details
 * toggles shared by all boxes, and restyles by selection, hidden and frozen state. Mouse handlers
 * change the radio selection through the AccessPointEditor or open menus and dialogs, and renames
 * run as recorded commands. The showFullInfo flag lifts the SSID and tag character budgets.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointNoteContainer;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.ui.InspectListView;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointTagView;
import com.sellenia.sitesurvey.ui.accesspoint.MultipleAccessPointsEditView;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingDetailsDialog;
import com.sellenia.sitesurvey.ui.customnote.NoteContainerUtils;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.map.coordinatemodel.MapCoordinateModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.FavoriteSsidTracker;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessPointBox {

    public static final Logger LOGGER = LoggerFactory.getLogger(AccessPointBox.class);

    /**
     * Style classes given to the name text field when it is created; the default font colour class
     * is later swapped by updateNameTextField.
     */
    public static final String AP_BOX_TEXT_FIELD_NARROW_PADDING_STYLE_CLASS = "ap-box-text-field-narrow-padding";

    public static final String AP_BOX_TEXT_FIELD_STYLE_CLASS = "ap-box-text-field";

    public static final String AP_NAME_TEXT_FIELD_DEFAULT_FONT_COLOR_STYLE_CLASS =
        "ap-name-font-color-default";

    /**
     * Frozen and hidden font colour classes that updateNameTextField passes to
     * JavaFXStyle.replaceWithStyleClass together with the default and selected classes.
     */
    private static final String AP_NAME_TEXT_FIELD_FROZEN_FONT_COLOR_STYLE_CLASS =
        "ap-name-font-color-frozen";

    private static final String AP_NAME_TEXT_FIELD_HIDDEN_FONT_COLOR_STYLE_CLASS =
        "ap-name-font-color-hidden";

    /**
     * Prompt text shown in the name field while the access point's name is empty; the localized
     * word is wrapped in angle brackets.
     */
    public static final String NO_NAME_INDICATION_TEXT =
        "<" + Messages.getString("AccessPointBox.NoName") + ">";

    /**
     * Joins the rounded height and the unit abbreviation with no space between them.
     */
    private static final String AP_HEIGHT_FORMAT_TEXT = "%s%s";

    /**
     * Shown instead of a number when no radio of the access point has a known antenna height.
     */
    private static final String AUTOMATIC_TEXT = Messages.getString("BandSelectionBehaviour.Default");

    private static final String ANGLE_UNICODE = "\u00B0";

    private static final String HORIZONTAL_DIVIDER_STRING = "|";

    private static final String MOUNTING_TEXT = Messages.getString("AccessPointEditView.Mounting");

    private static final String TILT_TEXT = Messages.getString("RadioEditView.TiltAngle");

    /**
     * Renders the mounting letter and the tilt cast to whole degrees, for example "C (30°)" for a
     * ceiling mount tilted 30.7 degrees.
     */
    private static final String AP_TILT_FORMAT_TEXT = "%s (%d" + ANGLE_UNICODE + ")";

    /**
     * Texts of the clickable overflow labels, filled with the count of SSIDs or tags left out by
     * the character budgets; for example, 3 left-out tags give "+ 3 " followed by the localized
     * word.
     */
    private static final String MORE_SSIDS_FORMAT_TEXT = " + %d "
                                                         + Messages.getString("SInspectorRadioTableView.TooltipSsids");

    private static final String MORE_TAGS_AMOUNT_FORMAT_TEXT =
        "+ %d " + Messages.getString("AccessPointBox.Tags");

    public static final int AP_SELECTION_COMBO_BOX_WIDTH = 190;

    public static final int AP_SELECTION_COMBO_BOX_HEIGHT = 22;

    /**
     * Preferred width of the colour ribbon pane in the main grid's first column.
     */
    public static final double COLOR_RIBBON_WIDTH = 10;

    public static final double ICON_SIZE = 16;

    /**
     * Padding of the content grid, spacing of the name buttons and left inset of the model label;
     * WIDE_CONTENT_GAP spaces the tags.
     */
    public static final int CONTENT_GAP = 5;

    public static final int WIDE_CONTENT_GAP = 10;

    /**
     * Transparent colour used both as the ribbon fill for uncoloured access points and as the
     * no-custom-colour marker in getColorOpt.
     */
    public static final Color NO_SELECTED_COLOR = Color.TRANSPARENT;

    public static final Color SIMULATED_AP_DEFAULT_STRIPE_COLOR = Color.web("#797979");

    /**
     * Keys passed to addShowDetailsProperty, built from localized strings; TILT_PROPERTY_NAME
     * reads as the mounting text followed by the tilt text in parentheses.
     */
    private static final String HEIGHT_PROPERTY_NAME = Messages.getString("SimulatedRadioController.AntennaHeight");

    private static final String TILT_PROPERTY_NAME =
        String.format("%s (%s)", MOUNTING_TEXT, TILT_TEXT);

    private static final String MODEL_PROPERTY_NAME = Messages.getString("DefaultQuickSelectView.apModelLabel");

    private static final String SSIDS_PROPERTY_NAME =
        Messages.getString("SInspectorRadioTableView.ColumnHeaderSsids");

    private static final String TAGS_PROPERTY_NAME = Messages.getString("AccessPointEditView.Tags");

    /**
     * Static switches, so they are registered once per class load and shared by every box; the
     * boolean passed is false for height, tilt and SSIDs and true for model, radios and tags.
     * refreshDetailsVisibility reads them on each refresh.
     */
    private static final BooleanProperty SHOW_HEIGHT_PROPERTY =
        ItemDetailsController.ACCESS_POINTS.addShowDetailsProperty(HEIGHT_PROPERTY_NAME, false);

    private static final BooleanProperty SHOW_TILT_PROPERTY =
        ItemDetailsController.ACCESS_POINTS.addShowDetailsProperty(TILT_PROPERTY_NAME, false);

    private static final BooleanProperty SHOW_MODEL_PROPERTY =
        ItemDetailsController.ACCESS_POINTS.addShowDetailsProperty(MODEL_PROPERTY_NAME, true);

    private static final BooleanProperty SHOW_RADIOS_PROPERTY =
        ItemDetailsController.ACCESS_POINTS.addShowDetailsProperty(InspectListView.RADIOS_HEADER_TEXT, true);

    private static final BooleanProperty SHOW_SSIDS_PROPERTY =
        ItemDetailsController.ACCESS_POINTS.addShowDetailsProperty(SSIDS_PROPERTY_NAME, false);

    private static final BooleanProperty SHOW_TAGS_PROPERTY =
        ItemDetailsController.ACCESS_POINTS.addShowDetailsProperty(TAGS_PROPERTY_NAME, true);

    /**
     * Style class shared by the two clickable overflow labels.
     */
    public static final String FONT_COLOR_BLUE = "font-color-blue";

    /**
     * Custom clipboard format for dragging an unpositioned access point; it is static because
     * JavaFX refuses to create a second DataFormat with an identifier that already exists.
     */
    public static DataFormat apDragAndDropDataFormat = new DataFormat("com.sellenia.geometry2d.Point2D");

    /**
     * Icon views are per instance, not static, because an ImageView is a scene graph node and can
     * sit in only one parent; setSelectedLabeledGraphic swaps the white and normal variants on the
     * buttons by selection.
     */
    private final ImageView AP_LOCATE_IMAGEVIEW = ThemeIcon.MISC_LOCATE.getImageView(ICON_SIZE);

    private final ImageView AP_LOCATE_IMAGEVIEW_WHITE = ThemeIcon.MISC_LOCATE_WHITE.getImageView(ICON_SIZE);

    private final ImageView AP_SETTINGS_IMAGEVIEW = ThemeIcon.AP_SETTINGS.getImageView(ICON_SIZE);

    private final ImageView AP_SETTINGS_IMAGEVIEW_WHITE = ThemeIcon.AP_SETTINGS_WHITE.getImageView(ICON_SIZE);

    private final AccessPointEditor accessPointService;

    private final ReportingHooks analyticsService;

    private final CommandHistory commandExecutor;

    private final MapCoordinateModel mapCoordinateModel;

    private final LengthUnitSetting lengthUnitSelection;

    private final FavoriteSsidTracker myNetworkService;

    private final SelectedAccessPointsContextMenu selectedAccessPointsContextMenu;

    /**
     * Guards updateAccessPointNameFromTextField: while set, further calls return without creating
     * another rename command.
     */
    private final AtomicBoolean updatingValues = new AtomicBoolean();

    private final GridPane mainGrid;

    private final MapModel mapModel;

    private final WindowContext parent;

    private final GridPane contentGrid;

    /**
     * Computed in setValue only, so the box restyles for a changed selection only on the next
     * setValue.
     */
    private boolean isSelected;

    private AccessPoint accessPoint;

    /**
     * When true, the SSID and tag character budgets are ignored and the radios controller is told
     * to expand; setValue resets it to false.
     */
    private boolean showFullInfo = false;

    private Pane apColorNode;

    private HBox nameInfoBox;

    private TextField nameTextField;

    private Label heightLabel;
    private Label tiltDividerLabel;
    private Label tiltLabel;

    private Label apModelLabel;

    private Label apNoteIndicationLabel;

    private Button locateAPButton;

    private Button editApButton;

    private RadiosController radiosController;

    private Node radiosBox;

    /**
     * ssidsLabels holds only the SSID text labels, not the dividers, so the character count in
     * addSsid ignores dividers.
     */
    private FlowPane ssidsContainer;

    private List<Label> ssidsLabels;

    private Label moreSsidsLabel;

    private FlowPane tagsContainer;

    private AccessPointTagView apTagView;

    private Label moreTagsIndicationLabel;

    /**
     * Builds all nodes before any access point is set; the update calls at the end run with a null
     * access point and so leave height, tilt, SSIDs and tags empty until setValue fills them.
     */
    public AccessPointBox(AccessPointEditor accessPointService, ReportingHooks analyticsService,
                          CommandHistory commandExecutor, RadioGroup radioGroup,
                          LengthUnitSetting lengthUnitSelection, PowerUnitSetting powerUnitSelection,
                          RegulatoryDomainSelection regulatoryDomainSelection, WindowContext parent,
                          MapCoordinateModel mapCoordinateModel, SystemSettings systemSettings,
                          MapModel mapModel) {
        this.accessPointService = accessPointService;
        this.analyticsService = analyticsService;
        this.commandExecutor = commandExecutor;
        this.mapCoordinateModel = mapCoordinateModel;
        this.lengthUnitSelection = lengthUnitSelection;
        this.mapModel = mapModel;

        // The SSID lookup used by updateSsids comes from the editor rather than from a constructor
        // argument.
        myNetworkService = accessPointService.getNetworkFilter();

        this.parent = parent;

        selectedAccessPointsContextMenu = new SelectedAccessPointsContextMenu(this.accessPointService);

        // The main grid must exist before createContentComponents, which hands it to
        // AccessPointTagView and fills contentGrid.
        mainGrid = createMainGrid();

        contentGrid = createContentGrid();

        // Column 1 of the main grid is the growing column, so the content takes all width beside
        // the ribbon.
        mainGrid.add(contentGrid, 1, 0);

        createContentComponents(systemSettings, radioGroup, lengthUnitSelection, powerUnitSelection,
                regulatoryDomainSelection);

        addMouseClickHandlers();

        updateHeightAndTilt();

        updateSsids();

        updateTagList();

        // Sizes the name field from the sample text while the name is still empty.
        adjustTopRowComponentWidths();
    }

    private GridPane createMainGrid() {
        GridPane mainGrid = new GridPane();
        mainGrid.setCache(true);
        mainGrid.getStyleClass().add("color-accesspoint");
        // isSelected is still false here, so the grid starts with the unselected background.
        setSelectedBackgroundColor(mainGrid, isSelected);

        ColumnConstraints growColumnConstraint = new ColumnConstraints();
        growColumnConstraint.setHgrow(Priority.ALWAYS);
        // Column 0 holds the fixed-width colour ribbon; column 1 grows to take the remaining
        // width.
        mainGrid.getColumnConstraints().addAll(new ColumnConstraints(), growColumnConstraint);

        apColorNode = createAPColorNode();
        mainGrid.add(apColorNode, 0, 0);

        return mainGrid;
    }

    private GridPane createContentGrid() {
        GridPane contentGrid = new GridPane();
        contentGrid.setPadding(new Insets(CONTENT_GAP));

        // Three columns for the top row: name box, model label and name buttons; column 1 grows
        // and right-aligns, pushing the model label toward the buttons.
        ColumnConstraints nameConstraint = new ColumnConstraints();
        nameConstraint.setHgrow(Priority.ALWAYS);
        nameConstraint.setHalignment(HPos.RIGHT);
        ColumnConstraints modelConstraint = new ColumnConstraints();
        modelConstraint.setHalignment(HPos.RIGHT);
        contentGrid.getColumnConstraints()
                .setAll(new ColumnConstraints(), nameConstraint, modelConstraint);

        // Four vertically centred rows: top row, radios, SSIDs and tags; the same RowConstraints
        // instance is reused for all four.
        RowConstraints rowConstraints = new RowConstraints();
        rowConstraints.setValignment(VPos.CENTER);
        contentGrid.getRowConstraints()
                .addAll(rowConstraints, rowConstraints, rowConstraints, rowConstraints);

        return contentGrid;
    }

    private void createContentComponents(SystemSettings systemSettings, RadioGroup radioGroup, LengthUnitSetting lengthUnitSelection,
                                         PowerUnitSetting powerUnitSelection,
                                         RegulatoryDomainSelection regulatoryDomainSelection) {
        // Height, divider and tilt labels are created here but enter nameInfoBox only through
        // refreshHeightAndTiltVisibility.
        nameTextField = createNameTextField();
        heightLabel = JavaFXStyle.createLabel(false);
        tiltDividerLabel = JavaFXStyle.createLabel(false);
        tiltDividerLabel.setText(HORIZONTAL_DIVIDER_STRING);
        tiltLabel = JavaFXStyle.createLabel(false);
        nameInfoBox = new HBox(nameTextField);
        nameInfoBox.setAlignment(Pos.CENTER_LEFT);
        contentGrid.add(nameInfoBox, 0,0);

        apModelLabel = createApModelLabel();

        HBox nameButtonsBox = new HBox(CONTENT_GAP);
        nameButtonsBox.setPadding(new Insets(4, 0, 0, 0));
        nameButtonsBox.setPickOnBounds(false); // Mouse events on transparent areas are forwarded to the content controls behind.

        contentGrid.add(nameButtonsBox, 2, 0);

        apNoteIndicationLabel = createAPNoteIndicationLabel();

        locateAPButton = createLocateAPButton();

        editApButton = createEditApButton();

        nameButtonsBox.getChildren().addAll(apNoteIndicationLabel, editApButton, locateAPButton);

        // The radios controller reports expansion through refreshContent(boolean), so expanding
        // the radios also lifts the SSID and tag budgets.
        radiosController = new RadiosController(accessPointService, commandExecutor, radioGroup,
                lengthUnitSelection, powerUnitSelection, regulatoryDomainSelection);
        radiosController.addExpandedConsumer(this::refreshContent);
        radiosBox = radiosController.getRadiosBox();

        ssidsContainer = new FlowPane();
        ssidsContainer.setPadding(new Insets(0, 0, 5, 0));
        ssidsLabels = new ArrayList<>();
        moreSsidsLabel = JavaFXStyle.createLabel(false, FONT_COLOR_BLUE);
        moreSsidsLabel.setCursor(Cursor.HAND);
        // Clicking the overflow label shows everything; consuming the press keeps the main grid's
        // press handler from changing the selection.
        moreSsidsLabel.setOnMousePressed(event -> {
            refreshContent(true);
            event.consume();
        });

        // The tag view builds the tag labels that updateTagList later places into tagsContainer.
        apTagView = new AccessPointTagView(accessPointService, analyticsService, commandExecutor, true, mainGrid,
                systemSettings, parent);

        tagsContainer = new FlowPane();
        tagsContainer.setHgap(WIDE_CONTENT_GAP);
        tagsContainer.setPadding(new Insets(0, 0, 5, 0));
        moreTagsIndicationLabel = JavaFXStyle.createLabel(false, FONT_COLOR_BLUE);
        moreTagsIndicationLabel.setCursor(Cursor.HAND);
        moreTagsIndicationLabel.setOnMousePressed(event -> {
            refreshContent(true);
            event.consume();
        });

        // After tag edits the tag row is rebuilt and restyled without a full refresh; this
        // listener dereferences accessPoint, so it relies on setValue having run.
        apTagView.addTagUpdateListener(() -> {
            updateTagList();
            updateLabelNodesSelectionStyling(tagsContainer.getChildren(), false);
            setSelectedControlFontColor(moreTagsIndicationLabel, isSelected, accessPoint.isHiddenAccessPoint(),
                    FONT_COLOR_BLUE);
            refreshTagsVisibility();
        });
    }

    /**
     * Binds the box to an access point, possibly reusing the box for another one. The argument
     * must be non-null, since updateApDraggableState and refreshContent dereference it directly.
     */
    public void setValue(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
        isSelected = accessPointService.isFullySelected(accessPoint);
        showFullInfo = false;
        updateApDraggableState();
        refreshContent();
    }

    /**
     * Overload used by the overflow labels and the radios controller to set the budget mode before
     * refreshing.
     */
    private void refreshContent(boolean showFullInfo) {
        this.showFullInfo = showFullInfo;
        refreshContent();
    }

    /**
     * Order matters: texts and the SSID and tag children are rebuilt first because
     * refreshDetailsVisibility decides from label texts and container contents, and selection
     * styling runs last so it covers the newly created labels and sizes the top row from the final
     * name text.
     */
    private void refreshContent() {
        updateHeightAndTilt();
        // An absent vendor model clears the label, which adjustTopRowComponentWidths then measures
        // as empty text.
        accessPoint.getApVendorModel().ifPresentOrElse(
            model -> apModelLabel.setText(model.describe()),
            () -> apModelLabel.setText("")
        );
        updateRadios();
        updateSsids();
        apTagView.updateFromModel(accessPoint);
        updateTagList();
        refreshDetailsVisibility();
        updateComponentsBasedOnSelectionStatus();
    }

    private void refreshDetailsVisibility() {
        refreshHeightAndTiltVisibility();
        refreshModelVisibility();
        refreshRadiosVisibility();
        refreshSsidsVisibility();
        refreshTagsVisibility();
        updateLocateAPButtonVisibility();
    }

    /**
     * The three labels are removed and re-added every time so they always appear as height,
     * divider, tilt; the divider appears only when both parts are shown, and a blank text hides a
     * part even when its toggle is on.
     */
    private void refreshHeightAndTiltVisibility() {
        nameInfoBox.getChildren().removeAll(heightLabel, tiltDividerLabel, tiltLabel);
        final boolean showingHeight = SHOW_HEIGHT_PROPERTY.get() && !heightLabel.getText().isBlank();
        if(showingHeight) {
            nameInfoBox.getChildren().add(heightLabel);
        }
        if (SHOW_TILT_PROPERTY.get() && !tiltLabel.getText().isBlank()) {
            if (showingHeight){
                nameInfoBox.getChildren().add(tiltDividerLabel);
            }
            nameInfoBox.getChildren().add(tiltLabel);
        }
        // No need to remove from node grid as it is never added to it directly, only via name info box.
    }

    /**
     * The contains check avoids adding the label twice, which JavaFX rejects as duplicate
     * children.
     */
    private void refreshModelVisibility() {
        if (SHOW_MODEL_PROPERTY.get()) {
            if (!contentGrid.getChildren().contains(apModelLabel)) {
                contentGrid.add(apModelLabel, 1, 0);
            }
        } else {
            contentGrid.getChildren().remove(apModelLabel);
        }
    }

    private void refreshRadiosVisibility() {
        if (SHOW_RADIOS_PROPERTY.get()) {
            if (!contentGrid.getChildren().contains(radiosBox)) {
                // A column span of Integer.MAX_VALUE (GridPane.REMAINING) lets the radios row span
                // all three columns.
                contentGrid.add(radiosBox, 0, 1, Integer.MAX_VALUE, 1);
            }
        } else {
            contentGrid.getChildren().remove(radiosBox);
        }
    }

    /**
     * Shown only when the toggle is on and there is at least one SSID label or a non-empty
     * overflow text; updateSsids clears the container, so the overflow label is appended here
     * after the SSID labels.
     */
    private void refreshSsidsVisibility() {
        boolean hasLabels = !ssidsContainer.getChildren().isEmpty();
        boolean hasMoreLabel = !moreSsidsLabel.getText().isEmpty();
        if (SHOW_SSIDS_PROPERTY.get() && (hasLabels || hasMoreLabel)) {
            if (!contentGrid.getChildren().contains(ssidsContainer)) {
                contentGrid.add(ssidsContainer, 0, 2, Integer.MAX_VALUE, 1);
            }
            if (hasMoreLabel) {
                ssidsContainer.getChildren().add(moreSsidsLabel);
            }
        } else {
            contentGrid.getChildren().remove(ssidsContainer);
        }
    }

    /**
     * Hidden when there are no tag labels, even if the toggle is on.
     */
    private void refreshTagsVisibility() {
        if (SHOW_TAGS_PROPERTY.get() && !apTagView.getTagLabels().isEmpty()) {
            if (!contentGrid.getChildren().contains(tagsContainer)) {
                contentGrid.add(tagsContainer, 0, 3, Integer.MAX_VALUE, 1);
            }
        } else {
            contentGrid.getChildren().remove(tagsContainer);
        }
    }

    /**
     * Locating needs a position on a map, so access points on NullMap.INSTANCE and hidden access
     * points get an invisible locate button.
     */
    private void updateLocateAPButtonVisibility() {
        locateAPButton.setVisible(
                !accessPoint.getPosition().getMap().equals(NullMap.INSTANCE)
                        && !accessPoint.isHiddenAccessPoint());
    }

    private Pane createAPColorNode() {
        Pane result = new Pane();
        result.setPrefWidth(COLOR_RIBBON_WIDTH);
        GridPane.setMargin(result, new Insets(0, CONTENT_GAP, 0, 0));
        return result;
    }

    /**
     * Pressing the label opens the notes dialog; its graphic is set by updateApNoteIndicationLabel
     * and may be null, in which case the cursor stays default.
     */
    private Label createAPNoteIndicationLabel() {
        Label result = new Label();
        GridPane.setHalignment(result, HPos.RIGHT);

        result.graphicProperty().addListener(
                (observable, oldValue, newValue) ->
                        result.setCursor(newValue != null ? Cursor.HAND : Cursor.DEFAULT));

        // Set the initial cursor; the listener above keeps it in sync with the graphic afterwards.
        result.setCursor(result.getGraphic() != null ? Cursor.HAND : Cursor.DEFAULT);

        // Consumed so the press does not bubble to the main grid's selection handler.
        result.setOnMousePressed(event -> {
            showAPEditNotesDialog();
            event.consume();
        });

        return result;
    }

    /**
     * A minimum width of USE_PREF_SIZE keeps the grid from shrinking the label below the preferred
     * width set by adjustTopRowComponentWidths.
     */
    private Label createApModelLabel() {
        Label result = JavaFXStyle.createLabel(true);
        result.setPadding(new Insets(0, 0, 0, CONTENT_GAP));
        result.setMinWidth(Region.USE_PREF_SIZE);
        return result;
    }

    /**
     * Takes the height from the first radio and the tilt only when that radio is simulated; with
     * no access point or no radios both labels are emptied, which refreshHeightAndTiltVisibility
     * treats as hidden. Example: a wall-mounted simulated first radio with tilt -12.9 gives "W
     * (-12°)", since the int cast truncates toward zero.
     */
    private void updateHeightAndTilt() {
        if (accessPoint != null && !accessPoint.getRadios().isEmpty()) {
            Radio<?, ?> firstRadio = accessPoint.getRadios().getFirst();
            if (accessPointHasDefaultHeight()) {
                heightLabel.setText(AUTOMATIC_TEXT);
            } else {
                // The value is rounded in the current length unit and then joined with that unit's
                // abbreviation through AP_HEIGHT_FORMAT_TEXT.
                String height = String.valueOf(lengthUnitSelection.getLengthUnit()
                        .getRoundedLengthUnitValue(lengthUnitSelection.getLengthUnit(), firstRadio.getAntennaHeight()));
                String unit = lengthUnitSelection.getLengthUnit().getAbbrev();
                heightLabel.setText(String.format(AP_HEIGHT_FORMAT_TEXT, height, unit));
            }
            if (firstRadio instanceof SimulatedRadio simulatedRadio) {
                tiltLabel.setText(String.format(AP_TILT_FORMAT_TEXT,
                        getMountingShortDescriptor(simulatedRadio),
                        (int) simulatedRadio.getAntennaTiltWithoutMountingOffset()));
            } else {
                tiltLabel.setText("");
            }

            return;
        }
        heightLabel.setText("");
        tiltLabel.setText("");
    }

    /**
     * Maps the mounting to one letter; any other value, including null, yields "?".
     */
    private String getMountingShortDescriptor(SimulatedRadio<?, ?> firstRadio) {
        AntennaType.Mounting mounting = firstRadio.getMounting();
        if (AntennaType.Mounting.CEILING.equals(mounting)) {
            return "C";
        } else if (AntennaType.Mounting.WALL.equals(mounting)) {
            return "W";
        } else if (AntennaType.Mounting.FLOOR.equals(mounting)) {
            return "F";
        }
        return "?"; // Fallback for any other mounting
    }

    /**
     * True only if no radio has a known height; an access point without radios also counts, though
     * updateHeightAndTilt checks for radios first.
     */
    private boolean accessPointHasDefaultHeight() {
        return accessPoint.getRadios()
            .stream()
            .noneMatch(radio -> radio.getAntennaHeight().isKnown());
    }

    /**
     * Rebuilds the SSID row from scratch and sets the overflow text to the number of SSIDs not
     * shown; with no SSIDs, or when all are shown, the overflow text is empty. Example: 5 SSIDs of
     * which 3 fit give an overflow count of 2.
     */
    private void updateSsids() {
        ssidsLabels.clear();
        ssidsContainer.getChildren().clear();
        int ssidAmount = 0;
        if (accessPoint != null) {
            Set<String> ssids =
                myNetworkService.getSsidsFor(accessPoint);
            if (!ssids.isEmpty()) {
                int ssidsAdded = addSsids(ssids);
                ssidAmount += ssids.size() - ssidsAdded;
            }
        }
        moreSsidsLabel.setText(ssidAmount > 0 ? String.format(MORE_SSIDS_FORMAT_TEXT, ssidAmount) : "");
    }

    /**
     * Visible SSIDs are added in set iteration order; blank ones are collected into a single
     * Network.UNKNOWN_STR entry appended last. Returns how many labels were added, which
     * updateSsids subtracts from the set size.
     */
    private int addSsids(Set<String> ssids) {
        boolean hasHiddenSsids = false;
        boolean firstItem = true;
        int addedSsidAmount = 0;
        for (String ssid : ssids) {
            if (ssid.isBlank()) {
                hasHiddenSsids = true;
                continue;
            }
            boolean ssidAdded = addSsid(firstItem, ssid);
            if(ssidAdded) {
                addedSsidAmount++;
                // firstItem stays true until something is actually added, so the first added entry
                // never gets a leading divider.
                firstItem = false;
            }
        }

        if (hasHiddenSsids) {
            boolean ssidAdded = addSsid(firstItem, Network.UNKNOWN_STR);
            if(ssidAdded) {
                addedSsidAmount++;
            }
        }
        return addedSsidAmount;
    }

    /**
     * Applies a 60-character budget over the texts already in ssidsLabels. The first item is
     * always accepted, and showFullInfo removes the limit. Because the caller keeps looping, a
     * later shorter SSID can still fit: with 52 characters used, a 10-character SSID is refused
     * (62 >= 60) but a 5-character one is added (57).
     */
    private boolean addSsid(boolean firstItem, String ssid) {
        int totalSsidAmountChars = ssidsLabels.stream().mapToInt(label -> label.getText().length()).sum();
        if (!firstItem && !showFullInfo && (totalSsidAmountChars + ssid.length()) >= 60) {
            return false;
        }
        // Dividers go into the container only, never into ssidsLabels.
        if (!firstItem) {
            Label ssidItemDivider = JavaFXStyle.createLabel(true);
            ssidItemDivider.setText(HORIZONTAL_DIVIDER_STRING);
            ssidsContainer.getChildren().add(ssidItemDivider);
        }
        addSsidLabel(ssid);
        return true;
    }

    private void addSsidLabel(String ssid) {
        Label label = JavaFXStyle.createLabel(true);
        label.setText(ssid);
        ssidsContainer.getChildren().add(label);
        ssidsLabels.add(label);
    }

    /**
     * Same budget scheme as the SSIDs but with 55 characters, summed over the tag labels already
     * in the container; the overflow label is appended only after the loop, so its text is never
     * counted and the cast to Label holds. Example: 4 tags of which 3 fit append "+ 1" followed by
     * the localized word.
     */
    private void updateTagList() {
        tagsContainer.getChildren().clear();
        List<Label> tagLabels = apTagView.getTagLabels();
        if (!tagLabels.isEmpty()) {
            int addedTagAmount = 0;
            for (Label tagLabel : tagLabels) {
                int totalTagAmountChars =
                        tagsContainer.getChildren().stream().mapToInt(node -> ((Label) node).getText().length()).sum();
                if (!showFullInfo && (totalTagAmountChars + tagLabel.getText().length()) >= 55) {
                    continue;
                }
                tagsContainer.getChildren().add(tagLabel);
                addedTagAmount++;
            }
            int remainingTagsCount = tagLabels.size() - addedTagAmount;
            if (remainingTagsCount > 0) {
                moreTagsIndicationLabel.setText(String.format(MORE_TAGS_AMOUNT_FORMAT_TEXT, remainingTagsCount));
                tagsContainer.getChildren().add(moreTagsIndicationLabel);
            }
        }
    }

    /**
     * The field is read-only unless the access point is selected, so on an unselected box a mouse
     * release acts as a selection click instead of placing the caret.
     */
    private TextField createNameTextField() {
        TextField result = JavaFXStyle
            .createStyledTextField("", false, false, AP_BOX_TEXT_FIELD_STYLE_CLASS,
                AP_BOX_TEXT_FIELD_NARROW_PADDING_STYLE_CLASS, AP_NAME_TEXT_FIELD_DEFAULT_FONT_COLOR_STYLE_CLASS,
                "font-weight-bold");
        result.setPromptText(NO_NAME_INDICATION_TEXT);
        result.setOnMouseReleased(me -> {
            if (!result.isEditable()) {
                handleApSelectionByComponentMouseClickRelease(me);
            }
            // Secondary releases are consumed so they do not bubble on to parent handlers.
            if (me.getButton() == MouseButton.SECONDARY) {
                me.consume();
            }
        });
        // Enter moves focus away, and the focus listener below commits the name; losing focus any
        // other way commits it as well.
        result.setOnAction(a -> defocusNameTextField());
        result.focusedProperty().addListener((observable, oldValue, newValue) -> {
            boolean fromFocusToNonFocus = oldValue && !newValue;
            if (fromFocusToNonFocus) {
                updateAccessPointNameFromTextField();
            }
        });
        result.setTooltip(ToolTipUtil.createHtmlTooltipJfx(MultipleAccessPointsEditView.AP_NAME_TEXTFIELD_TOOLTIP_TEXT,
                ToolTipUtil.TOOLTIP_WIDTH_500));
        return result;
    }

    /**
     * Moves focus to the parent node; when the field had focus, this fires the focus listener and
     * so the rename.
     */
    private void defocusNameTextField() {
        if (nameTextField.isFocused()) {
            nameTextField.getParent().requestFocus();
        }
    }

    /**
     * Shares a 365-pixel top row between the name field and the model label, using widths
     * estimated by AccessPointTagView. The name is measured as at least as long as the sample
     * text, so an empty or short name still reserves that width.
     */
    private void adjustTopRowComponentWidths() {
        final double boxWidth = 365;
        String longText = "Measured AP";
        String nameFieldText = nameTextField.getText();
        final boolean nameFieldLarger = nameFieldText.length() > longText.length();
        double nameFieldWidth =
                AccessPointTagView.approximateNeededComponentWidth(nameFieldLarger ? nameFieldText : longText,
                        nameTextField.getFont(), Optional.of(15d));
        double modelLabelWidth = AccessPointTagView.approximateNeededComponentWidth(apModelLabel.getText(),
                apModelLabel.getFont(), Optional.of(15d));
        // Example: name 200 and model 100 sum to 300 < 365, so both keep their widths. Name 250
        // and model 150 sum to 400; only the name exceeds 182.5, so the model keeps 150 and the
        // name gets 215. Name 100 and model 300 give 100 and 265. When both exceed 182.5, each
        // gets 182.5.
        double totalWidth = nameFieldWidth + modelLabelWidth;
        if (totalWidth < boxWidth) {
            // can set both component widths freely
            nameTextField.setPrefWidth(nameFieldWidth);
            apModelLabel.setPrefWidth(modelLabelWidth);
        } else {
            // total width must be limited, need some additional logic
            final boolean nameFieldBeyondHalfBox = nameFieldWidth > boxWidth / 2;
            final boolean channelLabelBeyondHalfBox = modelLabelWidth > boxWidth / 2;
            if (nameFieldBeyondHalfBox && channelLabelBeyondHalfBox) {
                // both components take up half the width
                nameTextField.setPrefWidth(boxWidth / 2);
                apModelLabel.setPrefWidth(boxWidth / 2);
            } else if (nameFieldWidth < modelLabelWidth) {
                // name field is smaller, give it the width it needs and model label the rest up to full width
                nameTextField.setPrefWidth(nameFieldWidth);
                apModelLabel.setPrefWidth(boxWidth - nameFieldWidth);

            } else { // model label is smaller
                nameTextField.setPrefWidth(boxWidth - modelLabelWidth);
                apModelLabel.setPrefWidth(modelLabelWidth);
            }
        }
    }

    /**
     * Reads the text before the command is built, so the command renames to the value at commit
     * time; inside the command the rename happens only when the name actually differs, and the
     * command is recorded in the command history. A CommandException is rethrown unchecked, and
     * the guard flag is cleared in finally.
     */
    private void updateAccessPointNameFromTextField() {
        if (!updatingValues.get()) {
            updatingValues.set(true);

            final String newAccessPointName = nameTextField.getText();

            runActionOnDomainAp(ap -> {
                Command changeAPName = createCommand(() -> {
                    if (!newAccessPointName.equals(ap.getAccessPointNote().getName())) {
                        accessPointService.getAccessPointRepository().rename(ap, newAccessPointName, null);
                    }
                });

                try {
                    commandExecutor.executeAndRecord(changeAPName);
                } catch (CommandException e) {
                    throw new RuntimeException("Programming error", e);
                } finally {
                    updatingValues.set(false);
                }
            });
        }
    }

    /**
     * Selection from a name field release. With the special action key, a primary click toggles
     * this access point's radios in the selection. Otherwise a primary click replaces the
     * selection with this access point, a secondary click on a selected one keeps the selection, a
     * secondary click on an unselected one replaces it, and any secondary click opens the context
     * menu at the pointer.
     */
    private void handleApSelectionByComponentMouseClickRelease(MouseEvent event) {
        // Consumed first, so the event stops here whichever branch runs.
        event.consume();
        runActionOnDomainAp(ap -> {
            boolean apWasSelected =
                    accessPointService.getRadioGroup().getAccessPoints().contains(ap);
            if (ShortcutKeyUtility.isSpecialActionKeyDown(event)) {
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    if (apWasSelected) {
                        accessPointService.removeRadios(ap.getRadios());
                    } else {
                        accessPointService.addRadios(ap.getRadios());
                    }
                }
            } else {
                boolean secondaryButton = event.getButton().equals(MouseButton.SECONDARY);
                boolean clearSelection = !secondaryButton || !apWasSelected;
                if (clearSelection) {
                    accessPointService.clearRadioGroup();
                }
                if (clearSelection || !apWasSelected) { // Select the clicked AP after clearing, or if it was not selected yet.
                    accessPointService.addRadios(ap.getRadios());
                }
                if (secondaryButton) {
                    selectedAccessPointsContextMenu.updateContents(apColorNode,
                            ShortcutKeyUtility.isSpecialActionKeyDown(event));
                    selectedAccessPointsContextMenu.show(mainGrid, event.getScreenX(), event.getScreenY());
                }
            }
        });
    }

    /**
     * Press handler on the whole box; it reads accessPoint at event time, so it always acts on the
     * access point that setValue bound last.
     */
    private void addMouseClickHandlers() {
        getNode().addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            boolean apWasFullySelected = accessPointService.isFullySelected(accessPoint);
            if (event.getButton().equals(MouseButton.SECONDARY)) {
                event.consume();
                if (!apWasFullySelected) { // Select the right-clicked AP if it was not fully selected yet.
                    accessPointService.clearRadioGroup();
                    accessPointService.addRadios(accessPoint.getRadios());
                }
                // The menu is built and shown after the current event has finished processing,
                // with the selection change above already applied.
                Platform.runLater(() -> {
                    selectedAccessPointsContextMenu.updateContents(apColorNode,
                            ShortcutKeyUtility.isSpecialActionKeyDown(event));
                    selectedAccessPointsContextMenu.show(mainGrid, event.getScreenX(), event.getScreenY());
                });
            }
            else if (event.getButton().equals(MouseButton.PRIMARY)) {
                // Alt with the shortcut key shows the measurement grouping details when the access
                // point has measured radios; Alt alone opens the edit dialog.
                if (event.isAltDown()) {
                    event.consume();
                    if (event.isShortcutDown()) {
                        if (!accessPoint.getMeasuredWifiRadios().isEmpty()) {
                            GroupingDetailsDialog.INSTANCE.showDialog(
                                    accessPoint.describeApRadioMeasurements(GroupingDetailsDialog.GROUPING_DETAILS_DEBUG));
                        }
                    } else {
                        showAPEditDialog();
                    }
                } else if (!event.isShortcutDown() && !event.isShiftDown()) {
                    // A plain click on an AP whose radios are exactly the current selection deselects it.
                    boolean allRadiosOfAPSelected = accessPointService.getRadioGroup().size() == accessPoint.getNumberOfRadios();
                    // Example: an access point with 2 radios, both selected and nothing else: size
                    // 2 equals 2 and it is fully selected, so the click clears the selection. If
                    // another access point's radio were also selected, size 3 differs and the
                    // press passes on unchanged.
                    boolean singleClickOnFullySelectedApWillDeselect = allRadiosOfAPSelected && apWasFullySelected;
                    if (singleClickOnFullySelectedApWillDeselect) {
                        accessPointService.clearRadioGroup();
                        event.consume();
                    }
                }
            }
        });
    }

    private void showAPEditDialog() {
        runActionOnDomainAp(ap -> accessPointService.getActionsManager().editAccessPoint(ap, parent));
    }

    /**
     * Opens the notes action for this single access point, with the window context as parent.
     */
    private void showAPEditNotesDialog() {
        runActionOnDomainAp(
            accessPoint -> accessPointService.getActionsManager().getEditAccessPointNotesAction()
                .setupFor(Collections.singleton(accessPoint))
                .setupFor(parent)
                .newEvent()
        );
    }

    /**
     * Expansion follows showFullInfo before the radios are rebuilt from the access point.
     */
    private void updateRadios() {
        radiosController.setExpandRadios(showFullInfo);
        radiosController.updateRadios(accessPoint.getRadios());
    }

    /**
     * The root node to place in the list is the main grid.
     */
    public Pane getNode() {
        return mainGrid;
    }

    /**
     * Parses the custom colour with Color.web, which throws IllegalArgumentException for an
     * unparsable string; without a custom colour it returns NO_SELECTED_COLOR.
     */
    public static Color getColor(AccessPoint accessPoint) {
        Optional<String> customColorHexString = accessPoint.getColor();
        if(customColorHexString.isPresent()) {
            return Color.web(customColorHexString.get());
        } else {
            return NO_SELECTED_COLOR;
        }
    }

    /**
     * Maps NO_SELECTED_COLOR to empty, so a custom colour equal to fully transparent black is also
     * reported as absent.
     */
    public static Optional<Color> getColorOpt(AccessPoint accessPoint) {
        Color color = getColor(accessPoint);
        return color.equals(NO_SELECTED_COLOR) ?
                Optional.empty() : Optional.of(color);
    }

    /**
     * Starts with the normal icon; setSelectedLabeledGraphic swaps in the white icon while the box
     * is selected.
     */
    private Button createEditApButton() {
        Button editButton = new Button(null, AP_SETTINGS_IMAGEVIEW);
        editButton.setTooltip(new Tooltip(Messages.getString("AccessPointBox.EditAp")));

        GridPane.setHalignment(editButton, HPos.CENTER);
        GridPane.setValignment(editButton, VPos.TOP);
        JavaFXStyle.styleActionButton(editButton);
        editButton.setOnAction(event -> showAPEditDialog());
        return editButton;
    }

    private Button createLocateAPButton() {
        Button locateApButton = new Button(null, AP_LOCATE_IMAGEVIEW);
        locateApButton.setTooltip(new Tooltip(Messages.getString("AccessPointBox.LocateAccessPoint")));

        GridPane.setHalignment(locateApButton, HPos.CENTER);
        GridPane.setValignment(locateApButton, VPos.TOP);
        JavaFXStyle.styleActionButton(locateApButton);
        // Highlights the position on the map and reports the use to the analytics hooks in three
        // calls with the same type, the middle one paired with the action name.
        locateApButton.setOnAction(event -> {
            mapModel.highlightPosition(accessPoint.getPosition());

            final String analyticsType = AnalyticsToolUsage.ACCESS_POINTS_LIST_ACTIONS.getTypeAsString();
            final String analyticsAction = "Locate Access Point";

            analyticsService.onWarning(analyticsType);
            analyticsService.onPair(analyticsType, analyticsAction);
            analyticsService.onInfo(analyticsType);
        });
        return locateApButton;
    }

    /**
     * Applies selected, hidden and frozen styling to every part of the box; the name field's text
     * is reset from the model here before it is defocused.
     */
    private void updateComponentsBasedOnSelectionStatus() {
        boolean selected = isSelected;
        boolean hidden = accessPoint.isHiddenAccessPoint();

        setSelectedBackgroundColor(mainGrid, selected);
        updateAPColor();
        updateNameTextField(selected);

        setSelectedControlFontColor(heightLabel, selected, hidden, null);
        setSelectedControlFontColor(tiltDividerLabel, selected, hidden, null);
        setSelectedControlFontColor(tiltLabel, selected, hidden, null);

        setSelectedBackgroundColor(apModelLabel, selected);
        setSelectedControlFontColor(apModelLabel, selected, hidden, "font-color-secondary-accent");

        updateApNoteIndicationLabel();

        setSelectedLabeledGraphic(locateAPButton, selected, AP_LOCATE_IMAGEVIEW_WHITE, AP_LOCATE_IMAGEVIEW);
        setSelectedLabeledGraphic(editApButton, selected, AP_SETTINGS_IMAGEVIEW_WHITE, AP_SETTINGS_IMAGEVIEW);

        radiosController.setSelected(selected);

        updateLabelNodesSelectionStyling(ssidsContainer.getChildren(), true);
        setSelectedControlFontColor(moreSsidsLabel, selected, hidden, FONT_COLOR_BLUE);
        updateLabelNodesSelectionStyling(tagsContainer.getChildren(), false);
        setSelectedControlFontColor(moreTagsIndicationLabel, selected, hidden, FONT_COLOR_BLUE);
        // Runs last because updateNameTextField has just set the final name text.
        adjustTopRowComponentWidths();
    }

    /**
     * Restyles every label in the container except the two overflow labels, which are styled
     * separately with the blue class; dividers are labels too and are included. Graphics, when
     * present, get a stroke matching the selected or normal text colour.
     */
    private void updateLabelNodesSelectionStyling(ObservableList<Node> labelNodes, boolean addSecondaryAccent) {
        boolean selected = isSelected;
        labelNodes
                .stream()
                .filter(
                    node -> node instanceof Label label && (
                        !moreTagsIndicationLabel.equals(label) && !moreSsidsLabel.equals(label)
                    )
                )
                .map(node -> (Label) node)
                .forEach(ssidLabel -> {
                    setSelectedControlFontColor(ssidLabel, selected, accessPoint.isHiddenAccessPoint(),
                            addSecondaryAccent ? "font-color-secondary-accent" : null);
                    if (ssidLabel.getGraphic() != null) {
                        if (selected) {
                            ssidLabel.getGraphic().setStyle("-fx-stroke: -text-color-selected");
                        } else {
                            ssidLabel.getGraphic().setStyle("-fx-stroke: -text-color");
                        }
                    }
                });
    }

    private void setSelectedBackgroundColor(Region node, boolean selected) {
        JavaFXStyle.setSelectedBackgroundColorStyleClass(node.getStyleClass(), selected);
    }

    /**
     * A null accent class becomes Optional.empty.
     */
    private void setSelectedControlFontColor(Control control, boolean selected, boolean hiddenAP, String secondaryAccentStyleClass) {
        JavaFXStyle.setFontColorStyleClassBasedOnSelectedAndHiddenStatus(
                control.getStyleClass(), selected, hiddenAP, Optional.ofNullable(secondaryAccentStyleClass));
    }

    private void setSelectedLabeledGraphic(Labeled node, boolean selected, ImageView selectedState, ImageView unselectedState) {
        node.setGraphic(selected ? selectedState : unselectedState);
    }

    /**
     * Only access points without a known position can be dragged onto the map. A drag starts with
     * a Point2D at the origin under apDragAndDropDataFormat; when the drop is accepted, the
     * Point2D then on the dragboard becomes a map position and is applied only inside the map
     * image bounds. Positioned access points get empty handlers, replacing those from an earlier
     * setValue on a reused box.
     */
    private void updateApDraggableState() {
        if(accessPoint.getPosition().isUnknown()) {
            mainGrid.setOnDragDetected(e -> {
                Dragboard db = mainGrid.startDragAndDrop(TransferMode.MOVE);
                ClipboardContent content = new ClipboardContent();
                content.put(apDragAndDropDataFormat, new Point2D(0, 0));
                db.setContent(content);

                e.consume();
            });

            mainGrid.setOnDragDone(event -> {
                Dragboard db = event.getDragboard();

                if (event.isAccepted()) {
                    Point2D mouseLocation = (Point2D) db.getContent(apDragAndDropDataFormat);
                    Position position = mapCoordinateModel.getMapPresentationModel()
                            .createPosition(mouseLocation.getX(), mouseLocation.getY());
                    final boolean positionInsideMapBounds =
                            mapCoordinateModel.getMapPresentationModel().getMap().includesWithinMapImageBounds(
                                    position);
                    if (positionInsideMapBounds) {
                        runActionOnDomainAp(ap -> ap.setPosition(position));
                    }
                }
                event.consume();
            });
        } else {
            // Positioned APs are not draggable: no-op handlers
            mainGrid.setOnDragDetected(e -> {
            });
            mainGrid.setOnDragDone(event -> {
            });
        }
    }

    /**
     * Simulated access points get a striped ribbon in the custom colour or the default stripe
     * colour, over the custom colour at 30% opacity or, without one, the selection or theme
     * component colour. Other access points get a plain fill in the custom colour or transparent.
     */
    private void updateAPColor() {
        Optional<Color> customColorOpt = getColorOpt(accessPoint);
        Color primaryColor = customColorOpt.orElse(SIMULATED_AP_DEFAULT_STRIPE_COLOR);
        Color backgroundColorDuringSelection = customColorOpt.isPresent() ?
                ColorUtils.setOpacity(primaryColor, 0.3) : (isSelected ? JavaFXStyle.COLOR_SELECTED :
                JavaFXStyle.getCurrentTheme().getComponentColor());
        BackgroundFill colorFill = accessPoint.hasSimulatedRadios() ?
                new BackgroundFill(ImageUtil.createStripedPattern(7, 1.5, primaryColor,
                        Optional.of(backgroundColorDuringSelection)), null, null) :
                new BackgroundFill(customColorOpt.orElse(NO_SELECTED_COLOR), null, null);
        apColorNode.setBackground(new Background(colorFill));
    }

    /**
     * Only a selected access point's name can be edited. The font colour class is chosen with
     * precedence selected, then hidden, then frozen, then default; each branch passes the chosen
     * class first and the other three after it.
     */
    private void updateNameTextField(boolean selected) {
        nameTextField.setText(accessPoint.getAccessPointNote().getName());
        nameTextField.setEditable(selected);
        nameTextField.setCursor(selected ? Cursor.TEXT : Cursor.DEFAULT);
        defocusNameTextField();
        if (selected) {
            JavaFXStyle.replaceWithStyleClass(nameTextField.getStyleClass(), "font-color-selected",
                    AP_NAME_TEXT_FIELD_DEFAULT_FONT_COLOR_STYLE_CLASS, AP_NAME_TEXT_FIELD_FROZEN_FONT_COLOR_STYLE_CLASS,
                    AP_NAME_TEXT_FIELD_HIDDEN_FONT_COLOR_STYLE_CLASS);
        } else if (accessPoint.isHiddenAccessPoint()) {
            JavaFXStyle.replaceWithStyleClass(nameTextField.getStyleClass(), AP_NAME_TEXT_FIELD_HIDDEN_FONT_COLOR_STYLE_CLASS,
                    "font-color-selected", AP_NAME_TEXT_FIELD_DEFAULT_FONT_COLOR_STYLE_CLASS,
                    AP_NAME_TEXT_FIELD_FROZEN_FONT_COLOR_STYLE_CLASS);
        } else if (accessPoint.isFrozen()) {
            JavaFXStyle.replaceWithStyleClass(nameTextField.getStyleClass(), AP_NAME_TEXT_FIELD_FROZEN_FONT_COLOR_STYLE_CLASS,
                    "font-color-selected", AP_NAME_TEXT_FIELD_DEFAULT_FONT_COLOR_STYLE_CLASS,
                    AP_NAME_TEXT_FIELD_HIDDEN_FONT_COLOR_STYLE_CLASS);
        } else {
            JavaFXStyle.replaceWithStyleClass(nameTextField.getStyleClass(), AP_NAME_TEXT_FIELD_DEFAULT_FONT_COLOR_STYLE_CLASS,
                    "font-color-selected", AP_NAME_TEXT_FIELD_FROZEN_FONT_COLOR_STYLE_CLASS,
                    AP_NAME_TEXT_FIELD_HIDDEN_FONT_COLOR_STYLE_CLASS);
        }
    }

    /**
     * The icon depends on whether the note has notes, images, or both, and on selection; the
     * label's cursor listener follows the new graphic.
     */
    private void updateApNoteIndicationLabel() {
        AccessPointNoteContainer noteContainer = accessPoint.getAccessPointNote();
        apNoteIndicationLabel.setGraphic(
            NoteContainerUtils.getNoteIcon(
                noteContainer.containsNotes(), noteContainer.containsImages(), isSelected, ICON_SIZE));
    }

    /**
     * Wraps the action in an AtomicOperationCommand so the command history can execute and record
     * it.
     */
    private Command createCommand(Runnable action) {
        return new AtomicOperationCommand(action);
    }

    /**
     * Runs the action only when an access point is bound; with none, it does nothing.
     */
    private void runActionOnDomainAp(Consumer<AccessPoint> action) {
        if(accessPoint != null) {
            action.accept(accessPoint);
        }
    }
}

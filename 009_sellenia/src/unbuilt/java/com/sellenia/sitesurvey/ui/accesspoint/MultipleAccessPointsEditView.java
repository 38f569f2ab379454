/*
 * Builds a JavaFX side panel that edits the shared settings of several selected access points at
 * once: name, model, color, mounting or height, tags, antenna linking and one radio section per
 * radio model. MultipleAccessPointsEditModel supplies the current shared values and receives each
 * edit. After most edits the notification bullets are rebuilt. The constructor creates the
 * widgets, then places them in grid rows, then fills them from the model. That order matters
 * because the link-antennas row and the first radio row are only known once the grid rows are
 * placed. Choosing a model in the model combo box replaces radios or vendor models through
 * AccessPointEditor and CommandHistory, then resets the model and the views from the new
 * selection. show() hands the panel to SettingsPanelController, and closeDialog detaches the
 * height listener.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.NonUndoableRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.radio.MultipleSimulatedRadiosEditView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.UnknownLength;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ObservableValue2;
import com.sellenia.support.ValueHolder;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/**
 * Also acts as a callback target: it passes itself to each MultipleSimulatedRadiosEditView and to
 * MultipleAccessPointsTagView, which can then call the public update methods below.
 */
public class MultipleAccessPointsEditView {

    /**
     * Localized strings are resolved once, when the class loads.
     */
    private static final String NAME_TEXT = Messages.getString("NameColumn.Name");
    private static final String AUTOMATIC_AP_HEIGHT_TEXT = Messages.getString("AccessPointEditView.AutomaticApHeight");

    private static final String EDIT_MULTIPLE_AP_TEXT = Messages.getString("AccessPointBox.EditSelected");
    public static final String AP_NAME_TEXTFIELD_TOOLTIP_TEXT = Messages.getString("MultipleAccessPointsEditView.APNameTextFieldTooltipText");
    public static final String AP_NAME_TEXTFIELD_PROMPT_TEXT = Messages.getString("MultipleAccessPointsEditView.APNameTextFieldPromptText");
    private static final String AP_MODEL_WARNING_TOOLTIP_TEXT = Messages.getString("MultipleAccessPointsEditView.APModelSelectionWarning");

    private static final String REPLACE_AP_MODEL_CONFIRMATION_TEXT = Messages.getString("MultipleAccessPointsEditView.ReplaceAPModelConfirmation");
    private static final String AP_COUNT_NOTIFICATION_TEXT = Messages.getString("MultipleAccessPointsEditView.APCountNotification");
    private static final String CONTAINS_MEASURED_APS_NOTIFICATION_TEXT = Messages.getString("MultipleAccessPointsEditView.SelectionContainsMeasuredApsNotification");
    private static final String MULTIPLE_SELECTIONS_NOTIFICATION_TEXT = Messages.getString("MultipleAccessPointsEditView.MultipleSelectionsNotification");
    private static final String CONFLICT_NOTIFICATION_TEXT = Messages.getString("MultipleAccessPointsEditView.ConflictNotification");
    private static final String TAG_NOTIFICATION_TEXT = Messages.getString("MultipleAccessPointsEditView.TagNotification");

    /**
     * Created once, when the class loads, and shared by every instance of this view as the graphic
     * of the model warning label.
     */
    private static final ImageView WARNING_ICON = ThemeIcon.ALERT.getImageView(16);

    private static final String LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE = "\n\u2022 ";

    /**
     * Holds the values that all selected APs share. Empty Optionals and UNKNOWN mean the APs
     * differ. Each control writes its edits back here.
     */
    private final MultipleAccessPointsEditModel apEditModel;

    /**
     * Owns the current radio group and the AP type selection. The model combo box handler replaces
     * the radio group through it.
     */
    private final AccessPointEditor accessPointService;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SystemSettings settings;
    private final PowerUnitSetting txPowerUnitSelection;
    private final LengthUnitSetting lengthUnitSelection;
    /**
     * Handed unchanged to each MultipleSimulatedRadiosEditView.
     */
    private final List<AntennaType> antennaTypes;

    /**
     * Records vendor model changes made from the model combo box as undoable commands.
     */
    private final CommandHistory commandExecutor;

    private final GridPane mainGridPane;
    private final BorderPane containerPane;

    /**
     * Created only when the selection holds measured APs only. automaticApHeightChanged and
     * resetAPHeight are reached only under that same condition.
     */
    private AccessPointHeightEditorFX apHeightTextFieldController;

    /**
     * One view per radio model of apEditModel, in the same order. refreshRadioViews disposes and
     * rebuilds them.
     */
    private final List<MultipleSimulatedRadiosEditView> radioViews;

    /**
     * Source of selectedAPs() and of the AP count in the notifications. It is replaced after a
     * model change in the model combo box.
     */
    private List<? extends Radio> selectedRadios;

    private MultipleAccessPointsTagView multiAPTagView;
    private Pane apTagsPane;

    private HBox notificationsPane;

    private HBox mountingOptions;

    private StackPane apModelSelectionNode;
    private TextField apNameTextField;
    private Label apColorLabel;
    private ApColorComboBox apColorComboBox;
    private TextField accessPointHeightTextField;

    /**
     * Value shared with AccessPointHeightEditorFX. Its update listener copies each new length into
     * apEditModel.
     */
    private ValueHolder<Length> accessPointHeightProperty;
    private UpdateListener accessPointHeightUpdateListener;

    private CheckBox linkAntennas;

    private RadioButton ceilingMounting;
    private RadioButton wallMounting;
    private RadioButton floorMounting;
    private ToggleGroup mountingToggleGroup;
    private Label multipleMountingOptionsLabel;

    private Label apModelSelectionWarningLabel;
    private Label notificationsLabel;

    private Label apNameLabel;
    private Label accessPointHeightTitleLabel;
    private Label accessPointHeightUnitLabel;
    private Label automaticHeightLabel;
    private HBox accessPointHeightComponent;
    private SwitchButton automaticHeightSwitch;

    private Label linkAntennasLabel;

    /**
     * Placeholder values that addSettingsComponentsToGrid overwrites. They equal the
     * simulated-only layout: rows 0 to 5 are used, link antennas is row 6, the spacer is row 7 and
     * radios start at row 8.
     */
    private int firstRadioRowIndex = 8;
    //Change the index to correspond to the order in which components are added to the grid if displayed
    private int linkAntennasRowIndex = 6;

    /**
     * The field order below is required. containerPane must exist before the scroll pane is bound
     * to it. mainGridPane must exist before createSettingsComponents, because the notifications
     * pane reads its width and the tag view receives it.
     */
    public MultipleAccessPointsEditView(
        MultipleAccessPointsEditModel apEditModel,
        AccessPointEditor accessPointService,
        LengthUnitSetting lengthUnitSelection,
        PowerUnitSetting txPowerUnitSelection,
        RegulatoryDomainSelection regulatoryDomainSelection,
        CommandHistory commandExecutor,
        List<? extends Radio> radios,
        SystemSettings settings,
        Optional<AccessPointType> selectedAccessPointType,
        List<AntennaType> antennaTypes) {
        this.commandExecutor = commandExecutor;
        this.apEditModel = apEditModel;
        this.accessPointService = accessPointService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        // Kept as the given list. It is only reassigned after a model replacement.
        this.selectedRadios = radios;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.settings = settings;
        this.antennaTypes = antennaTypes;

        radioViews = new ArrayList<>();

        containerPane = createMainContentPane();

        ScrollPane scrollPane = new ScrollPane();
        // The space left for the InspectorHeader. For example, a 600 px tall container gives the
        // scroll pane 557 px.
        double headerHeight = 43;
        LayoutUtil.bindPaneSize(scrollPane, containerPane.widthProperty(), containerPane.heightProperty().subtract(headerHeight));
        containerPane.setCenter(scrollPane);

        mainGridPane = createSettingsGrid();
        // The grid's preferred size follows the scroll pane's size, so the grid fills the
        // viewport. Content taller than that scrolls.
        LayoutUtil.useCalculatedSize(mainGridPane);
        mainGridPane.prefWidthProperty().bind(scrollPane.widthProperty());
        mainGridPane.prefHeightProperty().bind(scrollPane.heightProperty());

        scrollPane.setContent(mainGridPane);

        createSettingsComponents(selectedAccessPointType);
        // Must run before resetSharedViews, because resetLinkAntennasState removes and adds
        // controls at the linkAntennasRowIndex computed here.
        addSettingsComponentsToGrid();
        // radioViews is still empty here. Listeners fired by selecting a mounting toggle or
        // setting the link checkbox therefore reach the model but no radio view.
        resetSharedViews();

        // Radio sections are shown only for simulated-only selections. Otherwise the grid ends at
        // the tags row.
        if (apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            refreshRadioViews();
        }

        // Runs last, once the tags pane is already in its grid row.
        multiAPTagView.updateTagEditViews();
    }

    private BorderPane createMainContentPane() {
        BorderPane mainPane = new BorderPane();
        // The header keeps a fixed height, which the 43 px subtracted in the constructor relies
        // on.
        InspectorHeader header = new InspectorHeader(EDIT_MULTIPLE_AP_TEXT);
        mainPane.setTop(header);

        Label closeButton = UIUtil.createCloseLabel();
        // Closing is left to SettingsPanelController.
        closeButton.setOnMousePressed(
            event -> SettingsPanelController.INSTANCE.closeSettings());
        header.addToControlsBox(closeButton);

        return mainPane;
    }

    private GridPane createSettingsGrid() {
        GridPane grid = new GridPane();
        grid.setHgap(5);
        grid.setVgap(5);
        grid.setPadding(AccessPointEditView.SETTINGS_GRID_PADDING);
        return grid;
    }

    /**
     * Creates the widgets and wires their listeners, without placing anything in the grid. Some
     * steps depend on earlier ones: notificationsLabel must exist before createNotificationsPane
     * adds it, the three mounting buttons before createMountingToggleGroup, and
     * apModelSelectionWarningLabel before createAPModelComboBox sets its icon and tooltip.
     */
    private void createSettingsComponents(Optional<AccessPointType> selectedAccessPointType) {
        apModelSelectionWarningLabel = new Label();

        notificationsLabel = NotificationsUtil.createNotificationsLabel();
        notificationsPane = createNotificationsPane();

        apNameLabel = UIUtil.createWrappingLabel(NAME_TEXT);

        automaticHeightLabel = UIUtil.createWrappingLabel(AUTOMATIC_AP_HEIGHT_TEXT);
        JavaFXStyle.styleLabel(automaticHeightLabel);
        // Starts off. initAutomaticApHeightSwitch sets the real state for measured-only
        // selections.
        automaticHeightSwitch = new SwitchButton(false);

        accessPointHeightTitleLabel = SimulatedRadioHelper.createAntennaHeightLabel(false);
        JavaFXStyle.styleLabel(accessPointHeightTitleLabel);
        accessPointHeightUnitLabel = SimulatedRadioHelper.createHeightUnitLabel(lengthUnitSelection);
        accessPointHeightTextField = new TextField();
        accessPointHeightComponent = new HBox(5);
        accessPointHeightComponent.setAlignment(Pos.CENTER_LEFT);
        accessPointHeightComponent.getChildren().setAll(accessPointHeightTextField, accessPointHeightUnitLabel);

        // The listener is attached before the height editor is built on the same value holder. Any
        // update the editor makes to it is therefore passed on to apEditModel.
        accessPointHeightProperty = new ObservableValue2<>();
        accessPointHeightUpdateListener = handleChangeInAccessPointHeight();
        accessPointHeightProperty.addUpdateListener(accessPointHeightUpdateListener);

        // Mixed and simulated-only selections never show the height row. For them,
        // apHeightTextFieldController stays null.
        if (apEditModel.selectionOnlyContainsMeasuredAccessPoints()) {
            initApHeightTextField();
            initAutomaticApHeightSwitch();
        }

        // A StackPane that will hold the combo box with the warning label drawn over its right
        // edge.
        apModelSelectionNode = MultipleSimulatedRadiosEditView.createNodeAndWarningLabelContainer();

        linkAntennasLabel = SimulatedRadioHelper.createLinkAntennasLabel();

        multipleMountingOptionsLabel = UIUtil.createWrappingLabel(MultipleSimulatedRadiosEditView.MULTIPLE_SELECTIONS_EXPLANATION);
        multipleMountingOptionsLabel.setPadding(new Insets(0, 0, 0, 10));

        apNameTextField = createAPNameTextField();

        apColorLabel = SimulatedRadioHelper.createAPColorLabel();
        apColorComboBox = createAPColorComboBox();

        ceilingMounting = SimulatedRadioHelper.createMountingRadioButton(AntennaType.Mounting.CEILING);
        wallMounting = SimulatedRadioHelper.createMountingRadioButton(AntennaType.Mounting.WALL);
        floorMounting = SimulatedRadioHelper.createMountingRadioButton(AntennaType.Mounting.FLOOR);
        mountingToggleGroup = createMountingToggleGroup();

        mountingOptions = new HBox();
        mountingOptions.setAlignment(Pos.CENTER_LEFT);
        mountingOptions.getChildren().setAll(ceilingMounting, wallMounting, floorMounting, multipleMountingOptionsLabel);

        linkAntennas = createLinkAntennasCheckBox();

        // Built after the warning label, which this call configures when the model cannot be
        // chosen.
        SearchableComboBox<AccessPointType> apModelValueButton = createAPModelComboBox(selectedAccessPointType);
        apModelSelectionNode.getChildren().setAll(apModelValueButton.getNode(), apModelSelectionWarningLabel);
        apModelSelectionWarningLabel.setPadding(new Insets(0, 5, 0, 0));
        StackPane.setAlignment(apModelSelectionWarningLabel, Pos.CENTER_RIGHT);

        // The tag view gets the grid and this view. Its pane is placed later in
        // addSettingsComponentsToGrid.
        multiAPTagView = new MultipleAccessPointsTagView(apEditModel, accessPointService, mainGridPane, this, null, commandExecutor);
        apTagsPane = multiAPTagView.getTagEditMainPane();
    }

    /**
     * Places the controls row by row, using rowIndex as a running counter. The rows used depend on
     * the selection. For example, measured-only gives notifications 0, name 1, model 2, color 3,
     * automatic height 4, height 5, tags 6, link antennas 7, spacer 8, and radios from 9.
     */
    private void addSettingsComponentsToGrid() {
        // A 90 px label column and a 300 px control column. Radio boxes and the name field span
        // past these.
        mainGridPane.getColumnConstraints().addAll(new ColumnConstraints(90), new ColumnConstraints(300));

        int rowIndex = 0;

        // Notifications span both columns of row 0.
        mainGridPane.add(notificationsPane, 0, rowIndex++, 2, 1);

        mainGridPane.addRow(rowIndex++, apNameLabel, apNameTextField);
        GridPane.setFillWidth(apNameTextField, true);

        mainGridPane.addRow(
            rowIndex++,
            SimulatedRadioHelper.createAPModelLabel(),
            apModelSelectionNode
        );

        mainGridPane.addRow(rowIndex++, apColorLabel, apColorComboBox);

        // If the selection contains only simulated APs, display mounting point options. If it contains only measured APs, display the AP height components.
        if (apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            mainGridPane.addRow(rowIndex++, SimulatedRadioHelper.createMountingLabel(), mountingOptions);

        } else if (apEditModel.selectionOnlyContainsMeasuredAccessPoints()) {
            mainGridPane.addRow(rowIndex++, automaticHeightLabel, automaticHeightSwitch);
            mainGridPane.addRow(rowIndex++, accessPointHeightTitleLabel, accessPointHeightComponent);
        }

        mainGridPane.addRow(
            rowIndex++,
            multiAPTagView.getTagsLabel(),
            apTagsPane
        );

        // The link-antennas row is reserved but filled later by resetLinkAntennasState. The row
        // after it is skipped so that refreshRadioViews can put a spacer there, at
        // firstRadioRowIndex - 1.
        linkAntennasRowIndex = rowIndex++;
        rowIndex++;

        firstRadioRowIndex = rowIndex;
    }

    /**
     * When the model reports one shared value, the checkbox shows it. Otherwise the checkbox is
     * shown indeterminate, and setAllowIndeterminate(false) lets a user click cycle only between
     * checked and unchecked. Setting the state can fire the checkbox listener, which writes the
     * value back into apEditModel.
     */
    private void resetLinkAntennasState() {
        Optional<Boolean> linkAntennasValue = apEditModel.getLinkAntennasValue();

        if (linkAntennasValue.isPresent()) {
            linkAntennas.setSelected(linkAntennasValue.get());
        } else {
            linkAntennas.indeterminateProperty().set(true);
            linkAntennas.setAllowIndeterminate(false);
        }

        // Clears the row first, so that repeated resets after a model change do not stack
        // duplicate label and checkbox pairs.
        mainGridPane.getChildren().removeIf(child -> GridPane.getRowIndex(child) == linkAntennasRowIndex);

        // The row stays empty when every radio uses an internal antenna.
        if (!apEditModel.allRadiosWithInternalAntennas()) {
            mainGridPane.addRow(linkAntennasRowIndex, linkAntennasLabel, linkAntennas);
        }
    }

    /**
     * Rebuilds the radio sections from the model's current radio models. It first disposes the old
     * views, then removes every grid child from the spacer row downward. For example, with
     * firstRadioRowIndex 8 and two radio models, rows 7 and up are cleared, the spacer goes to row
     * 7 and the boxes to rows 8 and 9. The link-antennas row sits above the spacer, so it
     * survives.
     */
    private void refreshRadioViews() {
        for (MultipleSimulatedRadiosEditView radioView : radioViews) {
            radioView.dispose();
        }
        radioViews.clear();

        mainGridPane.getChildren().removeIf(child -> GridPane.getRowIndex(child) >= (firstRadioRowIndex - 1));

        mainGridPane.addRow(firstRadioRowIndex - 1, AccessPointEditView.emptyNode());

        for (int i = 0; i < apEditModel.getRadioModels().size(); i++) {
            MultipleSimulatedRadiosEditView radioView = new MultipleSimulatedRadiosEditView(
                apEditModel.getRadioModels().get(i),
                antennaTypes,
                lengthUnitSelection,
                txPowerUnitSelection,
                settings,
                regulatoryDomainSelection,
                this);
            radioViews.add(radioView);
            final Pane box = radioView.createBox(true);
            // Each box spans three columns, one more than the two column constraints.
            mainGridPane.add(box, 0, firstRadioRowIndex + i, 3, 1);
        }

        // Last, because the notifications depend on the new radio and model state.
        updateNotificationsLabelText();
    }

    /**
     * Copies the model's shared values into the controls. Mounting and link antennas are reset
     * only for simulated-only selections, and height only for measured-only ones. This matches the
     * rows added in addSettingsComponentsToGrid and the condition under which
     * apHeightTextFieldController exists.
     */
    private void resetSharedViews() {
        resetAPNameTextField();
        resetAPColorState();

        if (apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            resetMountingState();
            resetLinkAntennasState();
        }

        if (apEditModel.selectionOnlyContainsMeasuredAccessPoints()) {
            resetAPHeight();
        }
    }

    /**
     * With a shared color the box starts with it selected. Otherwise it shows "[ ? ]" as a prompt.
     */
    private ApColorComboBox createAPColorComboBox() {
        ApColorComboBox apColorComboBox = new ApColorComboBox();

        final Optional<Color> apColor = apEditModel.getApColor();
        if (apColor.isPresent()) {
            apColorComboBox.initialSelected(apColor);
        } else  {
            apColorComboBox.setPromptText("[ ? ]");
        }

        apColorComboBox.setSelectedItemChangeListener((observable, oldValue, newValue) -> {
            // A cleared selection carries no color to store in the model
            if (newValue == null) {
                return;
            }
            Color selectedColor = newValue;
            Optional<Color> colorResult = Optional.empty();
            // AccessPointBox.NO_SELECTED_COLOR is stored as an empty Optional, meaning no color.
            // Any other color is stored as itself. So picking red gives Optional.of(red), and
            // picking the no-color entry clears the color in the model.
            if (!selectedColor.equals(AccessPointBox.NO_SELECTED_COLOR)) {
                colorResult = Optional.of(selectedColor);
            }
            apEditModel.setAPColor(colorResult);
            updateNotificationsLabelText();
        });
        return apColorComboBox;
    }

    /**
     * The listener casts each newly selected toggle's user data to AntennaType.Mounting and pushes
     * it to every radio view. It does not write to apEditModel directly. It also hides the
     * mixed-mounting hint, since one option is now chosen.
     */
    private ToggleGroup createMountingToggleGroup() {
        ToggleGroup toggleGroup = new ToggleGroup();
        toggleGroup.getToggles().addAll(ceilingMounting, wallMounting, floorMounting);

        toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            AntennaType.Mounting mounting = (AntennaType.Mounting) newValue.getUserData();

            for (MultipleSimulatedRadiosEditView radioView : radioViews) {
                radioView.setMounting(mounting);
            }
            setMultipleMountingOptionsLabelVisible(false);
        });
        return toggleGroup;
    }

    /**
     * UNKNOWN is how the model reports different mountings among the selected APs. In that case
     * the hint is shown and no toggle is selected.
     */
    private void resetMountingState() {
        AntennaType.Mounting apMounting = apEditModel.getMounting();
        boolean isMountingPointMixed = apMounting.equals(AntennaType.Mounting.UNKNOWN);

        setMultipleMountingOptionsLabelVisible(isMountingPointMixed);

        if (!isMountingPointMixed) {
            updateMountingComponents(apMounting);
        }
    }

    /**
     * Selecting a toggle fires the group listener, so the radio views are updated as well.
     * Selecting the toggle that is already selected fires nothing. UNKNOWN matches no branch, so
     * it leaves the current toggle as it is and only shows the hint.
     */
    private void updateMountingComponents(AntennaType.Mounting mounting) {
        if (mounting.equals(AntennaType.Mounting.CEILING)) {
            mountingToggleGroup.selectToggle(ceilingMounting);
        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            mountingToggleGroup.selectToggle(wallMounting);
        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            mountingToggleGroup.selectToggle(floorMounting);
        }

        setMultipleMountingOptionsLabelVisible(mounting.equals(AntennaType.Mounting.UNKNOWN));
    }

    private void setMultipleMountingOptionsLabelVisible(boolean isMountingPointMixed) {
        multipleMountingOptionsLabel.setVisible(isMountingPointMixed);
    }

    private TextField createAPNameTextField() {
        TextField apNameTextField = JavaFXStyle.createStyledTextField("", true, true);
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the field is capped at its 300 px
        // preferred width.
        apNameTextField.setMaxWidth(Double.NEGATIVE_INFINITY);
        apNameTextField.setPrefWidth(300);
        apNameTextField.setPromptText(AP_NAME_TEXTFIELD_PROMPT_TEXT);
        GridPane.setColumnSpan(apNameTextField, 2);

        // Commits the whole text to the model, on focus loss or on Enter. Pressing Enter and then
        // leaving the field commits the same text twice.
        Runnable apNameChangeHandler = () -> {
            apEditModel.setAPName(apNameTextField.getText());
            updateNotificationsLabelText();
        };

        apNameTextField.focusedProperty().addListener(
            (observable, oldValue, newValue) -> {
                boolean isFocused = newValue;
                if (!isFocused) {
                    apNameChangeHandler.run();
                }
            });

        apNameTextField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ENTER) {
                apNameChangeHandler.run();
            }
        });

        apNameTextField.setTooltip(
            ToolTipUtil.createHtmlTooltipJfx(
                AP_NAME_TEXTFIELD_TOOLTIP_TEXT,
                ToolTipUtil.TOOLTIP_WIDTH_500));

        return apNameTextField;
    }

    /**
     * Three display cases. A known shared height is shown as a value. A shared but unknown height
     * shows the default antenna height as a prompt. Differing heights, reported as an empty
     * Optional, show "[ ? ]".
     */
    private void initApHeightTextField() {
        JavaFXStyle.styleTextField(accessPointHeightTextField);
        apHeightTextFieldController = new AccessPointHeightEditorFX(
            accessPointHeightTextField,
            accessPointHeightUnitLabel,
            lengthUnitSelection,
            accessPointHeightProperty
        );

        final Optional<Length> apHeight = apEditModel.getAPHeight();

        if (apHeight.isPresent()) {
            if (!apHeight.get().isKnown()) {
                apHeightTextFieldController.setDefaultPromptText(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
            } else {
                apHeightTextFieldController.setLength(apHeight.get());
            }
        } else  {
            accessPointHeightTextField.setPromptText("[ ? ]");
        }

        accessPointHeightTextField.setMaxWidth(50);
        accessPointHeightTextField.setAlignment(Pos.CENTER_RIGHT);
    }

    /**
     * The switch is turned on when every radio has the default height. This happens before the
     * listener is attached, so the direct call below is needed to apply the matching disabled
     * state once.
     */
    private void initAutomaticApHeightSwitch() {
        automaticHeightSwitch.setSelected(apEditModel.allRadiosHaveDefaultHeight());

        automaticHeightSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> automaticApHeightChanged());

        automaticApHeightChanged();
    }

    /**
     * While the switch is on, the height title, field and unit are disabled. The editor is also
     * forced to UnknownLength and shows the default height as a prompt. Turning the switch off
     * only enables the controls again and leaves the length as it is.
     */
    private void automaticApHeightChanged() {
        accessPointHeightTitleLabel.setDisable(automaticHeightSwitch.isSelected());
        accessPointHeightTextField.setDisable(automaticHeightSwitch.isSelected());
        accessPointHeightUnitLabel.setDisable(automaticHeightSwitch.isSelected());

        if (automaticHeightSwitch.isSelected()) {
            apHeightTextFieldController.forceLength(UnknownLength.getInstance());
            apHeightTextFieldController.setDefaultPromptText(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
        }
    }

    /**
     * Runs on every update of accessPointHeightProperty until closeDialog removes it.
     */
    private UpdateListener handleChangeInAccessPointHeight() {
        return () -> {
            Length length = accessPointHeightProperty.getValue();
            apEditModel.setAPHeight(length);
            updateNotificationsLabelText();
        };
    }

    /**
     * Unlike initApHeightTextField, this passes any present length, known or not, straight to the
     * editor.
     */
    private void resetAPHeight() {
        final Optional<Length> apHeight = apEditModel.getAPHeight();
        if (apHeight.isPresent()) {
            apHeightTextFieldController.setLength(apHeight.get());
        }
        else {
            accessPointHeightTextField.setPromptText("[ ? ]");
        }
    }
    
    private void resetAPNameTextField() {
        if (apEditModel.getAPName().isPresent()) {
            apNameTextField.setText(apEditModel.getAPName().get());
        } else {
            // With differing names the field is left empty, so the prompt text is shown.
            apNameTextField.setText("");
        }
    }

    private void resetAPColorState() {
        // Selecting null clears the box when the colors differ. The change listener ignores null,
        // so the model is not touched.
        apColorComboBox.getSelectionModel().select(apEditModel.getApColor().isPresent() ? apEditModel.getApColor().get() : null);
    }

    private CheckBox createLinkAntennasCheckBox() {
        CheckBox linkAntennasCheckBox = new CheckBox();
        linkAntennasCheckBox.setPadding(AccessPointEditView.CHECKBOX_PADDING);
        // Writes the value to the model before telling the radio views, which read the link state
        // when updated. Changing only the indeterminate flag does not fire this listener.
        linkAntennasCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            boolean selected = newValue;
            apEditModel.setLinkAntennas(selected);
            for (MultipleSimulatedRadiosEditView radioView : radioViews) {
                radioView.updateLinkAntennasState();
            }
            updateNotificationsLabelText();
        });
        return linkAntennasCheckBox;
    }

    /**
     * Offers AP types for the selection and handles a pick. When the selection lacks some radios
     * of its APs, the box is disabled and a warning icon is shown. Otherwise it is enabled, and it
     * is preselected only when all selected APs share one vendor model. Picking a type either
     * replaces radio groups, or only sets vendor models, depending on whether the selection is
     * simulated-only, mixed, or measured-only.
     */
    private SearchableComboBox<AccessPointType> createAPModelComboBox(Optional<AccessPointType> selectedAccessPointType) {
        List<AccessPointType> selectionItems = AccessPointEditView.createApTypeSelectionListForMultipleAPs(
            selectedAPsList(), accessPointService, selectedAccessPointType);

        final BaseObjectSelection<AccessPointType> apTypeSelection = new BaseObjectSelection<>();

        final Optional<String> buttonLabel;
        boolean enablePopupBox = true;

        // For example, two selected APs with two radios each but only three selected radios give 3
        // != 4, so no model can be chosen.
        if (!selectionContainsAllRadiosOfSelectedAPs()) {
            // All radios from all selected APs not selected
            buttonLabel = Optional.of(MultipleSimulatedRadiosEditView.SELECTION_NOT_AVAILABLE);
            enablePopupBox = false;
            apModelSelectionWarningLabel.setGraphic(WARNING_ICON);
            apModelSelectionWarningLabel.setTooltip(new Tooltip(AP_MODEL_WARNING_TOOLTIP_TEXT));
        } else {
            // Compares the vendor models of the distinct owning APs. A count of exactly one means
            // every AP reports an equal vendor model.
            final boolean allSelectedAPsSharingSameVendor = selectedAPs()
                .map(AccessPoint::getApVendorModel).distinct().count() == 1L;
            apTypeSelection.setOptions(selectionItems);
            if (allSelectedAPsSharingSameVendor) {
                // Show selected ap model
                selectedAccessPointType.ifPresent(apTypeSelection::select);
                buttonLabel = Optional.empty();
            } else {
                // Multiple selections
                buttonLabel = Optional.of(
                    "[ ? ] "
                        + MultipleSimulatedRadiosEditView.MULTIPLE_SELECTIONS_EXPLANATION);
            }
        }

        // The last argument is a settings key passed unchanged to the combo box data.
        final ObjectSelectionSearchableComboBoxData<AccessPointType> searchableComboBoxData =
            new ObjectSelectionSearchableComboBoxData<>(
                apTypeSelection,
                settings,
                "ApToolAccessPointType");

        SearchableComboBox<AccessPointType> apTypeComboBox = SearchableComboBox.create(
            new SearchableComboBoxModel<>(searchableComboBoxData), 300, 22
        );

        buttonLabel.ifPresent(s -> {
            apTypeComboBox.overrideDefaultButtonLabel(new Label(s));
            // Only the not-available label disables the node. The "[ ? ]" label for multiple
            // selections leaves it usable.
            if (s.equals(MultipleSimulatedRadiosEditView.SELECTION_NOT_AVAILABLE)) {
                // Disable the combo box
                apTypeComboBox.getNode().setDisable(true);
            }
        });

        apTypeComboBox.setPopupEnabled(enablePopupBox);
        apTypeComboBox.addItemClickedListener(() -> {
            final AccessPointType selectedApType = searchableComboBoxData.selectedItemProperty().get();

            if (apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
                Alert alert = AlertUtil.createAlert(Alert.AlertType.CONFIRMATION, Optional.empty(), REPLACE_AP_MODEL_CONFIRMATION_TEXT, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
                alert.setHeight(1000);
                final Optional<ButtonType> selectedButtonResult = WindowContext.getWindowParentForNode(apTypeComboBox.getNode()).showAlert(alert);

                // Cancel and a dismissed dialog, which gives an empty result, both leave
                // everything unchanged. Yes passes true and No passes false as the second argument
                // of collectRelatedAccessPoints.
                if (selectedButtonResult.isPresent() && !ButtonType.CANCEL.equals(selectedButtonResult.get())) {
                    final boolean independentOrientationSelected = selectedButtonResult.get().equals(ButtonType.YES);
                    // The type is selected in the service before collectRelatedAccessPoints runs.
                    accessPointService.getAccessPointTypeSelection().select(selectedApType);
                    final Set<AccessPoint> clonedAccessPoints = accessPointService.collectRelatedAccessPoints(accessPointService.getRadioGroup().getAccessPoints() ,independentOrientationSelected);
                    final List<Radio> radios = clonedAccessPoints.stream().flatMap(accessPoint -> accessPoint.getRadios().stream()).collect(Collectors.toList());

                    // The radios of the returned access points become the service's radio group.
                    // selectedRadios is then reloaded from that group, and each member is cast to
                    // SimulatedRadio.
                    accessPointService.replaceRadioGroup(radios);

                    this.selectedRadios = accessPointService.getRadioGroup().listMembers().stream().map(
                            radio -> (SimulatedRadio) radio).collect(Collectors.toList());
                    apEditModel.resetModel(selectedRadios);
                    resetSharedViews();
                    // Radio views are rebuilt only in this branch. Mixed and measured-only
                    // selections never show them.
                    refreshRadioViews();

                    // Lets the combo box show the chosen item instead of the overridden label.
                    apTypeComboBox.revertOverrideDefaultButtonLabel();
                }
            } else {
               // For a mixed selection of simulated and measured APs, replace only the simulated APs with the selected type and set the vendor model of the measured APs.
                if (accessPointService.hasSimulatedRadioSelected()) {
                    // The selection's measured radios go into a fresh NonUndoableRadioGroup, which
                    // becomes the new selection below.
                    final Collection<? extends Radio> collect = selectedRadios.stream().filter(radio -> !radio.isSimulated()).collect(Collectors.toList());
                    RadioGroup newSelectionBasedOnSelectedRadios = new NonUndoableRadioGroup(accessPointService.getAccessPointRepository());
                    newSelectionBasedOnSelectedRadios.addAll(collect);

                    // A lazy stream of the distinct measured APs. It is consumed inside the
                    // recorded command when that command runs.
                    final Stream<AccessPoint> apStream = selectedRadios.stream().filter(radio -> !radio.isSimulated())
                            .map(Radio::getOwner)
                            .distinct();

                    accessPointService.getAccessPointTypeSelection().select(selectedApType);
                    final Collection<? extends Radio> simulatedRadios = selectedRadios.stream().filter(
                            Radio::isSimulated).collect(Collectors.toList());
                    final Collection<? extends AccessPoint> simulatedAccessPoints = simulatedRadios.stream().map(
                            Radio::getOwner).distinct().collect(Collectors.toList());

                    final Set<AccessPoint> clonedAccessPoints = accessPointService.collectRelatedAccessPoints(
                            simulatedAccessPoints, false);

                    Optional<AccessPointVendorModel> accessPointVendorModelOptional;
                    // An AP type whose vendor model describes itself as NO_VENDOR clears the
                    // vendor model of the measured APs. Any other type sets its own vendor model.
                    if (selectedApType.getAccessPointVendorModel().describe().equals(AccessPointEditView.NO_VENDOR)) {
                        accessPointVendorModelOptional = Optional.empty();
                    } else {
                        accessPointVendorModelOptional = Optional.of(selectedApType.getAccessPointVendorModel());
                    }

                    try {
                        // Vendor model changes go through commandExecutor so they are recorded. A
                        // CommandException is rethrown unchecked, which leaves the radio group
                        // unchanged.
                        commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {
                            apStream.forEach(ap -> ap.setApVendorModel(accessPointVendorModelOptional));
                        }));
                    } catch (CommandException e) {
                        throw new RuntimeException("Exception selecting AP model", e);
                    }


                    // Radios of the access points returned for the simulated APs. They are
                    // appended after the measured radios, so the new group holds both kinds.
                    final Stream<? extends Radio> clonedMeasuredRadios = clonedAccessPoints.stream()
                            .flatMap(accessPoint -> accessPoint.getRadios().stream());

                    final Iterator<? extends Radio> radioIterator = clonedMeasuredRadios.toList().iterator();
                    while (radioIterator.hasNext()) {
                        Radio radio = radioIterator.next();
                        newSelectionBasedOnSelectedRadios.add(radio);
                    }

                    final List<? extends Radio> radios = newSelectionBasedOnSelectedRadios.listMembers();

                    accessPointService.replaceRadioGroup(radios);

                    // The new group is used both for the service and for this view's selection.
                    // The model and the shared controls are then reset from it.
                    this.selectedRadios = newSelectionBasedOnSelectedRadios.listMembers();
                    apEditModel.resetModel(selectedRadios);
                    resetSharedViews();

                    apTypeComboBox.revertOverrideDefaultButtonLabel();
                } else {
                    // No simulated radios related stuff. We are setting a pure vendor model related to the selected AP Type.
                    Optional<AccessPointVendorModel> accessPointVendorModelOptional;

                    // In this branch NO_VENDOR does not clear the vendor model. Instead it builds
                    // one from the type's vendor name with an empty second value.
                    if (selectedApType.getAccessPointVendorModel().describe().equals(AccessPointEditView.NO_VENDOR)) {
                        accessPointVendorModelOptional = Optional.of(new AccessPointVendorModel(selectedApType.getVendorName(), ""));
                    } else {
                        accessPointVendorModelOptional = Optional.of(selectedApType.getAccessPointVendorModel());
                    }

                    try {
                        commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> {
                            // selectedAPs() is evaluated when the command runs, from the selection
                            // as it is at that time.
                            selectedAPs().forEach(ap -> ap.setApVendorModel(accessPointVendorModelOptional));
                        }));
                    } catch (CommandException e) {
                        throw new RuntimeException("Exception selecting AP model", e);
                    }
                    // The selection is unchanged here. The model is reset so that the shared
                    // values reflect the new vendor models.
                    apEditModel.resetModel(selectedRadios);
                    resetSharedViews();

                    apTypeComboBox.revertOverrideDefaultButtonLabel();
                }
            }
        });

        return apTypeComboBox;
    }

    private HBox createNotificationsPane() {
        HBox notificationsPane = NotificationsUtil.createNotificationsPane(mainGridPane.getWidth());

        // Keeps the pane's preferred width equal to the grid's width whenever the grid's layout
        // bounds change.
        mainGridPane.layoutBoundsProperty().addListener((observable, oldValue, newValue) -> {
            notificationsPane.setPrefWidth(mainGridPane.getWidth());
        });

        notificationsPane.getChildren().add(notificationsLabel);

        return notificationsPane;
    }

    public void updateNotificationsLabelText() {
        StringBuilder sb = new StringBuilder();
        sb.append("\u2022 ").append(AP_COUNT_NOTIFICATION_TEXT).append(" ").append(selectedAPs().count());

        if (!apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            sb.append(LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE).append(CONTAINS_MEASURED_APS_NOTIFICATION_TEXT);
        }

        if (apEditModel.hasMultipleSelectionsPresent()) {
            sb.append(LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE).append(MULTIPLE_SELECTIONS_NOTIFICATION_TEXT);
        }

        // The conflict bullet applies only to simulated-only selections. It is shown when some
        // radios of the selected APs are missing, when no mounting toggle is selected (as with
        // differing mountings), or when the model's frequency band check fails.
        if (apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            if (!selectionContainsAllRadiosOfSelectedAPs()
                || mountingToggleGroup.getSelectedToggle() == null
                || !apEditModel.allRadioGroupsShareDistinctFrequencyBands()
            ) {
                sb.append(LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE).append(CONFLICT_NOTIFICATION_TEXT);
            }
        }

        if (!apEditModel.allAPsHaveSameTagKeys()) {
            sb.append(LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE).append(TAG_NOTIFICATION_TEXT);
        }

        notificationsLabel.setText(sb.toString());
    }

    /**
     * Returns a new stream on each call, because a stream can be consumed only once. Distinct
     * owners are found by the APs' equality.
     */
    private Stream<AccessPoint> selectedAPs() {
        return selectedRadios.stream()
            .map(Radio::getOwner).distinct();
    }

    private List<AccessPoint> selectedAPsList() {
        return selectedRadios.stream()
            .map(Radio::getOwner).distinct()
            .collect(Collectors.toList());
    }

    /**
     * Compares the number of selected radios with the total radio count of the selected APs. For
     * example, APs with two and three radios and five selected radios give true. A duplicate radio
     * in selectedRadios would also raise the count.
     */
    private boolean selectionContainsAllRadiosOfSelectedAPs() {
        final long allRadiosCount = selectedAPs().mapToLong(ap -> ap.getRadios().size()).sum();
        return selectedRadios.size() == allRadiosCount;
    }

    /**
     * Called back by the radio views. It acts only while the link checkbox is checked: it updates
     * the model first, then every radio view. When unchecked or indeterminate, the call is
     * ignored.
     */
    public void updateSimulatedAPHeight(double apHeight) {
        if (linkAntennas.isSelected()) {
            apEditModel.updateSimulatedAPHeight(apHeight);
            for (MultipleSimulatedRadiosEditView radioView : radioViews) {
                radioView.updateHeightByLinkedAntennas(apHeight);
            }
        }
    }

    public void updateAPTilt(double tilt) {
        if (linkAntennas.isSelected()) {
            apEditModel.updateTilt(tilt);
            for (MultipleSimulatedRadiosEditView radioView : radioViews) {
                radioView.updateTiltByLinkedAntennas(tilt);
            }
        }
    }

    /**
     * Unlike height and tilt, this applies whether or not antennas are linked. If the toggle
     * actually changes, the group listener already sets the mounting on every view, so the views
     * receive the same mounting a second time in the loop.
     */
    public void updateAPMounting(AntennaType.Mounting mounting) {
        apEditModel.updateMounting(mounting);
        updateMountingComponents(mounting);

        for (MultipleSimulatedRadiosEditView view : radioViews) {
            view.setMounting(mounting);
        }
    }

    public void show() {
        // Passes closeDialog as the callback argument of showSettingsNode.
        SettingsPanelController.INSTANCE.showSettingsNode(containerPane, this::closeDialog);
    }

    private void closeDialog() {
        // After this, edits made through the height editor no longer reach apEditModel.
        accessPointHeightProperty.removeUpdateListener(accessPointHeightUpdateListener);
    }
}

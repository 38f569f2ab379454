package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.brand.IconManager;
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
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapConfigurationController;
import com.sellenia.sitesurvey.ui.radio.MultipleSimulatedRadiosEditView;
import com.sellenia.sitesurvey.util.essNotifications.NotificationsUtil;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class MultipleAccessPointsEditView {

    public static final Color VALUE_UNCHANGED = Color.BLACK;
    public static final Color VALUE_CHANGED = Color.web("#388bc1");
    public static final ImageView WARNING_ICON = IconManager.getWarningIconAsImageView();
    /**
     * Added to the dialog width only for simulated-only selections, whose radio rows make the
     * content scroll.
     */
    public static final double SCROLL_BAR_EXTRA_WIDTH = 35; // Enough space for vertical scroll bar
    private final static String MULTIPLE_SELECTIONS_NOTIFICATION =
            Messages.getString("MultipleAccessPointsEditView.MultipleSelectionsNotification");
    /**
     * Separates each notification after the first.
     */
    private static final String LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE = "\n\u2022 ";
    /**
     * Radio view i starts at row 6 + 5 * i and occupies five rows. For example, i = 2 uses rows 16
     * to 20. Rows 0 to 5 belong to the shared elements, so this value must stay above
     * LINK_ANTENNAS_ROW_INDEX and above the tags row.
     */
    private static final int MAINPANE_FIRST_RADIO_ROW_INDEX = 6; // This must be adjusted according to the radio view structure
    private static final int NUMBER_OF_RADIO_ROWS = 5; // This must be adjusted according to the radio view structure
    /**
     * Row 5 holds only the link antennas label and checkbox. resetLinkAntennasState removes
     * everything in this row, so nothing else may be placed here.
     */
    private static final int LINK_ANTENNAS_ROW_INDEX = 5;
    private static final int DIALOG_MIN_HEIGHT = 610;
    private static final int DIALOG_MAX_HEIGHT = 800;
    private static final int SMALL_DIALOG_HEIGHT = 250;
    private static final int DIALOG_WIDTH = 695;
    private static final double HORIZONTAL_COMPONENT_GAP = 15;
    private static final double VERTICAL_COMPONENT_GAP = 15;

    /**
     * The model
     */
    private final MultipleAccessPointsEditModel apEditModel;

    /**
     * Access to loaded data
     */
    private final AccessPointService accessPointService;

    /**
     * Access to Regulatory Domain selection
     */
    private final RegulatoryDomainSelection regulatoryDomainSelection;

    /**
     * Access to the user's settings
     */
    private final SystemSettings settings;

    /**
     * The selected Power Unit
     */
    private final PowerUnitSetting txPowerUnitSelection;

    /**
     * The selected Length Unit
     */
    private final LengthUnitSetting lengthUnitSelection;

    /**
     * All the available antenna types
     */
    private final List<AntennaType> antennaTypes;

    /**
     * Window Context, needed for the dialog
     */
    private final WindowContext parent;

    /**
     * Command executor
     */
    private final CommandHistory commandExecutor;

    private final MultipleAccessPointsTagView multiAPTagView;

    /**
     * The pane containing the tag editing graphical controls
     */
    private final Pane apTagsPane;
    /**
     * The main GridPane of the dialog
     */
    private final GridPane mainGridPane;
    /**
     * The main pane of the dialog - needed for scroll pane options
     */
    private final ScrollPane mainPane;
    /**
     * The notifications Pane (HBox) of the dialog - contains the notificationsLabel
     */
    private final HBox notificationsPane;
    /**
     * The mounting options Pane (HBox) of the dialog - contains the ceiling, wall, floor
     * RadioButtons, and the label for the selection text
     */
    private final HBox mountingOptions;
    /**
     * The AP Model selection stack pane node that contains the ComboBox node and a warning
     * label with tooltip related for the Model selection warning if it occurs
     */
    private final StackPane apModelSelectionNode;
    /**
     * The AP name TextField
     */
    private final TextField apNameTextField;
    /**
     * The AP color selection label
     */
    private final Label apColorLabel;
    /**
     * The AP color selection combo box
     */
    private final ComboBox<Color> apColorComboBox;
    /**
     * The link antennas checkbox
     */
    private final CheckBox linkAntennas;
    /**
     * The Ceiling Mounting radio button
     */
    private final RadioButton ceilingMounting;
    /**
     * The Wall Mounting radio button
     */
    private final RadioButton wallMounting;
    /**
     * The Floor Mounting radio button
     */
    private final RadioButton floorMounting;
    /**
     * The mounting toggle group - contains the three RadioButtons
     */
    private final ToggleGroup mountingToggleGroup;
    /**
     * The mounting information label, displayed next to the mounting options when the mounting
     * is not uniform in the selection
     */
    private final Label multipleMountingOptionsLabel;
    /**
     * The AP model selection warning label, displayed with shared view elements as an information
     * label as a warning text indication related to AP model selection
     */
    private final Label apModelSelectionWarningLabel;
    /**
     * The textual notifications related to AP editing, generated according to uniformity / changes
     * in the selection
     */
    private final Label notificationsLabel;
    /**
     * The AP name label
     */
    private final Label apNameLabel;
    /**
     * The link antennas label
     */
    private final Label linkAntennasLabel;
    /**
     * The AP model selection combo box
     */
    private final SearchableComboBox<AccessPointType> apModelComboBox;
    /**
     * The Dialog, where this view is the content node
     */
    private ContextDialog<ContextDialogController> apEditDialog;
    /**
     * List of the selected radios from the APs to be edited
     */
    private List<? extends Radio> selectedRadios;
    /**
     * List of RadioViews related to the selected radios from the APs to be edited
     */
    private List<MultipleSimulatedRadiosEditView> radioViews;

    /**
     * Constructor that initializes each shared view element with functionality for the edit selection.
     * Creates the main dialog, adding the created main pane as its content node. Since the shared
     * GridPane elements are added to the dialog, the ordering of their initialization is relevant.
     *
     * @param apEditModel the model
     * @param parent the parent window context of the dialog
     * @param lengthUnitSelection the selected length unit
     * @param txPowerUnitSelection the selected TxPower unit
     * @param regulatoryDomainSelection the selected Regulatory Domain
     * @param commandExecutor the command executor
     * @param settings the system settings
     */
    public MultipleAccessPointsEditView(MultipleAccessPointsEditModel apEditModel,
            AccessPointService accessPointService, WindowContext parent,
            LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
            RegulatoryDomainSelection regulatoryDomainSelection, CommandHistory commandExecutor,
            List<? extends Radio> selectedRadios, SystemSettings settings,
            Optional<AccessPointType> optional, List<AntennaType> antennaTypes) {

        this.parent = parent;
        this.commandExecutor = commandExecutor;
        this.apEditModel = apEditModel;
        this.accessPointService = accessPointService;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.selectedRadios = selectedRadios;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.settings = settings;
        this.antennaTypes = antennaTypes;
        this.radioViews = new ArrayList<>();

        // Created before createAPModelComboBox runs, because that method sets the warning graphic
        // and tooltip on this label.
        this.apModelSelectionWarningLabel = new Label();

        // First all create shared components, then add them to mainGridPane and setup position
        // spans and visibilities if needed
        this.mainGridPane = createMainGridPane();
        // Requires mainGridPane to exist, since the scroll pane wraps it and listens to its width.
        this.mainPane = createScrollPane();
        this.notificationsLabel = NotificationsUtil.createNotificationsLabel();
        // Requires notificationsLabel, which the pane adds as its child.
        this.notificationsPane = createNotificationsPane();
        this.apNameLabel = new Label(Messages.getString("NameColumn." + "Name"));
        this.apModelSelectionNode =
                MultipleSimulatedRadiosEditView.createNodeAndWarningLabelContainer();
        this.linkAntennasLabel = SimulatedRadioHelper.createLinkAntennasLabel();
        this.multipleMountingOptionsLabel =
                new Label(MultipleSimulatedRadiosEditView.MULTIPLE_SELECTIONS_EXPLANATION);
        this.multipleMountingOptionsLabel.setPadding(new Insets(0, 0, 0, 10));
        this.apNameTextField = createAPNameTextField();
        this.apColorLabel = SimulatedRadioHelper.createAPColorLabel();
        this.apColorComboBox = createAPColorComboBox();
        this.ceilingMounting =
                SimulatedRadioHelper.createMountingRadioButton(AntennaType.Mounting.CEILING);
        this.wallMounting = SimulatedRadioHelper.createMountingRadioButton(AntennaType.Mounting.WALL);
        this.floorMounting =
                SimulatedRadioHelper.createMountingRadioButton(AntennaType.Mounting.FLOOR);
        // The three mounting buttons must already exist; they are added to the group here.
        this.mountingToggleGroup = createMountingToggleGroup();
        this.mountingOptions = new HBox();
        this.mountingOptions.setAlignment(Pos.CENTER_LEFT);
        this.mountingOptions.getChildren()
                .setAll(this.ceilingMounting, this.wallMounting, this.floorMounting,
                        this.multipleMountingOptionsLabel);
        this.linkAntennas = createLinkAntennasCheckBox();
        this.apModelComboBox = createAPModelComboBox(optional);
        this.apModelSelectionNode.getChildren()
                .setAll(this.apModelComboBox.getNode(), this.apModelSelectionWarningLabel);
        // Keeps the warning icon, right-aligned over the combo box, off the edge.
        this.apModelSelectionWarningLabel.setPadding(new Insets(0, 5, 0, 0));
        StackPane.setAlignment(this.apModelSelectionWarningLabel, Pos.CENTER_RIGHT);
        this.multiAPTagView = new MultipleAccessPointsTagView(apEditModel, accessPointService,
                this.mainGridPane, this);
        // Taken from the tag view before setMainGridPaneContents places it in the grid.
        this.apTagsPane = this.multiAPTagView.getTagEditMainPane();
        setMainGridPaneContents();
        // Spans are set after setMainGridPaneContents has added these nodes. The tags pane covers
        // columns 1 to 5.
        GridPane.setColumnSpan(this.apModelSelectionNode, 2);
        GridPane.setColumnSpan(this.mountingOptions, 2);
        GridPane.setColumnSpan(this.apTagsPane, 5);

        // Built after the shared elements exist because getNode returns the scroll pane. The
        // cancel lambda reads apEditDialog only when clicked, after this assignment.
        this.apEditDialog = new ContextDialog.ContextDialogBuilder(parent)
                .setDialogTitle(Messages.getString("EditMultipleAPsAction.Text"))
                .setContentNode(this.getNode())
                .setLeftButtonText(Messages.getString("CancelAction.Name"))
                .setLeftButtonAction(() -> this.apEditDialog.dispose())
                .setRightButtonText(Messages.getString("OkAction.Name"))
                .setRightButtonAction(this::doRadioStateChangesAndCloseDialog)
                .build();

        // Reset the states of the shared elements
        resetSharedViews();

        // Only create Radio views if the selection contains only simulated AccessPoints
        if (apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            updateRadioViews();
        }
        // AT the end of the shared state reset, update the tag editing views
        multiAPTagView.updateTagEditViews();
    }

    /**
     * @return a Color ComboBox for selecting the AP color
     */
    private ComboBox<Color> createAPColorComboBox() {
        ComboBox<Color> apColorComboBox = AccessPointEditView.createColorComboBox();
        // The outer Optional is empty when there is no single suggested color, and a "[ ? ]"
        // prompt is shown. An inner empty means no color and maps to the NO_SELECTED_COLOR entry.
        Optional<Optional<Color>> colorOptional = apEditModel.getSuggestedAPColor();
        if (colorOptional.isPresent()) {
            apColorComboBox.getSelectionModel()
                    .select(colorOptional.get().orElse(AccessPointBox.NO_SELECTED_COLOR));
        } else {
            // No value selected, prompt text is set as a question mark index: [ ? ]
            apColorComboBox.setPromptText("[ ? ]");
        }
        apColorComboBox.getSelectionModel()
                .selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // A cleared selection carries no color to store in the model
                    if (newValue == null) {
                        return;
                    }
                    Optional<Color> color = Optional.empty();
                    // Value set from the combo box, if not "None" set it to the model for command
                    // usage
                    if (!newValue.equals(AccessPointBox.NO_SELECTED_COLOR)) {
                        color = Optional.of(newValue);
                    }
                    // NO_SELECTED_COLOR is turned back into an empty Optional, so the model never
                    // stores the sentinel color.
                    apEditModel.setSuggestedAPColor(color);
                    updateNotificationsLabelText();
                    MultipleSimulatedRadiosEditView.updateValueChangedTextIndication(apColorLabel,
                            apEditModel.isAPColorChanged());
                });
        return apColorComboBox;
    }

    /**
     * Adds the three radio buttons into the mounting toggle group and the listener, reflecting the
     * changes in the mounting selection to the radio views states.
     *
     * @return the initialized mounting toggle group
     */
    private ToggleGroup createMountingToggleGroup() {
        ToggleGroup mountingToggleGroup = new ToggleGroup();
        mountingToggleGroup.getToggles()
                .addAll(this.ceilingMounting, this.wallMounting, this.floorMounting);
        // Add mounting choice functionality and listener
        mountingToggleGroup.selectedToggleProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // Each mounting button must carry its AntennaType.Mounting as user data,
                    // because it is cast back here and pushed to every radio view.
                    AntennaType.Mounting mounting = (AntennaType.Mounting) newValue.getUserData();
                    for (MultipleSimulatedRadiosEditView radio : this.radioViews) {
                        radio.setMounting(mounting);
                    }
                    setMultipleMountingOptionsLabelVisible(
                            false);// If setting the mounting through the buttons, this information
                    // can be turned off
                });
        return mountingToggleGroup;
    }

    /**
     * @return the initialized main GridPane, which will contain all the shared and radio view
     *     components
     */
    private GridPane createMainGridPane() {
        GridPane mainGridPane = new GridPane();
        mainGridPane.setHgap(HORIZONTAL_COMPONENT_GAP);
        mainGridPane.setVgap(VERTICAL_COMPONENT_GAP);
        // The fourth column has a fixed width of 0. Placeholder nodes in column 3 therefore take
        // no width beyond the gaps around it.
        mainGridPane.getColumnConstraints()
                .setAll(new ColumnConstraints(), new ColumnConstraints(), new ColumnConstraints(),
                        new ColumnConstraints(0.0));
        // The stylesheet is resolved relative to the package of HeatmapConfigurationController.
        mainGridPane.getStylesheets()
                .add(
                        HeatmapConfigurationController.class.getResource("heatmap-ui.css")
                                .toExternalForm());
        return mainGridPane;
    }

    /**
     * Adds and aligns the shared view elements and possibly reorders their layout according to the
     * edited selection
     */
    private void setMainGridPaneContents() {
        // Spans columns 0 to 5, the full width used by the rows below.
        this.mainGridPane.add(this.notificationsPane, 0, 0, 6, 1);
        this.mainGridPane.addRow(1, this.apNameLabel, this.apNameTextField,
                AccessPointEditView.emptyNode(), AccessPointEditView.emptyNode(), this.apColorLabel,
                this.apColorComboBox);
        this.mainGridPane.addRow(2, SimulatedRadioHelper.createAPModelLabel(),
                this.apModelSelectionNode);
        // The mounting row is only shown when the selection contains only simulated APs
        if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            this.mainGridPane.addRow(3, SimulatedRadioHelper.createMountingLabel(),
                    this.mountingOptions);
            this.mainGridPane.addRow(4, this.multiAPTagView.getTagsLabel(), this.apTagsPane);
        } else {
            this.mainGridPane.addRow(3, this.multiAPTagView.getTagsLabel(), this.apTagsPane);
        }
    }

    private ScrollPane createScrollPane() {
        ScrollPane scrollPane = UIUtil.scrollPaneWithoutBorders();
        // Disable horizontal scroll bar
        scrollPane.setHbarPolicy(ScrollBarPolicy.NEVER);
        scrollPane.setPadding(new Insets(20));
        scrollPane.setContent(this.mainGridPane);
        scrollPane.addEventFilter(ScrollEvent.SCROLL, event -> {
            // Consume horizontal scroll events
            if (event.getDeltaX() != 0) {
                event.consume();
            }
        });
        // Fit the contents to the dialog dynamically:
        // recalculate the size every time the grid pane width changes
        this.mainGridPane.widthProperty().addListener((obs, oldV, newV) -> {
            final double height;
            if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
                if (this.parent.getScene().getHeight() > 880) {
                    height = DIALOG_MAX_HEIGHT;
                } else {
                    height = DIALOG_MIN_HEIGHT;
                }
            } else {
                height = SMALL_DIALOG_HEIGHT;
            }
            final double width;
            if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
                width = DIALOG_WIDTH + SCROLL_BAR_EXTRA_WIDTH;
            } else {
                width = DIALOG_WIDTH;
            }
            // Deferred to a later pulse so the size is applied outside the current layout pass.
            // apEditDialog is assigned only after this listener is registered.
            Platform.runLater(() -> {
                scrollPane.setPrefWidth(width);
                scrollPane.setPrefHeight(height);
                scrollPane.setMaxHeight(height);
                this.apEditDialog.setContentSize(width, height);
            });
        });
        return scrollPane;
    }

    /**
     * Determines the initial mounting state based on the mounting of the simulated radios as they
     * were opened for editing. If the mounting is not uniform, shows the multiple selections
     * information label.
     */
    private void resetMountingState() {
        AntennaType.Mounting initialMounting = apEditModel.getInitialMounting();
        // UNKNOWN is the marker for radios opened with differing mountings.
        boolean consistentInitialMounting = !initialMounting.equals(AntennaType.Mounting.UNKNOWN);
        setMultipleMountingOptionsLabelVisible(!consistentInitialMounting);
        if (consistentInitialMounting) {
            updateMountingComponents(initialMounting);
        }
    }

    /**
     * Updates the mounting toggle group components according to the given mounting
     *
     * @param mounting the mounting type
     */
    private void updateMountingComponents(AntennaType.Mounting mounting) {
        // UNKNOWN leaves the toggle selection as it was; only the label visibility changes.
        if (mounting.equals(AntennaType.Mounting.CEILING)) {
            this.mountingToggleGroup.selectToggle(this.ceilingMounting);
        } else if (mounting.equals(AntennaType.Mounting.WALL)) {
            this.mountingToggleGroup.selectToggle(this.wallMounting);
        } else if (mounting.equals(AntennaType.Mounting.FLOOR)) {
            this.mountingToggleGroup.selectToggle(this.floorMounting);
        }
        setMultipleMountingOptionsLabelVisible(mounting.equals(AntennaType.Mounting.UNKNOWN));
    }

    /**
     * Sends the modified state of radios and antennas to the model in the AWT thread. When the
     * saving is done, the dialog is disposed in the JavaFX thread.
     */
    private void doRadioStateChangesAndCloseDialog() {
        // The model changes run on the AWT thread. Dispose is queued back to the JavaFX thread
        // only after doRadioStateChanges returns, so the dialog stays open until then.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            this.apEditModel.doRadioStateChanges();
            Platform.runLater(() -> this.apEditDialog.dispose());
        });
    }

    private void setMultipleMountingOptionsLabelVisible(boolean visibility) {
        this.multipleMountingOptionsLabel.setVisible(visibility);
    }

    /**
     * Creates and initializes the AP name TextField. On each input field change, the model is
     * updated, AP NameLabel value-changed indication is updated and the notifications label text
     * is updated.
     *
     * @return the created name text field
     */
    private TextField createAPNameTextField() {
        TextField apNameTextField = new TextField();
        apNameTextField.setPrefWidth(250);
        // Spans columns 1 and 2 of row 1.
        GridPane.setColumnSpan(apNameTextField, 2);
        apNameTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            this.apEditModel.setAPName(newValue);
            MultipleSimulatedRadiosEditView.updateValueChangedTextIndication(this.apNameLabel,
                    this.apEditModel.isAPNameChanged());
            this.updateNotificationsLabelText();
        });
        return apNameTextField;
    }

    /**
     * Resets the AP name initial state after selection update. If the name was not uniform within
     * the APs, uses a prompt text to describe that.
     */
    private void resetAPNameTextField() {
        Optional<String> apNameInitialValue = this.apEditModel.getInitialAPName();
        // Determine the initial state according to APEditModel initial name value
        if (apNameInitialValue.isPresent()) {
            this.apNameTextField.setText(apNameInitialValue.get());
            // Clears any "differing names" prompt left from an earlier reset.
            this.apNameTextField.setPromptText(null);
        } else {
            this.apNameTextField.setText("");
            this.apNameTextField.setPromptText(Messages.getString("MultipleAccessPointsEditView" + "" +
                    ".APNameTextFieldPromptText"));
        }
    }

    /**
     * Resets the AP color combo box initial state value if its colors were uniform in the selection,
     * otherwise clears the selection. Updates the value-changed indication of the color label.
     */
    private void resetAPColorState() {
        Optional<Color> optionalColorValue;
        if (this.apEditModel.getSuggestedAPColor().isPresent()) {
            optionalColorValue =
                    Optional.ofNullable(this.apEditModel.getSuggestedAPColor().get().orElse(AccessPointBox.NO_SELECTED_COLOR));
        } else {
            optionalColorValue = Optional.empty();
        }
        // Set the ComboBox value to the initial value
        apColorComboBox.getSelectionModel().select(optionalColorValue.orElse(null));
        // Set the label value changed indicator state
        MultipleSimulatedRadiosEditView.updateValueChangedTextIndication(apColorLabel,
                this.apEditModel.isAPColorChanged());
    }

    /**
     * Resets the Link antennas checkbox state according to selection.
     * <p>
     * If all the selected radios have internal antennas, the link antennas row is removed.
     */
    private void resetLinkAntennasState() {
        Optional<Boolean> linkAntennasOptional = this.apEditModel.getLinkAntennasInitialValue();
        // Set the CheckBox value to the initial value
        if (linkAntennasOptional.isPresent()) {
            this.linkAntennas.setSelected(linkAntennasOptional.get());
        } else {
            // The value differs between the radios, so the checkbox is shown as indeterminate
            this.linkAntennas.indeterminateProperty().set(true);
            this.linkAntennas.setAllowIndeterminate(false);
        }
        // The row is cleared and re-added on every reset, so repeated resets never duplicate it.
        // It stays out when every radio has an internal antenna.
        this.mainGridPane.getChildren()
                .removeIf(node -> GridPane.getRowIndex(node) == LINK_ANTENNAS_ROW_INDEX);
        if (!this.apEditModel.allRadiosWithInternalAntennas()) {
            this.mainGridPane.addRow(LINK_ANTENNAS_ROW_INDEX, this.linkAntennasLabel,
                    this.linkAntennas);
        }
    }

    /**
     * @return a CheckBox for setting the Link Antennas state, initialized with an onCheck listener
     *     for the state change. Sets the link antenna state to the model, updates the link antennas
     *     state of the radio views and notifies the user about the related value-changed
     *     indication and notification changes to notifications label.
     */
    private CheckBox createLinkAntennasCheckBox() {
        CheckBox linkAntennas = new CheckBox();
        // Take care of linking and unlinking the antennas
        linkAntennas.selectedProperty()
                .addListener((observable, oldValue, newValue) -> {
                    apEditModel.setLinkAntennas(newValue);
                    for (MultipleSimulatedRadiosEditView radio : this.radioViews) {
                        radio.updateLinkAntennasState();
                    }
                    MultipleSimulatedRadiosEditView.updateValueChangedTextIndication(linkAntennasLabel,
                            this.apEditModel.isLinkAntennasChanged());
                    this.updateNotificationsLabelText();
                });
        return linkAntennas;
    }

    /**
     * Creates the searchable AP model list combo button, initializing its contents and behaviour.
     */
    private SearchableComboBox<AccessPointType> createAPModelComboBox(
            Optional<AccessPointType> optional) {
        List<AccessPointType> apTypeSelectionList =
                AccessPointBox.createApTypeSelectionListForMultipleAPs(selectedAPsList(),
                        this.accessPointService, optional);
        BaseObjectSelection apTypeBoxSelection = new BaseObjectSelection();
        Optional<String> overrideModelSelectionText = Optional.empty();
        boolean modelSelectionEnabled = true;
        // Model selection is possible only when every radio of each selected AP is selected.
        // Otherwise the button is disabled and shows a warning icon.
        if (this.selectionContainsAllRadiosOfSelectedAPs()) {
            // Check whether all the APs share the same vendor model
            boolean allSameVendor = this.selectedAPs().map(AccessPoint::getApVendorModel).distinct().count() == 1;
            apTypeBoxSelection.setOptions(apTypeSelectionList);
            if (allSameVendor) {
                // If all the APs belong to same vendor, select the model name if present
                if (optional.isPresent()) {
                    apTypeBoxSelection.select(optional.get());
                }
            } else {
                // Otherwise show the multiple selections explanation
                overrideModelSelectionText = Optional.of(
                        "[ ? ] " + MultipleSimulatedRadiosEditView.MULTIPLE_SELECTIONS_EXPLANATION);
            }
        } else {
            overrideModelSelectionText = Optional.of(MultipleSimulatedRadiosEditView.SELECTION_NOT_AVAILABLE);
            modelSelectionEnabled = false;
            // A warning icon with a tooltip placed next to the combo box
            this.apModelSelectionWarningLabel.setGraphic(WARNING_ICON);
            this.apModelSelectionWarningLabel.setTooltip(new Tooltip(Messages
                    .getString("MultipleAccessPointsEditView.APModelSelectionWarning")));
        }
        ObjectSelectionSearchableComboBoxData<AccessPointType> data =
                new ObjectSelectionSearchableComboBoxData<AccessPointType>(apTypeBoxSelection,
                        this.settings, "ApToolAccessPointType", false);
        SearchableComboBox<AccessPointType> apModelComboBox =
                SearchableComboBox.create(new SearchableComboBoxModel<AccessPointType>(data), 250,
                        22);

        overrideModelSelectionText.ifPresent(text -> {
            apModelComboBox.overrideDefaultButtonLabel(
                    createSearchableComboBoxOverRideTextLabel(text));
            // Disables selection, if it was not possible
            if (text.equals(MultipleSimulatedRadiosEditView.SELECTION_NOT_AVAILABLE)) {
                apModelComboBox.getNode().setDisable(true);
            }
        });
        apModelComboBox.setPopupEnabled(modelSelectionEnabled);
        apModelComboBox.addItemClickedListener(() -> {
            // The chosen type is read on the JavaFX thread before the work moves to the AWT
            // thread.
            final AccessPointType apType = data.selectedItemProperty().get();
            if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
                // Ask for confirmation before replacing the AP model
                Alert alert =
                        UIUtil.createAlert(Alert.AlertType.CONFIRMATION, Optional.empty(),
                                Messages.getString(
                                        "MultipleAccessPointsEditView.ReplaceAPModelConfirmation"));
                WindowContext parentWindow =
                        WindowContext.getWindowParentForNode(apModelComboBox.getNode());
                Optional<ButtonType> option = parentWindow.showAlert(alert);
                // Proceeds only on OK. Closing the alert yields no button, and nothing is changed.
                if (option.isPresent() && option.get().equals(ButtonType.OK)) {
                    SwingUtilitiesSellenia.runInAwtThread(() -> {
                        // Select the chosen AP type
                        this.accessPointService.getAccessPointTypeSelection().select(apType);
                        Set<AccessPoint> selectedAPs =
                                this.accessPointService.getMeasuredRadios(
                                        this.accessPointService.getSelectedRadios()
                                                .getAccessPoints());
                        // Replace the selected radios with the radios of the resulting APs
                        this.accessPointService.replaceSelectedRadios(
                                selectedAPs.stream().flatMap(ap -> ap.getRadios().stream()).collect(
                                        Collectors.toList()));
                        // The cast requires every radio in the service selection to be simulated.
                        // This branch runs only when the dialog's selection contains simulated APs
                        // alone.
                        this.selectedRadios = this.accessPointService.getSelectedRadios()
                                .listMembers()
                                .stream()
                                .map(radio -> (SimulatedRadio) radio)
                                .collect(Collectors.toList());
                        // The model and view updates return to the JavaFX thread because they
                        // modify the scene graph.
                        Platform.runLater(() -> {
                            // Modify the editView model to match the new state of radios
                            this.apEditModel.resetModel(this.selectedRadios);
                            resetSharedViews();
                            updateRadioViews();
                            // Revert to the default button label
                            apModelComboBox.revertOverrideDefaultButtonLabel();
                        });
                    });
                }
            } else {
                if (this.accessPointService.hasSimulatedSelected()) {
                    // MIXED SELECTIONS handling:
                    // the radio views are not updated on type selection
                    // Non-simulated radios
                    Collection<Radio> nonSimulatedRadios =
                            this.selectedRadios.stream()
                                    .filter(radio -> !radio.isSimulated())
                                    .collect(Collectors.toList());

                    // Collects the measured radios first. The regenerated simulated radios are
                    // appended to it later, and the group becomes the new selection.
                    final RadioGroup radioGroupForEdits =
                            new NonUndoableRadioGroup(
                                    this.accessPointService.getAccessPointRepository());
                    radioGroupForEdits.addAll(nonSimulatedRadios);
                    // This stream is lazy. Owners of the measured radios are gathered only when
                    // the command runs on the AWT thread, and the stream reads the list captured
                    // here, not a later value of selectedRadios.
                    final Stream<AccessPoint> measuredAPsStream =
                            this.selectedRadios.stream()
                                    .filter(radio -> !radio.isSimulated())
                                    .map(Radio::getOwner)
                                    .distinct();
                    SwingUtilitiesSellenia.runInAwtThread(() -> {
                        // Select the chosen AP type
                        this.accessPointService.getAccessPointTypeSelection().select(apType);
                        // Process the APs of the simulated radios
                        Set<AccessPoint> simulatedAPgenerationSet =
                                this.accessPointService.getMeasuredRadios(
                                        this.selectedRadios.stream()
                                                .filter(Radio::isSimulated)
                                                .map(Radio::getOwner)
                                                .distinct()
                                                .collect(Collectors.toList()));
                        // In the mixed branch, a type with NO_VENDOR clears the vendor model of
                        // the measured APs.
                        Optional<AccessPointVendorModel> apTypeOptional =
                                apType.getAccessPointVendorModel()
                                        .describe()
                                        .equals(AccessPointBox.NO_VENDOR) ? Optional.empty() :
                                        Optional.of(apType.getAccessPointVendorModel());
                        try {
                            // Define the model to selected measured APs
                            this.commandExecutor.executeAndRecord(new AtomicOperationCommand(
                                    () -> measuredAPsStream.forEach(
                                            ap -> ap.setApVendorModel(apTypeOptional))));
                        } catch (CommandException e) {
                            // The exception escapes on the AWT thread. The radio replacement and
                            // the view reset below are then skipped.
                            throw new RuntimeException("Exception selecting " + "AP model", e);
                        }
                        // Add the radios of the resulting APs into the previously formed radio group

                        for (Radio radio : simulatedAPgenerationSet.stream()
                                .flatMap(ap -> ap.getRadios().stream())
                                .collect(Collectors.toList())) {
                            radioGroupForEdits.add(radio);
                        }
                        this.accessPointService.replaceSelectedRadios(
                                radioGroupForEdits.listMembers());
                        // In the mixed branch the radio views are not rebuilt; only the model and
                        // the shared views are reset.
                        this.selectedRadios = radioGroupForEdits.listMembers();

                        Platform.runLater(() -> {
                            this.apEditModel.resetModel(this.selectedRadios);
                            this.resetSharedViews();
                            apModelComboBox.revertOverrideDefaultButtonLabel();
                        });
                    });
                } else {
                    // With measured APs only, a type with NO_VENDOR becomes a vendor model made of
                    // the type's vendor name and an empty model name.
                    Optional<AccessPointVendorModel> apTypeOptional =
                            apType.getAccessPointVendorModel()
                                    .describe()
                                    .equals(AccessPointBox.NO_VENDOR) ?
                                    Optional.of(new AccessPointVendorModel(apType.getVendorName(),
                                            "")) :
                                    Optional.of(apType.getAccessPointVendorModel());
                    SwingUtilitiesSellenia.runInAwtThread(() -> {
                        try {
                            this.commandExecutor.executeAndRecord(new AtomicOperationCommand(
                                    () -> this.selectedAPs().forEach(
                                            ap -> ap.setApVendorModel(apTypeOptional))));
                        } catch (CommandException e) {
                            // On failure the exception is thrown on the AWT thread and the view
                            // reset below never runs.
                            throw new RuntimeException("Exception selecting " + "AP model", e);
                        }
                        Platform.runLater(() -> {
                            // selectedRadios is unchanged here. The model reset re-reads the same
                            // radios after their APs' vendor model changed.
                            this.apEditModel.resetModel(this.selectedRadios);
                            this.resetSharedViews();
                            apModelComboBox.revertOverrideDefaultButtonLabel();
                        });
                    });
                }
            }
        });
        return apModelComboBox;
    }

    /**
     * Resets the shared dialog elements according to the selected AP list
     */
    private void resetSharedViews() {
        this.resetAPNameTextField();
        this.resetAPColorState();
        // Mounting and link antennas apply only to simulated-only selections. For other selections
        // those rows are never added.
        if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            this.resetMountingState();
            this.resetLinkAntennasState();
        }
    }

    /**
     * Recreates the views related to the edited radios from the radio models of the model and
     * lays them out in the main grid pane.
     * <p>
     * Updates the notifications Pane contents
     */
    private void updateRadioViews() {
        // Old views are disposed and every row from MAINPANE_FIRST_RADIO_ROW_INDEX onward is
        // removed before rebuilding, so no stale radio rows remain.
        for (MultipleSimulatedRadiosEditView radioView : this.radioViews) {
            radioView.dispose();
        }
        this.radioViews.clear();
        // Remove contents from MAINPANE_FIRST_RADIO_ROW_INDEX onwards
        this.mainGridPane.getChildren()
                .removeIf(node -> GridPane.getRowIndex(node) >= MAINPANE_FIRST_RADIO_ROW_INDEX);
        for (int i = 0; i < this.apEditModel.getRadioModels().size(); i++) {
            MultipleSimulatedRadiosEditView radioView =
                    new MultipleSimulatedRadiosEditView(this.apEditModel.getRadioModels().get(i),
                            this.antennaTypes, this.lengthUnitSelection,
                            this.txPowerUnitSelection, this.settings,
                            this.regulatoryDomainSelection, this);
            this.radioViews.add(radioView);
        }
        for (int i = 0; i < this.radioViews.size(); i++) {
            // Index of the radio view
            int viewIndex = i;
            // Force the controls to not fill the tight spaces in the grid pane
            GridPane.setFillWidth(this.radioViews.get(i).getPowerTextField(), false);
            GridPane.setFillWidth(this.radioViews.get(i).getHeightTextField(), false);
            // First row, is always: "Radio #", "Band, Chan:", "Band, Chan: Selection",
            // "Antennas:", "Antenna Selection Box"
            mainGridPane.addRow(MAINPANE_FIRST_RADIO_ROW_INDEX + (i * NUMBER_OF_RADIO_ROWS),
                    this.radioViews.get(i).getRadioIndexLabel(),
                    this.radioViews.get(i).getBandAndChannelLabel(),
                    this.radioViews.get(i).getBandChannelSelection().getNode(),
                    AccessPointEditView.emptyNode(), this.radioViews.get(i).getAntennaLabel(),
                    this.radioViews.get(i).getAntennaSelectionNode());

            // Second row, is always: "", "TxPower:", "[Main]TxPower: Text Fields", "", "Tilt:"
            mainGridPane.addRow(MAINPANE_FIRST_RADIO_ROW_INDEX + 1 + (i * NUMBER_OF_RADIO_ROWS),
                    AccessPointEditView.emptyNode(), this.radioViews.get(i).getPowerLabel(),
                    createValueTextFieldAndUnitLabelNode(this.radioViews.get(i).getPowerTextField(),
                            this.radioViews.get(i).getPowerUnitLabel()),
                    AccessPointEditView.emptyNode(),
                    this.radioViews.get(i).getTiltLabel());

            // Third row, is always: "", "Mounting Height:", "[Main]Height: Text Fields"
            mainGridPane.addRow(MAINPANE_FIRST_RADIO_ROW_INDEX + 2 + (i * NUMBER_OF_RADIO_ROWS),
                    AccessPointEditView.emptyNode(), this.radioViews.get(i).getHeightLabel(),
                    createValueTextFieldAndUnitLabelNode(
                            this.radioViews.get(i).getHeightTextField(),
                            this.radioViews.get(i).getHeightUnitLabel()));

            // Fourth row, is optional: "", "Spatial Stream:", "Spatial Stream ComboBox for
            // non-hidden SS support"
            this.radioViews.get(i).getSpatialStreamsComboBox().ifPresent(
                    streamsComboBox -> mainGridPane.addRow(
                            MAINPANE_FIRST_RADIO_ROW_INDEX + 3 + (viewIndex * NUMBER_OF_RADIO_ROWS),
                            AccessPointEditView.emptyNode(),
                            this.radioViews.get(viewIndex).getSpatialStreamsLabel(),
                            streamsComboBox));

            // Fifth row, is optional: "", "Short GI:", "Guard Interval checkbox, in case it is
            // supported"
            this.radioViews.get(i).getShortGuardIntervalCheckBox().ifPresent(
                    shortGICheckBox -> mainGridPane.addRow(
                            MAINPANE_FIRST_RADIO_ROW_INDEX + 4 + (viewIndex * NUMBER_OF_RADIO_ROWS),
                            AccessPointEditView.emptyNode(),
                            this.radioViews.get(viewIndex).getShortGuardIntervalLabel(),
                            shortGICheckBox));

            // TiltView spans four rows in the last column, starting from the second row of the radio
            mainGridPane.add(this.radioViews.get(i).getTiltViewNode(), 5,
                    MAINPANE_FIRST_RADIO_ROW_INDEX + 1 + (i * NUMBER_OF_RADIO_ROWS), 1, 4);
        }
        this.updateNotificationsLabelText();
    }

    /**
     * Creates the notifications pane
     *
     * @return Notifications pane (HBox) containing the notifications label, wider when the
     * selection contains only simulated APs
     */
    private HBox createNotificationsPane() {
        // The simulated-only layout is wider, matching its wider dialog (730 against 695).
        double maxDisplayWidth = 655;
        if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            maxDisplayWidth = 690;
        }
        HBox notificationsPane =
                NotificationsUtil.createNotificationsPane(maxDisplayWidth);
        notificationsPane.getChildren().add(this.notificationsLabel);
        return notificationsPane;
    }

    /**
     * Updates the notifications label contents, based on the current view model state.
     */
    public void updateNotificationsLabelText() {
        // The first line has a bullet without a leading newline; each later entry starts with
        // newline and bullet. The count is of distinct APs, not radios. For example, three radios
        // on two APs report 2.
        StringBuilder notificationsTextBuilder = new StringBuilder();
        notificationsTextBuilder.append(
                "\u2022 " + Messages.getString(
                        "MultipleAccessPointsEditView" + ".APCountNotification") + " " +
                        selectedAPs().count());
        if (!this.apEditModel.selectionOnlyContainsSimulatedAccessPoints()) {
            // Append the notification related to "measured" AP selection into the builder
            notificationsTextBuilder.append(
                    LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE + Messages.getString(
                            "MultipleAccessPointsEditView.SelectionContainsMeasuredApsNotification"));
        }
        // Append the notification related to DIFFERENCE between the selected APs
        if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints() &&
                this.apEditModel.hasMultipleSelectionsPresent()) {
            notificationsTextBuilder.append(
                    LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE + MULTIPLE_SELECTIONS_NOTIFICATION);
        }

        // Append the notification related to PENDING CHANGES, if the model state contains changes
        if (this.apEditModel.isPendingChanges()) {
            notificationsTextBuilder.append(
                    LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE + Messages.getString(
                            "MultipleAccessPointsEditView" + ".PendingChangesNotification"));
        }

        // Append the notification related to CONFLICTING radios or APs
        if (this.apEditModel.selectionOnlyContainsSimulatedAccessPoints() && (
                !this.selectionContainsAllRadiosOfSelectedAPs() ||
                        this.mountingToggleGroup.getSelectedToggle() == null
                        || !this.apEditModel.allRadioGroupsShareDistinctFrequencyBands())) {
            //  - Not all radios of the selected APs are selected
            //  - No mounting is selected
            //  - The radio groups don't share distinct frequency bands
            notificationsTextBuilder.append(
                    LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE + Messages.getString(
                            "MultipleAccessPointsEditView.ConflictNotification"));
        }

        // Append the notification related to CONFLICTING TAGS (the selected APs don't all have the
        // same tag keys)
        if (!this.apEditModel.allAPsHaveSameTagKeys()) {
            notificationsTextBuilder.append(
                    LINE_CHANGE_THEN_BULLET_POINT_THEN_EMPTY_SPACE + Messages.getString(
                            "MultipleAccessPointsEditView.TagNotification"));
        }

        this.notificationsLabel.setText(notificationsTextBuilder.toString());
    }

    /**
     * @return a stream of selected APs
     */
    private Stream<AccessPoint> selectedAPs() {
        return this.selectedRadios.stream().map(Radio::getOwner).distinct();
    }

    /**
     * @return a List of selected APs
     */
    private List<AccessPoint> selectedAPsList() {
        return this.selectedRadios.stream().map(Radio::getOwner).distinct().collect(Collectors.toList());
    }

    /**
     * @return true, if the radio selection has all the radios of the selected APs
     */
    private boolean selectionContainsAllRadiosOfSelectedAPs() {
        // Compares the number of selected radios with the total number of radios owned by the
        // distinct selected APs. This holds only if selectedRadios contains no duplicates. For
        // example, two APs with two radios each and three selected radios give 3 against 4, so the
        // result is false.
        return this.selectedRadios.size() == this.selectedAPs().flatMap(ap -> ap.getRadios().stream()).count();
    }

    /**
     * @return the main view node of this view
     */
    public Node getNode() {
        return this.mainPane;
    }

    /**
     * Updates the APs height across all components, if the antennas are linked. The changes are
     * directly reflected to the model, and to all the radioViews' height fields.
     *
     * @param apHeight the mounting height value
     */
    public void updateAPHeight(double apHeight) {
        // With unlinked antennas this does nothing, not even in the model.
        if (this.apEditModel.isLinkAntennasLinked()) {
            this.apEditModel.updateHeight(apHeight);
            for (MultipleSimulatedRadiosEditView radio : this.radioViews) {
                radio.updateHeightByLinkedAntennas(apHeight);
            }
        }
    }

    /**
     * Updates the APs tilt across all components, if the antennas are linked. The changes are
     * directly reflected to the model, and to all the radioViews' tilt values.
     *
     * @param apTilt the mounting tilt value
     */
    public void updateAPTilt(double apTilt) {
        // With unlinked antennas neither the model nor the radio views change.
        if (this.apEditModel.isLinkAntennasLinked()) {
            this.apEditModel.updateTilt(apTilt);
            for (MultipleSimulatedRadiosEditView radio : this.radioViews) {
                radio.updateTiltByLinkedAntennas(apTilt);
            }
        }
    }

    /**
     * Updates the APs mounting across all components. The changes are directly reflected to the
     * model, to the shared view's mounting RadioButtons and to the mounting values of all the
     * radioViews.
     *
     * @param mounting the mounting type
     */
    public void updateAPMounting(AntennaType.Mounting mounting) {
        // The model is updated first. Selecting the toggle also fires the toggle group listener,
        // which sets the mounting on every radio view and hides the multiple-options label. The
        // loop below then applies it again explicitly.
        this.apEditModel.updateMounting(mounting);
        this.updateMountingComponents(mounting);
        for (MultipleSimulatedRadiosEditView radio : this.radioViews) {
            radio.setMounting(mounting);
        }
    }

    public void show() {
        this.apEditDialog.show();
        // Focus is requested after show, once the grid is in a showing window.
        this.mainGridPane.requestFocus();
    }

    /**
     * @return a node containing the value text field and the unit label
     */
    private static HBox createValueTextFieldAndUnitLabelNode(TextField valueTextField,
            Label unitLabel) {
        HBox valueTextFieldAndUnitLabelNode = new HBox(10);
        valueTextFieldAndUnitLabelNode.setAlignment(Pos.CENTER_LEFT);
        valueTextFieldAndUnitLabelNode.getChildren().setAll(valueTextField, unitLabel);
        return valueTextFieldAndUnitLabelNode;
    }

    /**
     * @param text an override text for an empty combo box button
     * @return a Label for selection with italic font one the originally empty SearchableComboBox
     */
    public static Label createSearchableComboBoxOverRideTextLabel(String text) {
        Label overRideDefaultTextLabel = new Label(text);
        // Italic text in the unchanged color, so the override text never looks like a changed
        // value.
        overRideDefaultTextLabel.setStyle(
                "-fx-font-style: italic; " + "-fx-text-fill: " + ColorUtils.toRGBHexString(
                        VALUE_UNCHANGED));
        return overRideDefaultTextLabel;
    }
}

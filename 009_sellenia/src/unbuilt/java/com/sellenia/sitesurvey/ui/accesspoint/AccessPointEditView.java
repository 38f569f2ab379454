/*
 * Builds and drives a JavaFX side panel for editing one access point, with a Settings tab laid out
 * on a GridPane and a Notes tab loaded from FXML. The constructor creates the controls, places
 * them in numbered grid rows, then adds one RadioEditView per simulated radio below a spacer row;
 * later refreshes remove and re-add nodes by their row index. Edits made through the controls
 * mostly go through runUndoableStateChange, so they are recorded in the command history. Static
 * helpers build the AP model choice lists for this view and for multi-AP editing, sharing a lazily
 * filled set of vendor names. Callers open the panel with show, showApEdit or showNotesEdit, and
 * closing it runs settingsClosed, which detaches the listeners this view put on the model.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.AlphanumComparator;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadioType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType.ApCouplingType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.controls.SwitchButton;
import com.sellenia.sitesurvey.ui.jfx.LayoutUtil;
import com.sellenia.sitesurvey.ui.note.EditAccessPointNotesController;
import com.sellenia.sitesurvey.ui.note.EditNotesAction;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.radio.RadioEditView;
import com.sellenia.sitesurvey.ui.survey.sinspector.InspectorHeader;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.TabbedView;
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
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance edits one access point at a time; the edited AccessPoint is held in a field that
 * updateAccessPoint can replace when a model change yields a new AP object.
 */
public class AccessPointEditView {

    private static final Logger LOGGER = LoggerFactory.getLogger(AccessPointEditView.class);

    private static final String EDIT_AP_TEXT = Messages.getString("AccessPointBox.EditAp");

    private static final String NAME_TEXT = Messages.getString("EditNotesView.Name");

    /**
     * Used as a format string: the current note count is substituted into it for the Notes tab
     * title, both at construction and from noteSizeListener.
     */
    public static final String NOTES_HEADER_TEXT = Messages.getString("AreaOptionsView.Notes");

    private static final String SETTINGS_TEXT = Messages.getString("AccessPointEditView.Settings");

    private static final String AUTOMATIC_AP_HEIGHT_TEXT = Messages.getString("AccessPointEditView.AutomaticApHeight");

    private static final String REPLACE_AP_MODEL_DESCRIPTION = Messages.getString("AccessPointBox.ReplaceApModelConfirmation");

    /**
     * Serves as the vendor name of the placeholder "no vendor" choice, and is compared against
     * describe() results to recognise that placeholder when a choice is applied or listed.
     */
    public static final String NO_VENDOR = Messages.getString("AccessPointBox.NoVendor");
    
    /**
     * Width of the first grid column, which holds the row labels; the second column uses
     * CONTROL_COL_WIDTH, which also sets the preferred width of the name field and the model combo
     * box.
     */
    public static final double LABEL_COL_WIDTH = 90.0d;

    public static final double CONTROL_COL_WIDTH = 300.0d;

    public static final double SETTINGS_GRID_COMPONENT_HGAP = 5.0d;

    public static final double SETTINGS_GRID_COMPONENT_VGAP = 5.0d;

    public static final Insets SETTINGS_GRID_PADDING = new Insets(10d, 5d, 10d, 5d);

    public static final Insets CHECKBOX_PADDING = new Insets(0d, 0d, 0d, 5d);

    /**
     * A single shared tooltip instance, installed on and removed from the height rows of radios
     * whose antennas are driven by the first radio when antennas are linked.
     */
    private static final Tooltip LINKED_ANTENNAS_TOOL_TIP = SimulatedRadioHelper.createWrapTextTooltip(
            Optional.of(Messages.getString("SimulatedRadioHelper.LinkedAntennasToolTip")));

    /**
     * Vendor names of all known AP types, shared by every instance and by the static list
     * builders; it stays empty until initApVendorNamesSetIfEmpty fills it, and is then reused
     * without being rebuilt.
     */
    private static Set<String> ACCESS_POINT_TYPE_VENDOR_NAMES = new HashSet<>();

    /**
     * Receives every undoable model change made through runUndoableStateChange.
     */
    private final CommandHistory commandExecutor;

    private final AntennaTypeRepository antennaTypeRepository;

    private final LengthUnitSetting lengthUnitSelection;

    private final PowerUnitSetting txPowerUnitSelection;

    private final RegulatoryDomainSelection regulatoryDomainSelection;

    private final SystemSettings settings;

    private final NoteImageHandler noteImageHandler;

    private final ProjectService projectService;

    private final AccessPointEditor accessPointService;

    private final TabbedView tabPane;

    private final GridPane settingsGridPane;   // Grid pane for the settings tab (when AP selected).

    private final Tab notesTab;

    /**
     * Fixed at construction from whether the initial AP has simulated radios; it decides which
     * rows are laid out and is not recomputed when updateAccessPoint swaps in a new AP.
     */
    private final boolean isSimulatedApView;

    private final WindowContext parent;
    
    /**
     * Holds one editor per simulated radio, in the same index order as
     * accessPoint.getSimulatedRadios(); the update methods below pair views and radios by that
     * index.
     */
    private final List<RadioEditView> radioEditViews;

    private final BorderPane containerPane;

    /**
     * Kept in a field so that settingsClosed can remove exactly this listener from the note model.
     */
    private final UpdateListener noteSizeListener;

    private AccessPointTagView apTagView;

    private Label mountingLabel;

    private Label tagsLabel;

    private FlowPane tagEditNodesPane;

    private HBox mountingOptions;

    private TextField apNameTextField;

    private Label apColorLabel;

    private ApColorComboBox apColorComboBox;

    private Label linkAntennasLabel;

    private CheckBox linkAntennas;

    private RadioButton ceilingMounting;

    private RadioButton wallMounting;

    private RadioButton floorMounting;

    private ToggleGroup mountingToggleGroup;

    private SwitchButton automaticHeightSwitch;

    private Label automaticHeightLabel;

    private TextField accessPointHeightTextField;

    private Label accessPointHeightTitleLabel;

    private Label accessPointHeightUnitLabel;

    private HBox accessPointHeightComponent;

    /**
     * Binds the height text field and unit label to accessPointHeightProperty; it is the path
     * through which the automatic-height switch forces an unknown length.
     */
    private AccessPointHeightEditorFX apHeightTextFieldController;

    /**
     * Holds the height typed for the whole AP; its update listener copies the value to every
     * radio.
     */
    private ValueHolder<Length> accessPointHeightProperty;

    /**
     * Kept in a field so settingsClosed can detach it from accessPointHeightProperty.
     */
    private UpdateListener accessPointHeightUpdateListener;

    /**
     * Not final because updateAccessPoint replaces it after a model replacement.
     */
    private AccessPoint accessPoint;

    private InspectorHeader settingsHeader;

    /**
     * Set to false only while setLinkAntennasWithoutTriggeringListener changes the checkbox
     * programmatically, so the checkbox listener does not write the value back to the model.
     */
    private boolean linkAntennasListenerEnabled;

    private EditAccessPointNotesController notesController;

    /**
     * Grid row of the first radio editor; the row just above it holds a spacer.
     * addSettingsComponentsToGrid overwrites this default, and in both layouts it ends up as 7
     * (spacer at row 6).
     */
    private int firstRadioRowIndex = 6;

    /**
     * Grid row of the link-antennas label and checkbox; addSettingsComponentsToGrid sets it to 5
     * in the simulated view and leaves the default otherwise, where the row is never used.
     */
    private int linkAntennasRowIndex = 4;

    /**
     * The order of construction matters: the container must exist before the tab pane binds to its
     * size, controls must be created before they are added to the grid, and radio editors come
     * last because they need the row index computed by the grid layout.
     */
    public AccessPointEditView(AccessPoint accessPoint,
                               CommandHistory commandExecutor,
                               AntennaTypeRepository antennaTypeRepository,
                               LengthUnitSetting lengthUnitSelection,
                               PowerUnitSetting txPowerUnitSelection,
                               RegulatoryDomainSelection regulatoryDomainSelection,
                               SystemSettings settings,
                               NoteImageHandler noteImageHandler,
                               ProjectService projectService,
                               AccessPointEditor accessPointService,
                               ReportingHooks reportingHooks,
                               WindowContext parent) {
        this.antennaTypeRepository = antennaTypeRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.settings = settings;
        this.commandExecutor = commandExecutor;
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.accessPointService = accessPointService;
        this.accessPoint = accessPoint;
        this.parent = parent;
        
        // Chooses between the two settings layouts once, based on the AP passed in.
        isSimulatedApView = this.accessPoint.hasSimulatedRadios();

        radioEditViews = new ArrayList<>();

        // The tab pane binds its size to containerPane inside createMainTabPane, so containerPane
        // has to be assigned first.
        containerPane = createMainContentPane();
        tabPane = createMainTabPane();
        containerPane.setCenter(tabPane);
        BorderPane.setAlignment(tabPane, Pos.TOP_LEFT);

        // The grid is created before the components so updateApModelComboBox, called during
        // layout, can place the combo box into it.
        settingsGridPane = createSettingsGrid();
        createSettingsComponents(reportingHooks);
        addSettingsComponentsToGrid();
        Tab tab = createSettingsTab();
        tabPane.addTab(tab);

        // The tab must exist before refreshNotesContent sets its content; its title shows the
        // current note count.
        this.notesTab = new Tab(String.format(NOTES_HEADER_TEXT, this.accessPoint.getAccessPointNote().getNumberOfNotes()));
        refreshNotesContent();
        tabPane.addTab(this.notesTab);
        // Keeps the Notes tab title in step with the note count whenever the note model reports an
        // update.
        this.noteSizeListener = () -> {
            String tabNameWithSize = String.format(NOTES_HEADER_TEXT, this.accessPoint.getAccessPointNote().getNumberOfNotes());
            notesTab.setText(tabNameWithSize);
        };
        this.accessPoint.getAccessPointNote().addUpdateListener(this.noteSizeListener);
        // Reads notesController on each selection, so the focus call reaches the controller
        // created by the latest refreshNotesContent.
        this.notesTab.setOnSelectionChanged(t -> {
            if (this.notesTab.isSelected()) {
                this.notesController.getNoteInputController().focusTextArea();
            }
        });

        // Starts on the Settings tab, which was added first at index 0.
        selectApEditTab();

        // Builds the per-radio editors only after firstRadioRowIndex has been set by
        // addSettingsComponentsToGrid.
        refreshRadioViews();
    }

    private BorderPane createMainContentPane() {
        // The header starts with the AP's current name and is later updated on every keystroke in
        // the name field.
        this.settingsHeader = SettingsPanelController.createCloseableSettingsHeader(getHeaderText(accessPoint
                                                                                                .getAccessPointNote().getName()),
                                                                                   createCanCloseSettingsSupplier());
        return SettingsPanelController.createCloseableSettingsPaneWithHeader(this.settingsHeader);
    }

    private String getHeaderText(String accessPointName) {
        return EDIT_AP_TEXT + ": " + accessPointName;
    }

    /**
     * Closing is always allowed from the Settings tab; on the Notes tab the note input controller
     * decides, so pending note input can block closing.
     */
    private BooleanSupplier createCanCloseSettingsSupplier() {
        return () -> this.notesTab.isSelected() ? this.notesController.getNoteInputController().userApprovesClosing() : true;
    }

    /**
     * Tabs cannot be closed, and the pane's size follows the container, with a fixed amount taken
     * off the height.
     */
    private TabbedView createMainTabPane() {
        final TabbedView tabPane = new TabbedView();
        tabPane.getStyleClass().add("color-default");
        tabPane.setHeaderAlignment(Pos.CENTER);
        tabPane.getTabPane().setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);

        LayoutUtil.bindPaneSize(tabPane,
                                this.containerPane.widthProperty(),
                                this.containerPane.heightProperty().subtract(43));

        return tabPane;
    }

    private GridPane createSettingsGrid() {
    	GridPane settingsGridPane = new GridPane();
        settingsGridPane.setHgap(SETTINGS_GRID_COMPONENT_HGAP);
        settingsGridPane.setVgap(SETTINGS_GRID_COMPONENT_VGAP);
        settingsGridPane.setPadding(SETTINGS_GRID_PADDING);
        return settingsGridPane;
    }

    /**
     * The grid's preferred size follows the scroll pane's viewport size, while the scroll pane
     * follows the tab pane, so the grid grows with the panel and scrolls when its content is
     * larger.
     */
    private Tab createSettingsTab() {
		ScrollPane scrollPane = new ScrollPane();
        LayoutUtil.useCalculatedSize(this.settingsGridPane);
        this.settingsGridPane.prefWidthProperty().bind(scrollPane.widthProperty());
        this.settingsGridPane.prefHeightProperty().bind(scrollPane.heightProperty());
        scrollPane.setContent(this.settingsGridPane);
        Tab tab = new Tab(SETTINGS_TEXT);

        LayoutUtil.bindPaneSize(scrollPane,
                                this.tabPane.widthProperty(),
                                this.tabPane.heightProperty().subtract(43));

        tab.setContent(scrollPane);
		return tab;
	}

    /**
     * Creates every settings control and wires its model listeners, but places nothing in the
     * grid; addSettingsComponentsToGrid decides which of them are shown.
     */
    private void createSettingsComponents(ReportingHooks reportingHooks) {
        this.apNameTextField = createApNameTextField();
        this.apColorLabel = SimulatedRadioHelper.createAPColorLabel();

        this.apColorComboBox = new ApColorComboBox();
        // The initial color is set before the change listener is attached, so showing the current
        // color does not record an undoable change.
        this.apColorComboBox.initialSelected(AccessPointBox.getColorOpt(this.accessPoint));
        this.apColorComboBox.setSelectedItemChangeListener(createApColorChangeListener());

        this.automaticHeightLabel = UIUtil.createWrappingLabel(AUTOMATIC_AP_HEIGHT_TEXT);
        JavaFXStyle.styleLabel(this.automaticHeightLabel);

        // Starts off; initAutomaticApHeightSwitch sets the real initial state from the radios.
        this.automaticHeightSwitch = new SwitchButton(false);

        this.accessPointHeightTitleLabel = SimulatedRadioHelper.createAntennaHeightLabel(false);
        JavaFXStyle.styleLabel(this.accessPointHeightTitleLabel);

        this.accessPointHeightUnitLabel = SimulatedRadioHelper.createHeightUnitLabel(this.lengthUnitSelection);

        this.accessPointHeightTextField = new TextField();

        this.accessPointHeightComponent = new HBox(5.0);
        this.accessPointHeightComponent.setAlignment(Pos.CENTER_LEFT);
        this.accessPointHeightComponent.getChildren().setAll(this.accessPointHeightTextField, this.accessPointHeightUnitLabel);

        // The height listener is attached before initApHeightTextField, so values the controller
        // pushes into the property are copied to the radios.
        this.accessPointHeightProperty = new ObservableValue2<>();
        this.accessPointHeightUpdateListener = handleChangeInAccessPointHeight();
        this.accessPointHeightProperty.addUpdateListener(this.accessPointHeightUpdateListener);

        initApHeightTextField();
        initAutomaticApHeightSwitch();

        this.mountingLabel = SimulatedRadioHelper.createMountingLabel();

        this.ceilingMounting = SimulatedRadioHelper.createMountingRadioButton(Mounting.CEILING);
        this.wallMounting = SimulatedRadioHelper.createMountingRadioButton(Mounting.WALL);
        this.floorMounting = SimulatedRadioHelper.createMountingRadioButton(Mounting.FLOOR);

        this.mountingToggleGroup = new ToggleGroup();
        this.mountingToggleGroup.getToggles().addAll(this.ceilingMounting,
                                                     this.wallMounting,
                                                     this.floorMounting);
        // Selects the toggle matching the first simulated radio's mounting before the listener
        // below is attached, so the initial selection records no command; in the non-simulated
        // view this call does nothing.
        updateMounting(Optional.empty());
        // A cleared selection maps to UNKNOWN. Each simulated radio gets the new mounting and its
        // tilt reset to 0.0 inside one recorded command, so a single undo reverts all radios; the
        // tilt editors are then refreshed from the model.
        this.mountingToggleGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (observable, old, selected) -> {
            Mounting mounting = selected == null ? Mounting.UNKNOWN : (Mounting) selected.getUserData();
            runUndoableStateChange(() -> this.accessPoint.getSimulatedRadios().forEach(radio -> {
                radio.setMounting(mounting);
                radio.setAntennaTilt(0.0);
            }));
            updateTiltViews();
        });

        this.mountingOptions = new HBox();
        this.mountingOptions.setAlignment(Pos.CENTER_LEFT);
        this.mountingOptions.getChildren().addAll(this.ceilingMounting,
                                                  this.wallMounting,
                                                  this.floorMounting);

        this.tagsLabel = SimulatedRadioHelper.createTagsLabel();
        this.tagEditNodesPane = createTagsFlowPane();
        // The tag editor places its nodes into tagEditNodesPane, and updateTagsPane rebuilds that
        // pane whenever the tags change.
        this.apTagView = new AccessPointTagView(this.accessPointService,
                                                reportingHooks,
                                                this.commandExecutor,
                                                false,
                                                this.tagEditNodesPane,
                                                this.settings,
                                                this.parent);
        this.apTagView.updateFromModel(this.accessPoint);
        this.apTagView.addTagUpdateListener(this::updateTagsPane);
        updateTagsPane();

        this.linkAntennasLabel = SimulatedRadioHelper.createLinkAntennasLabel();

        // The checkbox is created here but only placed in the grid by
        // updateLinkAntennasComponentsVisibility, and only in the simulated view.
        this.linkAntennas = createLinkAntennasCheckBox();
    }

    /**
     * Lays out fixed rows top to bottom. Simulated view: 0 name, 1 model, 2 color, 3 mounting, 4
     * tags, 5 link antennas. Otherwise: 0 name, 1 model, 2 color, 3 automatic height, 4 height, 5
     * tags. Later code finds and replaces nodes by these row numbers.
     */
    private void addSettingsComponentsToGrid() {
        this.settingsGridPane.getColumnConstraints().addAll(new ColumnConstraints(LABEL_COL_WIDTH),
                                                            new ColumnConstraints(CONTROL_COL_WIDTH));
        int rowIndex = 0;
        this.settingsGridPane.addRow(rowIndex++, UIUtil.createWrappingLabel(NAME_TEXT), this.apNameTextField);
        // Only the label is added here; column 1 of this row is filled and refilled by
        // updateApModelComboBox.
        this.settingsGridPane.addRow(rowIndex++, SimulatedRadioHelper.createAPModelLabel());
        // Puts the AP type selection combo box into the second column of the AP model row.
        updateApModelComboBox();
        this.settingsGridPane.addRow(rowIndex++, this.apColorLabel, this.apColorComboBox);

        // Simulated APs set mounting for all radios at once, while other APs edit one shared
        // antenna height, with an automatic option.
        if (this.isSimulatedApView) {
            this.settingsGridPane.addRow(rowIndex++, this.mountingLabel, this.mountingOptions);
        } else {
            this.settingsGridPane.addRow(rowIndex++, this.automaticHeightLabel, this.automaticHeightSwitch);
            this.settingsGridPane.addRow(rowIndex++, this.accessPointHeightTitleLabel, this.accessPointHeightComponent);
        }

        this.settingsGridPane.addRow(rowIndex++, this.tagsLabel, this.tagEditNodesPane);

        // Reserves a row for the link-antennas control even when it is hidden, so the row can be
        // filled later without moving other rows.
        if (this.isSimulatedApView) {
            this.linkAntennasRowIndex = rowIndex++;
            updateLinkAntennasComponentsVisibility();
        }
        // Skips one row, which refreshRadioViews fills with a spacer just above the first radio
        // editor.
        ++rowIndex;

        this.firstRadioRowIndex = rowIndex;
    }

    /**
     * Rebuilds the model combo box from the AP's current vendor and model and swaps it into row 1,
     * column 1. With no vendor model nothing is preselected; a vendor without a model maps to a
     * vendor-only type; otherwise the service looks up the matching type.
     */
    public void updateApModelComboBox() {
        Optional<AccessPointType> apModelAccessPointType = this.accessPoint.getApVendorModel().isEmpty() ? Optional.empty()
                                                                                                         : apHasVendorWithoutModel(accessPoint) ? 
                                                                                                                 AccessPointEditor.createTypeForVendor(this.accessPoint.getApVendorModel())
                                                                                                                                                : 
                                                                                                                                                 this.accessPointService.findTypeForVendor(this.accessPoint.getApVendorModel());
        SearchableComboBox<AccessPointType> apModelComboBox = createApTypeSelectionComboBox(this.accessPointService, apModelAccessPointType);
        Pane fxComboBox = apModelComboBox.getNode();
        fxComboBox.setMaxWidth(Region.USE_PREF_SIZE);
        fxComboBox.setPrefWidth(CONTROL_COL_WIDTH);
        // Removes the previous combo box, if any, so repeated calls leave exactly one control in
        // that cell.
        this.settingsGridPane.getChildren().removeIf(c -> GridPane.getRowIndex(c) == 1 && GridPane.getColumnIndex(c) == 1);
        this.settingsGridPane.add(apModelComboBox.getNode(), 1, 1);
        GridPane.setFillWidth(apModelComboBox.getNode(), true);
    }

    /**
     * Shows the link-antennas row only if some WLAN simulated radio has an antenna whose coupling
     * is not INTERNAL_ANTENNA. For example, a Bluetooth radio with an external antenna plus a WLAN
     * radio with an internal one leaves the row hidden.
     */
    private void updateLinkAntennasComponentsVisibility() {
        boolean radiosUseExternalAntennas = this.accessPoint.getSimulatedRadios()
                                                            .stream()
                                                            .filter(r -> r.getRadioTechnology().isWlan())
                                                            .anyMatch(r -> !r.getAntennaType()
                                                                             .getApCoupling()
                                                                             .equals(ApCouplingType.INTERNAL_ANTENNA));
        // Clears the row first, so calling this again after a model change neither duplicates the
        // controls nor leaves them visible when no longer needed.
        this.settingsGridPane.getChildren().removeIf(c -> GridPane.getRowIndex(c) == this.linkAntennasRowIndex);
        if (radiosUseExternalAntennas) {
            this.settingsGridPane.addRow(this.linkAntennasRowIndex, this.linkAntennasLabel, this.linkAntennas);
        }
    }

    /**
     * Replaces all radio editors with new ones built from the current AP; in the non-simulated
     * view only the removal takes place.
     */
    private void refreshRadioViews() {
        removeRadioViews();
        if (this.isSimulatedApView) {
            // The spacer row just above the radios; removeRadioViews deletes it together with the
            // radio editors.
            this.settingsGridPane.addRow(this.firstRadioRowIndex - 1, emptyNode());
            for (int radioIndex = 0; radioIndex < this.accessPoint.getSimulatedRadios().size(); ++radioIndex) {
                SimulatedRadio radio = this.accessPoint.getSimulatedRadios().get(radioIndex);
                RadioEditView radioView = new RadioEditView(radio,
                                                            this.commandExecutor,
                                                            this.accessPointService,
                                                            this.antennaTypeRepository,
                                                            this.lengthUnitSelection,
                                                            this.txPowerUnitSelection,
                                                            this.regulatoryDomainSelection,
                                                            this.settings,
                                                            this);
                this.radioEditViews.add(radioView);
                Pane radioBox = radioView.createBox(radioIndex, radio.isBluetooth(), true);
                // Each radio box spans three columns, one row per radio: with firstRadioRowIndex 7
                // and two radios, they occupy rows 7 and 8.
                this.settingsGridPane.add(radioBox, 0, this.firstRadioRowIndex + radioIndex, 3, 1);
            }
            // Applies the linked-antennas state to the newly built editors, which start without
            // it.
            updateLinkedAntennasRelatedComponents();
        }
    }
    
    /**
     * Disposes the editors before discarding them, then removes every grid node from the spacer
     * row downward; the fixed rows above are untouched.
     */
    private void removeRadioViews() {
        for (RadioEditView radioEdit : radioEditViews) {
            radioEdit.dispose();
        }
        this.radioEditViews.clear();
        this.settingsGridPane.getChildren()
                             .removeIf(c -> GridPane.getRowIndex(c) >= this.firstRadioRowIndex - 1);
    }

    /**
     * Each color choice is recorded as an undoable change; the "no color" sentinel clears the AP
     * color, and any other color is stored as an RGB hex string.
     */
    private ChangeListener<? super Color> createApColorChangeListener() {
        return (obs, old, selected) -> runUndoableStateChange(() -> {
            if (selected.equals(AccessPointBox.NO_SELECTED_COLOR)) {
                this.accessPoint.setColor(Optional.empty());
            } else {
                String rgb = ColorUtils.toRGBHexString(selected);
                this.accessPoint.setColor(Optional.of(rgb));
            }
        });
    }

    /**
     * Copies the AP-level height to every radio in one recorded command, so one undo restores all
     * radios. Radios whose height already equals the value are left alone.
     */
    private UpdateListener handleChangeInAccessPointHeight() {
        return () -> runUndoableStateChange(() -> {
            Length value = this.accessPointHeightProperty.getValue();
            this.accessPoint.getRadios().forEach(radio -> {
                if (!radio.getAntennaHeight().equals(value)) {
                    radio.setAntennaHeight(value);
                }
            });
        });
    }

    /**
     * True when no radio has a known height, which also holds for an AP with no radios; such an AP
     * gets the default height prompt and the automatic switch turned on.
     */
    private boolean accessPointHasDefaultHeight() {
        return this.accessPoint.getRadios()
                               .stream()
                               .noneMatch(radio -> radio.getAntennaHeight().isKnown());
    }

    /**
     * True only when there is exactly one distinct height; radios at 3 m and 2.5 m give two
     * distinct values, and an empty radio list gives zero, so both return false.
     */
    private boolean accessPointRadiosHaveSameHeight() {
        return this.accessPoint.getRadios().stream().map(Radio::getAntennaHeight).distinct().count() == 1L;
    }

    /**
     * The field shows one of three states: the default height as a prompt when no radio has a
     * known height, the shared value when all radios agree, or a "[ ? ]" prompt with an empty
     * field when the heights differ.
     */
    private void initApHeightTextField() {
        JavaFXStyle.styleTextField(this.accessPointHeightTextField);
        this.apHeightTextFieldController = new AccessPointHeightEditorFX(this.accessPointHeightTextField,
                                                                         this.accessPointHeightUnitLabel,
                                                                         this.lengthUnitSelection,
                                                                         this.accessPointHeightProperty);
        if (accessPointHasDefaultHeight()) {
            this.apHeightTextFieldController.setDefaultPromptText(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
        } else {
            if (accessPointRadiosHaveSameHeight()) {
                this.apHeightTextFieldController.setLength(this.accessPoint.getRadios().get(0).getAntennaHeight());
            } else {
                this.accessPointHeightTextField.setPromptText("[ ? ]");
            }
        }

        this.accessPointHeightTextField.setMaxWidth(50.0);
        this.accessPointHeightTextField.setAlignment(Pos.CENTER_RIGHT);
    }

    /**
     * The switch starts on when no radio has a known height; toggling it enables or disables the
     * manual height controls.
     */
    private void initAutomaticApHeightSwitch() {
        this.automaticHeightSwitch.setSelected(accessPointHasDefaultHeight());
        this.automaticHeightSwitch.selectedProperty().addListener((ChangeListener<Boolean>) (observableValue, old, automatic) -> automaticApHeightChanged());
        // Run once by hand because the listener only fires on later changes, so the initial
        // enabled state of the height controls must be set here.
        automaticApHeightChanged();
    }

    /**
     * In automatic mode the manual controls are disabled and the controller is forced to an
     * unknown length, with the default height shown as the prompt; switching back to manual only
     * re-enables the controls.
     */
    private void automaticApHeightChanged() {
        this.accessPointHeightTitleLabel.setDisable(this.automaticHeightSwitch.isSelected());
        this.accessPointHeightTextField.setDisable(this.automaticHeightSwitch.isSelected());
        this.accessPointHeightUnitLabel.setDisable(this.automaticHeightSwitch.isSelected());
        if (this.automaticHeightSwitch.isSelected()) {
            this.apHeightTextFieldController.forceLength(UnknownLength.getInstance());
            this.apHeightTextFieldController.setDefaultPromptText(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
        }
    }

    /**
     * Puts the tag input field first, followed by one node per tag, replacing whatever the pane
     * held before.
     */
    private void updateTagsPane() {
        List<Node> tagPaneNodes = new ArrayList<>();
        tagPaneNodes.add(this.apTagView.getTagAddTextField());
        tagPaneNodes.addAll(this.apTagView.getTagEditNodes());
        this.tagEditNodesPane.getChildren().setAll(tagPaneNodes);
    }

    /**
     * Builds the model combo box for one AP. In the simulated view a click on a different model
     * can replace the AP through the service; otherwise the chosen type is simply stored as the
     * AP's vendor model.
     */
    private SearchableComboBox<AccessPointType> createApTypeSelectionComboBox(AccessPointEditor accessPointService,
                                                                              Optional<AccessPointType> apModelAccessPointType) {
        List<AccessPointType> apAccessPointTypeList = createApTypeSelectionList(this.accessPoint,
                                                                                accessPointService,
                                                                                apModelAccessPointType);
        // A local selection object that feeds the combo box; it holds the option list and the
        // preselected type and is not shared.
        BaseObjectSelection<AccessPointType> dummySelection = new BaseObjectSelection<>();
        dummySelection.setOptions(apAccessPointTypeList);
        if (apModelAccessPointType.isPresent()) {
            dummySelection.select(apModelAccessPointType.get());
        } else {
            // When the lookup found no type but the AP has a vendor without a model, the first
            // list entry with that vendor name and an empty model is preselected.
            if (!this.isSimulatedApView && apHasVendorWithoutModel(accessPoint)) {
                String vendorNameToSelect = this.accessPoint.getApVendorModel().get().getVendor().getVendor();
                for (AccessPointType apType : apAccessPointTypeList) {
                    if (apType.getModel().isEmpty() && apType.getVendorName().equals(vendorNameToSelect)) {
                        dummySelection.select(apType);
                        break;
                    }
                }
            }
        }

        ObjectSelectionSearchableComboBoxData<AccessPointType> comboBoxData = new ObjectSelectionSearchableComboBoxData<>(dummySelection,
                                                                                                                          this.settings,
                                                                                                                          "ApToolAccessPointType");

        SearchableComboBox<AccessPointType> apTypeComboBox = SearchableComboBox.create(new SearchableComboBoxModel<>(comboBoxData), 190, 22);
        // The click listener compares the chosen type's text with the AP's current vendor model
        // description; it acts only when the AP has a vendor model and the two differ, so an AP
        // without a vendor model is left unchanged here.
        if (this.isSimulatedApView) {
            apTypeComboBox.addItemClickedListener(() -> {
                AccessPointType selected = comboBoxData.selectedItemProperty().get();
                if (this.accessPoint.getApVendorModel().isPresent() && !selected.toString().equals(this.accessPoint.getApVendorModel().get().describe())) {
                    Alert confirmationDialog = AlertUtil.createAlert(AlertType.CONFIRMATION,
                                                                     Optional.empty(),
                                                                     REPLACE_AP_MODEL_DESCRIPTION,
                                                                     ButtonType.YES,
                                                                     ButtonType.NO,
                                                                     ButtonType.CANCEL);
                    confirmationDialog.setHeight(1000.0d);
                    WindowContext windowParent = WindowContext.getWindowParentForNode(apTypeComboBox.getNode());
                    Optional<ButtonType> result = windowParent.showAlert(confirmationDialog);
                    // Yes and No both apply the new model, with Yes also replacing the simulated
                    // radios; Cancel, or closing the dialog without a choice, leaves the AP
                    // unchanged.
                    if (result.isPresent() && !ButtonType.CANCEL.equals(result.get())) {
                        boolean replaceSimulatedRadios = result.get().equals(ButtonType.YES);
                        // The chosen type is put into the service's type selection before
                        // collectRelatedAccessPoints, and the first AP that call returns becomes
                        // the edited AP.
                        accessPointService.getAccessPointTypeSelection().select(selected);
                        AccessPoint updatedAp = accessPointService.collectRelatedAccessPoints(Collections.singletonList(this.accessPoint), replaceSimulatedRadios)
                                                                  .iterator()
                                                                  .next();
                        updateAccessPoint(updatedAp);
                        // Re-syncs the mounting toggles from the new AP's first radio. Because the
                        // toggle listener is active, a change in selection also records a mounting
                        // change that resets every radio's tilt.
                        updateMounting(Optional.empty());
                    }
                }
            });
        } else {
            // Choosing the placeholder type (describe() equal to NO_VENDOR) stores a vendor model
            // built from the type's vendor name with an empty model; any other choice stores the
            // type's own vendor model.
            comboBoxData.selectedItemProperty().addListener((ChangeListener<AccessPointType>) (observableValue, oldValue, newValue) -> {
                Optional<AccessPointVendorModel> apVendorModel = newValue.getAccessPointVendorModel().describe().equals(NO_VENDOR) ? Optional.of(new AccessPointVendorModel(
                                                                                                                                                                                newValue.getVendorName(),
                                                                                                                                                                                ""))
                                                                                                                                  : Optional.of(newValue
                                                                                                                                                        .getAccessPointVendorModel());
                this.runUndoableStateChange(() -> this.accessPoint.setApVendorModel(apVendorModel));
            });
        }

        return apTypeComboBox;
    }

    /**
     * Tab index 0 is the Settings tab and index 1 the Notes tab, in the order the constructor adds
     * them.
     */
    private void selectApEditTab() {
        this.tabPane.getSelectionModel().select(0);
    }

    private void selectNotesEditTab() {
        this.tabPane.getSelectionModel().select(1);
    }

    /**
     * The checkbox starts from the AP's linked state, and user toggles write straight to the AP
     * and refresh the tilt and height editors of all radios.
     */
    private CheckBox createLinkAntennasCheckBox() {
        CheckBox checkBox = new CheckBox();
        checkBox.setPadding(CHECKBOX_PADDING);
        checkBox.setSelected(this.accessPoint.isAntennasLinked());
        this.linkAntennasListenerEnabled = true;
        checkBox.selectedProperty().addListener((ChangeListener<Boolean>) (observableValue, wasChecked, checked) -> {
            if (this.linkAntennasListenerEnabled) {
                this.accessPoint.setAntennasLinked(checked);
                updateLinkedAntennasRelatedComponents();
            }
        });
        return checkBox;
    }

    /**
     * Resets the guard to true afterwards so later user clicks reach the model again.
     */
    private void setLinkAntennasWithoutTriggeringListener(boolean selected) {
        this.linkAntennasListenerEnabled = false;
        this.linkAntennas.setSelected(selected);
        this.linkAntennasListenerEnabled = true;
    }

    /**
     * The header is updated on every keystroke, but the AP is renamed only when the field loses
     * focus; pressing Enter moves focus to the tab pane, which triggers that focus loss and so the
     * rename.
     */
    private TextField createApNameTextField() {
        final TextField textField = JavaFXStyle.createStyledTextField(this.accessPoint.getAccessPointNote().getName(), true, true);
        textField.setMaxWidth(Region.USE_PREF_SIZE);
        textField.setPrefWidth(CONTROL_COL_WIDTH);
        textField.setPromptText(MultipleAccessPointsEditView.AP_NAME_TEXTFIELD_PROMPT_TEXT);
        textField.focusedProperty().addListener((ChangeListener<Boolean>) (observable, wasFocused, isNowFocused) -> {
            String newName = textField.getText();
            if (!isNowFocused) {
                setApName(newName);
            }
        });
        textField.textProperty().addListener((ChangeListener<String>) (observableValue, oldValue, newValue) -> {
            this.settingsHeader.setHeaderText(getHeaderText(newValue));
        });
        textField.setOnKeyReleased(t -> {
            if (t.getCode().equals(KeyCode.ENTER)) {
                this.tabPane.requestFocus();
            }
        });
        textField.setTooltip(ToolTipUtil.createHtmlTooltipJfx(MultipleAccessPointsEditView.AP_NAME_TEXTFIELD_TOOLTIP_TEXT,
                                                              ToolTipUtil.TOOLTIP_WIDTH_500));
        return textField;
    }

    /**
     * The rename runs through the repository inside a recorded command, so it can be undone like
     * other edits.
     */
    private void setApName(String newName) {
        runUndoableStateChange(() -> {
            this.accessPointService.getAccessPointRepository().rename(this.accessPoint, newName, null);
        });
    }

    /**
     * Selects the toggle for the given mounting, or for the first simulated radio's mounting when
     * none is given; any other value, including UNKNOWN, clears the selection. Nothing happens in
     * the non-simulated view.
     */
    public void updateMounting(Optional<Mounting> mountingOpt) {
        if (this.isSimulatedApView) {
            Mounting mounting = mountingOpt.orElse(this.accessPoint.getSimulatedRadios()
                                                                   .get(0)
                                                                   .getMounting());
            if (mounting.equals(Mounting.CEILING)) {
                this.mountingToggleGroup.selectToggle(this.ceilingMounting);
            } else if (mounting.equals(Mounting.WALL)) {
                this.mountingToggleGroup.selectToggle(this.wallMounting);
            } else if (mounting.equals(Mounting.FLOOR)) {
                this.mountingToggleGroup.selectToggle(this.floorMounting);
            } else {
                this.mountingToggleGroup.selectToggle(null);
            }
        }
    }

    /**
     * Switches the view to a replacement AP: the checkbox is synced without writing back, the link
     * row visibility is rechecked, and the radio editors and notes view are rebuilt for the new
     * model.
     */
    private void updateAccessPoint(AccessPoint updatedAp) {
        this.accessPoint = updatedAp;
        setLinkAntennasWithoutTriggeringListener(updatedAp.isAntennasLinked());
        updateLinkAntennasComponentsVisibility();
        refreshRadioViews();
        refreshNotesContent();
    }

    /**
     * Loads a fresh notes view from FXML each time and replaces the tab content, so the notes
     * always show the current AP's note; notesController then points at the new controller.
     */
    private void refreshNotesContent() {
        FXViewAndController<EditAccessPointNotesController> controller = UIUtil.loadView(EditNotesAction.class.getResource("EditAccessPointNotesView.fxml"));
        this.notesController = controller.getController();
        this.notesController.initApNoteData(this.accessPoint.getAccessPointNote(),
                                            this.noteImageHandler,
                                            this.projectService);
        // The notes view follows the tab pane's size, with a fixed amount taken off the height.
        this.notesController.setForcedSizeListening(this.tabPane.widthProperty(),
                                                    this.tabPane.heightProperty().subtract(43));

        this.notesTab.setContent(controller.getNode());
    }

    /**
     * Refreshes tilt and height from the model, then enables only the first radio's tilt and
     * height when antennas are linked. With three linked radios, the editors at indexes 1 and 2
     * are disabled and show the linked-antennas tooltip, while index 0 stays editable.
     */
    public void updateLinkedAntennasRelatedComponents() {
        updateTiltViews();
        updateRadioHeights();
        for (int radioIndex = 0; radioIndex < this.radioEditViews.size(); ++radioIndex) {
            RadioEditView radioView = this.radioEditViews.get(radioIndex);
            boolean disabled = this.accessPoint.isAntennasLinked() && radioIndex > 0;
            radioView.getAntennaTiltView().setDisable(disabled, SimulatedRadioHelper.getLinkAntennasTooltipText());
            radioView.getAntennaHeightTextField().setDisable(disabled);
            if (disabled) {
                Tooltip.install(radioView.getAntennaHeightValueRow(), LINKED_ANTENNAS_TOOL_TIP);
            } else {
                Tooltip.uninstall(radioView.getAntennaHeightValueRow(), LINKED_ANTENNAS_TOOL_TIP);
            }
        }
    }

    /**
     * Pairs each editor with the simulated radio at the same index, which relies on radioEditViews
     * being built in the same order by refreshRadioViews.
     */
    public void updateTiltViews() {
        for (int radioIndex = 0; radioIndex < this.radioEditViews.size(); ++radioIndex) {
            this.radioEditViews.get(radioIndex).updateTiltViewFromModel(this.accessPoint.getSimulatedRadios().get(radioIndex));
        }
    }

    /**
     * Uses the same index pairing as updateTiltViews to reload each radio's height into its
     * editor.
     */
    public void updateRadioHeights() {
        for (int radioIndex = 0; radioIndex < this.radioEditViews.size(); ++radioIndex) {
            this.radioEditViews.get(radioIndex).updateHeightFromModel(this.accessPoint.getSimulatedRadios().get(radioIndex));
        }
    }

    /**
     * Wraps the change in one AtomicOperationCommand, which the history executes and records so it
     * can be undone as one step; a CommandException is rethrown unchecked.
     */
    private void runUndoableStateChange(Runnable runnable) {
        try {
            this.commandExecutor.executeAndRecord(new AtomicOperationCommand(runnable));
        } catch (CommandException e) {
            throw new RuntimeException("Programming error", e);
        }
    }

    /**
     * An empty label used as a placeholder cell, such as the spacer row above the radio editors.
     */
    public static Node emptyNode() {
        return new Label();
    }

    /**
     * Tag nodes wrap onto new lines with equal gaps, and the pane takes any extra width when
     * placed in an HBox.
     */
    public static FlowPane createTagsFlowPane() {
        final FlowPane flow = new FlowPane();
        flow.setHgap(6d);
        flow.setVgap(6d);
        HBox.setHgrow(flow, Priority.ALWAYS);
        return flow;
    }

    /**
     * Builds the model choices for one AP. A simulated AP gets its own vendor and model, or the
     * "no vendor" entry, in front of the preset types when no type was resolved. Other APs get
     * presets plus one vendor-only entry per known vendor, sorted, with an extra entry for an
     * unknown vendor or for no vendor.
     */
    private static List<AccessPointType> createApTypeSelectionList(AccessPoint accessPoint,
                                                                   AccessPointEditor accessPointService,
                                                                   Optional<AccessPointType> accessPointType) {
        initApVendorNamesSetIfEmpty(accessPointService);
        // By default only Bluetooth-only types are kept; if the AP has any radio that is not
        // Bluetooth, Bluetooth-only types are excluded instead.
        Predicate<AccessPointType> hasOnlyBluetoothFilter = AccessPointType::hasOnlyBluetoothRadio;
        if (!accessPoint.hasOnlyBluetoothRadios()) {
            hasOnlyBluetoothFilter = accessPointType1 -> !accessPointType1.hasOnlyBluetoothRadio();
        }
        List<AccessPointType> onlySelectedPresetsTypes = accessPointService.getAccessPointTypeSelection()
                                                                            .getOptions()
                                                                            .stream()
                                                                            .filter(hasOnlyBluetoothFilter)
                                                                            .toList();
        List<AccessPointType> allAccessPointTypes = new ArrayList<>(onlySelectedPresetsTypes);
        List<AccessPointType> resultAccessPointTypes = new ArrayList<>();
        // For simulated APs the presets stay in the order the service returns them; only the
        // non-simulated branch sorts.
        if (accessPoint.hasSimulatedRadios()) {
            if (accessPointType.isEmpty()) {
                if (accessPoint.getApVendorModel().isPresent()) {
                    resultAccessPointTypes.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(),
                                                                   accessPoint.getApVendorModel().get().getModel().getModel(),
                                                                   new DefaultRadioType[0]));
                } else {
                    resultAccessPointTypes.add(createDummyNoVendorApType());
                }
            }
            resultAccessPointTypes.addAll(allAccessPointTypes);
        } else {
            // Adds one vendor-only type, with an empty model, per known vendor name, so a vendor
            // can be chosen without a model.
            allAccessPointTypes.addAll(ACCESS_POINT_TYPE_VENDOR_NAMES.stream().map(v -> new AccessPointType(v, "", new DefaultRadioType[0])).toList());
            Optional<String> vendorNameExtractedFromAccessPoint = apHasVendorWithoutModel(accessPoint) ? Optional.of(accessPoint.getApVendorModel().get().describe())
                                                                                                       : Optional.empty();
            // The AP's vendor-only description is checked against the known vendor names; if
            // absent, a vendor-only entry for the AP's vendor is put first so the current value
            // stays selectable.
            if (vendorNameExtractedFromAccessPoint.isPresent() && !ACCESS_POINT_TYPE_VENDOR_NAMES.contains(vendorNameExtractedFromAccessPoint.get())) {
                resultAccessPointTypes.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(), "", new DefaultRadioType[0]));
            } else if (accessPoint.getApVendorModel().isEmpty()) {
                resultAccessPointTypes.add(createDummyNoVendorApType());
            }
            // Sorts presets and vendor-only entries together, with the AP's own vendor first; the
            // prepended entry stays at the top because it is added before the sorted list.
            allAccessPointTypes.sort(getApTypeComparator(accessPoint));
            resultAccessPointTypes.addAll(allAccessPointTypes);
        }
        return resultAccessPointTypes;
    }

    /**
     * Orders types of the AP's vendor before all others, compared without regard to case; pairs
     * where both or neither match, or an AP without a vendor name, fall back to an alphanumeric
     * comparison of their descriptions.
     */
    @NotNull
    private static Comparator<AccessPointType> getApTypeComparator(AccessPoint accessPoint) {
        Optional<String> accessPointVendorName = accessPoint.getVendorName();
        // With AP vendor "Zeta", a type of vendor "zeta" sorts before a type of vendor "Alpha",
        // even though "Alpha" comes first alphabetically.
        return (apAccessPointType1, apAccessPointType2) -> {
            if (accessPointVendorName.isPresent()) {
                if (apAccessPointType1.getAccessPointVendorModel()
                                      .getVendor()
                                      .getVendor()
                                      .equalsIgnoreCase(accessPointVendorName.get()) && !apAccessPointType2
                                                                                                          .getAccessPointVendorModel()
                                                                                                          .getVendor()
                                                                                                          .getVendor()
                                                                                                          .equalsIgnoreCase(accessPointVendorName.get())) {
                    return -1;
                } else if (!apAccessPointType1.getAccessPointVendorModel()
                                              .getVendor()
                                              .getVendor()
                                              .equalsIgnoreCase(accessPointVendorName.get()) && apAccessPointType2.getAccessPointVendorModel()
                                                                                                                   .getVendor()
                                                                                                                   .getVendor()
                                                                                                                   .equalsIgnoreCase(accessPointVendorName.get())) {
                    return 1;
                }
            }
            return compareApTypeVendorModels(apAccessPointType1, apAccessPointType2);
        };
    }

    /**
     * Compares the full vendor-model descriptions with the shared alphanumeric comparator.
     */
    private static int compareApTypeVendorModels(AccessPointType apAccessPointType1, AccessPointType apAccessPointType2) {
        return AlphanumComparator.INSTANCE.compare(apAccessPointType1.getAccessPointVendorModel().describe(),
                                                   apAccessPointType2.getAccessPointVendorModel().describe());
    }

    /**
     * Fills the shared vendor set only while it is empty; if the service returns no types, the set
     * stays empty and the next call tries again.
     */
    private static void initApVendorNamesSetIfEmpty(AccessPointEditor accessPointService) {
        if (ACCESS_POINT_TYPE_VENDOR_NAMES.isEmpty()) {
            ACCESS_POINT_TYPE_VENDOR_NAMES = accessPointService.getTypeOptions()
                                                               .map(AccessPointType::getVendorName)
                                                               .collect(Collectors.toSet());
        }
    }

    /**
     * A fresh placeholder type, recognised later by its NO_VENDOR vendor name and empty model.
     */
    private static AccessPointType createDummyNoVendorApType() {
        return new AccessPointType(NO_VENDOR, "", new DefaultRadioType[0]);
    }

    /**
     * True only when a vendor model is present with a non-empty vendor and an empty model; a
     * missing vendor model, or one with a model, gives false.
     */
    public static boolean apHasVendorWithoutModel(AccessPoint accessPoint) {
        Optional<AccessPointVendorModel> apVendorModel = accessPoint.getApVendorModel();
        return apVendorModel.isPresent() && !apVendorModel.get().getVendor().getVendor().isEmpty() &&
               apVendorModel.get().getModel().getModel().isEmpty();
    }

    /**
     * Builds the model choices for several APs at once, with the same Bluetooth filtering as the
     * single-AP list. Vendor and model types taken from simulated APs come first, followed by a
     * sorted block of vendor-only entries when the service has no simulated radio selected, and
     * finally the preset types in service order.
     */
    public static List<AccessPointType> createApTypeSelectionListForMultipleAPs(List<AccessPoint> accessPoints,
                                                                                AccessPointEditor accessPointService,
                                                                                Optional<AccessPointType> accessPointType) {
        initApVendorNamesSetIfEmpty(accessPointService);
        Predicate<AccessPointType> hasOnlyBluetoothFilter = AccessPointType::hasOnlyBluetoothRadio;
        if (accessPoints.stream().anyMatch(a -> !a.hasOnlyBluetoothRadios())) {
            hasOnlyBluetoothFilter = accessPointType1 -> !accessPointType1.hasOnlyBluetoothRadio();
        }
        List<AccessPointType> onlySelectedPresetsTypes = accessPointService.getAccessPointTypeSelection()
                                                                            .getOptions()
                                                                            .stream()
                                                                            .filter(hasOnlyBluetoothFilter)
                                                                            .toList();
        List<AccessPointType> allAccessPointTypes = new ArrayList<>(onlySelectedPresetsTypes);
        List<AccessPointType> resultAccessPointTypes = new ArrayList<>();
        // Ths variable is initialized to one, so that the flow works also if there are no simulated radios in selected access points.
        int accessPointsWithoutModelAndVendorCount = 1;
        // Any AP with simulated radios clears the flag; when no type was resolved, each distinct
        // vendor and model found on such APs is added once, duplicates being detected through
        // AccessPointType equality.
        for (AccessPoint accessPoint : accessPoints) {
            if (accessPoint.hasSimulatedRadios()) {
                accessPointsWithoutModelAndVendorCount = 0;
                if (accessPointType.isEmpty()) {
                    if (accessPoint.getApVendorModel().isPresent()) {
                        AccessPointType apTypeFromAccessPoint = new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(),
                                                                                    accessPoint.getApVendorModel().get().getModel().getModel(),
                                                                                    new DefaultRadioType[0]);
                        if (!resultAccessPointTypes.contains(apTypeFromAccessPoint)) {
                            resultAccessPointTypes.add(apTypeFromAccessPoint);
                        }
                    }
                }
            }
        }

        // The vendor-only block applies only when the service has no simulated radio selected.
        if (!accessPointService.hasSimulatedRadioSelected()) {
            resultAccessPointTypes.addAll(ACCESS_POINT_TYPE_VENDOR_NAMES.stream().map(v -> new AccessPointType(v, "", new DefaultRadioType[0])).toList());
            // Any AP with a vendor model also clears the flag; for example, two APs with neither
            // simulated radios nor vendor models leave it at 1, so the "no vendor" entry is added.
            for (AccessPoint accessPoint : accessPoints) {
                if (accessPoint.getApVendorModel().isPresent()) {
                    accessPointsWithoutModelAndVendorCount = 0;
                }
                Optional<String> vendorNameExtractedFromAccessPoint = apHasVendorWithoutModel(accessPoint) ? Optional.of(accessPoint.getApVendorModel()
                                                                                                                                   .get()
                                                                                                                                   .describe())
                                                                                                           : Optional.empty();
                // Adds a vendor-only entry for an AP vendor whose description is neither a known
                // vendor name nor the "no vendor" label.
                if (vendorNameExtractedFromAccessPoint.isPresent() && !ACCESS_POINT_TYPE_VENDOR_NAMES.contains(vendorNameExtractedFromAccessPoint.get()) && !vendorNameExtractedFromAccessPoint
                                                                                                                                                                                             .get()
                                                                                                                                                                                             .equals(NO_VENDOR)) {
                    resultAccessPointTypes.add(new AccessPointType(accessPoint.getApVendorModel().get().getVendor().getVendor(), "", new DefaultRadioType[0]));
                }
            }
            if (accessPointsWithoutModelAndVendorCount != 0) {
                resultAccessPointTypes.add(createDummyNoVendorApType());
            }
            // This sort covers every entry collected so far, including those taken from simulated
            // APs, but not the presets appended afterwards.
            resultAccessPointTypes.sort(AccessPointEditView::compareApTypeVendorModels);
        }
        // Presets are always appended last, whether or not the vendor-only block was built.
        resultAccessPointTypes.addAll(allAccessPointTypes);
        return resultAccessPointTypes;
    }

    /**
     * Opens the panel without switching tabs or moving focus.
     */
    public void showApEdit() {
        show(false);
    }

    /**
     * Selects the Notes tab before the panel is shown, then focuses the note text area once it is
     * displayed.
     */
    public void showNotesEdit() {
        selectNotesEditTab();
        show(true);
    }

    public void show(boolean selectNotes) {
        // A null callback means nothing extra runs after display; the focus call reads
        // notesController when it runs, so it reaches the current notes view.
        Runnable afterDisplayed = selectNotes ? () -> notesController.getNoteInputController().focusTextArea()
                                              : null;
        SettingsPanelController.INSTANCE.showSettingsNode(containerPane,
                                                          afterDisplayed,
                                                          this::settingsClosed);
    }

    /**
     * Runs when the settings panel closes; it removes the height and note-count listeners so the
     * model stops calling into this closed view.
     */
    private void settingsClosed() {
        accessPointHeightProperty.removeUpdateListener(accessPointHeightUpdateListener);
        this.accessPoint.getAccessPointNote().removeUpdateListener(this.noteSizeListener);
    }

}

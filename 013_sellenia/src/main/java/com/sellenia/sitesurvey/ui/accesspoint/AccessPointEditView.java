/*
 * Builds and runs the dialog that edits one access point, with a Settings tab (name, model, color,
 * tags, and for simulated access points the mounting, linked antennas and one block of rows per
 * radio) and a Notes tab. User edits flow from JavaFX listeners into the model through
 * runUndoableStateChange, which wraps each change in an AtomicOperationCommand run through the
 * command history on the AWT thread. Model reads that feed the view are taken on the AWT thread
 * and handed back with Platform.runLater. The mutable accessPoint and radioEditViews are shared by
 * all refresh methods; replacing the access point rebuilds the radio rows and notes.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.AccessPointVendorModel;
import com.sellenia.sitesurvey.model.antenna.AntennaType.ApCouplingType;
import com.sellenia.sitesurvey.model.antenna.AntennaType.Mounting;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox;
import com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.heatmap.HeatmapConfigurationController;
import com.sellenia.sitesurvey.ui.note.EditAccessPointNotesController;
import com.sellenia.sitesurvey.ui.note.EditAccessPointNotesView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.radio.RadioEditView;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ScrollPane.ScrollBarPolicy;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import static com.sellenia.commons.graphics.ColorUtils.toRGBHexString;
import static com.sellenia.sitesurvey.model.accesspoint.AccessPoint.AP_COLORCODES_TO_COLOR_NAMES;
import static com.sellenia.sitesurvey.model.accesspoint.AccessPoint.AP_COLORS;
import static com.sellenia.sitesurvey.ui.accesspoint.AccessPointTagView.createAddTagPopupContentPane;
import static com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox.NO_SELECTED_COLOR;
import static com.sellenia.sitesurvey.ui.accesspoint.list.AccessPointBox.getColorOpt;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createAPModelLabel;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createBandChannelLabel;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createMountingLabel;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createMountingRadioButton;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createRadioIndexLabel;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createTagsLabel;
import static com.sellenia.sitesurvey.ui.accesspoint.list.SimulatedRadioHelper.createWrapTextTooltip;
import static java.util.Collections.nCopies;
import static java.util.Collections.singletonList;

public class AccessPointEditView {
    private static final Logger LOGGER = Logger.getLogger(AccessPointEditView.class);

    /**
     * Rows 0 to 4 of the settings grid hold the common fields (name, model, mounting or tags,
     * tags, linked antennas), so the first radio block starts at row 5.
     */
    private static final int CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX = 5;
    /**
     * Each radio uses six rows: band/channel, TX power, antenna height, spatial streams, short
     * guard interval and a spacer.
     */
    private static final int RADIO_EDIT_VIEW_NUMBER_OF_ROWS = 6;
    public static final double COLUMN_WIDTH = 250;
    public static final double RADIO_VIEW_COLUMN_SEPARATION_WIDTH = 0;
    /**
     * Chosen by createNotesTabContent and updateSimulatedAPMainTabPaneViewSize: a scene taller
     * than 880 gets 800, otherwise 666 (exactly 880 still gets 666).
     */
    private static final double DIALOG_MIN_HEIGHT = 666;
    private static final double DIALOG_MAX_HEIGHT = 800;
    private static final int MEASURED_AP_DIALOG_WIDTH = 630;
    /**
     * The simulated width is widened by EXTRA_WIDTH_FOR_SCROLLBAR, giving 745 in total against 630
     * for a measured access point.
     */
    private static final int SIMULATED_AP_DIALOG_WIDTH = 730;
    private static final double EXTRA_WIDTH_FOR_SCROLLBAR = 15;
    private static final double SETTINGS_GRIDPANE_COMPONENT_HGAP = 10;
    private static final double SETTINGS_GRIDPANE_COMPONENT_VGAP = 15;
    private static final Insets SETTINGS_GRIDPANE_PADDING = new Insets(20, 20, 0, 20);
    /**
     * One shared tooltip instance, installed on and removed from each disabled antenna height row
     * by updateLinkedAntennasRelatedComponents.
     */
    private static final Tooltip LINKED_ANTENNAS_TOOL_TIP = createWrapTextTooltip(Optional.of(Messages.getString("SimulatedRadioHelper.LinkedAntennasToolTip")));

    private final CommandHistory commandExecutor;
    private final AntennaTypeRepository antennaTypeRepository;
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RegulatoryDomainSelection regulatoryDomainSelection;
    private final SystemSettings settings;
    private final VisualizationControl visualizationControl;
    private final AccessPointTagView apTagView;
    private final NoteImageHandler noteImageHandler;
    private final ProjectService projectService;
    private final Node mainPane;
    private final Label mountingLabel;
    private final Label tagsLabel;
    private final HBox tagEditMainPane;
    private final FlowPane tagEditNodesPane;
    private final HBox mountingOptions;
    private final GridPane settingsGridPane;
    private final TextField apNameTextField;
    private final Label apColorLabel;
    private final ComboBox<Color> apColorComboBox;
    private final Label linkAntennasLabel;
    private final CheckBox linkAntennas;
    private final RadioButton ceilingMounting;
    private final RadioButton wallMounting;
    private final RadioButton floorMounting;
    private final ToggleGroup mountingToggleGroup;
    private final ContextDialog<ContextDialogController> apEditDialog;
    private final Tab notesTab;
    /**
     * Fixed at construction from hasSimulatedRadios; it is not recomputed when updateAccessPoint
     * swaps in another access point, so the layout mode stays the same for the dialog's lifetime.
     */
    private final boolean isSimulatedApView;
    private final WindowContext parent;

    /**
     * Not final because choosing a new model for a simulated access point replaces it through
     * updateAccessPoint.
     */
    private AccessPoint accessPoint;
    private List<RadioEditView> radioEditViews;
    private FXViewAndController<EditAccessPointNotesController> editNotesContent;
    /**
     * False only while setLinkAntennasWithoutTriggeringListener syncs the checkbox to the model,
     * so that sync does not write back to the model.
     */
    private boolean linkAntennasListenerEnabled;

    public AccessPointEditView(AccessPoint accessPoint, CommandHistory commandExecutor, AntennaTypeRepository antennaTypeRepository,
                               LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
                               RegulatoryDomainSelection regulatoryDomainSelection, SystemSettings settings,
                               NoteImageHandler noteImageHandler, ProjectService projectService,
                               AccessPointService accessPointService, VisualizationControl visualizationControl, WindowContext parent) {
        this.antennaTypeRepository = antennaTypeRepository;
        this.lengthUnitSelection = lengthUnitSelection;
        this.txPowerUnitSelection = txPowerUnitSelection;
        this.regulatoryDomainSelection = regulatoryDomainSelection;
        this.settings = settings;
        this.commandExecutor = commandExecutor;
        this.visualizationControl = visualizationControl;
        this.noteImageHandler = noteImageHandler;
        this.projectService = projectService;
        this.accessPoint = accessPoint;
        this.parent = parent;
        // Decides the whole layout: simulated views get mounting, linked antennas, a wider dialog
        // and per-radio rows.
        isSimulatedApView = this.accessPoint.hasSimulatedRadios();

        radioEditViews = new ArrayList<>();

        settingsGridPane = createSettingsGridPane();
        ScrollPane settingsView = new ScrollPane();
        settingsView.setHbarPolicy(ScrollBarPolicy.NEVER);
        settingsView.setContent(settingsGridPane);
        Tab settingsTab = new Tab(Messages.getString("AccessPointEditView.Settings"));
        settingsTab.setContent(settingsView);
        notesTab = new Tab(Messages.getString("AccessPointEditView.Notes"));
        // Needs notesTab and the parent scene, which is read to pick the notes height.
        updateNotesTab();

        mountingLabel = createMountingLabel();
        tagsLabel = createTagsLabel();

        ceilingMounting = createMountingRadioButton(Mounting.CEILING);
        wallMounting = createMountingRadioButton(Mounting.WALL);
        floorMounting = createMountingRadioButton(Mounting.FLOOR);
        mountingToggleGroup = new ToggleGroup();
        mountingToggleGroup.getToggles().addAll(ceilingMounting, wallMounting, floorMounting);

        tagEditMainPane = createTagEditMainPane();
        tagEditNodesPane = createTagsFlowPane();
        apTagView = new AccessPointTagView(accessPointService, this.accessPoint, commandExecutor, false, tagEditNodesPane, settings, parent);
        Button addTagButton = AccessPointTagView.createAddTagButton(apTagView.getAddTagPopup());
        tagEditMainPane.getChildren().setAll(addTagButton, tagEditNodesPane);
        apTagView.addTagUpdateListener(() -> {
            // Hide the add tag popup before refreshing the tags
            if (apTagView.getAddTagPopup().isShowing()) {
                apTagView.getAddTagPopup().hide();
            }
            updateTagsPane();
        });
        updateTagsPane();
        // Sets the initial toggle before the mounting listener below is attached, so opening the
        // dialog does not write mounting or reset tilt on the radios.
        updateMounting(Optional.empty());

        // A user mounting choice is applied to every simulated radio in one undoable command, and
        // each tilt is reset to 0; a cleared toggle maps to Mounting.UNKNOWN. The tilt views are
        // refreshed on the JavaFX thread only after the change is queued on the Swing thread.
        mountingToggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            Toggle selectedMounting = newValue;
            final Mounting mounting = selectedMounting == null ? Mounting.UNKNOWN :  (Mounting) selectedMounting.getUserData();
            SwingUtilities.invokeLater(() -> {
                runUndoableStateChange(() -> {
                    this.accessPoint.getSimulatedRadios().stream().forEach(radio -> {
                        radio.setMounting(mounting);
                        radio.setAntennaTilt(0);
                    });
                });
                Platform.runLater(() -> updateTiltViews());
            });
        });

        mountingOptions = new HBox();
        mountingOptions.setAlignment(Pos.CENTER_LEFT);
        mountingOptions.getChildren().addAll(ceilingMounting, wallMounting, floorMounting);

        linkAntennasLabel = SimulatedRadioHelper.createLinkAntennasLabel();
        linkAntennas = createLinkAntennasCheckBox();

        apNameTextField = createApNameTextField();
        apColorLabel = SimulatedRadioHelper.createAPColorLabel();
        apColorComboBox = createApColorComboBox();
        // Must run after the name field, color combo, mounting and link antenna controls exist,
        // because it places them in the grid.
        addCommonComponentsToSettingsGridPane(accessPointService);

        mainPane = createMainTabPane(settingsTab, notesTab);
        String dialogTitle = Messages.getString("AccessPointBox.EditAp") + ": " + this.accessPoint.getAccessPointNote().getName();
        // Built after mainPane, since the dialog takes it as content; the size update below uses
        // both.
        apEditDialog = new ContextDialogBuilder(parent).setDialogTitle(dialogTitle).setContentNode(mainPane).setNoFooter().build();

        updateSimulatedAPMainTabPaneViewSize();
        // The dialog size is reapplied whenever the grid width changes, for example when the model
        // combo or radio rows are added later.
        settingsGridPane.widthProperty().addListener((observable, oldValue, newValue) -> {
            updateSimulatedAPMainTabPaneViewSize();
        });

        // Adds the radio rows last, after the common rows 0 to 4 are in place.
        updateRadioViews();
    }

    private ComboBox<Color> createApColorComboBox() {
        ComboBox<Color> apColorComboBox = createColorComboBox();
        // An access point without a color shows NO_SELECTED_COLOR, the first entry of the combo.
        final Color apColor = getColorOpt(accessPoint).orElse(NO_SELECTED_COLOR);
        // Selected before the listener is attached, so the initial value is not recorded as an
        // undoable change.
        apColorComboBox.getSelectionModel().select(apColor);
        apColorComboBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            final Color selectedColor = newValue;
            runUndoableStateChange(() -> {
                // Choosing the default entry clears the stored color; any other choice is stored
                // as its RGB hex string.
                if(selectedColor.equals(NO_SELECTED_COLOR)){
                    accessPoint.setColor(Optional.empty());
                } else {
                    accessPoint.setColor(Optional.of(toRGBHexString(selectedColor)));
                }
            });
        });
        return apColorComboBox;
    }

    /**
     * Items are NO_SELECTED_COLOR followed by AP_COLORS parsed with Color.web; the name map is
     * keyed by the same parsed Color values so cells can look names up by item.
     */
    public static ComboBox<Color> createColorComboBox(){
        final ComboBox<Color> apColorComboBox = new ComboBox<>();
        apColorComboBox.getItems().add(NO_SELECTED_COLOR);
        final List<Color> apColors = AP_COLORS.stream().map(color -> Color.web(color)).collect(Collectors.toList());
        apColorComboBox.getItems().addAll(apColors);
        final Map<Color, String> apColorNames = AP_COLORCODES_TO_COLOR_NAMES.entrySet().stream()
                .collect(Collectors.toMap(o-> Color.web(o.getKey()), Map.Entry::getValue));
        // The same renderer is used for the dropdown cells and the closed combo's button cell, so
        // both show swatch and name.
        apColorComboBox.setCellFactory(createColorComboboxListViewCallback(apColorNames));
        apColorComboBox.setButtonCell(createColorComboboxListCellStyleChangeListener(apColorNames));
        return apColorComboBox;
    }

    private static Callback<ListView<Color>, ListCell<Color>> createColorComboboxListViewCallback(Map<Color, String> apColorNames) {
        return listView -> createColorComboboxListCellStyleChangeListener(apColorNames);
    }

    /**
     * Returns a cell that draws a 10 by 10 swatch with the color's name; cells are reused, so
     * empty or null items must clear both graphic and text.
     */
    private static ListCell<Color> createColorComboboxListCellStyleChangeListener(Map<Color, String> apColorNames) {
        return new ListCell<Color>(){
            @Override
            protected void updateItem(Color item, boolean empty) {
                super.updateItem(item, empty);
                if (item != null && !empty) {
                    // The default entry gets a black outline and the localized default label in
                    // place of a name from the map.
                    if(item.equals(NO_SELECTED_COLOR)) {
                        final Rectangle nullColor = new Rectangle(10, 10, NO_SELECTED_COLOR);
                        nullColor.setStroke(Color.BLACK);
                        setGraphic(nullColor);
                        setText(Messages.getString("Color.DefaultColor"));
                    } else {
                        final Rectangle rectangle = new Rectangle(10, 10);
                        rectangle.setFill(item);
                        setGraphic(rectangle);
                        // A color missing from apColorNames gets null text, leaving only the
                        // swatch.
                        setText(apColorNames.get(item));
                    }
                } else {
                    setGraphic(null);
                    setText(null);
                }
            }
        };
    }

    /**
     * Rebuilds the add tag popup content and replaces every tag node, so it can be called after
     * each tag change without duplicating nodes.
     */
    private void updateTagsPane() {
        final VBox addTagPopupContentPane = createAddTagPopupContentPane(apTagView.getTagAddTextField(),
                apTagView.getTagSuggestionContainer());
        apTagView.getAddTagPopup().setContentNode(addTagPopupContentPane);
        tagEditNodesPane.getChildren().setAll(apTagView.getTagEditNodes());
    }

    private void addCommonComponentsToSettingsGridPane(AccessPointService accessPointService) {
        // Row 0 column 1 holds the name and row 1 column 1 the model selector in both layouts.
        settingsGridPane.add(new Label(Messages.getString("EditNotesView.Name")), 0, 0);
        settingsGridPane.add(apNameTextField, 1, 0);
        settingsGridPane.add(createAPModelLabel(), 0, 1);
        // The selected type is resolved on the Swing thread: no vendor model gives empty, a vendor
        // without a model gets a type built from it, and otherwise the service looks the type up.
        // The combo is then created and added on the JavaFX thread, so it appears after the other
        // controls.
        SwingUtilities.invokeLater(() -> {
            final Optional<AccessPointType> accessPointType =
                    accessPoint.getApVendorModel().isEmpty() ? Optional.empty()
                    : AccessPointBox.apHasVendorWithoutModel(accessPoint) ? AccessPointService.createAccessPointType(accessPoint.getApVendorModel()) : accessPointService.findAccessPointType(accessPoint.getApVendorModel());
            Platform.runLater(() -> {
                final SearchableComboBox<AccessPointType> searchableComboBox =
                        createApTypeSelectionComboBox(accessPointService, accessPointType);
                settingsGridPane.add(searchableComboBox.getNode(), 1, 1);
                if (isSimulatedApView) {
                    GridPane.setColumnSpan(searchableComboBox.getNode(), 2);
                }
            });
        });
        // Simulated layout: color in columns 4 and 5, mounting in row 2, tags in row 3 spanning
        // five columns, linked antennas in row 4. Measured layout: color in columns 2 and 3, tags
        // in row 2.
        if (isSimulatedApView) {
            GridPane.setColumnSpan(apNameTextField, 2);

            settingsGridPane.add(apColorLabel, 4, 0);
            settingsGridPane.add(apColorComboBox, 5, 0);
            settingsGridPane.add(mountingLabel, 0, 2);
            settingsGridPane.add(mountingOptions, 1, 2, 2, 1);
            settingsGridPane.add(tagsLabel, 0, 3);
            settingsGridPane.add(tagEditMainPane, 1, 3, 5, 1);

            updateLinkAntennasComponentsVisibility();
        } else {
            settingsGridPane.add(apColorLabel, 2, 0);
            settingsGridPane.add(apColorComboBox, 3, 0);
            settingsGridPane.add(tagsLabel, 0, 2);
            settingsGridPane.add(tagEditMainPane, 1, 2);
        }
    }

    /**
     * The link option is shown only when at least one WLAN radio has an antenna coupling other
     * than INTERNAL_ANTENNA. Both controls are removed first, so repeated calls after a model
     * change never add them twice.
     */
    private void updateLinkAntennasComponentsVisibility() {
        final boolean requireLinkAntennas = accessPoint.getSimulatedRadios().stream()
                .filter(radio -> radio.getRadioTechnology().isWlan())
                .anyMatch(radio -> !radio.getAntennaType().getApCoupling().equals(ApCouplingType.INTERNAL_ANTENNA));
        settingsGridPane.getChildren().removeIf(component -> component.equals(linkAntennasLabel));
        settingsGridPane.getChildren().removeIf(component -> component.equals(linkAntennas));
        if(requireLinkAntennas){
            // Row 4 is the last common row; removeRadioViews only clears rows from 5 upward, so
            // these survive radio rebuilds.
            settingsGridPane.add(linkAntennasLabel, 0, 4);
            settingsGridPane.add(linkAntennas, 1, 4, 2, 1);
        }
    }

    private GridPane createSettingsGridPane() {
        GridPane settingsGridPane = new GridPane();
        settingsGridPane.setHgap(SETTINGS_GRIDPANE_COMPONENT_HGAP);
        settingsGridPane.setVgap(SETTINGS_GRIDPANE_COMPONENT_VGAP);
        settingsGridPane.getStylesheets().add(HeatmapConfigurationController.class.getResource("heatmap-ui.css").toExternalForm());
        settingsGridPane.setPadding(SETTINGS_GRIDPANE_PADDING);
        // Four column constraints are set and the fourth is built with width 0; columns beyond the
        // fourth have no constraint.
        settingsGridPane.getColumnConstraints().setAll(new ColumnConstraints(), new ColumnConstraints(), new ColumnConstraints(), new ColumnConstraints(0));

        return settingsGridPane;
    }

    /**
     * Loads the notes FXML, fills it with the access point's note and sizes it to the dialog width
     * for the view type. On an IOException the error is logged and null is returned.
     */
    private FXViewAndController<EditAccessPointNotesController> createNotesTabContent(NoteImageHandler noteImageHandler, ProjectService projectService) {
        final double tabHeight = parent.getScene().getHeight() > 880 ? DIALOG_MAX_HEIGHT : DIALOG_MIN_HEIGHT;
        try {
            final FXViewAndController<EditAccessPointNotesController> viewAndController = UIUtil.loadView(EditAccessPointNotesView.class.getResource("EditAccessPointNotesView.fxml"));
            viewAndController.getController().initApNoteData(accessPoint.getAccessPointNote(), noteImageHandler, projectService);
            if (isSimulatedApView) {
                viewAndController.getController().setOuterSize(SIMULATED_AP_DIALOG_WIDTH + EXTRA_WIDTH_FOR_SCROLLBAR, tabHeight);
            } else {
                viewAndController.getController().setOuterSize(MEASURED_AP_DIALOG_WIDTH, tabHeight);
            }
            return viewAndController;
        } catch (IOException e){
            LOGGER.error("Error loading access point notes fxml view", e);
            return null;
        }
    }

    /**
     * Builds the model selector from the list AccessPointBox prepares and preselects the current
     * type. Simulated views react to item clicks with a confirmation and a full access point
     * replacement; measured views store the chosen vendor model directly.
     */
    private SearchableComboBox<AccessPointType> createApTypeSelectionComboBox(AccessPointService accessPointService,
                                                                             Optional<AccessPointType> selectedAccessPointType) {
        final List<AccessPointType> types = AccessPointBox.createApTypeSelectionList(accessPoint, accessPointService, selectedAccessPointType);
        BaseObjectSelection<AccessPointType> apTypes = new BaseObjectSelection<>();
        apTypes.setOptions(types);

        // If the ap type/model exists in our list of models, we will highlight that.
        if(selectedAccessPointType.isPresent()) {
            apTypes.select(selectedAccessPointType.get());
        } else if (!isSimulatedApView && AccessPointBox.apHasVendorWithoutModel(accessPoint)){
            for(AccessPointType type : types){
                if(type.getModel().isEmpty()
                        && type.getVendorName().equals(accessPoint.getApVendorModel().get().getVendor().getVendor())){
                    apTypes.select(type);
                    break;
                }
            }
        }

        SearchableComboBoxData<AccessPointType> apTypeComboBoxData = new ObjectSelectionSearchableComboBoxData<>(
                apTypes, settings, "ApToolAccessPointType", false);

        // 190 and 22 are passed straight to SearchableComboBox.create.
        final SearchableComboBox<AccessPointType> apTypeSelection = SearchableComboBox.create(new SearchableComboBoxModel<>(apTypeComboBoxData), 190, 22);
        if (isSimulatedApView) {
            apTypeSelection.addItemClickedListener(() -> {
                final AccessPointType clickedAccessPointType = apTypeComboBoxData.selectedItemProperty().get();
                // Nothing happens when there is no vendor model or the clicked type's text equals
                // the current model description, so clicking the current entry needs no
                // confirmation.
                if(accessPoint.getApVendorModel().isPresent()
                        && !clickedAccessPointType.toString().equals(accessPoint.getApVendorModel().get().describe())) {
                    final Alert confirm = UIUtil.createAlert(AlertType.CONFIRMATION, Optional.empty(), Messages.getString("AccessPointBox.ReplaceApModelConfirmation"));
                    final Optional<ButtonType> buttonType = WindowContext.getWindowParentForNode(apTypeSelection.getNode()).showAlert(confirm);
                    if (buttonType.isPresent() && buttonType.get().equals(ButtonType.OK)) {
                        SwingUtilities.invokeLater(() -> {
                            // Selecting the type in the service, then reading getMeasuredRadios
                            // for this access point, runs on the Swing thread. The first element
                            // of the returned set becomes the edited access point on the JavaFX
                            // thread.
                            accessPointService.getAccessPointTypeSelection().select(clickedAccessPointType);
                            final Set<AccessPoint> withMeasuredGroup = accessPointService.getMeasuredRadios(singletonList(this.accessPoint));
                            JavaFXUtil.runLaterInJfxThread(() -> {
                                updateAccessPoint(withMeasuredGroup.iterator().next());
                                // Mounting is reread from the new access point's first radio; a
                                // change of toggle fires the mounting listener, which writes that
                                // mounting and resets tilt on all radios.
                                updateMounting(Optional.empty());
                            });
                        });
                    }
                }
            });
        } else {
            apTypeComboBoxData.selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                AccessPointType newApType = newValue;
                final Optional<AccessPointVendorModel> vendorModel;
                // Create vendor model with vendor name and empty model
                if(newApType.getAccessPointVendorModel().describe().equals(AccessPointBox.NO_VENDOR)){
                    vendorModel = Optional.of(new AccessPointVendorModel(newApType.getVendorName(), ""));
                } else {
                    vendorModel = Optional.of(newApType.getAccessPointVendorModel());
                }
                runUndoableStateChange(() -> accessPoint.setApVendorModel(vendorModel));
            });

        }

        return apTypeSelection;
    }

    private TabPane createMainTabPane(Tab settingsTab, Tab notesTab) {
        TabPane mainTabPane = new TabPane();
        mainTabPane.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
        mainTabPane.getTabs().add(settingsTab);
        mainTabPane.getTabs().add(notesTab);

        // Any tab switch reapplies the dialog size, so both tabs share the same width and height.
        mainTabPane.getSelectionModel().selectedItemProperty().addListener((observableValue, oldValue, newValue) -> {
            updateSimulatedAPMainTabPaneViewSize();
        });

        // Select first tab
        mainTabPane.getSelectionModel().select(0);

        return mainTabPane;
    }

    /**
     * Height comes from the parent scene as for the notes tab; width is 745 for simulated and 630
     * for measured views. The tab pane and the dialog content are both set, deferred to the JavaFX
     * thread.
     */
    private void updateSimulatedAPMainTabPaneViewSize() {
        final double tabHeight = parent.getScene().getHeight() > 880 ? DIALOG_MAX_HEIGHT : DIALOG_MIN_HEIGHT;
        Platform.runLater(() -> {
            final TabPane mainTabPane = (TabPane) mainPane;
            mainTabPane.setMaxHeight(tabHeight);
            if (isSimulatedApView) {
                mainTabPane.setPrefSize(SIMULATED_AP_DIALOG_WIDTH + EXTRA_WIDTH_FOR_SCROLLBAR, tabHeight);
                apEditDialog.setContentSize(SIMULATED_AP_DIALOG_WIDTH + EXTRA_WIDTH_FOR_SCROLLBAR, tabHeight);
            } else {
                mainTabPane.setPrefSize(MEASURED_AP_DIALOG_WIDTH, tabHeight);
                apEditDialog.setContentSize(MEASURED_AP_DIALOG_WIDTH, tabHeight);
            }
        });
    }

    private CheckBox createLinkAntennasCheckBox() {
        CheckBox linkAntennas = new CheckBox();
        linkAntennas.setSelected(accessPoint.isAntennasLinked());
        linkAntennasListenerEnabled = true;
        // A user toggle writes the flag to the model on the Swing thread, then refreshes tilt,
        // height and disabled state on the JavaFX thread. Unlike the other edits, this write is
        // not wrapped in runUndoableStateChange.
        linkAntennas.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if(linkAntennasListenerEnabled) {
                SwingUtilities.invokeLater(() -> {
                    accessPoint.setAntennasLinked(newValue);
                    Platform.runLater(() -> {
                        updateLinkedAntennasRelatedComponents();
                    });
                });
            }
        });

        return linkAntennas;
    }

    /**
     * Syncs the checkbox to a model value without the listener writing that value back.
     */
    private void setLinkAntennasWithoutTriggeringListener(boolean isSelected){
        linkAntennasListenerEnabled = false;
        linkAntennas.setSelected(isSelected);
        linkAntennasListenerEnabled = true;
    }

    private TextField createApNameTextField() {
        TextField apNameTextField = new TextField(accessPoint.getAccessPointNote().getName());
        apNameTextField.setPrefWidth(COLUMN_WIDTH);
        // The name is committed on focus loss only, so typing records no command per key.
        apNameTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            final String text = apNameTextField.getText();
            if (!newValue) {
                runUndoableStateChange(() -> accessPoint.getAccessPointNote().setName(text));
            }
        });
        apNameTextField.setOnKeyReleased(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                // Enter moves focus away from the field, which triggers the focus listener and
                // commits the name.
                mainPane.requestFocus();
            }
        });

        return apNameTextField;
    }

    /**
     * Does nothing for measured views. With an empty argument it uses the first simulated radio's
     * mounting, so a simulated access point must have at least one radio; any mounting other than
     * ceiling, wall or floor clears the toggle.
     */
    public void updateMounting(Optional<Mounting> optionalMounting) {
        if (isSimulatedApView) {
            Mounting mounting = optionalMounting.orElse(accessPoint.getSimulatedRadios().get(0).getMounting());
            if (mounting.equals(Mounting.CEILING)) {
                mountingToggleGroup.selectToggle(ceilingMounting);
            } else if (mounting.equals(Mounting.WALL)) {
                mountingToggleGroup.selectToggle(wallMounting);
            } else if (mounting.equals(Mounting.FLOOR)) {
                mountingToggleGroup.selectToggle(floorMounting);
            } else {
                mountingToggleGroup.selectToggle(null);
            }
        }
    }

    /**
     * Order matters: the checkbox and link controls are synced first, then the radio rows are
     * rebuilt for the new radios, then the notes tab is reloaded for the new access point's note.
     */
    private void updateAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
        setLinkAntennasWithoutTriggeringListener(accessPoint.isAntennasLinked());
        updateLinkAntennasComponentsVisibility();
        updateRadioViews();
        updateNotesTab();
    }

    private void updateNotesTab() {
        editNotesContent = createNotesTabContent(noteImageHandler, projectService);
        notesTab.setContent(editNotesContent.getNode());
    }

    /**
     * Each old RadioEditView is disposed before its grid nodes are removed; every child in row 5
     * or below goes, leaving the common rows untouched.
     */
    private void removeRadioViews() {
        for (RadioEditView radioEditView : radioEditViews) {
            radioEditView.dispose();
        }
        radioEditViews.clear();
        settingsGridPane.getChildren().removeIf(child -> GridPane.getRowIndex(child) >= CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX);
    }

    private void updateRadioViews() {
        removeRadioViews();
        if (isSimulatedApView) {
            settingsGridPane.getRowConstraints().clear();
            // For simulated views the constraints are reset to five default rows for the common
            // area before radio rows are added.
            settingsGridPane.getRowConstraints().setAll(nCopies(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX, new RowConstraints()));
        }
        // Per radio i, five 20 pixel rows are inserted at 5 + 6i and one 10 pixel spacer row is
        // appended. For two radios: rows 5 to 9 and spacer 10, then rows 11 to 15 and spacer 16;
        // each insert index equals the list size at that point.
        for (int i = 0; i < accessPoint.getSimulatedRadios().size(); i++) {
            settingsGridPane.getRowConstraints().addAll(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS,
                    nCopies(RADIO_EDIT_VIEW_NUMBER_OF_ROWS - 1, new RowConstraints(20)));
            settingsGridPane.getRowConstraints().add(new RowConstraints(10));

            final SimulatedRadio radio = this.accessPoint.getSimulatedRadios().get(i);
            // Each view gets this edit view so it can call the public refresh methods back.
            RadioEditView radioEditView = new RadioEditView(radio, commandExecutor,
                    antennaTypeRepository, lengthUnitSelection, txPowerUnitSelection,
                    regulatoryDomainSelection, settings,
                    this);
            radioEditViews.add(radioEditView);

            final Label radioIndexLabel = createRadioIndexLabel(i, radio.isBluetooth());
            GridPane.setValignment(radioIndexLabel, VPos.CENTER);
            GridPane.setFillWidth(radioEditView.getBandChannelSelection().getNode(), false);
            GridPane.setFillHeight(radioEditView.getBandChannelSelection().getNode(), false);
            // First radio row: index label, band/channel label, band/channel selector, an empty
            // cell, then antenna label and selector in columns 4 and 5.
            settingsGridPane.addRow(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS,
                    radioIndexLabel,
                    createBandChannelLabel(),
                    radioEditView.getBandChannelSelection().getNode(),
                    emptyNode(),
                    radioEditView.getAntennaLabel(),
                    radioEditView.getAntennaSelection());

            settingsGridPane.addRow(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 1,
                    emptyNode(),
                    radioEditView.getTxPowerLabelRow(),
                    radioEditView.getTxPowerValueRow());

            settingsGridPane.addRow(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 2,
                    emptyNode(),
                    radioEditView.getAntennaHeightLabel(),
                    radioEditView.getAntennaHeightValueRow());

            // Empty spacer row
            settingsGridPane.addRow(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 5, emptyNode());

            // Spatial streams and short guard interval rows are added only when the view offers
            // both label and control; otherwise offsets 3 and 4 stay empty.
            if (radioEditView.getSpatialStreamsLabel().isPresent() && radioEditView.getSpatialStreamsComboBox().isPresent()) {
                settingsGridPane.addRow(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 3,
                        emptyNode(),
                        radioEditView.getSpatialStreamsLabel().get(),
                        radioEditView.getSpatialStreamsComboBox().get());
            }
            if (radioEditView.getShortGuardIntervalLabel().isPresent() && radioEditView.getShortGuardIntervalCheckBox().isPresent()) {
                settingsGridPane.addRow(CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 4,
                        emptyNode(),
                        radioEditView.getShortGuardIntervalLabel().get(),
                        radioEditView.getShortGuardIntervalCheckBox().get());
            }

            settingsGridPane.add(radioEditView.getAntennaTiltLabel(), 4, CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 1);
            // The tilt view sits in column 5 and spans four rows, offsets 1 to 4, beside the TX
            // power, height, streams and guard interval rows.
            settingsGridPane.add(radioEditView.getAntennaTiltView().getNode(), 5, CONFIG_PANE_FIRST_RADIO_EDIT_VIEW_ROW_INDEX + i * RADIO_EDIT_VIEW_NUMBER_OF_ROWS + 1, 1, 4);

            // Run inside the loop, so it refreshes all views built so far each time; the final
            // pass covers every radio.
            updateLinkedAntennasRelatedComponents();
        }
    }

    /**
     * Refreshes tilt and height from the model, then disables tilt and height editing for every
     * radio except the first when antennas are linked. With three radios linked, radio 0 stays
     * editable and radios 1 and 2 are disabled with the shared tooltip.
     */
    public void updateLinkedAntennasRelatedComponents() {
        updateTiltViews();
        updateRadioHeights();
        for(int ix = 0; ix < radioEditViews.size(); ix++){
            final RadioEditView radioEditView = radioEditViews.get(ix);
            final boolean isDisabled = accessPoint.isAntennasLinked() && ix > 0;
            radioEditView.getAntennaTiltView().setDisable(isDisabled, SimulatedRadioHelper.getLinkAntennasTooltipText());
            radioEditView.getAntennaHeightTextField().setDisable(isDisabled);
            if(isDisabled){
                Tooltip.install(radioEditView.getAntennaHeightValueRow(), LINKED_ANTENNAS_TOOL_TIP);
            } else {
                Tooltip.uninstall(radioEditView.getAntennaHeightValueRow(), LINKED_ANTENNAS_TOOL_TIP);
            }
        }
    }

    /**
     * Pairs views and radios by index, so radioEditViews must match the order and size of
     * getSimulatedRadios. Each radio is copied with a new ID on the AWT thread, and the JavaFX
     * thread reads only that copy.
     */
    public void updateTiltViews() {
        for (int i = 0; i < radioEditViews.size(); i++) {
            final RadioEditView radioEditView = radioEditViews.get(i);
            final SimulatedRadio radio = accessPoint.getSimulatedRadios().get(i);
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                final SimulatedRadio radioCopy = (SimulatedRadio) radio.copyWithId(new ID());
                Platform.runLater(() -> radioEditView.updateTiltViewFromModel(radioCopy));
            });
        }
    }

    /**
     * Uses the same index pairing and copy-on-AWT-thread pattern as updateTiltViews, for antenna
     * heights.
     */
    public void updateRadioHeights() {
        for (int i = 0; i < radioEditViews.size(); i++) {
            final RadioEditView radioEditView = radioEditViews.get(i);
            final SimulatedRadio radio = accessPoint.getSimulatedRadios().get(i);
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                final SimulatedRadio radioCopy = (SimulatedRadio) radio.copyWithId(new ID());
                Platform.runLater(() -> radioEditView.updateHeightFromModel(radioCopy));
            });
        }
    }

    /**
     * Every undoable edit from this dialog goes through here. A CommandException is rethrown as an
     * unchecked RuntimeException on the AWT thread rather than reported to the user.
     */
    private void runUndoableStateChange(Runnable runnable) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            try {
                commandExecutor.executeAndRecord(new AtomicOperationCommand(runnable));
            } catch (CommandException e) {
                throw new RuntimeException("Programming error", e);
            }
        });
    }

    /**
     * Visualization updates are blocked until the dialog is shown; the callback passed to show
     * lifts the block (it may run at once when called on the JavaFX thread, so the block comes first).
     */
    public void show() {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        apEditDialog.show(Optional.of(() -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
    }

    /**
     * A new Label on each call, because a JavaFX node can belong to only one parent and the grid
     * uses several empty cells.
     */
    public static Node emptyNode() {
        return new Label();
    }

    /**
     * Tags wrap with a 10 pixel gap and the pane takes the spare width in its HBox beside the add
     * button.
     */
    public static FlowPane createTagsFlowPane() {
        final FlowPane tagsFlowPane = new FlowPane();
        tagsFlowPane.setHgap(10);
        tagsFlowPane.setVgap(10);
        HBox.setHgrow(tagsFlowPane, Priority.ALWAYS);
        return tagsFlowPane;
    }

    public static HBox createTagEditMainPane() {
        // 5 pixels separate the add tag button from the tag flow pane.
        final HBox tagEditMainPane = new HBox(5);
        tagEditMainPane.setAlignment(Pos.TOP_LEFT);
        return tagEditMainPane;
    }
}

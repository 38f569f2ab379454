/*
 * Drives the area options dialog's content. It binds one user-defined area's name, color, coverage
 * requirement and device rows to JavaFX controls, and writes each edit back to the area. Control
 * events run on the JavaFX thread and hand model writes to the Swing event thread with
 * SwingUtilities.invokeLater, while work that touches controls goes back through
 * Platform.runLater. initComponentData must be called once after FXML injection. It fills the
 * controls, builds one row per area item, and then takes a text snapshot that the owning view
 * compares with captureValues on close to tell whether anything changed.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.math.util.BasicMathUtils;
import com.sellenia.sitesurvey.FXViewAndController;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.sitesurvey.ui.note.NoteInputController;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AreaOptionsController {
    private static final Logger LOGGER = Logger.getLogger(AreaOptionsController.class);
    /**
     * Holds the snapshot from captureValues. It stays empty until initComponentData sets it, and
     * the view compares it with fresh values, ignoring case, when the dialog hides.
     */
    private String prevText;
    @FXML
    private Label areaOptionsProfileLabel;
    @FXML
    private TextField areaOptionsTextField;
    @FXML
    private Label coverageProfileLabel;
    @FXML
    private ComboBox<Object> coverageProfileCombobox;
    @FXML
    private Label devicesLabel;
    @FXML
    private Label totalLabel;
    @FXML
    private Button addDevicesButton;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private GridPane areaItemsGrid;
    @FXML
    private Tab notesTab;
    @FXML
    private Tab optionsTab;
    @FXML
    private BorderPane borderPane;
    @FXML
    private ComboBox<Color> areaColorCombobox;
    /**
     * Nested controller of the included notes view, injected by FXMLLoader. initComponentData
     * hands it the area's note, and the view asks it whether closing is allowed.
     */
    @FXML
    private NoteInputController noteInputController;

    /**
     * Set by initComponentData; the methods that read the area go through it, so they must not run
     * before that call.
     */
    private AreaOptionsModel model;
    private WindowContext currentWindowContext;

    public AreaOptionsController() {
        this.prevText = "";
    }

    @FXML
    private void initialize() {
        localizeLabels();
    }

    private void localizeLabels() {
        this.areaOptionsProfileLabel.setText(Messages.getString("AreaOptionsView.NameLabel"));
        this.coverageProfileLabel.setText(Messages.getString("AreaOptionsView.CoverageProfileLabel"));
        this.devicesLabel.setText(Messages.getString("AreaOptionsView.DevicesLabel"));
        this.optionsTab.setText(Messages.getString("AreaOptionsView.Options"));
        this.addDevicesButton.setText(Messages.getString("AreaOptionsView.AddDevices"));
    }

    /**
     * The order matters: the controls are filled first, the item rows are built next, and only
     * then is prevText captured, so the snapshot already holds the initial combobox value and
     * totals. A failure to load a row view is logged, and the rest of the setup still runs.
     */
    public void initComponentData(AreaOptionsModel model, WindowContext windowContext, NoteImageHandler imageHandler, ProjectService projectService) {
        this.model = model;
        this.currentWindowContext = windowContext;

        initProfileNameField();
        initAreaColorPicker();
        initCoverageCombobox();
        initAddDevicesButton();
        // The notes tab title is a format string filled with the area note's current note count.
        final String initialTabTitle = String.format(Messages.getString("AreaOptionsView.Notes"), this.model.getCurrentCapacityArea().get().getUserDefinedAreaNote().getNotes().size());
        JavaFXUtil.runLaterInJfxThread(() -> this.notesTab.setText(initialTabTitle));
        try {
            initAreaItemsPane();
        } catch (IOException e) {
            LOGGER.error("application grid initialization failed", e);
        }

        this.noteInputController.initNoteFlowController(model.getCurrentCapacityArea().get().getUserDefinedAreaNote(), imageHandler, projectService.getCurrentUserName());
        // Snapshot of the initial state, compared on close to detect changes
        this.prevText = captureValues();
        updateTotalClientsLabel();
        // Focus is deferred with Platform.runLater so it is requested after the selection change
        // has been handled.
        this.notesTab.setOnSelectionChanged(event -> {
            if (this.notesTab.isSelected()) {
                Platform.runLater(() -> this.noteInputController.focusTextArea());
            }
        });

    }

    /**
     * The colors offered are the model map's keys in insertion order, and the map's names label
     * both the list cells and the button cell. The listener is attached before the first value is
     * set, so that initial selection also passes through it. When the area's stored color is not
     * one of the keys, the first key is selected and can be written to the area.
     */
    private void initAreaColorPicker() {
        this.areaColorCombobox.getItems().addAll(new ArrayList<>(this.model.getAreaColorMap().keySet()));
        this.areaColorCombobox.setCellFactory(AbstractAreaDialogController.createAreaColorComboboxListViewCallback(this.model.getAreaColorMap()));
        this.areaColorCombobox.setButtonCell(AbstractAreaDialogController.createAreaColorComboboxListCellStyleChangeListener(this.model.getAreaColorMap()));
        this.areaColorCombobox.getSelectionModel().selectedItemProperty().addListener(createAreaColorComboboxChangeListener());
        Color color = Color.web(this.model.getCurrentCapacityArea().get().getColor());
        if (model.getAreaColorMap().containsKey(color)) {
            this.areaColorCombobox.setValue(color);
        } else {
            this.areaColorCombobox.setValue(this.model.getAreaColorMap().keySet().iterator().next());
        }
    }

    /**
     * Writes the chosen color to the area as an RGB hex string on the Swing event thread; a null
     * selection is ignored.
     */
    private ChangeListener<Color> createAreaColorComboboxChangeListener() {
        return (observable, oldColor, newColor) ->
                SwingUtilities.invokeLater(() -> {
                    if (newColor != null && !this.model.getCurrentCapacityArea().get().getColor().equals(newColor)) {
                        this.model.getCurrentCapacityArea().get().setColor(ColorUtils.toRGBHexString(newColor));
                    }
                }
        );
    }

    /**
     * The content is filled and the initial value set before the listener is attached, so opening
     * the dialog does not write the requirement back to the area.
     */
    private void initCoverageCombobox() {
        updateCoverageRequirementComboboxContent();
        this.coverageProfileCombobox.setCellFactory(AbstractAreaDialogController.createProfileComboboxListViewCallback(true));
        this.coverageProfileCombobox.getSelectionModel().selectedItemProperty().addListener(createCoverageRequirementComboboxChangeListener(Optional.empty()));
    }

    /**
     * Only Requirement values are acted on, and only after the current event, via
     * Platform.runLater. Picking the placeholder never becomes the area's requirement. If there
     * was no earlier Requirement and the list holds more than one profile, the first profile is
     * selected instead. Any other Requirement is written to the area on the Swing thread unless it
     * already equals the area's current one.
     */
    private ChangeListener<Object> createCoverageRequirementComboboxChangeListener(Optional<UserDefinedAreaItem> item) {
        return (observable, oldValue, newValue) -> {
            if (newValue != null && newValue instanceof Requirement) {
                Platform.runLater(() -> {
                    // The "configure" entry restores the previous selection and opens the editor
                    if (newValue.equals(model.getDummyConfigureRequirementItem())) {
                        if (oldValue != null && oldValue instanceof Requirement) {
                            this.coverageProfileCombobox.setValue(oldValue);
                        } else if (this.model.getRequirementProfileList().size() > 1) {
                            this.coverageProfileCombobox.setValue(this.model.getRequirementProfileList().get(0));
                        }
                        openCoverageRequirementsEditorDialog();
                    } else if (newValue != null) {
                        if (!this.model.getCurrentCapacityArea().get().getRequirement().equals(newValue)) {
                            SwingUtilities.invokeLater(() ->
                                    this.model.getCurrentCapacityArea().get().setRequirement((Requirement) newValue));
                        }
                    }
                });
            }
        };
    }

    /**
     * Appends the profiles followed by the configure placeholder, so the placeholder is always the
     * last entry; callers must clear the items before refilling. The area's requirement is
     * selected if the list contains it, otherwise the first profile is. Example: profiles [A, B]
     * and area requirement C give items [A, B, placeholder] with A selected.
     */
    private void updateCoverageRequirementComboboxContent() {
        this.coverageProfileCombobox.getItems().addAll(this.model.getRequirementProfileList());
        this.coverageProfileCombobox.getItems().add(model.getDummyConfigureRequirementItem());
        if (this.model.getRequirementProfileList().contains(this.model.getCurrentCapacityArea().get().getRequirement())) {
            this.coverageProfileCombobox.setValue(this.model.getCurrentCapacityArea().get().getRequirement());

        } else {
            this.coverageProfileCombobox.setValue(this.model.getRequirementProfileList().get(0));
        }
    }

    /**
     * Opens the coverage requirement editor for this area, seeded with its current requirement and
     * the shared profile list. The combobox is refreshed only when that dialog reports back
     * through the listener below.
     */
    private void openCoverageRequirementsEditorDialog() {
        final CoverageRequirementModel coverageRequirementModel = new CoverageRequirementModel(
                this.model.getCapacityRelatedAreaService(),
                this.model.getRequirementsService(),
                Optional.of(this.model.getCurrentCapacityArea().get()),
                this.model.getCurrentCapacityArea().get().getRequirement(),
                this.model.getRequirementProfileList());
        final CoverageRequirementView coverageRequirementView = new CoverageRequirementView(
                currentWindowContext,
                coverageRequirementModel,
                createCoverageRequirementDialogClosedListener(),
                Optional.empty(),
                Optional.empty());
        coverageRequirementView.setVisible(true);
    }

    /**
     * After the editor closes, the profile list is reloaded from the requirements service on the
     * Swing thread. The combobox is then cleared and refilled on the JavaFX thread; the clear is
     * needed because the refill appends. Reselecting the area's own requirement is stopped by the
     * equality check in the change listener, so it is not written again.
     */
    private Optional<UpdateListener> createCoverageRequirementDialogClosedListener() {
        return Optional.of(() -> SwingUtilities.invokeLater(() -> {
            this.model.getRequirementProfileList().clear();
            this.model.getRequirementProfileList().addAll(this.model.getRequirementsService().listRequirements());
            Platform.runLater(() -> {
                this.coverageProfileCombobox.getItems().clear();
                updateCoverageRequirementComboboxContent();
            });

        }));
    }

    /**
     * Each text change posts the new text to the Swing thread, where it is stored as the area's
     * name only if it differs. Setting the initial text before adding the listener therefore
     * causes no write.
     */
    private void initProfileNameField() {
        this.areaOptionsTextField.setText(this.model.getCurrentCapacityArea().get().getName());
        this.areaOptionsTextField.textProperty().addListener((ChangeListener<String>) (observable, oldName, newName) -> SwingUtilities.invokeLater(() -> {
            if (!this.model.getCurrentCapacityArea().get().getName().equals(newName)) {
                this.model.getCurrentCapacityArea().get().setName(newName);
            }
        }));
    }

    private void initAddDevicesButton() {
        // The new item is attached to the area before it goes into the repository, so the listeners
        // that the repository tells count it in the area; the grid is rebuilt only after both steps.
        addDevicesButton.setOnAction(event -> SwingUtilities.invokeLater(() -> {
            UserDefinedAreaItem newItem = this.model.getCapacityRelatedAreaService().createDefaultAreaItem();
            this.model.getCurrentCapacityArea().get().addUserDefinedAreaItem(newItem);
            this.model.getCapacityRelatedAreaService().getUserDefinedAreaItemRepository().add(newItem);
            Platform.runLater(this::updateAreaItemsGrid);
        }));

    }

    /**
     * Adds one loaded row view per area item into column 0, in list order. Each row gets listeners
     * to rebuild the whole grid and to refresh the total label. The boolean passed is true for
     * every row except the last: with 3 items, rows 0 and 1 get true and row 2 gets false. With no
     * items, only the total label is refreshed.
     */
    private void initAreaItemsPane() throws IOException {
        int rowCount = 0;

        final int lastItemIndex = this.model.getCurrentCapacityArea().get().listUserDefinedAreaItems().size();

        if (this.model.getCurrentCapacityArea().get().listUserDefinedAreaItems().size() == 0) {
            updateTotalClientsLabel();
        } else {
            for (UserDefinedAreaItem item : this.model.getCurrentCapacityArea().get().listUserDefinedAreaItems()) {
                FXViewAndController areaItemRowView = UIUtil.loadView(AreaItemRowController.class.getResource("AreaItemRowView.fxml"));
                AreaItemRowController areaItemRowController = (AreaItemRowController) areaItemRowView.getController();

                final UpdateListener updateTotalUsageLabelListener = this::updateTotalClientsLabel;
                final UpdateListener rebuildGridListener = this::updateAreaItemsGrid;
                areaItemRowController.initComponentData(
                        model,
                        item,
                        rebuildGridListener,
                        updateTotalUsageLabelListener,
                        rowCount < (lastItemIndex - 1),
                        currentWindowContext);

                this.areaItemsGrid.add(areaItemRowView.getNode(), 0, rowCount++);
            }
        }
    }

    /**
     * Rows are rebuilt from scratch rather than patched, so the existing children are removed
     * first; without the clear, the new rows would be added over the old ones at the same grid
     * positions.
     */
    private void updateAreaItemsGrid() {
        this.areaItemsGrid.getChildren().clear();
        try {
            initAreaItemsPane();
            updateTotalClientsLabel();
        } catch (IOException e) {
            LOGGER.error("updating area items grid failed", e);
        }
    }

    /**
     * Sums the device counts and, over all items, each item's devices times its total bit rate in
     * Mbps, then fills the ${count} and ${value} placeholders of the total message. With zero
     * devices, a fixed no-requirements text is shown instead. Example: items with 5 devices at 2.0
     * Mbps and 3 at 1.5 Mbps give count 8 and value 14.5 before BasicMathUtils.roundValue.
     */
    private void updateTotalClientsLabel() {
        int totalCount = 0;
        double totalValue = 0;
        for (UserDefinedAreaItem item : this.model.getCurrentCapacityArea().get().listUserDefinedAreaItems()) {
            totalCount += item.getNumberOfDevices();
            totalValue += item.getNumberOfDevices() * item.getUsageProfile().calculateTotalBitRateMbpsForAllApplications();
        }
        String totalLabelValue;
        if (totalCount > 0) {
            final double roundValue = BasicMathUtils.roundValue(totalValue);
            totalLabelValue = Messages.getString("AreaOptionsView.TotalLabel").replace("${count}", Integer.toString(totalCount)).replace("${value}", Double.toString(roundValue));
        } else {
            totalLabelValue = Messages.getString("AreaOptionsView.NoCapacityRequirementsSetText");
        }
        this.totalLabel.setText(totalLabelValue);
    }

    /**
     * Builds the change-detection snapshot: the same total text as the label, then '#', then the
     * device profile display names joined in item order, then '#', then the combobox value's
     * string form. Changes to device counts, usage bit rates, device profiles or the selected
     * requirement alter the string; edits to the name and color are not part of it.
     */
    public String captureValues() {
        String totalLabelAndOptionsText = "";
        int totalCount = 0;
        double totalValue = 0;
        String deviceProfiles = "";
        for (UserDefinedAreaItem item : this.model.getCurrentCapacityArea().get().listUserDefinedAreaItems()) {
            totalCount += item.getNumberOfDevices();
            totalValue += item.getNumberOfDevices() * item.getUsageProfile().calculateTotalBitRateMbpsForAllApplications();
            deviceProfiles += item.getDeviceProfile().getDisplayName();
        }
        if (totalCount > 0) {
            final double roundValue = BasicMathUtils.roundValue(totalValue);
            totalLabelAndOptionsText = Messages.getString("AreaOptionsView.TotalLabel").replace("${count}", Integer.toString(totalCount)).replace("${value}", Double.toString(roundValue));
        } else {
            totalLabelAndOptionsText = Messages.getString("AreaOptionsView.NoCapacityRequirementsSetText");
        }
        return totalLabelAndOptionsText + "#" + deviceProfiles + "#" + this.coverageProfileCombobox.getValue();
    }

    public String getPrevText() {
        return prevText;
    }

    public void setPrevText(String prevText) {
        this.prevText = prevText;
    }

    /**
     * The view's note listener calls this with a freshly formatted title when the note count
     * changes.
     */
    public void updateTabTitle(String title) {
        this.notesTab.setText(title);
    }

    NoteInputController getNoteInputController() {
        return noteInputController;
    }
}

/*
 * Builds the body of the auto-planner dialog: an info text, a searchable access-point model
 * picker, a notifications text, a transmit-power overview, and an advanced-options pane loaded
 * from a second FXML with its own controller. The constructor loads that options pane before FXML
 * injection. initialize then wires the picker, listeners and texts. prepareToShow collapses the
 * options pane and refreshes the plan target each time the dialog opens. The overview string is
 * rebuilt from the selected access-point type and the model's per-band transmit powers, and the
 * options controller shares the planButtonEnabled flag that the enclosing view reads.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointTypeComboboxTooltipRenderer;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBoxModel;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Power;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextFlow;

public class AutoPlanningDialogController {

    @FXML
    private StackPane rootPane;
    @FXML
    private TextFlow infoText;
    @FXML
    private Label accessPointModelLabel;
    @FXML
    private Pane accessPointModelPane;
    @FXML
    private TextFlow notificationsText;
    @FXML
    private TextFlow overviewText;
    @FXML
    private Label advancedOptionsLabel;
    /**
     * Created in initialize rather than injected; accessPointTypeUpdateAction reads it, so
     * initialize assigns it before making that first call.
     */
    private SearchableComboBox<AccessPointType> searchableAccessPointTypeComboBox;

    private final AutoPlannerModel model;
    private final WindowContext parent;

    /**
     * Stays out of rootPane except while advanced options are open: showAdvancedOptions stacks it
     * on top of the main content and hideAdvancedOptions removes it.
     */
    private final AnchorPane advancedOptionsPane;
    private final AutoPlanningOptionsDialogController autoPlanningOptionsDialogController;
    /**
     * Starts true and is handed to the options controller, which may change it; the enclosing view
     * disables its create button whenever this is false.
     */
    private final BooleanProperty planButtonEnabled = new SimpleBooleanProperty(true);
    /**
     * Holds the overview text; a listener added in initialize re-renders overviewText on each
     * change, so updateOverview only has to set it.
     */
    private final StringProperty overview = new SimpleStringProperty();
    private ReportingHooks analyticsService;


    /**
     * Loads the advanced-options FXML eagerly through a controller factory, so the options
     * controller gets this model and window, the shared plan-button flag and a callback that
     * removes the pane again. Any load failure is rethrown unchecked, so construction fails
     * outright instead of leaving the two final fields unset.
     */
    public AutoPlanningDialogController(AutoPlannerModel model, WindowContext parent, ViewOffsetManager viewOffsetManager,
                                        NoteImageHandler noteImageHandler, ProjectService projectService, ReportingHooks analyticsService,
                                        UserSettings userSettings, CommandHistory commandExecutor) {
        this.model = model;
        this.parent = parent;
        this.analyticsService = analyticsService;

        try {
            FXMLLoader advancedOptionsLoader = new FXMLLoader(AutoPlanningOptionsDialogController.class.getResource("AutoPlanner.fxml"));
            advancedOptionsLoader.setControllerFactory(controllerClass -> new AutoPlanningOptionsDialogController(model, parent, planButtonEnabled, viewOffsetManager,
                    analyticsService, userSettings, noteImageHandler, projectService, this::hideAdvancedOptions, commandExecutor));
            advancedOptionsPane = advancedOptionsLoader.load();
            autoPlanningOptionsDialogController = advancedOptionsLoader.getController();
        } catch (Exception e) {
            throw new RuntimeException("Error instantiating AI planner U/I", e);
        }
    }

    @FXML
    private void initialize() {
        // Binding the options pane's preferred size to rootPane makes it cover the whole dialog
        // body when it is stacked on top.
        advancedOptionsPane.prefWidthProperty().bind(rootPane.widthProperty());
        advancedOptionsPane.prefHeightProperty().bind(rootPane.heightProperty());

        // The text flows lose their stylesheet classes; each formatEmphasizedText call instead
        // passes inline styles, one for normal runs and one for bold runs.
        infoText.getStyleClass().clear();
        notificationsText.getStyleClass().clear();
        overviewText.getStyleClass().clear();
        UIUtil.formatEmphasizedText(infoText, Messages.getString("AIPlannerView.Info"),
                "-fx-fill: -text-color", "-fx-fill: -text-color; -fx-font-weight: bold");

        accessPointModelLabel.setText(Messages.getString("AIPlannerView.AccessPointModel"));
        accessPointModelLabel.getStyleClass().clear();
        accessPointModelLabel.getStyleClass().add("font-color-secondary-accent");
        searchableAccessPointTypeComboBox = initAccessPointsComboBox();
        accessPointModelPane.getChildren().add(searchableAccessPointTypeComboBox.getNode());

        advancedOptionsLabel.setText(Messages.getString("AIPlannerView.AdvancedOptions"));
        advancedOptionsLabel.getStyleClass().clear();
        advancedOptionsLabel.getStyleClass().add("font-color-header");
        advancedOptionsLabel.setCursor(Cursor.HAND);
        advancedOptionsLabel.setOnMouseClicked(event -> showAdvancedOptions());

        // Notifications come from the options controller, and each new value is rendered with the
        // same normal and bold styles as the other texts.
        autoPlanningOptionsDialogController.notificationsProperty().addListener((observable, oldValue, newValue) ->
            UIUtil.formatEmphasizedText(notificationsText, newValue, "-fx-fill: -text-color",
                    "-fx-fill: -text-color; -fx-font-weight: bold"));
        overview.addListener((observable, oldValue, newValue) ->
                UIUtil.formatEmphasizedText(overviewText, newValue, "-fx-fill: -text-color",
                        "-fx-fill: -text-color; -fx-font-weight: bold"));
        // Runs once so the overview and tooltip match the selection present when the dialog is
        // built, before any update listener has fired.
        accessPointTypeUpdateAction();
    }

    /**
     * Stacks the options pane above the main content, then makes three reporting calls labelled
     * with the auto-planner tool type, the middle one paired with "Advanced Options".
     */
    private void showAdvancedOptions() {
        rootPane.getChildren().add(advancedOptionsPane);
        String label = AnalyticsToolUsage.AUTO_PLANNER.getTypeAsString();
        analyticsService.onWarning(label);
        analyticsService.onPair(label, "Advanced Options");
        analyticsService.onInfo(label);
    }

    private void hideAdvancedOptions() {
        rootPane.getChildren().remove(advancedOptionsPane);
    }

    /**
     * Wraps the model's access-point-type selection in a searchable combo box. It subscribes to
     * selection and option updates so both refresh the overview and tooltip. It also listens to
     * the transmit power of each known band, so power changes rebuild the overview.
     */
    private SearchableComboBox<AccessPointType> initAccessPointsComboBox() {
        BaseObjectSelection<AccessPointType> accessPointTypeSelection = model.getAccessPointTypeManager().getAccessPointTypeSelection();
        ObjectSelectionSearchableComboBoxData<AccessPointType> objectSelectionSearchableComboBoxData = new ObjectSelectionSearchableComboBoxData<>(
                accessPointTypeSelection, model.getSystemSettings(), "AutoplannerAccessPointType");
        FrequencyBand.KNOWN_VALUES.forEach(frequencyBand ->
                model.getTransmitPowerValue(frequencyBand).addListener((InvalidationListener) value -> updateOverview()));
        SearchableComboBox<AccessPointType> searchableAccessPointTypeComboBox = SearchableComboBox.create(new SearchableComboBoxModel<>(objectSelectionSearchableComboBoxData), 332,0);
        Parent node = searchableAccessPointTypeComboBox.getNode();
        // The refresh is run through runLaterInJfxThread because it changes scene content: the
        // overview text flow and the combo box tooltip.
        UpdateListener accessPointTypeUpdateListener = () -> JavaFXUtil.runLaterInJfxThread(this::accessPointTypeUpdateAction);
        accessPointTypeSelection.addSelectionUpdateListener(accessPointTypeUpdateListener);
        accessPointTypeSelection.addOptionsUpdateListener(accessPointTypeUpdateListener);
        // Installs the first tooltip; accessPointTypeUpdateAction installs a new one for each
        // later selection.
        createTooltipForAccessPointsComboBox(node, accessPointTypeSelection);
        return searchableAccessPointTypeComboBox;
    }

    private void accessPointTypeUpdateAction() {
        updateOverview();
        createTooltipForAccessPointsComboBox(searchableAccessPointTypeComboBox.getNode(),
                model.getAccessPointTypeManager().getAccessPointTypeSelection());
    }

    /**
     * With no selected type, the overview becomes empty. Otherwise it is the localized Tx-power
     * label, then ": ", then one entry per band in knownValuesInOrder order. A band is skipped
     * when the type has no radio on it or its power is not known. Example: radios on two bands,
     * both known, give "label: band1 *p1*, band2 *p2*".
     */
    private void updateOverview() {
        AccessPointType accessPointType = (AccessPointType) model.getAccessPointTypeManager().getAccessPointTypeSelection().getSelectedObject();
        StringBuilder overviewBuilder = new StringBuilder();
        if (accessPointType != null) {
            overviewBuilder.append(Messages.getString("AIPlannerView.TxPower"));
            overviewBuilder.append(": ");
            // An AtomicBoolean gives the lambda a flag it can change; getAndSet(false) returns
            // true only for the first band written, so ", " precedes every later band.
            final AtomicBoolean firstFrequencyBand = new AtomicBoolean(true);
            FrequencyBand.knownValuesInOrder().forEach(frequencyBand -> {
                if (accessPointType.radioTypes().filter(radio -> frequencyBand.equals(radio.getFrequencyBand())).findFirst().isPresent()) {
                    Power txPower = model.getTransmitPowerValue(frequencyBand).getValue();
                    if (txPower.isKnown()) {
                        if (!firstFrequencyBand.getAndSet(false)) {
                            overviewBuilder.append(", ");
                        }
                        overviewBuilder.append(frequencyBand.describe());
                        overviewBuilder.append(" *");
                        // The power is formatted in whichever unit the model's Tx-power unit
                        // selection currently holds.
                        overviewBuilder.append(model.getTxPowerUnitSelection().getSelected().powerToDisplayFormat(txPower));
                        overviewBuilder.append("*");
                    }
                }
            });
        }
        overview.set(overviewBuilder.toString());
    }


    /**
     * Renders the selected type's tooltip as HTML at the 500 tooltip width and installs it on the
     * combo box node.
     */
    private void createTooltipForAccessPointsComboBox(Parent comboBoxPane,
                                                      BaseObjectSelection<AccessPointType> apTypeSelection) {
        AccessPointType accessPointType = apTypeSelection.getSelectedObject();
        String tooltipText = AccessPointTypeComboboxTooltipRenderer.createToolTipFX(accessPointType);
        Tooltip.install(comboBoxPane, ToolTipUtil.createHtmlTooltipJfx(tooltipText,
                ToolTipUtil.TOOLTIP_WIDTH_500));
    }

    public BooleanProperty getPlanButtonEnabled() {
        return planButtonEnabled;
    }

    /**
     * Delegates to the options controller; the view calls this when the user confirms a plan,
     * before notifying its listener.
     */
    public void saveSettings() {
        autoPlanningOptionsDialogController.saveSettings();
    }

    /**
     * Called by the view on every show: it returns the dialog to its main page, then asks the
     * options controller to update the plan target for the parent window.
     */
    public void prepareToShow() {
        hideAdvancedOptions();
        autoPlanningOptionsDialogController.executeUpdatePlanTarget(parent);
    }
}

/*
 * Builds and shows a dialog for choosing how live requirements are filtered by SSID: following the
 * associated network, a manual SSID plus frequency band, or off. The dialog also opens the editor
 * of the active coverage requirement. show builds the node tree in createContentPane, then wraps
 * it in a ContextDialog whose close button, like Escape or Enter in the SSID box, runs
 * closeAndSave. Radio buttons write into the LiveRequirementsController when clicked, while SSID
 * selection changes and closing go through applyConfiguration, which hands its work to the AWT
 * thread. Opening the requirement editor hops from the Swing thread to the JavaFX thread, and
 * blocks visualization updates until that editor reports it has closed.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.AssociationSource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

import javax.swing.SwingUtilities;

public class LiveRequirementsConfigurationView {

    /**
     * Preferred width, in pixels, of the SSID combo box.
     */
    private final static int SSID_FILTER_BOX_WIDTH = 230;

    /**
     * Preferred size of the dialog's root pane, applied in prepareDialogContent.
     */
    private static final int CONTENT_PREF_WIDTH = 350;
    private static final int CONTENT_PREF_HEIGHT = 200;

    private final LiveRequirementsController liveRequirementsController;
    private final AssociationSource wifiAssociationMonitor;
    private final CapacityRelatedAreaService capacityAreaService;
    private final RequirementsService requirementsService;
    private final VisualizationControl visualizationControl;

    /**
     * Set in show; closeAndSave disposes it, so show must run before any close path.
     */
    private ContextDialog<ContextDialogController> contextDialog;
    /**
     * Shows the active requirement's name; it is created in createContentPane and renamed when the
     * requirement editor closes.
     */
    private Hyperlink currentRequirementNameLink;
    private BorderPane mainPane;
    private GridPane content;
    private StackPane stackPane;
    /**
     * Filled while the main grid is built, but placed inside the manual pane by
     * createManualSelectionPane.
     */
    private ComboBox<String> ssidFilterBox;

    public LiveRequirementsConfigurationView(LiveRequirementsController liveRequirementsController,
                                             AssociationSource wifiAssociationMonitor,
                                             CapacityRelatedAreaService capacityAreaService,
                                             RequirementsService requirementsService,
                                             VisualizationControl visualizationControl) {
        this.liveRequirementsController = liveRequirementsController;
        this.wifiAssociationMonitor = wifiAssociationMonitor;
        this.capacityAreaService = capacityAreaService;
        this.requirementsService = requirementsService;
        this.visualizationControl = visualizationControl;
    }

    /**
     * Rebuilds every widget on each call, so each dialog reads the controller's current state
     * afresh.
     */
    public void show(WindowContext parentWindow) {
        prepareDialogContent();
        // The right button is the only button set here, and it saves before disposing.
        contextDialog = new ContextDialog.ContextDialogBuilder(parentWindow)
            .setContentNode(mainPane)
            .setCssStyles(getClass().getResource("live-requirements-configuration-style.css").toExternalForm())
            .setDialogTitle(Messages.getString("LiveRequirementsConfigurationView.Title"))
            .setRightButtonText(Messages.getString("CloseButton.Name"))
            .setRightButtonAction(this::closeAndSave)
            .setHelpTooltip(Messages.getString("LiveRequirementsConfigurationView.HelpTooltipText"))
            .build();

        contextDialog.show();
    }

    private void prepareDialogContent() {
        createContentPane();

        mainPane.setPrefHeight(CONTENT_PREF_HEIGHT);
        mainPane.setPrefWidth(CONTENT_PREF_WIDTH);
    }

    private void createContentPane() {
        content = new GridPane();
        content.setAlignment(Pos.TOP_LEFT);
        content.getStyleClass().add("grid");

        mainPane = new BorderPane();
        mainPane.setLeft(content);
        mainPane.getStyleClass().add("rootPane");

        int row = 0;

        ssidFilterBox = new ComboBox<>();
        ssidFilterBox.setPrefWidth(SSID_FILTER_BOX_WIDTH);
        addDefaultKeyListener(ssidFilterBox);
        // Copied into a modifiable list so the empty SSID can be dropped and the list sorted
        // without touching the controller's set.
        List<String> allObservedSsidsSet = new ArrayList<>(liveRequirementsController.getAllObservedSsidsSet());
        allObservedSsidsSet.remove("");

        // Joins the names of the current associations; known associations "Office" and "Lab" give
        // "Office, Lab". With no associations it holds the localized no-association message, and
        // if none is known with a non-empty ESSID it stays empty.
        StringBuilder sb = new StringBuilder();
        if (wifiAssociationMonitor.getAssociations().isEmpty()) {
            sb.append(Messages.getString("LiveRequirementsConfigurationView.NoAssociation"));
        } else {
            for (Association association : wifiAssociationMonitor.getAssociations().values()) {
                // Skips unknown associations and ones whose ESSID is null, absent or blank, so
                // only readable names enter the joined text.
                if (association.isKnown()
                        && association.getEssid() != null
                        && association.getEssid().isPresent()
                        && !association.getEssid().get().isEmpty()) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(association.getEssid().get());
                }
            }
        }

        // With nothing observed, the joined association text becomes the only entry, so the box is
        // never empty.
        if (allObservedSsidsSet.isEmpty()) {
            allObservedSsidsSet.add(sb.toString());
        }

        // Collator orders by the default locale's rules rather than by raw character codes.
        Collections.sort(allObservedSsidsSet, Collator.getInstance());
        ssidFilterBox.getItems().addAll(allObservedSsidsSet);

        // initial value
        ssidFilterBox.getSelectionModel().select(sb.toString());
        // The selection above is only a starting point. ASSOCIATED picks index 0, the first name
        // in sorted order. CUSTOM keeps the stored SSID only while it is still listed. Any other
        // type leaves the earlier selection.
        switch (liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType()) {
            case ASSOCIATED:
                ssidFilterBox.getSelectionModel().select(0);
                break;
            case CUSTOM:
                String currCustomSsidFilter = liveRequirementsController.getLiveRequirementSsidFilter().getCurrCustomSsidFilter();
                if (ssidFilterBox.getItems().contains(currCustomSsidFilter)) {
                    ssidFilterBox.getSelectionModel().select(currCustomSsidFilter);
                } else {
                    ssidFilterBox.getSelectionModel().select(0);
                }
                break;
        }

        // Registered after the initial selection, so building the dialog applies nothing;
        // afterwards each change of selected index is applied at once with the active requirement.
        ssidFilterBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) ->
                applyConfiguration(ssidFilterBox.getSelectionModel().getSelectedIndex(), ssidFilterBox.getSelectionModel().getSelectedItem(), requirementsService.getActiveRequirement()));

        // group makes the three mode buttons exclusive; manualGroup does the same for the two band
        // buttons.
        ToggleGroup group = new ToggleGroup();
        ToggleGroup manualGroup = new ToggleGroup();

        RadioButton associatedSelectionButton = createModeButton(
                group, LiveRequirementSsidFilterType.ASSOCIATED,
                Messages.getString("LiveRequirementsConfigurationView.Associated"));
        GridPane.setColumnSpan(associatedSelectionButton, 2);
        content.add(associatedSelectionButton, 0, row++);

        RadioButton manualSelectionButton = createModeButton(
                group, LiveRequirementSsidFilterType.CUSTOM,
                Messages.getString("LiveRequirementsConfigurationView.Manual"));
        // Clicking manual stores the currently shown SSID as the custom filter and pushes the
        // selected band, picking the first band if none is selected yet.
        manualSelectionButton.setOnAction(actionEvent -> {
            liveRequirementsController.getLiveRequirementSsidFilter().setCustomSsidFilter(ssidFilterBox.getSelectionModel().getSelectedItem());
            setSelectedBandFromDialog(manualGroup);
        });
        content.add(manualSelectionButton, 0, row++);
        // Built after the manual button exists, because the pane's enabled state is bound to that
        // button's selection.
        GridPane manualPane = createManualSelectionPane(manualGroup, manualSelectionButton);
        content.add(manualPane, 0, row++);

        content.add(createModeButton(
                group, LiveRequirementSsidFilterType.DISABLED,
                Messages.getString("LiveRequirementsConfigurationView.Disabled")), 0, row++);

        currentRequirementNameLink = new Hyperlink(requirementsService.getActiveRequirement().getDisplayName());
        currentRequirementNameLink.setOnAction(actionEvent -> handleRequirementLinkPress(capacityAreaService, requirementsService));

        Separator separator = new Separator();
        // Integer.MAX_VALUE makes the separator span every column of the grid.
        GridPane.setColumnSpan(separator, Integer.MAX_VALUE);
        content.addRow(row++, separator);

        Label currentGlobalRequirement = new Label(Messages.getString("LiveRequirementsConfigurationView.CurrentGlobalRequirement"));
        content.add(currentGlobalRequirement, 0, row);
        content.add(currentRequirementNameLink, 1, row++);
    }

    private void setSelectedBandFromDialog(ToggleGroup manualGroup) {
        // With no band chosen, the first toggle added to manualGroup is selected; that is the TWO
        // button, because createManualSelectionPane adds it first.
        if(manualGroup.getSelectedToggle() == null) {
            manualGroup.selectToggle(manualGroup.getToggles().get(0));
        }
        RadioButton selectedButton = (RadioButton) manualGroup.getSelectedToggle();
        // The band is recovered from the button's label: only text equal to FIVE.describe() maps
        // to FIVE, and anything else maps to TWO.
        FrequencyBand selectedBand = (FrequencyBand.FIVE.describe().equals(selectedButton.getText())) ? FrequencyBand.FIVE : FrequencyBand.TWO;
        liveRequirementsController.setSelectedFrequencyBand(selectedBand);
    }

    private GridPane createManualSelectionPane(ToggleGroup manualGroup, RadioButton manual) {
        GridPane manualSelectionPane = new GridPane();
        manualSelectionPane.getStyleClass().add("ssid-grid");

        manualSelectionPane.add(new Label(Messages.getString("LiveRequirementsConfigurationView.Ssid") + ":"), 0, 0);
        manualSelectionPane.add(ssidFilterBox, 1, 0);

        int row = 1;
        manualSelectionPane.add(new Label(Messages.getString("LiveRequirementsConfigurationView.Band") + ":"), 0, 1);
        manualSelectionPane.add(createBandButton(manualGroup, FrequencyBand.TWO, FrequencyBand.TWO.describe()), 1, row);
        manualSelectionPane.add(createBandButton(manualGroup, FrequencyBand.FIVE, FrequencyBand.FIVE.describe()), 2, row);

        // The SSID and band block stays disabled unless the manual mode button is selected, and
        // follows that button as it changes.
        manualSelectionPane.disableProperty().bind(manual.selectedProperty().not());

        GridPane.setColumnSpan(manualSelectionPane, 2);
        // Lets the SSID box stretch over both band columns.
        GridPane.setColumnSpan(ssidFilterBox, 2);
        return manualSelectionPane;
    }

    /**
     * The button starts selected when its type matches the controller's current filter type;
     * clicking it writes that type back.
     */
    private RadioButton createModeButton(ToggleGroup group, LiveRequirementSsidFilterType liveRequirementSsidFilter, String title) {
        return createRadioButtonWithAction(
                group,
                () -> liveRequirementsController.getLiveRequirementSsidFilter().setLiveRequirementSsidFilterType(liveRequirementSsidFilter),
                title,
                liveRequirementSsidFilter.equals(liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType())
        );
    }

    private RadioButton createBandButton(ToggleGroup group, FrequencyBand band, String title) {
        // && binds tighter than ||, so a band starts selected when it is the chosen band, or when
        // the filter follows the association and it is the associated band. For example, chosen
        // TWO, mode ASSOCIATED and associated FIVE make shouldSelect true for both buttons.
        boolean shouldSelect = isSelectedBand(band) || isAutomaticModeSelected() && isAssociatedBand(band);
        return createRadioButtonWithAction(
                group,
                () -> liveRequirementsController.setSelectedFrequencyBand(band),
                title,
                shouldSelect);
    }

    private boolean isAssociatedBand(FrequencyBand band) {
        return liveRequirementsController.getAssociatedFrequencyBand().equals(band);
    }

    private boolean isAutomaticModeSelected() {
        return LiveRequirementSsidFilterType.ASSOCIATED.equals(liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType());
    }

    private boolean isSelectedBand(FrequencyBand band) {
        return liveRequirementsController.getSelectedFrequencyBand().equals(band);
    }

    /**
     * setSelected does not fire the action event, so the initial state is only shown, not written
     * back; doOnClick runs only when the user activates the button.
     */
    private RadioButton createRadioButtonWithAction(ToggleGroup group, Runnable doOnClick, String title, boolean selected) {
        RadioButton radioButton = new RadioButton(title);
        radioButton.setOnAction(event -> doOnClick.run());
        radioButton.setSelected(selected);
        radioButton.setToggleGroup(group);
        radioButton.getStyleClass().add("form-control");
        radioButton.getStyleClass().add("form-radio-button");
        return radioButton;
    }

    private void handleRequirementLinkPress(CapacityRelatedAreaService capacityAreaService, RequirementsService requirementService) {
        // Resetting visited keeps the link styled as unvisited for later presses.
        currentRequirementNameLink.setVisited(false);
        // Updates are blocked on the Swing thread first, and only then is the editor queued on the
        // JavaFX thread, so the block is in place before the editor appears.
        SwingUtilities.invokeLater(() -> {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            Platform.runLater(() -> {
                // The model starts from the active requirement and a list built from all
                // requirements.
                CoverageRequirementModel model = new CoverageRequirementModel(
                        capacityAreaService,
                        requirementService,
                        Optional.empty(),
                        requirementService.getActiveRequirement(),
                        FXCollections.observableArrayList(requirementService.listRequirements()));
                // The editor is parented to the window that holds content, and the listener from
                // createCoverageRequirementDialogClosedListener lifts the block.
                new CoverageRequirementView(
                        WindowContext.getWindowParentForNode(content),
                        model,
                        createCoverageRequirementDialogClosedListener(),
                        Optional.empty(),
                        Optional.empty()).setVisible(true);
            });
        });
    }

    /**
     * On close, updates are unblocked on the Swing thread and the active requirement's name is
     * read there. The link text is then set on the JavaFX thread, where JavaFX nodes must be
     * changed.
     */
    private Optional<UpdateListener> createCoverageRequirementDialogClosedListener() {
        return Optional.of(() -> SwingUtilities.invokeLater(() -> {
                visualizationControl.setShouldBlockVisualizationUpdates(false);

                String displayName = requirementsService.getActiveRequirement().getDisplayName();
                Platform.runLater(() -> currentRequirementNameLink.setText(displayName));
            }));
    }

    /**
     * Escape and Enter both save and close rather than cancel; in this class only the SSID box
     * gets this listener.
     */
    protected void addDefaultKeyListener(Node node) {
        node.setOnKeyPressed(t -> {
            if (t.getCode() == KeyCode.ESCAPE || t.getCode() == KeyCode.ENTER) {
                closeAndSave();
            }
        });
    }

    /**
     * Saves before disposing, so the values applied are the combo selection and active requirement
     * at the moment of closing.
     */
    private void closeAndSave() {
        applyConfiguration(ssidFilterBox.getSelectionModel().getSelectedIndex(), ssidFilterBox.getSelectionModel().getSelectedItem(), requirementsService.getActiveRequirement());
        contextDialog.dispose();
    }

    /**
     * The work is handed to runInAwtThread, and the custom SSID is read from the combo box when
     * that task runs.
     */
    private void applyConfiguration(int selectedIndex, String selectedItem, Requirement activeRequirement) {
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            // The requirement is selected only when it differs from the controller's active one,
            // so an unchanged requirement is not reselected.
            if (!activeRequirement.equals(liveRequirementsController.getRequirementsService().getActiveRequirement())) {
                liveRequirementsController.getRequirementsService().selectActiveRequirement(activeRequirement);
            }
            // The SSID is written only in CUSTOM mode; other modes leave the stored custom filter
            // untouched.
            if (liveRequirementsController.getLiveRequirementSsidFilter().getLiveRequirementSsidFilterType().equals(LiveRequirementSsidFilterType.CUSTOM)) {
                liveRequirementsController.getLiveRequirementSsidFilter().setCustomSsidFilter(ssidFilterBox.getSelectionModel().getSelectedItem());
            }
        });
    }

    public StackPane getStackPane() {
        return stackPane;
    }

    /**
     * Null until show has built the dialog content.
     */
    public GridPane getContent() {
        return content;
    }
}

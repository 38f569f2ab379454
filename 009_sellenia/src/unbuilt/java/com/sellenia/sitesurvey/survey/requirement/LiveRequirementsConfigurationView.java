/*
 * Builds and shows a dialog for choosing how live requirements filter by SSID: follow the current
 * association, use a manually chosen SSID and band, or be disabled. show builds a fresh content
 * pane and wraps it in a context dialog. The Close button, and Escape or Enter in the SSID box,
 * both go through closeAndSave and applyConfiguration. Radio buttons write the filter type or band
 * straight into the controller's filter as they are pressed. A hyperlink opens the coverage
 * requirement dialog, and work hops between the JavaFX thread and the AWT thread through
 * Platform.runLater and the Swing helpers.
 */
package com.sellenia.sitesurvey.survey.requirement;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.ui.ContextDialog;
import com.sellenia.sitesurvey.ui.ContextDialog.ContextDialogBuilder;
import com.sellenia.sitesurvey.ui.ContextDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.AssociationSource;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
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

public class LiveRequirementsConfigurationView {

  private static final int SSID_FILTER_BOX_WIDTH = 230;
  private static final int CONTENT_PREF_WIDTH = 350;
  private static final int CONTENT_PREF_HEIGHT = 200;
  private static final double CONTENT_SPACING = 12.0;
  /**
   * Left gap in pixels between the dialog edge and the grid, applied as a BorderPane margin.
   */
  public static final int CONTENT_LEFT_MARGINAL = 15;
  /**
   * Top 0, right 0, bottom 5, left 30: indents the manual SSID and band controls under the Manual
   * radio button.
   */
  public static final Insets MANUAL_SELECTION_MARGINS = new Insets(0, 0, 5, 30);
  public static final int MANUAL_SELECTION_HORIZONTAL_SPACING = 10;
  private final LiveRequirementsController liveRequirementsController;
  private final AssociationSource wifiAssociationMonitor;
  private final CapacityRelatedAreaService capacityAreaService;
  private final RequirementsService requirementsService;
  private final VisualizationControl visualizationControl;
  private final CommandHistory commandExecutor;
  /**
   * Assigned only by show; closeAndSave calls dispose on it, so the close paths require show to
   * have run first.
   */
  private ContextDialog<ContextDialogController> contextDialog;
  private Hyperlink currentRequirementNameLink;
  private BorderPane dialogPane;
  private GridPane content;
  private ComboBox<String> ssidFilterBox;
  /**
   * Order matters: band buttons are created in this order, so a button's index in bandButtons is
   * the index of its band here, e.g. index 2 maps to SIX.
   */
  List<FrequencyBand> bands = List.of(FrequencyBand.TWO, FrequencyBand.FIVE, FrequencyBand.SIX);
  /**
   * Replaced by a fresh list each time createManualSelectionPane builds the band buttons.
   */
  List<RadioButton> bandButtons = Collections.emptyList();

  /**
   * Only stores the collaborators; no UI exists until show is called.
   */
  public LiveRequirementsConfigurationView(LiveRequirementsController liveRequirementsController,
      AssociationSource wifiAssociationMonitor,
      CapacityRelatedAreaService capacityAreaService,
      RequirementsService requirementsService,
      VisualizationControl visualizationControl,
      CommandHistory commandExecutor ) {
    this.liveRequirementsController = liveRequirementsController;
    this.wifiAssociationMonitor = wifiAssociationMonitor;
    this.capacityAreaService = capacityAreaService;
    this.requirementsService = requirementsService;
    this.visualizationControl = visualizationControl;
    this.commandExecutor = commandExecutor;
  }

  /**
   * Rebuilds the content on every call, so each opening reflects the controller's current filter,
   * band and active requirement.
   */
  public void show(WindowContext context) {
    prepareDialogContent();
    contextDialog =
        new ContextDialogBuilder(context).setContentNode(dialogPane)
            .setDialogTitle(Messages.getString("LiveRequirementsConfigurationView.Title"))
            .setRightButtonText(Messages.getString("CloseButton.Name"))
            .setRightButtonAction(() -> closeAndSave())
            .setHelpTooltip(
                Messages.getString("LiveRequirementsConfigurationView" + ".HelpTooltipText"))
            .build();
    contextDialog.show();
  }

  private void prepareDialogContent() {
    createContentPane();
    dialogPane.setPrefSize(CONTENT_PREF_WIDTH, CONTENT_PREF_HEIGHT);
  }

  private void createContentPane() {
    dialogPane = new BorderPane();
    dialogPane.getStyleClass().add("configuration-pane");
    content = new GridPane();
    content.setAlignment(Pos.CENTER_LEFT);
    content.setPrefHeight(CONTENT_PREF_HEIGHT);
    content.setVgap(CONTENT_SPACING);
    content.getStyleClass().add("live-requirements-grid");

    dialogPane.setCenter(content);
    BorderPane.setMargin(content, new Insets(0, 0, 0, CONTENT_LEFT_MARGINAL));
    // Next free grid row; each i++ stacks rows as Associated 0, Manual 1, manual pane 2, Disabled
    // 3, separator 4, requirement label and link 5.
    int i = 0;
    ssidFilterBox = new ComboBox<>();
    ssidFilterBox.setPrefWidth(SSID_FILTER_BOX_WIDTH);
    JavaFXStyle.styleComboBox(ssidFilterBox);
    addDefaultKeyListener(ssidFilterBox);

    // Copies the observed set into a list so the blank entry can be removed and the list sorted
    // without touching the controller's set.
    List<String> knownSsidList = new ArrayList<>(liveRequirementsController.getAllObservedSsidsSet());
    knownSsidList.remove("");
    // Collects the ESSIDs of known associations with a non-empty ESSID, comma separated. For
    // example, associations "Office" and "Lab" give "Office, Lab". With no associations at all, it
    // holds the no-association message instead.
    StringBuilder currentAssociationDisplayText = new StringBuilder();
    if (wifiAssociationMonitor.getAssociations().isEmpty()) {
      currentAssociationDisplayText.append(
          Messages.getString("LiveRequirementsConfigurationView.NoAssociation"));
    } else {
      for (Association association : wifiAssociationMonitor.getAssociations().values()) {
        if (association.isKnown() && association.getEssid() != null
            && association.getEssid().isPresent() &&
            !association.getEssid().get().isEmpty()) {
          if (currentAssociationDisplayText.length() != 0) {
            currentAssociationDisplayText.append(", ");
          }
          currentAssociationDisplayText.append(association.getEssid().get());
        }
      }

    }
    // Only when no SSID was ever observed does the association text become the box's single entry.
    if (knownSsidList.isEmpty()) {
      knownSsidList.add(currentAssociationDisplayText.toString());
    }
    // Collator gives locale-aware ordering instead of raw character-code order.
    Collections.sort(knownSsidList, Collator.getInstance());
    ssidFilterBox.getItems().addAll(knownSsidList);
    ssidFilterBox.getSelectionModel().select(currentAssociationDisplayText.toString());
    // The stored filter type overrides the preselection. ASSOCIATED picks the first sorted entry.
    // CUSTOM picks the saved custom SSID if the box lists it, and the first entry otherwise. Any
    // other type keeps the association text selected.
    switch (liveRequirementsController.getLiveRequirementSsidFilter()
        .getLiveRequirementSsidFilterType()) {
      case ASSOCIATED -> ssidFilterBox.getSelectionModel().select(0);
      case CUSTOM -> {
        String currCustomSsidFilter =
            liveRequirementsController.getLiveRequirementSsidFilter().getCurrCustomSsidFilter();
        if (ssidFilterBox.getItems().contains(currCustomSsidFilter)) {
          ssidFilterBox.getSelectionModel().select(currCustomSsidFilter);
        } else {
          ssidFilterBox.getSelectionModel().select(0);
        }
      }
      default -> {
      }
    }
    // Added after the initial selections so that they do not trigger applyConfiguration; every
    // later index change does.
    ssidFilterBox.getSelectionModel()
        .selectedIndexProperty()
        .addListener((observable, oldValue, newValue) -> applyConfiguration(
            ssidFilterBox.getSelectionModel().getSelectedIndex(),
            ssidFilterBox.getSelectionModel()
                .getSelectedItem(), requirementsService.getActiveRequirement()));
    // Two separate groups, so choosing a band does not deselect the mode button, and vice versa.
    ToggleGroup liveReqToggleGroup = new ToggleGroup();
    ToggleGroup manualBandToggleGroup = new ToggleGroup();
    RadioButton associatedSsidButton =
        createModeButton(liveReqToggleGroup, LiveRequirementSsidFilterType.ASSOCIATED,
            Messages.getString("LiveRequirementsConfigurationView.Associated"));
    // Spans both grid columns so the label is not squeezed into column 0's width.
    GridPane.setColumnSpan(associatedSsidButton, 2);
    content.add(associatedSsidButton, 0, i++);
    RadioButton manualSsidButton =
        createModeButton(liveReqToggleGroup, LiveRequirementSsidFilterType.CUSTOM,
        Messages.getString("LiveRequirementsConfigurationView.Manual"));
    // Replaces the action set by createModeButton
    manualSsidButton.setOnAction(event -> {
      // Stores the box's current SSID as the custom filter and commits a band, defaulting to the
      // first band when none is chosen.
      liveRequirementsController.getLiveRequirementSsidFilter().setCustomSsidFilter(
          ssidFilterBox.getSelectionModel().getSelectedItem());
      setSelectedBandFromDialog(manualBandToggleGroup);
    });
    content.add(manualSsidButton, 0, i++);
    // Built after the Manual button exists because the pane's disabled state is bound to that
    // button's selection.
    GridPane manualSelectionPane = createManualSelectionPane(manualBandToggleGroup, manualSsidButton);
    manualSelectionPane.setVgap(9);
    manualSelectionPane.setHgap(MANUAL_SELECTION_HORIZONTAL_SPACING);
    content.add(manualSelectionPane, 0, i++);
    GridPane.setMargin(manualSelectionPane, MANUAL_SELECTION_MARGINS);
    RadioButton disabledSsidButton =
        createModeButton(liveReqToggleGroup, LiveRequirementSsidFilterType.DISABLED,
        Messages.getString("LiveRequirementsConfigurationView.Disabled"));
    content.add(disabledSsidButton, 0, i++);

    // Text is read once here; afterwards only the coverage dialog's closed listener updates it.
    currentRequirementNameLink =
        new Hyperlink(requirementsService.getActiveRequirement().getDisplayName());
    currentRequirementNameLink.setOnAction(event -> handleRequirementLinkPress(capacityAreaService,
        requirementsService));
    Separator separatorComponent = new Separator();
    // Integer.MAX_VALUE is GridPane's "remaining columns" span, so the separator stretches across
    // the full grid width.
    GridPane.setColumnSpan(separatorComponent, Integer.MAX_VALUE);
    content.addRow(i++, separatorComponent);
    Label currentRequirementLabel =
        new Label(Messages.getString("LiveRequirementsConfigurationView" + ".CurrentGlobalRequirement"));
    content.add(currentRequirementLabel, 0, i);
    content.add(currentRequirementNameLink, 1, i++);
  }

  /**
   * Maps the chosen toggle to a band by its index in bandButtons. For example, the second button
   * gives index 1 and FIVE. If nothing is selected, it first selects the group's first toggle, so
   * the group must have at least one toggle. selectToggle does not fire the button's action, so
   * the band is pushed to the controller explicitly.
   */
  private void setSelectedBandFromDialog(ToggleGroup toggleGroup) {
    if (toggleGroup.getSelectedToggle() == null) {
      toggleGroup.selectToggle(toggleGroup.getToggles().get(0));
    }
    RadioButton selectedToggle = (RadioButton) toggleGroup.getSelectedToggle();
    FrequencyBand chosenBand = bands.get(bandButtons.indexOf(selectedToggle));
    liveRequirementsController.setSelectedFrequencyBand(chosenBand);
  }

  /**
   * Lays out two rows, the SSID label and box, then the band label and a row of band buttons. The
   * whole pane is enabled only while parentRadioButton is selected.
   */
  private GridPane createManualSelectionPane(ToggleGroup toggleGroup, RadioButton parentRadioButton) {
    GridPane manualSelectionPane = new GridPane();
    manualSelectionPane.getStyleClass().add("ssid-grid");
    manualSelectionPane.add(
        new Label(Messages.getString("LiveRequirementsConfigurationView.Ssid") + ":"), 0, 0);
    manualSelectionPane.add(ssidFilterBox, 1, 0);
    manualSelectionPane.add(
        new Label(Messages.getString("LiveRequirementsConfigurationView.Band") + ":"), 0, 1);
    // Rebuilt together with the buttons so the indexes stay aligned with bands.
    bandButtons = new ArrayList<>();
    GridPane bandButtonsPane = new GridPane();
    bandButtonsPane.setHgap(10);
    for (int i = 0; i < bands.size(); i++) {
      FrequencyBand band = bands.get(i);
      RadioButton bandButton = createBandButton(toggleGroup, band);
      bandButtons.add(bandButton);
      bandButtonsPane.add(bandButton, i, 0);
    }
    manualSelectionPane.add(bandButtonsPane, 1, 1);
    // Through this binding, deselecting Manual disables the SSID box and all band buttons at once,
    // and selecting it enables them again.
    manualSelectionPane.disableProperty().bind(parentRadioButton.selectedProperty().not());
    GridPane.setColumnSpan(manualSelectionPane, 2);
    GridPane.setColumnSpan(ssidFilterBox, 2);
    return manualSelectionPane;
  }

  /**
   * Pressing the button writes its filter type into the controller's filter. The button starts
   * selected when the filter already has that type.
   */
  private RadioButton createModeButton(ToggleGroup toggleGroup, LiveRequirementSsidFilterType requirementSsidFilterType, String adaptiveText) {
    return createRadioButtonWithAction(toggleGroup, () -> liveRequirementsController
        .getLiveRequirementSsidFilter()
        .setLiveRequirementSsidFilterType(requirementSsidFilterType) , adaptiveText,
        requirementSsidFilterType.equals(liveRequirementsController.getLiveRequirementSsidFilter()
        .getLiveRequirementSsidFilterType()));
  }
  /**
   * Starts selected when the band is the controller's stored band, or, in associated mode, when it
   * is the band currently associated.
   */
  private RadioButton createBandButton(ToggleGroup toggleGroup, FrequencyBand frequencyBand) {
    boolean isSelected = isSelectedBand(frequencyBand) ||
        (isAutomaticModeSelected() && isAssociatedBand(frequencyBand));
    return createRadioButtonWithAction(toggleGroup, () -> liveRequirementsController
            .setSelectedFrequencyBand(frequencyBand), frequencyBand.describe(), isSelected);
  }

  /**
   * Calls equals on the controller's associated band, so that value must not be null.
   */
  private boolean isAssociatedBand(FrequencyBand frequencyBand) {
    return liveRequirementsController.getAssociatedFrequencyBand()
        .equals(frequencyBand);
  }

  private boolean isAutomaticModeSelected() {
    return LiveRequirementSsidFilterType.ASSOCIATED.equals(
        liveRequirementsController.getLiveRequirementSsidFilter()
            .getLiveRequirementSsidFilterType());
  }

  /**
   * Like isAssociatedBand, this needs a non-null selected band from the controller.
   */
  private boolean isSelectedBand(FrequencyBand frequencyBand) {
    return liveRequirementsController.getSelectedFrequencyBand().equals(frequencyBand);
  }

  /**
   * Shared factory for mode and band buttons. setSelected does not fire the action handler, so the
   * initial state never writes into the controller; only a user press runs onPress.
   */
  private RadioButton createRadioButtonWithAction(ToggleGroup toggleGroup, Runnable onPress,
                                                  String text, boolean isSelected) {
    RadioButton radioButton = new RadioButton(text);
    radioButton.setOnAction(event -> onPress.run());
    radioButton.setSelected(isSelected);
    radioButton.setToggleGroup(toggleGroup);
    radioButton.getStyleClass().add("form-control");
    radioButton.getStyleClass().add("form-radio-button");
    return radioButton;
  }

  /**
   * Clears the visited state so the link keeps its normal look. The visualization-block flag is
   * set on the AWT thread first, then the coverage dialog is built on the JavaFX thread with the
   * active requirement and a list of all requirements.
   */
  private void handleRequirementLinkPress(CapacityRelatedAreaService capacityAreaService,
                                          RequirementsService requirementsService) {
    currentRequirementNameLink.setVisited(false);
    SwingUtilitiesSellenia.invokeLater(() -> {
      visualizationControl.setShouldBlockVisualizationUpdates(true);
      Platform.runLater(() -> {
        CoverageRequirementModel dialogModel =
            new CoverageRequirementModel(capacityAreaService, requirementsService, Optional.empty(),
                requirementsService.getActiveRequirement(), FXCollections.observableArrayList(
                requirementsService.listRequirements()));
        new CoverageRequirementView(WindowContext.getWindowParentForNode(content), dialogModel,
            createCoverageRequirementDialogClosedListener(), Optional.empty(), Optional.empty(),
            commandExecutor).setVisible(true);
      });
    });
  }

  /**
   * When the coverage dialog closes, this clears the block flag and reads the possibly changed
   * active requirement on the AWT thread. It then sets the link text on the JavaFX thread, where
   * scene nodes must be changed.
   */
  private Optional<UpdateListener> createCoverageRequirementDialogClosedListener() {
    return Optional.of((UpdateListener) (() -> {
      SwingUtilitiesSellenia.invokeLater(() -> {
        visualizationControl.setShouldBlockVisualizationUpdates(false);
        String activeRequirementDisplayName =
            requirementsService.getActiveRequirement().getDisplayName();
        Platform.runLater(() -> currentRequirementNameLink.setText(activeRequirementDisplayName));
      });
    }));
  }

  /**
   * Escape and Enter both save and close; it is installed on the SSID box.
   */
  protected void addDefaultKeyListener(Node uiComponent) {
    uiComponent.setOnKeyPressed(keyEvent -> {
      if (keyEvent.getCode() == KeyCode.ESCAPE || keyEvent.getCode() == KeyCode.ENTER) {
        closeAndSave();
      }
    });
  }

  /**
   * applyConfiguration only queues work on the AWT thread, so the dialog may be disposed before
   * that work runs.
   */
  private void closeAndSave() {
    applyConfiguration(ssidFilterBox.getSelectionModel()
        .getSelectedIndex(), ssidFilterBox.getSelectionModel()
        .getSelectedItem(), requirementsService.getActiveRequirement());
    contextDialog.dispose();
  }

  /**
   * On the AWT thread, re-selects activeRequirement only when it differs from the service's
   * current one. The box's selected SSID is written as the custom filter only while the filter
   * type is CUSTOM.
   */
  private void applyConfiguration(int selectedIndex, String selectedSsid, Requirement activeRequirement) {
    SwingUtilitiesSellenia.runInAwtThread(() -> {
      if (!activeRequirement.equals(
          liveRequirementsController.getRequirementsService().getActiveRequirement())) {
        liveRequirementsController.getRequirementsService()
            .selectActiveRequirement(activeRequirement);
      }
      if (liveRequirementsController.getLiveRequirementSsidFilter()
          .getLiveRequirementSsidFilterType()
          .equals(LiveRequirementSsidFilterType.CUSTOM)) {
        liveRequirementsController.getLiveRequirementSsidFilter().setCustomSsidFilter(ssidFilterBox.getSelectionModel().getSelectedItem());
      }
    });
  }

  /**
   * Returns null until show has built the content.
   */
  public GridPane getContent() {
    return content;
  }
}

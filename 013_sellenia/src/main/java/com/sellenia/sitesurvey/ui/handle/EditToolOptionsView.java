/*
 * Builds the option controls shown in one horizontal bar for whatever kind of map item the edit
 * tool has selected, and rebuilds them whenever the selection data changes. The constructor
 * subscribes to the options object's data-updated notifications and hands each one to the JavaFX
 * thread. There, selectionUpdated clears the bar and dispatches on the current options type to one
 * show method. Each show method reads the selection from the options object, fills a control, and
 * sends user edits back to the options object, mostly on the AWT thread through
 * SwingUtilitiesSellenia. The access point case reuses a combo box owned by the radio
 * configuration controller, so its item-click listener is kept in a field and detached on every
 * rebuild.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeAdapter;
import com.sellenia.sitesurvey.ui.attenuationarea.AttenuationAreaTypeAdapterListCell;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaToolBarController;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.sitesurvey.ui.wall.WallTypeAdapter;
import com.sellenia.sitesurvey.ui.wall.WallTypeAdapterListCell;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Optional;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Callback;

/**
 * View for the EditTool options.
 *
 */
public class EditToolOptionsView {
    
    /**
     * Localized texts are read once when the class loads, so these constants keep the text that
     * was current at that time.
     */
    private static final String AP_AND_BLUETOOTH_SELECTED = Messages.getString("EditToolOptions.APAndBluetoothSelected");
    private static final String MULTIPLE_COLORED_CABLES_SELECTED = Messages.getString("EditToolOptions.multipleColoredCablesSelected");
    private static final String N_SIMULATED_BEACONS_SELECTED = Messages.getString("EditToolOptions.nSimulatedBeaconsSelected");
    private static final String N_SIMULATED_AP_SELECTED = Messages.getString("EditToolOptions.nSimulatedAccessPointsSelected");
    /**
     * Text of the confirmation asked before the selected access points are replaced with a newly
     * picked type; it is package visible, unlike the neighbouring strings.
     */
    static final String REPLACE_AP_CONFIRMATION_TEXT = Messages.getString("EditToolOptions.replaceAPsWithNewConfirmationText");
    /**
     * Left padding of 5 for the count label that replaces the default button label of the shared
     * access point combo box.
     */
    private static final Insets COMBOBOX_LABEL_PADDING = new Insets(0f, 0f, 0f, 5f);
    /**
     * Source of the selection state every show method reads, and the target of every edit made
     * through the controls built here.
     */
    final EditToolOptions options;
    final IAccessPointRadioConfigurationController accessPointRadioConfigurationController;
    private final CapacityRelatedAreaPlugin capacityRelatedAreaPlugin;
    /**
     * The single container handed out by getOptionsNode; its children are replaced wholesale on
     * each rebuild, and it is also the node used to find the parent window for the confirmation
     * alert.
     */
    final HBox optionsPane;
    /**
     * Listener currently attached to the controller's shared combo box, or null until an
     * access-point-only selection has been shown; kept so clearOptionsPane can detach it before a
     * new one is added.
     */
    private UpdateListener newAccessPointTypeSelectedListener;

    public EditToolOptionsView(EditToolOptions optionsSelector,
            IAccessPointRadioConfigurationController accessPointRadioConfigurationController,
            CapacityRelatedAreaPlugin capacityRelatedAreaPlugin) {
        this.options = optionsSelector;
        this.accessPointRadioConfigurationController = accessPointRadioConfigurationController;
        this.capacityRelatedAreaPlugin = capacityRelatedAreaPlugin;
        this.optionsPane = new HBox(10);
        optionsPane.setAlignment(Pos.CENTER_LEFT);
        // The rebuild is posted to the JavaFX thread because it replaces nodes in the scene graph,
        // whichever thread raised the update.
        options.getDataUpdatedSupport().addUpdateListener(()->{
            JavaFXUtil.runLaterInJfxThread(() -> selectionUpdated());
        });
    }

    /**
     * Always present, and always the same pane instance, so a caller can attach it once and still
     * see every later rebuild.
     */
    public Optional<Node> getOptionsNode() {
        return Optional.of(optionsPane);
    }

    /**
     * Rebuilds the bar from scratch each time; an options type outside the six handled here leaves
     * the bar empty after clearing.
     */
    public void selectionUpdated() {
        clearOptionsPane();

        switch (options.getCurrentOptionsType()) {
            case ACCESSPOINT:
                showAccessPointOptions();
                break;
            case ATTENUATIONAREA:
                showAttenuationAreaTypeOptions();
                break;
            case WALLSEGMENT:
                showWallTypeOptions();
                break;
            case CAPACITYRELATEDAREA:
                showCapacityRelatedAreaOptions();
                break;
            case CABLE:
                showCableToolOptions();
                break;
            case ALIGNMENTPOINT:
                showAlignmentPointOptions();
                break;
                
            default:
                break;
        }
    }

    private void clearOptionsPane() {
        optionsPane.getChildren().clear();
        // The combo box belongs to the controller and outlives the children cleared above, so the
        // old listener must be removed here or listeners would pile up on it across rebuilds.
        accessPointRadioConfigurationController.getEditToolComboBox().removeItemClickedListener(newAccessPointTypeSelectedListener);
    }

    private void addToOptionsPane(Node node) {
        optionsPane.getChildren().add(node);
    }

    private void showAccessPointOptions() {
        // Three cases: a mix of beacons and Wi-Fi access points gets a disabled combo box holding
        // one fixed text, only beacons switches the controller into Bluetooth mode, and the
        // remaining case, only Wi-Fi access points, switches it out.
        if(!options.isOnlyBeaconsSelected() && !options.isOnlyWifiAPSelected()) {
            ComboBox<String> apTypeSelection = new ComboBox<>();
            apTypeSelection.setPrefWidth(325);
            apTypeSelection.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
            apTypeSelection.setStyle("-fx-font-size: 10;");
            apTypeSelection.setOpacity(1);
            addToOptionsPane(apTypeSelection);
            apTypeSelection.getItems().add(AP_AND_BLUETOOTH_SELECTED);
            apTypeSelection.getSelectionModel().select(AP_AND_BLUETOOTH_SELECTED);

            // Disabled, the box still shows the single mixed-selection text but offers no choice.
            apTypeSelection.setDisable(true);
        }
        else if(options.isOnlyBeaconsSelected()) {
            accessPointRadioConfigurationController.setIsBluetoothToolOn(true);
            addAPComboBox(N_SIMULATED_BEACONS_SELECTED);
        }
        else {
            accessPointRadioConfigurationController.setIsBluetoothToolOn(false);
            addAPComboBox(N_SIMULATED_AP_SELECTED);
        }
    }

    /**
     * Attaches a fresh item-click listener to the controller's combo box, replaces its button
     * label with a selection count, and adds the controller's options node to the bar; for example
     * three selected beacons give the label 3, a space, then the beacon text.
     */
    private void addAPComboBox(String nSimulatedObject) {
        newAccessPointTypeSelectedListener = new UpdateListener() {
            @Override
            public void stateUpdated() {
                // Asks in the window holding the bar; choosing Cancel returns early, leaving the
                // selection unchanged and this listener attached, so a later click asks again.
                Alert alert = UIUtil.createAlert(AlertType.CONFIRMATION,Optional.empty(), REPLACE_AP_CONFIRMATION_TEXT);
                Optional<ButtonType> result = WindowContext.getWindowParentForNode(optionsPane).showAlert(alert);
                if (ButtonType.CANCEL.equals(result.get())) {
                    return;
                }
                // The listener detaches itself before the replacement is queued on the AWT thread,
                // so once confirmed it acts only once.
                accessPointRadioConfigurationController.getEditToolComboBox().removeItemClickedListener(this);
                SwingUtilitiesSellenia.runInAwtThread(() -> options.replaceAPSetWithNewType());
                
            }
        };
        accessPointRadioConfigurationController.getEditToolComboBox().addItemClickedListener(newAccessPointTypeSelectedListener);
        Label nSelectedAccessPoints = new Label(options.getSelectedSimulatedAccessPoints().size() + " " + nSimulatedObject);
        nSelectedAccessPoints.setPadding(COMBOBOX_LABEL_PADDING);
        accessPointRadioConfigurationController.getEditToolComboBox().overrideDefaultButtonLabel(nSelectedAccessPoints);
        addToOptionsPane(accessPointRadioConfigurationController.getEditToolOptionsNode());
        // The searchable combo box style is added only when the bar already belongs to a scene; on
        // a build before the pane is attached, this styling is skipped.
        if(optionsPane.getScene() != null) {
            SearchableComboBox.addSearchableComboBoxStyleToScene(optionsPane.getScene());
        }
    }

    private void showWallTypeOptions() {
        ComboBox<WallTypeAdapter> wallTypeSelection = new ComboBox<>();
        wallTypeSelection.setMaxWidth(325);
        wallTypeSelection.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        // The list holds every wall type adapter the options object currently offers, not only the
        // selected types.
        for(WallTypeAdapter wallTypeAdapter : options.getCurrentWallTypeAdapters()) {
            wallTypeSelection.getItems().add(wallTypeAdapter);
        }

        // The first selected wall type is the one preselected; this needs at least one selected
        // wall type, since next on an empty iterator throws NoSuchElementException.
        WallType theWallType = options.getSelectedWallTypes().iterator().next();
        for(WallTypeAdapter wallTypeAdapter2 : wallTypeSelection.getItems()) {
            // Matches by wall type equality, so a selected type with no adapter in the list leaves
            // the combo box without a value.
            if(wallTypeAdapter2.getWallType().equals(theWallType)) {
                wallTypeSelection.setValue(wallTypeAdapter2);
                break;
            }
        }

        Callback<ListView<WallTypeAdapter>, ListCell<WallTypeAdapter>> cellFactory = WallTypeAdapterListCell.getCellFactory();
        wallTypeSelection.setCellFactory(cellFactory);
        // With several wall types selected, the button shows a dedicated multiple-types cell
        // instead of the preselected first type; a single type gets an ordinary cell from the same
        // factory.
        if(options.getSelectedWallTypes().size() > 1) {
            wallTypeSelection.setButtonCell(WallTypeAdapterListCell.getMultipleWallTypesButtonListCell());
        }
        else {
            wallTypeSelection.setButtonCell(cellFactory.call(null));
        }

        // The chosen type is read on the JavaFX thread and applied to the selected segments on the
        // AWT thread; the button cell is then swapped for a plain cell so the choice replaces any
        // multiple-types display.
        wallTypeSelection.setOnAction(e -> {
            final WallType wallType = wallTypeSelection.getValue().getWallType();
            SwingUtilitiesSellenia.runInAwtThread(() -> options.updateWallSegmentType(wallType));
            wallTypeSelection.setButtonCell(new WallTypeAdapterListCell());
        });
        
        // The key handler is set on the bar itself and stays in place after later rebuilds, so the
        // contains check limits the shortcut to times when this combo box is still shown.
        optionsPane.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                if(ShortcutKeyUtility.getKeyCodeCombination(ActionName.SHOW_WALL_TYPE_LIST).match(ke)
                        && optionsPane.getChildren().contains(wallTypeSelection))
                {
                    wallTypeSelection.show();
                    wallTypeSelection.requestFocus();
                }
            }
        });
        
        addToOptionsPane(wallTypeSelection);
    }

    /**
     * Follows the wall type pattern: list all attenuation area type adapters, preselect the first
     * selected type, show a multiple-types button cell when more than one is selected, and apply a
     * choice on the AWT thread; it also needs a non-empty set of selected types.
     */
    private void showAttenuationAreaTypeOptions() {
        ComboBox<AttenuationAreaTypeAdapter> attenuationComboBox = new ComboBox<>();
        attenuationComboBox.setMaxWidth(325);
        attenuationComboBox.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");

        for(AttenuationAreaTypeAdapter attenuationAreaTypeAdapter : options.getCurrentAttenuationAreaTypeAdapters()) {
            attenuationComboBox.getItems().add(attenuationAreaTypeAdapter);
        }
        AttenuationAreaType theAttenuationAreaType = options.getSelectedAttenuationAreaTypes().iterator().next();

        for(AttenuationAreaTypeAdapter attenuationAreaTypeAdapter : attenuationComboBox.getItems()) {
            if(attenuationAreaTypeAdapter.getAttenuationAreaType().equals(theAttenuationAreaType)) {
                attenuationComboBox.setValue(attenuationAreaTypeAdapter);
                break;
            }
        }
        Callback<ListView<AttenuationAreaTypeAdapter>, ListCell<AttenuationAreaTypeAdapter>> cellFactory = AttenuationAreaTypeAdapterListCell.getCellFactory();
        attenuationComboBox.setCellFactory(cellFactory);
        if(options.getSelectedAttenuationAreaTypes().size() > 1) {
            attenuationComboBox.setButtonCell(AttenuationAreaTypeAdapterListCell.getMultipleAttenuationAreaTypesButtonListCell());
        }
        else {
            attenuationComboBox.setButtonCell(cellFactory.call(null));

        }

        attenuationComboBox.setOnAction(e -> {

            final AttenuationAreaType attenuationAreaType = attenuationComboBox.getValue().getAttenuationAreaType();
            SwingUtilitiesSellenia.runInAwtThread(() -> options.updateAttenuationAreaType(attenuationAreaType));
            attenuationComboBox.setButtonCell(new AttenuationAreaTypeAdapterListCell());
        });
        addToOptionsPane(attenuationComboBox);

    }

    /**
     * Reuses the capacity-related area plugin's toolbar; with a selection, the toolbar is loaded
     * with the settings of the first selected area, and with none it is shown as last left.
     */
    private void showCapacityRelatedAreaOptions() {
        CapacityRelatedAreaToolBarController editToolBarController = capacityRelatedAreaPlugin.getEditToolBarController();

        if(!options.getSelectedCapacityAreas().isEmpty()) {
            editToolBarController.updateSettings(options.getSelectedCapacityAreas().iterator().next());
        }

        addToOptionsPane(editToolBarController.getOptionsToolBar());
    }

    private void showCableToolOptions() {
        // The property seeds the chooser with the selected cable color, and each later change to
        // it is pushed to the selected cables on the AWT thread.
        SimpleObjectProperty<Color> currentColor = new SimpleObjectProperty<>(options.getSelectedCableColor().get());

        currentColor.addListener((ChangeListener<Color>) (observable, oldValue, newValue) -> {
            SwingUtilitiesSellenia.runInAwtThread(() -> options.updateCableColors(newValue));
        });

        Pane colorSelectorNode = ColorChooser.createForJfx(currentColor);
        // When the selected cables differ in color, a note is placed next to the chooser, whose
        // starting color is the one the options object reports.
        if(options.isThereMultipleCableColors()) {
            HBox hBox = new HBox(10);
            hBox.setAlignment(Pos.CENTER);
            hBox.getChildren().add(colorSelectorNode);
            hBox.getChildren().add(new Label(MULTIPLE_COLORED_CABLES_SELECTED));
            addToOptionsPane(hBox);
        }
        else {
            addToOptionsPane(colorSelectorNode);
        }

    }

    private void showAlignmentPointOptions() {
        ComboBox<AlignmentAxis> alignmentAxisSelection = new ComboBox<>();
        alignmentAxisSelection.setPrefWidth(234);
        alignmentAxisSelection.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
        // The box offers only the axes available for the selected alignment point and preselects
        // the current axis.
        alignmentAxisSelection.getItems().addAll(options.getAvailableAlignmentPointAxes());

        alignmentAxisSelection.getSelectionModel().select(options.getSelectedAlignmentPointAxis());
        // An empty axis list disables the box and installs no action handler.
        if(alignmentAxisSelection.getItems().isEmpty()) {
            alignmentAxisSelection.setDisable(true);
        }
        else {
            alignmentAxisSelection.setOnAction(e -> {
                // Unlike the other handlers in this view, this update runs directly on the JavaFX
                // thread.
                options.updateSelectedAlignmentPoint(alignmentAxisSelection.getValue());
            });
        }
        addToOptionsPane(alignmentAxisSelection);
    }
}

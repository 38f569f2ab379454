/*
 * Builds and refreshes the edit tool's options strip, an HBox whose content depends on what kind
 * of element is selected. Each data or executed update from EditToolOptions clears the strip and
 * rebuilds it for the current options type, putting a toolbar separator before the chosen control.
 * Access point selections reuse the radio configuration controller's combo box and attach a
 * confirmation listener that can replace the selected set with a new type. The public show methods
 * that open a settings node need connectToSettingsNode to have supplied a non-null controller
 * first.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.ToolBarController;
import com.sellenia.sitesurvey.ui.accesspoint.IAccessPointRadioConfigurationController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.CapacityRelatedAreaPlugin;
import com.sellenia.sitesurvey.ui.colorchooser.ColorChooser;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXStyle;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class EditToolOptionsView {

	private static final String AP_AND_BLUETOOTH_SELECTED = Messages.getString("EditToolOptions.APAndBluetoothSelected");
	private static final String MULTIPLE_COLORED_CABLES_SELECTED = Messages.getString("EditToolOptions.multipleColoredCablesSelected");
	private static final String N_SIMULATED_BEACONS_SELECTED = Messages.getString("EditToolOptions.nSimulatedBeaconsSelected");
	private static final String N_SIMULATED_AP_SELECTED = Messages.getString("EditToolOptions.nSimulatedAccessPointsSelected");
	static final String REPLACE_AP_CONFIRMATION_TEXT = Messages.getString("EditToolOptions.replaceAPsWithNewConfirmationText");
	
	final EditToolOptions options;
	final IAccessPointRadioConfigurationController accesspointController;
	private final CapacityRelatedAreaPlugin capacityRelatedAreaPlugin;
	final HBox optionsPane;

	private final BooleanProperty editToolIsActive;
	/**
	 * Holds the listener currently attached to the shared edit-tool combo box so the next clear
	 * can detach it; addAPComboBox replaces it each time it runs.
	 */
	private UpdateListener newAccessPointTypeSelectedListener;
	/**
	 * Empty until connectToSettingsNode is called; the private show methods pass it along as is,
	 * the public ones call get() on it.
	 */
	private Optional<SettingsPanelController> settingsPanelController = Optional.empty();

	public EditToolOptionsView(EditToolOptions options, IAccessPointRadioConfigurationController accesspointController,
							   CapacityRelatedAreaPlugin capacityRelatedAreaPlugin, BooleanProperty editToolIsActive) {
		this.options = options;
		this.accesspointController = accesspointController;
		this.capacityRelatedAreaPlugin = capacityRelatedAreaPlugin;
		optionsPane = new HBox(10);
		optionsPane.setAlignment(Pos.CENTER_LEFT);
		this.editToolIsActive = editToolIsActive;
		// Both update streams trigger the same full rebuild, so the strip follows data changes and
		// executed commands alike.
		this.options.getDataUpdatedSupport().addUpdateListener(this::selectionUpdated);
		this.options.getUpdateExecutedSupport().addUpdateListener(this::selectionUpdated);
	}

	public Node getOptionsNode() {
		return optionsPane;
	}

	public void selectionUpdated() {
		clearOptionsPane();
		switch (options.getCurrentOptionsType()) {
			case ACCESSPOINT:           showAccessPointOptions();               break;
			case ATTENUATIONAREA:       showAttenuationAreaTypeOptions();       break;
			case WALLSEGMENT:           showWallTypeOptions();                  break;
			case CAPACITYRELATEDAREA:   showCapacityRelatedAreaOptions();       break;
			case CABLE:                 showCableToolOptions();                 break;
			case ALIGNMENTPOINT:        showAlignmentPointOptions();            break;
			// NONE leaves the strip empty and closes the settings panel only while the edit tool
			// is active and a controller is connected.
			case NONE:                  closeSettingsNodeIfEditToolActive();    break;
		}
	}

	private void closeSettingsNodeIfEditToolActive() {
		if (editToolIsActive.get()) {
			settingsPanelController.ifPresent(SettingsPanelController::closeSettings);
		}
	}

	private void clearOptionsPane() {
		optionsPane.getChildren().clear();
		// The combo box belongs to the access point controller and outlives this strip, so the
		// listener is removed here; otherwise an old confirmation prompt would still fire on item
		// clicks.
		accesspointController.getEditToolComboBox().removeItemClickedListener(newAccessPointTypeSelectedListener);
	}

	private void setOptionsPaneContent(Node node) {
		// setAll replaces every child, leaving exactly two nodes: the separator, then the content.
		optionsPane.getChildren().setAll(ToolBarController.createToolbarSeparator(), node);
	}

	private void showAccessPointOptions() {
		// Beacons only switches the controller into Bluetooth mode and Wi-Fi only switches it out
		// before the shared combo box is shown; any other mix gets a disabled one-item combo box
		// that just shows the mixed-selection text.
		if (options.isOnlyBeaconsSelected()) {
			accesspointController.setIsBluetoothToolOn(true);
			addAPComboBox(N_SIMULATED_BEACONS_SELECTED);
		} else if (options.isOnlyWifiAPSelected()) {
			accesspointController.setIsBluetoothToolOn(false);
			addAPComboBox(N_SIMULATED_AP_SELECTED);
		} else {
			ComboBox<String> accessPointOptions = new ComboBox<>();
			accessPointOptions.setPrefWidth(325);
			JavaFXStyle.styleComboBox(accessPointOptions, "font-size-10");
			accessPointOptions.setOpacity(1);
			setOptionsPaneContent(accessPointOptions);
			accessPointOptions.getItems().add(AP_AND_BLUETOOTH_SELECTED);
			accessPointOptions.getSelectionModel().select(AP_AND_BLUETOOTH_SELECTED);
			accessPointOptions.setDisable(true);
		}
	}

	private void addAPComboBox(String selectionText) {
		newAccessPointTypeSelectedListener = new UpdateListener() {
			@Override
			public void stateUpdated() {
				Alert dialog = AlertUtil.createAlert(AlertType.CONFIRMATION, Optional.empty(), REPLACE_AP_CONFIRMATION_TEXT, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
				dialog.setHeight(1000);
				Optional<ButtonType> choice = WindowContext.getWindowParentForNode(optionsPane).showAlert(dialog);
				// An empty result or CANCEL changes nothing and keeps the listener attached, so a
				// later click asks again; YES replaces with the suggestion (true), NO without it
				// (false).
				if (choice.isPresent() && !ButtonType.CANCEL.equals(choice.get())) {
					boolean replaceAPWithSuggestion = ButtonType.YES.equals(choice.get());
					// The listener detaches itself before the replacement so it does not fire
					// again for the same selection.
					accesspointController.getEditToolComboBox().removeItemClickedListener(this);
					options.replaceAPSetWithNewType(replaceAPWithSuggestion);
				}
			}
		};
		accesspointController.getEditToolComboBox().addItemClickedListener(newAccessPointTypeSelectedListener);

		// The count comes from the selected simulated access points, e.g. 3 selected gives "3 "
		// followed by the message text.
		Label apSelectionText = new Label(options.getSelectedSimulatedAccessPoints().size() + " " + selectionText);
		accesspointController.getEditToolComboBox().overrideDefaultButtonLabel(apSelectionText);
		setOptionsPaneContent(accesspointController.getEditToolOptionsNode());
	}
	
	private void showWallTypeOptions() {
		setOptionsPaneContent(options.getWallTypeOptions(settingsPanelController));
	}

	public void showWallTypeOptions(List<WallSegment> wallSegments) {
		setOptionsPaneContent(options.getWallTypeOptions(settingsPanelController, wallSegments));
		// Throws NoSuchElementException if no settings controller is connected; that controller's
		// close listener is passed to the settings view twice.
		Node node = options.getWallTypeSettingsView().createSettingsViewWithSelection(options.getCommandExecutor(), settingsPanelController.get().closeSettingsNodeListener(), false, wallSegments, settingsPanelController.get().closeSettingsNodeListener());
		settingsPanelController.get().showSettingsNode(node);
	}

	private void showAttenuationAreaTypeOptions() {
		setOptionsPaneContent(options.getAttenuationOptions(settingsPanelController));
	}

	private void showCapacityRelatedAreaOptions() {
		setOptionsPaneContent(capacityRelatedAreaPlugin.getEditToolBarController().getOptionsToolBar());
	}

	public void showAttenuationAreaTypeOptions(Set<AttenuationArea> selectedElements) {
		// The settings view is built before the strip is refreshed, then opened in the settings
		// panel, which again needs a connected controller.
		Node settingsView = options.getAttenuationSettings(settingsPanelController, selectedElements);
		showAttenuationAreaTypeOptions();
		settingsPanelController.get().showSettingsNode(settingsView);
	}
	
	private void showCableToolOptions() {
		// A new property for each rebuild, seeded with the current cable color; every change from
		// the chooser goes straight back through updateCableColors.
		SimpleObjectProperty<Color> colorProperty = new SimpleObjectProperty<>(options.getSelectedCableColor().get());
		colorProperty.addListener((ChangeListener<Color>) (observable, oldValue, newValue) -> {
			options.updateCableColors(newValue);
		});
 		Pane colorChooser = ColorChooser.createForJfx(colorProperty);
		// With several colors selected, the chooser gets a label beside it saying the selection is
		// mixed.
		if (options.isThereMultipleCableColors()) {
			HBox box = new HBox(10);
			box.setAlignment(Pos.CENTER);
			box.getChildren().add(colorChooser);
			box.getChildren().add(new Label(MULTIPLE_COLORED_CABLES_SELECTED));
			setOptionsPaneContent(box);
		} else {
			setOptionsPaneContent(colorChooser);
		}
	}

	private void showAlignmentPointOptions() {
		ComboBox<AlignmentAxis> axisChoices = new ComboBox<>();
		axisChoices.setPrefWidth(234);
		JavaFXStyle.styleComboBox(axisChoices);

		axisChoices.getItems().addAll(options.getAvailableAlignmentPointAxes());
		axisChoices.getSelectionModel().select(options.getSelectedAlignmentPointAxis());
		// With no axes there is nothing to choose, so the box is disabled and gets no action
		// handler; otherwise each selection is sent to updateSelectedAlignmentPoint.
		if (axisChoices.getItems().isEmpty() == true) {
			axisChoices.setDisable(true);
		}
		else {
			axisChoices.setOnAction(event -> options.updateSelectedAlignmentPoint(axisChoices.getValue()));
		}
		setOptionsPaneContent(axisChoices);
	}
	
	public void connectToSettingsNode(SettingsPanelController settingsNodeController) {
		// A null controller is stored as empty, so the NONE branch skips closing and the public
		// show methods fail on get().
		this.settingsPanelController = Optional.ofNullable(settingsNodeController);
	}
}

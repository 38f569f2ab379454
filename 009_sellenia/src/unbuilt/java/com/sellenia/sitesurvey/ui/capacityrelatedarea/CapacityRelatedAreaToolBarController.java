/*
 * Builds a JavaFX toolbar for editing the selected capacity area, with a coverage-requirement
 * combo box, a numeric device-count field and a link that opens the area options dialog. The
 * constructor builds the controls first and then subscribes to the requirement repository, the two
 * area repositories and the area selection observable, so that a change in any of them refreshes
 * the controls through updateSettings or updateRequirementComboboxItems. A count typed into the
 * field is committed on Enter or on focus loss. A non-zero count becomes two default items, laptop
 * and smartphone, split nearly evenly, and zero removes the area's items. Visualization updates
 * are blocked while items change and while the profile dialog is open.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionService;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.SettingsPanelController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.NumericTextField;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.util.NumberParser;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.LengthUnitSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no area of its own: each handler reads the current selection from areaSelectionService at
 * the moment it fires.
 */
public class CapacityRelatedAreaToolBarController {
    private static final Logger LOGGER = LoggerFactory.getLogger(CapacityRelatedAreaToolBarController.class);
    /**
     * Keys of the two default device profiles and their usage profiles; only areas whose items
     * come from these profiles can be edited through the device-count field.
     */
    private static final String LAPTOP_DEVICE_PROFILE_KEY = "DeviceProfile.GenericLaptop";
    private static final String SMARTPHONE_DEVICE_PROFILE_KEY = "DeviceProfile.GenericSmartphone";
    private static final String LOW_USAGE_PROFILE_KEY = "UsageProfile.LowUsage";
    private static final String BACKGROUND_USAGE_PROFILE_KEY = "UsageProfile.BackgroundUsage";
    /**
     * Display name of the extra last combo box entry that opens the profile configuration dialog
     * instead of choosing a requirement.
     */
    private static final String CONFIGURE_PROFILES = Messages.getString("AreaOptionsView.ConfigureProfiles"); //$NON-NLS-1$

    private static final double AREA_OPTIONS_WIDTH = 485;
    public static final String CAPACITY_AREA_TOOL_NAME = Messages.getString("CapacityAreaPlugin.CapacityAreaToolName");
    public static final String EXCLUSION_AREA_TOOL_NAME = Messages.getString("CapacityAreaPlugin.ExclusionAreaToolName");
    /**
     * Serves as the field's default and minimum, and as the count that means the area has no
     * items.
     */
    public static final int DEFAULT_NUMBER_OF_DEVICES = 0;

    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final CapacityRelatedAreaService capacityAreaService;
    private final RequirementsService requirementService;
    private final VisualizationControl visualizationControl;
    private final LengthUnitSetting lengthUnitSelection;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    private final UserDefinedAreaSelectionService areaSelectionService;
    private final CommandHistory commandExecutor;

    /**
     * Replaced by a spaced, sized box in createToolbarComponents.
     */
    private HBox optionsToolBar = new HBox();
    /**
     * Typed as Object because it holds the requirements plus the configure entry.
     */
    private ComboBox<Object> coverageCombobox;
    private NumericTextField deviceNumberField;
    private Hyperlink advancedLink;


    public CapacityRelatedAreaToolBarController(CapacityRelatedAreaRepository capacityRelatedAreaRepository, CapacityRelatedAreaService capacityAreaService,
                                                RequirementsService requirementService, VisualizationControl visualizationControl,
                                                LengthUnitSetting lengthUnitSelection, NoteImageHandler imageHandler,
                                                ProjectService projectService, UserDefinedAreaSelectionService areaSelectionService,
                                                CommandHistory commandExecutor) {
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.capacityAreaService = capacityAreaService;
        this.requirementService = requirementService;
        this.visualizationControl = visualizationControl;
        this.lengthUnitSelection = lengthUnitSelection;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.areaSelectionService = areaSelectionService;
        this.commandExecutor = commandExecutor;

        // Must run before the listeners are registered, because their callbacks read and write
        // these controls.
        createToolbarComponents();

        requirementService.getRequirementRepository().addListener(createRequirementRepositoryListener());

        // A newly selected area loads its settings, and if the settings panel is showing, the
        // options dialog is reopened for that area; a cleared selection resets the controls to
        // defaults and disables them.
        areaSelectionService.getSelectedAreaObservable().addUpdateListener(() -> {
            UserDefinedArea value = areaSelectionService.getSelectedAreaObservable().getValue();
            if(value != null) {
                updateSettings(value);
                if(SettingsPanelController.INSTANCE.isShowing()) {
                    openAreaOptionsIfEnabled(advancedLink);
                }
            } else {
                handleNoAreaOrMoreThanOneAreasSelected();
            }
        });
    }

    private void createToolbarComponents() {
        optionsToolBar = new HBox(10);
        optionsToolBar.setPrefWidth(AREA_OPTIONS_WIDTH);
        optionsToolBar.setAlignment(Pos.CENTER_LEFT);
        coverageCombobox = createCoverageRequirementCombobox();
        deviceNumberField = createDeviceNumberField();
        advancedLink = createAdvancedLink();
        optionsToolBar.getChildren().add(coverageCombobox);
        optionsToolBar.getChildren().add(deviceNumberField);
        optionsToolBar.getChildren().add(advancedLink);
        // All controls start disabled until an area is selected.
        setControlsStatus(false);
    }

    public HBox getOptionsToolBar() {
        return optionsToolBar;
    }

    /**
     * The link's disabled state is the guard, so the dialog opens only while updateSettings has
     * enabled the controls.
     */
    private void openAreaOptionsIfEnabled(Hyperlink hyperlink) {
        if (!hyperlink.isDisable()) {
            openCapacityAreaOptionsDialog(WindowContext.getWindowParentForNode(hyperlink), areaSelectionService.getSelectedAreaObservable().getValue());
        }
    }

    /**
     * Gives other components a way to launch the same options dialog without holding this
     * controller.
     */
    public BiConsumer<WindowContext, UserDefinedArea> createLaunchCapacityAreaOptionsDialogListener() {
        return this::openCapacityAreaOptionsDialog;
    }

    public void openCapacityAreaOptionsDialog(WindowContext windowContext, UserDefinedArea area) {
        openCapacityAreaOptionsDialog(windowContext, area, false);
    }

    /**
     * Any count still pending in the field is committed first, so the dialog shows the area's
     * up-to-date items; this only happens while the capacity area tool is active.
     */
    public void openCapacityAreaOptionsDialog(WindowContext windowContext, UserDefinedArea area, boolean selectNotes) {
        if (area != null) {
            String text = deviceNumberField.getText();
            if (getActiveToolName().equals(CAPACITY_AREA_TOOL_NAME) && isDeviceNumberChanged(area, text)) {
                updateDeviceNumber(area, text);
            }
            LOGGER.debug("Area options view, area="+area);
            AreaOptionsModel model = new AreaOptionsModel(capacityAreaService, requirementService, area);
            // The dialog gets a callback that does nothing.
            AreaOptionsView view = new AreaOptionsView(windowContext, model, b -> {}, lengthUnitSelection, imageHandler, projectService, commandExecutor);
            if(selectNotes) {
                view.selectNotes();
            }
            view.show();
        }
    }

    private ComboBox<Object> createCoverageRequirementCombobox() {
        ComboBox<Object> box = new ComboBox<>();
        JavaFXStyle.styleComboBox(box);
        // With only the configure entry present, selections are ignored. Otherwise choosing the
        // last entry opens the profile dialog, and any other entry is assigned to the selected
        // area, but only when its id differs from the area's current requirement.
        box.setOnAction(event -> {
            if (box.getItems().size() > 1) {
                // The last item is the "configure profiles" entry
                if (box.getSelectionModel().getSelectedIndex() == box.getItems().size() - 1) {
                    showConfigureProfileDialog();
                } else {
                    Requirement selectedItem = (Requirement) box.getSelectionModel().getSelectedItem();
                    if (areaSelectionService.getSelectedAreaObservable().getValue() != null && selectedItem != null &&
                            !areaSelectionService.getSelectedAreaObservable().getValue().getRequirement().
                                    getId().equals(selectedItem.getId())) {
                        areaSelectionService.getSelectedAreaObservable().getValue().setRequirement(selectedItem);
                    }
                }
            }
        });
        return box;
    }

    /**
     * Requires a selected area, since both the model's Optional.of and getRequirement are applied
     * to it. Blocking is lifted only by the dialog's update listener below.
     */
    private void showConfigureProfileDialog() {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        CoverageRequirementModel model = new CoverageRequirementModel(capacityAreaService, requirementService,
                Optional.of(areaSelectionService.getSelectedAreaObservable().getValue()), areaSelectionService.getSelectedAreaObservable().getValue().getRequirement(), FXCollections.observableArrayList(requirementService.listRequirements()));
        // Rebuilds the combo items after profiles change, then lets visualization updates resume.
        Optional<UpdateListener> listener = Optional.of(() -> {
            updateRequirementComboboxItems();
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        });
        CoverageRequirementView coverageController = new CoverageRequirementView(WindowContext.getWindowParentForNode(coverageCombobox), model, listener, Optional.empty(), Optional.empty(), commandExecutor);
        coverageController.setVisible(true);
    }

    private NumericTextField createDeviceNumberField() {
        // Accepts counts from 0 to 1000000, with 0 as the starting value.
        NumericTextField deviceNumberField = new NumericTextField(Localization.createDefaultDecimalFormat(DEFAULT_NUMBER_OF_DEVICES), DEFAULT_NUMBER_OF_DEVICES, 1000000, DEFAULT_NUMBER_OF_DEVICES, "devices");
        deviceNumberField.setMinWidth(50);
        BorderPane deviceNumberPanel = new BorderPane();
        deviceNumberPanel.setCenter(deviceNumberField);
        deviceNumberField.setOnKeyPressed(handleEnterKeyPress());
        // Losing focus commits the text the same way as Enter, but only when the text differs from
        // what the area already holds.
        deviceNumberField.focusedProperty().addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> {
            if (newValue != null && !newValue) {
                UserDefinedArea area = areaSelectionService.getSelectedAreaObservable().getValue();
                String text = deviceNumberField.getText();
                LOGGER.debug("Focus lost, value="+deviceNumberField.getText()+", area="+area);
                if (area != null && isDeviceNumberChanged(area, text)) {
                    updateDeviceNumber(area, text);
                }
            }
        });
        // Both listeners refresh the toolbar on any element update: one watches the areas, the
        // other their items, so count changes made elsewhere show up in the field.
        BaseRepositoryListener deviceNumberRepositoryListener = createSettingsUpdateRepositoryListener();
        BaseRepositoryListener areaItemsRepositoryListener = createSettingsUpdateRepositoryListener();
        capacityRelatedAreaRepository.addListener(deviceNumberRepositoryListener);
        capacityAreaService.getUserDefinedAreaItemRepository().addListener(areaItemsRepositoryListener);
        return deviceNumberField;
    }

    /**
     * After committing, focus moves to the link. That makes the field lose focus, so the focus
     * listener repeats the change check on the same text.
     */
    private EventHandler<KeyEvent> handleEnterKeyPress() {
        return event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                UserDefinedArea area = areaSelectionService.getSelectedAreaObservable().getValue();
                String text = deviceNumberField.getText();
                if (area != null && isDeviceNumberChanged(area, text)) {
                    updateDeviceNumber(area, text);
                }
                advancedLink.requestFocus();
            }
        };
    }

    /**
     * Only elementUpdated is overridden, so additions and removals don't refresh the toolbar
     * through these listeners.
     */
    private <T> BaseRepositoryListener<T> createSettingsUpdateRepositoryListener() {
        return new BaseRepositoryListener() {
            @Override
            public void elementUpdated(Object element, String property) {
                updateAreaToolBar();
            }
        };
    }

    void updateAreaToolBar() {
        UserDefinedArea area = areaSelectionService.getSelectedAreaObservable().getValue();
        if (area != null) {
            updateSettings(area);
        }
    }

    /**
     * An area with no items counts as changed when the text parses to a non-zero number: "5" gives
     * true, "0" or "abc" gives false. An area with exactly the two default items counts as changed
     * when the text doesn't equal its number of devices. Any other item layout always gives false,
     * so those areas are never rewritten from the field.
     */
    private boolean isDeviceNumberChanged(UserDefinedArea area, String deviceNumber) {
        if (area.listUserDefinedAreaItems().isEmpty()) {
            Optional<Integer> optional = NumberParser.parseInteger(deviceNumber);
            return optional.isPresent() && optional.get() != DEFAULT_NUMBER_OF_DEVICES;
        } else if (area.listUserDefinedAreaItems().size() == 2 &&
                areDefaultUserDefinedAreaItemsSelected(area) && !areAreaAndTextfieldDeviceNumberEqual(area, deviceNumber)) {
            return true;
        }
        return false;
    }

    /**
     * Both default profiles must be found by key and matched by isSimilar against some item; a
     * failed lookup returns null and makes this false.
     */
    private boolean areDefaultUserDefinedAreaItemsSelected(UserDefinedArea area) {
        return containsDefaultDeviceProfile(capacityAreaService.findDeviceProfileByKey(LAPTOP_DEVICE_PROFILE_KEY), area) &&
                containsDefaultDeviceProfile(capacityAreaService.findDeviceProfileByKey(SMARTPHONE_DEVICE_PROFILE_KEY), area);
    }


    private boolean containsDefaultDeviceProfile(DeviceProfile devicePrfile, UserDefinedArea area) {
        if (devicePrfile != null) {
            for (UserDefinedAreaItem userDefinedAreaItem : area.listUserDefinedAreaItems()) {
                if (userDefinedAreaItem.getDeviceProfile().isSimilar(devicePrfile)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empty or unparsable text never equals the area's count.
     */
    private boolean areAreaAndTextfieldDeviceNumberEqual(UserDefinedArea area, String deviceNumber) {
        if (!StringUtils.isEmpty(deviceNumber)) {
            Optional<Integer> optional = NumberParser.parseInteger(deviceNumber);
            if (optional.isPresent()) {
                return area.getNumberOfDevices() == optional.get();
            }
        }
        return false;
    }

    /**
     * The finally block lifts the block even if a repository call throws, so the map can't stay
     * frozen.
     */
    private void updateDeviceNumber(UserDefinedArea area, String deviceNumber) {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            Optional<Integer> deviceNumberOptional = NumberParser.parseInteger(deviceNumber);
            if (deviceNumberOptional.isPresent() && deviceNumberOptional.get() != 0) {
                updateNumberOfDevicesForDefaultItems(area, deviceNumberOptional.get());
            } else {
                List<UserDefinedAreaItem> userDefinedAreaItems = area.listUserDefinedAreaItems();
                if (!userDefinedAreaItems.isEmpty()) {
                    capacityAreaService.getUserDefinedAreaItemRepository().removeAll(userDefinedAreaItems);
                    area.setUserDefinedAreaItems(new ArrayList<>());
                }
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    // Splits the device count between the default laptop and smartphone items
    private void updateNumberOfDevicesForDefaultItems(UserDefinedArea area, int deviceNumber) {
        int laptop;
        int smartphone;
        // For an odd count, the extra device goes to the smartphone: 7 gives laptop 3 and
        // smartphone 4, and 6 gives 3 and 3.
        if (deviceNumber % 2 == 0) {
            laptop = deviceNumber / 2;
            smartphone = deviceNumber / 2;
        } else {
            laptop = deviceNumber / 2;
            smartphone = deviceNumber / 2 + 1;
        }
        boolean addItemsToRepository = false;
        UserDefinedAreaItem laptopItem;
        UserDefinedAreaItem smartphoneItem;
        // New items are created with count 0, and their real counts are set before they are added
        // to the repository.
        if (area.listUserDefinedAreaItems().isEmpty()) {
            laptopItem = new UserDefinedAreaItem(new ID(), 0, capacityAreaService.findDeviceProfileByKey(LAPTOP_DEVICE_PROFILE_KEY),
                    capacityAreaService.findUsageProfileByKey(LOW_USAGE_PROFILE_KEY));
            smartphoneItem = new UserDefinedAreaItem(new ID(), 0,
                    capacityAreaService.findDeviceProfileByKey(SMARTPHONE_DEVICE_PROFILE_KEY),
                    capacityAreaService.findUsageProfileByKey(BACKGROUND_USAGE_PROFILE_KEY));
            addItemsToRepository = true;
        } else {
            // Relies on the order addAreaItemsToRepository uses, with the laptop item first and
            // the smartphone item second.
            laptopItem = area.listUserDefinedAreaItems().get(0);
            smartphoneItem = area.listUserDefinedAreaItems().get(1);
        }
        laptopItem.setNumberOfDevices(laptop);
        smartphoneItem.setNumberOfDevices(smartphone);
        if (addItemsToRepository) {
            addAreaItemsToRepository(laptopItem, smartphoneItem, area);
        }
    }

    /**
     * Items enter the repository before the area refers to them; laptop first, which later code
     * reads by index.
     */
    private void addAreaItemsToRepository(UserDefinedAreaItem laptopItem, UserDefinedAreaItem smartphoneItem, UserDefinedArea area) {
        capacityAreaService.getUserDefinedAreaItemRepository().add(laptopItem);
        capacityAreaService.getUserDefinedAreaItemRepository().add(smartphoneItem);
        area.addUserDefinedAreaItem(laptopItem);
        area.addUserDefinedAreaItem(smartphoneItem);
    }

    private Hyperlink createAdvancedLink() {
        Hyperlink hyperlink = UIUtil.plainHyperlink(Messages.getString("CapacityAreaPlugin.AdvancedLabel"));
        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the link never shrinks below its
        // preferred width.
        hyperlink.setMinWidth(Double.NEGATIVE_INFINITY);
        hyperlink.setStyle("-fx-padding: 0 10 0 0");
        hyperlink.setOnAction(event -> openAreaOptionsIfEnabled(hyperlink));
        return hyperlink;
    }

    /**
     * The device field ignores the flag and uses its own rule, so it can stay disabled while the
     * other two controls are enabled.
     */
    private void setControlsStatus(boolean enable) {
        coverageCombobox.setDisable(!enable);
        deviceNumberField.setDisable(!allowDeviceNumberEditing());
        advancedLink.setDisable(!enable);
    }

    /**
     * Editable only with an area selected and a requirement shown, and only when the area has no
     * items or has exactly the two default items whose counts differ by at most one. Counts 3 and
     * 4 keep the field editable, while 2 and 5 disable it because the field could not show that
     * split.
     */
    private boolean allowDeviceNumberEditing() {
        UserDefinedArea area = areaSelectionService.getSelectedAreaObservable().getValue();
        if (coverageCombobox.getSelectionModel().getSelectedItem() != null && area != null) {
            return (area.listUserDefinedAreaItems().size() == 2 && areDefaultUserDefinedAreaItemsSelected(area) &&
                    checkDeviceProfileDeviceNumbers(area))
                    || area.listUserDefinedAreaItems().isEmpty();
        }
        return false;
    }

    /**
     * Compares items 0 and 1, the laptop/smartphone order that the split writes.
     */
    private boolean checkDeviceProfileDeviceNumbers(UserDefinedArea area) {
        if (area.listUserDefinedAreaItems() != null && area.listUserDefinedAreaItems().size() == 2) {
            int laptopDeviceNumber = area.listUserDefinedAreaItems().get(0).getNumberOfDevices();
            int smartphoneDeviceNumber = area.listUserDefinedAreaItems().get(1).getNumberOfDevices();
            return Math.abs(smartphoneDeviceNumber - laptopDeviceNumber) <= 1;
        }
        return false;
    }

    /**
     * Returns an empty string when the tool system isn't ready or any link in the chain is null;
     * the tool-name checks then fail, so updateSettings does nothing and dialogs skip committing
     * the field.
     */
    private String getActiveToolName() {
        try {
            return ToolSystemProxy.getToolSystemProxy().getToolContext().getTool().getName();
        } catch (UninitialisedClassVariableException | NullPointerException exception) {
            return "";
        }
    }

    private void handleNoAreaOrMoreThanOneAreasSelected() {
        setDefaultUIOptions();
    }

    /**
     * Only when no area is selected and the active or first requirement isn't already shown does
     * this reselect it and reset the field to "0"; the controls are disabled either way.
     */
    private void setDefaultUIOptions() {
        Requirement requirement = capacityAreaService.getActiveOrFirstRequirement();
        if (areaSelectionService.getSelectedAreaObservable().getValue() == null && requirement != null &&
                !requirement.equals(coverageCombobox.getSelectionModel().getSelectedItem())) {
            coverageCombobox.getSelectionModel().select(requirement);
            deviceNumberField.setText("0");
        }
        setControlsStatus(false);
    }

    @SuppressWarnings("unchecked")
    public void updateSettings(UserDefinedArea area) {
        String activeToolName = getActiveToolName();
        if (area != null && (activeToolName.equals(CAPACITY_AREA_TOOL_NAME) || activeToolName.equals(EditTool.TOOL_NAME))) {
            if (!(area.getRequirement() instanceof NullRequirement)) {
                SingleSelectionModel<Object> model = coverageCombobox.getSelectionModel();
                if (!area.getRequirement().equals(model.getSelectedItem())) {
                    model.select(area.getRequirement());
                }
            }
            int deviceNumberInt = area.getNumberOfDevices();
            String deviceNumber = "" + deviceNumberInt;
            // A count of 0 also removes any items still attached to the area, through the zero
            // branch of updateDeviceNumber.
            if (deviceNumberInt == 0) {
                updateDeviceNumber(area, deviceNumber);
                deviceNumberField.setText("0");
            } else {
                deviceNumberField.setText(deviceNumber);
            }
            setControlsStatus(true);
            LOGGER.debug("Update device number text=" + deviceNumberField.getText());
        }
    }

    /**
     * Every kind of requirement change, single or bulk, rebuilds the combo items in full.
     */
    private RepositoryListener<Requirement> createRequirementRepositoryListener() {
        return new RepositoryListener<Requirement>() {
            @Override
            public void elementsUpdated(List<Requirement> elements, String property) {
                updateRequirementComboboxItems();
            }

            public void elementsRemoved(List<Requirement> elements) {
                updateRequirementComboboxItems();
            }

            public void elementsAdded(List<Requirement> elements) {
                updateRequirementComboboxItems();
            }

            @Override
            public void elementUpdated(Requirement element, String property) {
                updateRequirementComboboxItems();
            }

            @Override
            public void elementRemoved(Requirement element) {
                updateRequirementComboboxItems();
            }

            @Override
            public void elementAdded(Requirement element) {
                updateRequirementComboboxItems();
            }
        };
    }

    /**
     * Rebuilds the list as all requirements followed by a configure entry with an empty id, which
     * the combo's action handler expects to be last. The previous selection is restored if an
     * equal item is still in the list.
     */
    void updateRequirementComboboxItems() {
        List<Object> result = new ArrayList<>(requirementService.listRequirements());
        Requirement profile = new Requirement("");
        profile.setDisplayName(CONFIGURE_PROFILES);
        result.add(profile);
        Object selectedItem = coverageCombobox.getSelectionModel().getSelectedItem();
        coverageCombobox.getItems().setAll(result);
        if(coverageCombobox.getItems().contains(selectedItem)) {
            coverageCombobox.getSelectionModel().select(selectedItem);
        }
        // The cell factory is set again on each rebuild.
        Callback cellFactory = AbstractAreaDialogController.createProfileComboboxListViewCallback(true);
        coverageCombobox.setCellFactory(cellFactory);
        // Prefers the selected area's requirement and falls back to the service's active one.
        Requirement requirement;
        if (areaSelectionService.getSelectedAreaObservable().getValue() != null && areaSelectionService.getSelectedAreaObservable().getValue().getRequirement() != null) {
            requirement = areaSelectionService.getSelectedAreaObservable().getValue().getRequirement();
        } else {
            requirement = requirementService.getActiveRequirement();
        }
        Requirement selectedRequirement = (Requirement) coverageCombobox.getSelectionModel().getSelectedItem();
        // Reselects when the id differs or the requirement is no longer similar, so an edited
        // profile is selected again in its current form.
        if (coverageCombobox != null && requirement != null && selectedRequirement != null &&
                (!requirement.getId().equals(selectedRequirement.getId()) || !requirement.isSimilar(selectedRequirement))) {
            coverageCombobox.getSelectionModel().select(requirement);
        }
    }
}

/*
 * Builds the JavaFX option bar for the selected capacity area and keeps it in step with the model:
 * an area name link, a requirement combobox ending in a configure-profiles entry, a device count
 * field and an advanced link. Handle selection changes and events from the area, area item and
 * requirement repositories all end in updateSettings or updateRequirementComboboxItems, which
 * redraw the controls on the JavaFX thread. Device count edits are committed on the Swing thread
 * as two default laptop and smartphone items, and dialogs open on JavaFX. The shared AreaSelection
 * holds the current area that the handlers read.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import static com.sellenia.ui.javafx.JavaFXUtil.runLaterInJfxThread;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.string.StringUtils;
import com.sellenia.commons.string.StringUtils.EllipsizeMode;
import com.sellenia.locale.Localization;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.heatmap.UserDefinedAreaSelectionProvider;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.requirements.NullRequirement;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.AbstractAreaDialogController;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.NumericTextField;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.areaoptions.AreaOptionsView;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementModel;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.dialogs.coveragerequirementprofile.CoverageRequirementView;
import com.sellenia.sitesurvey.ui.handle.EditTool;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.sitesurvey.ui.note.NoteImageHandler;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.util.NumberParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CapacityRelatedAreaToolBarController {

    private static final Logger LOGGER = Logger.getLogger(CapacityRelatedAreaToolBarController.class);

    private static final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(0);
    /**
     * Keys for the two default device profiles and the usage profiles paired with them when the
     * toolbar creates default items; an area stays editable from the toolbar only while its items
     * match these device profiles.
     */
    private static final String LAPTOP_DEVICE_PROFILE_KEY = "DeviceProfile.GenericLaptop";
    private static final String SMARTPHONE_DEVICE_PROFILE_KEY = "DeviceProfile.GenericSmartphone";
    private static final String LOW_USAGE_PROFILE_KEY = "UsageProfile.LowUsage";
    private static final String BACKGROUND_USAGE_PROFILE_KEY = "UsageProfile.BackgroundUsage";

    /**
     * Display text of the extra last combobox entry, which opens the profile configuration dialog
     * instead of selecting a requirement.
     */
    private static final String CONFIGURE_PROFILES = Messages.getString("AreaOptionsView.ConfigureProfiles");
    
    private static final double AREA_OPTIONS_WIDTH = 485.0;
    
    public static final String DEFAULT_APPLICATION_PROFILE_KEY = "ApplicationProfile.LowSla";
    public static final String DEFAULT_USAGE_PROFILE_KEY = "UsageProfile.BackgroundUsage";
    public static final String DEFAULT_DEVICE_PROFILE_KEY = "DeviceProfile.GenericLaptop";
    public static final String DEFAULT_CAPACITY_REQUIREMENT_PROFILE_KEY = "Requirements.DataVoIP";
    public static final String CAPACITY_AREA_PLUGIN_ID = CapacityRelatedAreaPlugin.class.getName() + "CapacityArea";
    public static final String EXCLUSION_AREA_PLUGIN_ID = CapacityRelatedAreaPlugin.class.getName() + "ExclusionArea";
    public static final String CAPACITY_AREA_LABELS_LAYER_ID = CapacityRelatedAreaPlugin.AreaLayer.AREA_NAME_LABEL_LAYER.name();
    public static final String CAPACITY_AREA_FREEFORM_TOOL_ID = "FreeFormCapacityAreaTool";
    public static final String CAPACITY_AREA_TOOL_ICON_NAME = "icon-area.png";
    /**
     * Tool identity is checked throughout by comparing this localized name with the active tool's
     * name.
     */
    public static final String CAPACITY_AREA_TOOL_NAME = Messages.getString("CapacityAreaPlugin.CapacityAreaToolName");
    public static final String EXCLUSION_AREA_FREEFORM_TOOL_ID = "ExclusionAreaTool";
    public static final String EXCLUSION_AREA_TOOL_NAME = Messages.getString("CapacityAreaPlugin.ExclusionAreaToolName");
    public static final int DEFAULT_NUMBER_OF_DEVICES = 0;
    
    public static final String CAPACITY_AREA_TOOL_ICON = "icon-area.png";
    public static final String EXCLUSION_AREA_TOOL_ICON = "icon-exclusion-area.png";
    public static final String AUTO_PLANNER_ICON = "icon-autoplanner.png";
    public static final String CHANNEL_OPTIMIZATION_ICON = "icon-channelplanner.png";
    
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    private final CapacityRelatedAreaService capacityAreaService;
    private final RequirementsService requirementService;
    private final VisualizationControl visualizationControl;
    private final LengthUnitSetting lengthUnitSelection;
    private final NoteImageHandler imageHandler;
    private final ProjectService projectService;
    /**
     * Shared holder of the current area: written by the handle selection listener, read by the
     * combobox, field, links and refresh code.
     */
    private final AreaSelection areaSelection;
    private final UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider;

    private HBox optionsToolBar = new HBox();
    /**
     * Typed as Object because its items are the requirements plus the configure-profiles entry,
     * and its cell factory comes from a shared dialog helper.
     */
    private ComboBox<Object> coverageCombobox;
    private Label devicesLabel;
    private NumericTextField deviceNumberField;
    private Hyperlink advancedLink;
    private Hyperlink areaNameLink;

    public CapacityRelatedAreaToolBarController(HandleSystem handleSystem, CapacityRelatedAreaRepository capacityRelatedAreaRepository, 
            CapacityRelatedAreaService capacityAreaService, RequirementsService requirementService, VisualizationControl visualizationControl, 
            LengthUnitSetting lengthUnitSelection, NoteImageHandler imageHandler, ProjectService projectService, AreaSelection areaSelection,
            UserDefinedAreaSelectionProvider userDefinedAreaSelectionProvider) {
        
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
        this.capacityAreaService = capacityAreaService;
        this.requirementService = requirementService;
        this.visualizationControl = visualizationControl;
        this.lengthUnitSelection = lengthUnitSelection;
        this.imageHandler = imageHandler;
        this.projectService = projectService;
        this.areaSelection = areaSelection;
        this.userDefinedAreaSelectionProvider = userDefinedAreaSelectionProvider;

        // Controls must exist before the listeners below are registered, since every callback
        // touches them; the combobox gets no items until updateRequirementComboboxItems first
        // runs.
        createToolbarComponents();
        
        handleSystem.addUpdateListener(createHandleSelectionUpdateListener());
        
        requirementService.getRequirementRepository().addListener(createRequirementRepositoryListener());
    }
    
    private void createToolbarComponents() {
        optionsToolBar = new HBox(10);
        optionsToolBar.setPrefWidth(AREA_OPTIONS_WIDTH);
        optionsToolBar.setAlignment(Pos.CENTER_LEFT);
        
        areaNameLink = createAreaNameLabel();
        coverageCombobox = createCoverageRequirementCombobox();
        devicesLabel = new Label(Messages.getString("CapacityAreaPlugin.DevicesLabel"));
        deviceNumberField = createDeviceNumberField();
        advancedLink = createAdvancedLink();
        
        optionsToolBar.getChildren().add(areaNameLink);
        optionsToolBar.getChildren().add(coverageCombobox);
        optionsToolBar.getChildren().add(deviceNumberField);
        optionsToolBar.getChildren().add(devicesLabel);
        optionsToolBar.getChildren().add(advancedLink);
        
        // Everything starts disabled; the device field's state comes from allowDeviceNumberEditing
        // instead, which returns false while the combobox has no selection.
        setControlsStatus(false);
    }
    
    public HBox getOptionsToolBar() {
        return optionsToolBar;
    }
    
    private Hyperlink createAreaNameLabel() {
        // Text reflects whatever area is selected at construction, usually none, giving an empty
        // label until updateSettings replaces it.
        Hyperlink hyperlink = UIUtil.plainHyperlink(createAreaNameString(areaSelection.getCurrentSelectedArea()));
        hyperlink.setOnAction((event) -> openAreaOptionsIfEnabled(hyperlink));
        return hyperlink;
    }
    
    /**
     * Returns an empty string for no area; otherwise the name passed through StringUtils.ellipsize
     * with a limit of 15 in START mode, plus a colon only when that result is non-empty, so an
     * area with an empty name shows no stray colon.
     */
    private String createAreaNameString(UserDefinedArea currentSelectedArea) {
        
        String name = "";
        
        if (currentSelectedArea == null)
            return name;
        
        String areaName = StringUtils.ellipsize(currentSelectedArea.getName(), 15,
                EllipsizeMode.START);
        
        if (!org.apache.commons.lang3.StringUtils.isEmpty(areaName))
            areaName += ":";
        
        return areaName;
    }
    
    private void openAreaOptionsIfEnabled(Hyperlink hyperlink) {
        // Both the name link and the advanced link use this handler; nothing opens while the link
        // is disabled, which setControlsStatus arranges whenever no area is selected.
        if (hyperlink.isDisable())
            return;
        
        openCapacityAreaOptionsDialog(
                WindowContext.getWindowParentForNode(hyperlink),
                areaSelection.getCurrentSelectedArea());
    }
    
    /**
     * Lets other code open the same options dialog for any area and parent window, with the same
     * pending-count commit and visualization blocking.
     */
    public BiConsumer<WindowContext, UserDefinedArea> createLaunchCapacityAreaOptionsDialogListener() {
        return (windowContext, userDefinedArea) -> openCapacityAreaOptionsDialog(windowContext, userDefinedArea);
    }
    
    private void openCapacityAreaOptionsDialog(final WindowContext windowContext, final UserDefinedArea area) {
        if (area == null)
            return;
        
        // The text is read on the calling thread before the hop to Swing, so the count committed
        // below is what the field showed when the dialog was requested.
        final String value = deviceNumberField.getText();
        SwingUtilities.invokeLater(() -> {
            // Blocking starts before any model change; the close listener of the dialog lifts it
            // again.
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            
            // A pending edit in the device field is committed first, but only while the capacity
            // area tool is active and isDeviceNumberChanged finds the text differs from the area.
            if (getActiveToolName().equals(CAPACITY_AREA_TOOL_NAME) && 
                    isDeviceNumberChanged(area, value)) {
                updateDeviceNumber(area, value);
            }
            
            // Queued behind the commit task above, so the dialog model sees the committed count.
            SwingUtilities.invokeLater(() -> runLaterInJfxThread(() -> {
                LOGGER.debug("Area options view, area=" + area);
                AreaOptionsModel model =  new AreaOptionsModel(capacityAreaService, requirementService, area);
                new AreaOptionsView(windowContext, model, createAreaOptionsDialogCloseListener(), lengthUnitSelection, 
                        visualizationControl, imageHandler, projectService).setVisible(true);
            }));
        });
    }
    
    private Optional<Consumer<Boolean>> createAreaOptionsDialogCloseListener() {
        // Runs whether the dialog was approved or not; the flag is set on the Swing thread, so it
        // is reset there too.
        return Optional.of((dialogApproved) -> SwingUtilities.invokeLater(() -> visualizationControl.setShouldBlockVisualizationUpdates(false)));
    }

    private ComboBox<Object> createCoverageRequirementCombobox() {
        ComboBox<Object> combobox = new ComboBox<>();
        combobox.setStyle("-fx-background-color: white;");
        combobox.setOnAction((event) -> {
            // The last item is always the configure-profiles entry appended by
            // updateRequirementComboboxItems, so with one item or fewer there is no real
            // requirement and the action does nothing.
            if (combobox.getItems().size() > 1) {
                if (combobox.getSelectionModel().getSelectedIndex() == combobox.getItems().size() - 1) {
                    showConfigureProfileDialog();
                } else {
                    Requirement requirement = (Requirement) combobox.getSelectionModel().getSelectedItem();
                    // The ID comparison skips setRequirement when the box merely shows the area's
                    // own requirement, as happens when updateSettings or
                    // updateRequirementComboboxItems select it, since a JavaFX ComboBox fires its
                    // action on programmatic value changes too.
                    if (areaSelection.getCurrentSelectedArea() != null && 
                            requirement != null &&
                            !areaSelection.getCurrentSelectedArea().getRequirement().getId().equals(requirement.getId())) {
                        areaSelection.getCurrentSelectedArea().setRequirement(requirement);
                    }
                }
            }
        });
        
        return combobox;
    }
    
    private void showConfigureProfileDialog() {
        // Optional.of throws on null, so this relies on a selected area; the combobox is enabled
        // only by updateSettings for a non-null area and disabled again when the selection is
        // cleared.
        SwingUtilities.invokeLater(() -> {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            
            runLaterInJfxThread(() -> {
                CoverageRequirementModel model = new CoverageRequirementModel(capacityAreaService, 
                        requirementService, 
                        Optional.of(areaSelection.getCurrentSelectedArea()),
                        areaSelection.getCurrentSelectedArea().getRequirement(),
                        FXCollections.observableArrayList(requirementService.listRequirements()));
                // On a dialog update the combobox is rebuilt and visualization unblocked on Swing,
                // where the block was set; updateRequirementComboboxItems moves back to JavaFX
                // itself.
                Optional<UpdateListener> updateListener = Optional.of(() -> {
                    SwingUtilities.invokeLater(() -> {
                        updateRequirementComboboxItems();
                        visualizationControl.setShouldBlockVisualizationUpdates(false);
                    });
                });
                new CoverageRequirementView(WindowContext.getWindowParentForNode(coverageCombobox), model, 
                        updateListener, Optional.empty(), Optional.empty()).setVisible(true);
            });
        });
    }
    
    private NumericTextField createDeviceNumberField() {
        NumericTextField field = new NumericTextField(Localization.createDefaultDecimalFormat(0),
                DEFAULT_NUMBER_OF_DEVICES, 1000000, DEFAULT_NUMBER_OF_DEVICES, "devices");
        
        BorderPane borderPane = new BorderPane();
        borderPane.setCenter(field); 
        
        // Counts are committed on Enter or when focus leaves the field, never per keystroke.
        field.setOnKeyPressed(handleEnterKeyPress());
        
        field.focusedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            // Only losing focus, a change to false, commits; gaining focus or a null value is
            // ignored.
            if (newValue == null || newValue) 
                return;

            UserDefinedArea area = areaSelection.getCurrentSelectedArea();
            String value = deviceNumberField.getText();
            LOGGER.debug("Focus lost, value=" + deviceNumberField.getText() + ", area=" + area);
            if (area != null && isDeviceNumberChanged(area, value)) {
                updateDeviceNumber(area, value);
            }
        });
        
        // Any change to an area or an area item refreshes the toolbar from the current area, so
        // counts written by other code show up in the field.
        BaseRepositoryListener<CapacityRelatedArea> areaRepositoryListener = createRepositoryListenerForDeviceNumberUpdate();
        BaseRepositoryListener<UserDefinedAreaItem> areaItemRepositoryListener = createRepositoryListenerForDeviceNumberUpdate();
        capacityRelatedAreaRepository.addListener(areaRepositoryListener);
        capacityAreaService.getUserDefinedAreaItemRepository().addListener(areaItemRepositoryListener);
        
        return field;
    }
    
    private EventHandler<KeyEvent> handleEnterKeyPress() {
        return (event) -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                UserDefinedArea area = areaSelection.getCurrentSelectedArea();
                String value = deviceNumberField.getText();
                if (area != null && isDeviceNumberChanged(area, value)) {
                    updateDeviceNumber(area, value);
                }
                // Moving focus to the area name link takes it out of the field once the key event
                // has been handled.
                runLaterInJfxThread(() -> areaNameLink.requestFocus());
            }
        };
    }
    
    /**
     * Generic so one factory serves both the area repository and the area item repository; each
     * event type, single or batch, ignores its payload and refreshes the toolbar.
     */
    private <T> BaseRepositoryListener<T> createRepositoryListenerForDeviceNumberUpdate() {
        return new BaseRepositoryListener<T>() {
            
            @Override
            public void elementRemoved(T removedArea) {
                updateAreaToolBar();
            }
            
            @Override
            public void elementsRemoved(List<T> removedAreas) {
                updateAreaToolBar();
            }
            
            @Override
            public void elementUpdated(T modifiedArea, String propertyName) {
                updateAreaToolBar();
            }
            
            @Override
            public void elementsUpdated(List<T> modifiedArea, String propertyName) {
                updateAreaToolBar();
            }
            
            @Override
            public void elementAdded(T addedArea) {
                updateAreaToolBar();
            }
            
            @Override
            public void elementsAdded(List<T> addedArea) {
                updateAreaToolBar();
            }
        };
    }

    /**
     * Does nothing without a selected area, so repository events then leave the defaults from
     * setDefaultUIOptions in place.
     */
    void updateAreaToolBar() {
        UserDefinedArea currentSelectedArea = areaSelection.getCurrentSelectedArea();
        if (currentSelectedArea != null) {
            updateSettings(currentSelectedArea);
        }
    }
    
    /**
     * With no items, any parsable non-zero count is a change: "12" yields true, "0" false. With
     * exactly two default laptop and smartphone items, any text not equal to the area's count is a
     * change. Areas with other items are never changed from the toolbar.
     */
    private boolean isDeviceNumberChanged(UserDefinedArea newArea, String newNumberOfDevices) {
        
        if (newArea.listUserDefinedAreaItems().isEmpty())  {
            Optional<Integer> deviceNumber = NumberParser.parseInteger(newNumberOfDevices);
            return deviceNumber.isPresent() && deviceNumber.get() != 0;
        }
        else if (newArea.listUserDefinedAreaItems().size() == 2 && 
                areDefaultUserDefinedAreaItemsSelected(newArea) &&
                !areAreaAndTextfieldDeviceNumberEqual(newArea, newNumberOfDevices)) {
                return true;
        }
        return false;
    }
    
    /**
     * Both default profiles must be found among the area's items; with exactly two items this
     * means one laptop and one smartphone item.
     */
    private boolean areDefaultUserDefinedAreaItemsSelected(UserDefinedArea newArea) {
        DeviceProfile laptopDeviceProfile = capacityAreaService.findDeviceProfileByKey(LAPTOP_DEVICE_PROFILE_KEY);
        DeviceProfile smartphoneDeviceProfile = capacityAreaService.findDeviceProfileByKey(SMARTPHONE_DEVICE_PROFILE_KEY);
        
        if (containsDefaultDeviceProfile(laptopDeviceProfile, newArea) && 
                containsDefaultDeviceProfile(smartphoneDeviceProfile, newArea))
            return true;
        
        return false;
    }
    
    /**
     * A null profile, as findDeviceProfileByKey may return, counts as absent, so the area is then
     * never treated as having default items.
     */
    private boolean containsDefaultDeviceProfile(DeviceProfile deviceProfile, UserDefinedArea newArea) {
        if (deviceProfile != null) {
            for (UserDefinedAreaItem userDefinedAreaItem : newArea.listUserDefinedAreaItems()) {
                if (userDefinedAreaItem.getDeviceProfile().isSimilar(deviceProfile)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Empty or unparsable text counts as unequal, so with two default items isDeviceNumberChanged
     * reports a change; updateDeviceNumber then removes the items if the parser yields nothing or
     * zero.
     */
    private boolean areAreaAndTextfieldDeviceNumberEqual(UserDefinedArea newArea, String newNumberOfDevices) {
        
        if (!org.apache.commons.lang3.StringUtils.isEmpty(newNumberOfDevices)) {
            Optional<Integer> deviceNumber = NumberParser.parseInteger(newNumberOfDevices);
            if (deviceNumber.isPresent()) {
                int value = deviceNumber.get();
                return newArea.getNumberOfDevices() == value;
            }
        }
        
        return false;
    }
    
    /**
     * Runs on the Swing thread with visualization blocked, unblocking in finally even if the model
     * update throws. A non-zero count goes to the two default items; zero or unparsable text
     * deletes all of the area's items from the repository and empties its list.
     */
    private void updateDeviceNumber(UserDefinedArea area, String newNumberOfDevices) {
        SwingUtilities.invokeLater(() -> {
           visualizationControl.setShouldBlockVisualizationUpdates(true);
           try {
               Optional<Integer> deviceNumber = NumberParser.parseInteger(newNumberOfDevices);
               if (deviceNumber.isPresent() && deviceNumber.get() != 0) {
                   updateNumberOfDevicesForDefaultItems(area, deviceNumber);
               } else {
                   List<UserDefinedAreaItem> userDefinedAreaItems = area.listUserDefinedAreaItems();
                   if (!userDefinedAreaItems.isEmpty()) {
                       capacityAreaService.getUserDefinedAreaItemRepository().removeAll(userDefinedAreaItems);
                       area.setUserDefinedAreaItems(new ArrayList<>());
                   }
               }
           }
           finally {
               visualizationControl.setShouldBlockVisualizationUpdates(false);
           }
        });
    }
    
    private void updateNumberOfDevicesForDefaultItems(UserDefinedArea area, Optional<Integer> newNumberOfDevices) {
        
        // Split the devices between the default laptop and smartphone items; an odd one goes to the smartphone
        int newNumberOfDevicesValue = newNumberOfDevices.get();
        int laptopNumberOfDevices;
        int smartphoneNumberOfDevices;
        // Example: 7 gives laptop 3 and smartphone 4, while 10 gives 5 and 5; the two counts
        // always differ by at most one, which checkDeviceProfileDeviceNumbers accepts as a toolbar
        // split.
        if ((newNumberOfDevicesValue % 2) == 0) {
            laptopNumberOfDevices = newNumberOfDevicesValue / 2;
            smartphoneNumberOfDevices = newNumberOfDevicesValue / 2;
        } else {
            laptopNumberOfDevices = newNumberOfDevicesValue / 2;
            smartphoneNumberOfDevices = (newNumberOfDevicesValue / 2) + 1;
        }
        
        // New items start at count 0 with the default laptop and smartphone profiles, get their
        // real counts below, and only then join the area and repository.
        boolean addItemsToRepository = false;
        UserDefinedAreaItem laptopUserDefinedAreaItem;
        UserDefinedAreaItem smartphoneUserDefinedAreaItem;
        if (area.listUserDefinedAreaItems().isEmpty()) {
            addItemsToRepository = true;
            laptopUserDefinedAreaItem = new UserDefinedAreaItem(new ID(), 0, 
                    capacityAreaService.findDeviceProfileByKey(LAPTOP_DEVICE_PROFILE_KEY),
                    capacityAreaService.findUsageProfileByKey(LOW_USAGE_PROFILE_KEY));
            smartphoneUserDefinedAreaItem = new UserDefinedAreaItem(new ID(), 0, 
                    capacityAreaService.findDeviceProfileByKey(SMARTPHONE_DEVICE_PROFILE_KEY),
                    capacityAreaService.findUsageProfileByKey(BACKGROUND_USAGE_PROFILE_KEY));
        }
        else {
            // Existing items are taken in creation order, index 0 laptop and index 1 smartphone;
            // callers first check that the area has none or exactly two default items.
            laptopUserDefinedAreaItem = area.listUserDefinedAreaItems().get(0);
            smartphoneUserDefinedAreaItem = area.listUserDefinedAreaItems().get(1);
        }
        
        laptopUserDefinedAreaItem.setNumberOfDevices(laptopNumberOfDevices);
        smartphoneUserDefinedAreaItem.setNumberOfDevices(smartphoneNumberOfDevices);
        
        if (addItemsToRepository) {
            addAreaItemsToRepository(laptopUserDefinedAreaItem, smartphoneUserDefinedAreaItem, area);
        }
    }
    
    /**
     * The laptop is attached first so it sits at index 0 and the smartphone at index 1, the order
     * updateNumberOfDevicesForDefaultItems reads back later.
     */
    private void addAreaItemsToRepository(UserDefinedAreaItem laptop, UserDefinedAreaItem smartphone, UserDefinedArea area) {
        // Items are attached to the area before being added to the repository, whose listeners
        // read the area's count.
        area.addUserDefinedAreaItem(laptop);
        area.addUserDefinedAreaItem(smartphone);
        capacityAreaService.getUserDefinedAreaItemRepository().add(laptop);
        capacityAreaService.getUserDefinedAreaItemRepository().add(smartphone);
    }

    private Hyperlink createAdvancedLink() {
        Hyperlink hyperlink = UIUtil.plainHyperlink(Messages.getString("CapacityAreaPlugin.AdvancedLabel"));
        // Opens the same area options dialog as the area name link, through the same enabled
        // check.
        hyperlink.setOnAction((event) -> openAreaOptionsIfEnabled(hyperlink));
        return hyperlink;
    }
    
    private void setControlsStatus(boolean status) {
        // Applied on the JavaFX thread; the device field ignores status and is enabled only when
        // allowDeviceNumberEditing holds at the moment the task runs.
        runLaterInJfxThread(() -> {
            coverageCombobox.setDisable(!status);
            devicesLabel.setDisable(!status);
            deviceNumberField.setDisable(!allowDeviceNumberEditing());
            advancedLink.setDisable(!status);
            areaNameLink.setDisable(!status);
        });
    }
    
    /**
     * True only with a combobox selection and a selected area that has no items, or exactly two
     * default items whose counts look like a toolbar split. Example: counts 3 and 4 allow editing;
     * 2 and 5, set by other code, disable the field so typing can't overwrite them.
     */
    private boolean allowDeviceNumberEditing() {
        UserDefinedArea area = areaSelection.getCurrentSelectedArea();
        if (coverageCombobox.getSelectionModel().getSelectedItem() != null) {
            
            if (area != null && ((area.listUserDefinedAreaItems().size() == 2 
                    && areDefaultUserDefinedAreaItemsSelected(area) && checkDeviceProfileDeviceNumbers(area))
                    || area.listUserDefinedAreaItems().isEmpty()))
                return true;
        }
        
        return false;
    }
    
    /**
     * Accepts counts differing by at most one in either order, so laptop 4 with smartphone 3
     * passes even though the toolbar split always puts the extra device on the smartphone.
     */
    private boolean checkDeviceProfileDeviceNumbers(UserDefinedArea area) {
        if (area.listUserDefinedAreaItems() != null && area.listUserDefinedAreaItems().size() == 2) {
            int firstItemValue = area.listUserDefinedAreaItems().get(0).getNumberOfDevices();
            int secondItemValue = area.listUserDefinedAreaItems().get(1).getNumberOfDevices();
            
            if (Math.abs(secondItemValue - firstItemValue) <= 1)
                return true;
        }
        
        return false;
    }

    private UpdateListener createHandleSelectionUpdateListener() {
        
        return () -> {
            String activeToolName = getActiveToolName();
            
            // Other tools leave the selection and toolbar alone; getActiveToolName returns an
            // empty string rather than null on failure, so the null test only covers a tool whose
            // name is null.
            if (activeToolName == null || activeToolName.equals(EditTool.TOOL_NAME) || 
                    activeToolName.equals(CAPACITY_AREA_TOOL_NAME) || 
                    activeToolName.equals(EXCLUSION_AREA_TOOL_NAME)) {
                // An empty result clears the shared selection and resets the toolbar; otherwise
                // the area becomes current and the controls are refreshed.
                Optional<UserDefinedArea> newSelectedArea = userDefinedAreaSelectionProvider.getCurrentlySelectedAreaOrLargest();
                if (!newSelectedArea.isPresent()) {
                    handleNoAreaOrMoreThanOneAreasSelected();
                } else {
                    updateCurrentAreaSelection(newSelectedArea.get());
                }
            }
        };
    }
    
    private String getActiveToolName() {
        // Returns an empty string when the tool system isn't initialised or any step of the chain
        // is null, so callers can compare with equals directly.
        try {
            return ToolSystemProxy.getToolSystemProxy().getToolContext().getTool().getName();
        } catch (UninitialisedClassVariableException | NullPointerException e) {
            return "";
        }
    }
    
    private void handleNoAreaOrMoreThanOneAreasSelected() {
        areaSelection.setCurrentSelectedArea(null);
        setDefaultUIOptions();
    }
    
    private void setDefaultUIOptions() {
        // The requirement is fetched on the AWT thread and then applied on JavaFX, where the
        // controls live.
        SwingUtilitiesSellenia.runInAwtThread(() -> {
            Requirement requirement = capacityAreaService.getActiveOrFirstRequirement();
            runLaterInJfxThread(() -> {
                if (requirement != null && 
                        (coverageCombobox.getSelectionModel().getSelectedItem() == null || 
                        !coverageCombobox.getSelectionModel().getSelectedItem().equals(requirement))) {
                    coverageCombobox.getSelectionModel().select(requirement);
                }
                // The field shows 0 and the name link is cleared, matching the absence of a
                // selected area.
                deviceNumberField.setText("0");
                areaNameLink.setText("");
            });
        });
        
        // Disables every control; the device field too, because the selection was cleared and
        // allowDeviceNumberEditing returns false without an area.
        setControlsStatus(false);
    }
    
    private void updateCurrentAreaSelection(UserDefinedArea area) {
        areaSelection.setCurrentSelectedArea(area);
        updateSettings(area);
    }
    
    /**
     * Applies only to a non-null area while the capacity area tool or edit tool is active; with
     * the exclusion tool the selection is stored by the caller but the controls keep their state.
     */
    public void updateSettings(UserDefinedArea area) {
        
        runLaterInJfxThread(() -> {
            String activeToolName = getActiveToolName();
            
            if (area != null && (activeToolName.equals(CAPACITY_AREA_TOOL_NAME) || 
                    activeToolName.equals(EditTool.TOOL_NAME))) {
                
                // A NullRequirement leaves the combobox on its current choice instead of selecting
                // the placeholder.
                if (!(area.getRequirement() instanceof NullRequirement)) {
                    coverageCombobox.getSelectionModel().select(area.getRequirement());
                }
                
                int number = area.getNumberOfDevices();
                String numberOfDevices = "" + number;
                
                // A count of 0 also sends "0" through updateDeviceNumber, which on Swing deletes
                // any items left on the area, so an area showing 0 carries no items and the field
                // stays editable.
                if (number == 0) {
                    updateDeviceNumber(area, numberOfDevices);
                    deviceNumberField.setText("0");
                } else {
                    deviceNumberField.setText(numberOfDevices);
                }
                
                areaNameLink.setText(createAreaNameString(area));
                // Enables the controls; the device field follows allowDeviceNumberEditing instead
                // of this flag.
                setControlsStatus(true);
                LOGGER.debug("Update device number text=" + deviceNumberField.getText());
            }
        });
    }

    private RepositoryListener<Requirement> createRequirementRepositoryListener() {
        return new CapacityRelatedAreaRequirementListener(this);
    }
    
    /**
     * Package-private so CapacityRelatedAreaRequirementListener can call it; also called after the
     * profile dialog reports an update.
     */
    void updateRequirementComboboxItems() {
        runLaterInJfxThread(() -> {
            List<Requirement> requirements = new ArrayList<>();
            requirements.addAll(requirementService.listRequirements());
            // A requirement built only to carry the configure-profiles text; it is always appended
            // last, which the combobox action relies on to tell it from real requirements.
            Requirement newProfileRequirement = new Requirement("");
            newProfileRequirement.setDisplayName(CONFIGURE_PROFILES);
            requirements.add(newProfileRequirement);
            
            coverageCombobox.getItems().setAll(requirements);
            // The cell factory is set again on every rebuild, after the items are replaced.
            Callback<ListView<Object>, ListCell<Object>> callback = AbstractAreaDialogController
                    .createProfileComboboxListViewCallback(true);
            coverageCombobox.setCellFactory(callback);
            
            // The selected area's requirement takes precedence; the service's active requirement
            // is used only without an area or area requirement.
            Requirement activeRequirement = null;
            if (areaSelection.getCurrentSelectedArea() != null && areaSelection.getCurrentSelectedArea().getRequirement() != null) {
                activeRequirement = areaSelection.getCurrentSelectedArea().getRequirement();
            } else {
                activeRequirement = requirementService.getActiveRequirement();
            }
            
            Requirement selectedRequirement = (Requirement) coverageCombobox.getSelectionModel().getSelectedItem();
            // Only an existing selection is corrected, when its ID differs or isSimilar reports a
            // difference; with nothing selected the box is left empty.
            if (coverageCombobox != null && activeRequirement != null && 
                    selectedRequirement != null && (
                            (!activeRequirement.getId().equals(selectedRequirement.getId()) ||
                            !activeRequirement.isSimilar(selectedRequirement)))) {
                coverageCombobox.getSelectionModel().select(activeRequirement);
            }
        });
    }
}

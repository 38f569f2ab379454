/*
 * Builds two searchable combo boxes for choosing an access point type, one for the main tool pane
 * and one for the edit tool. Both are backed by a single Bluetooth-filterable model over the same
 * object selection. One listener refreshes both labels' tooltips whenever the selected type or the
 * option list changes. The constructor must create the model, through ensureHasComboBox, before
 * the edit combo box reuses it. setIsBluetoothToolOn changes the filter only when the active tool
 * permits that state.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.combobox.FilterableByBluetoothRadioModel;
import com.sellenia.sitesurvey.ui.combobox.ObjectSelectionSearchableComboBoxData;
import com.sellenia.sitesurvey.ui.combobox.SearchableComboBox;
import com.sellenia.sitesurvey.ui.map.ToolSystemProxy;
import com.sellenia.sitesurvey.ui.map.UninitialisedClassVariableException;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.tool.Tool;
import com.sellenia.ui.tool.ToolContext;
import com.sellenia.ui.util.ToolTipUtil;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class AccessPointRadioConfigurationController implements IAccessPointRadioConfigurationController {
    /**
     * Name handed to ObjectSelectionSearchableComboBoxData together with the system settings.
     */
    public static final String AP_TOOL_COMBOBOX_TYPE_NAME = "ApToolAccessPointType";
    /**
     * Returned by getSelectedAPType when the selected type has no vendor model.
     */
    public static final String DEFAULT_VALUE = "Other";
    private static final int COMBOBOX_HEIGHT = 22;
    private static final int COMBOBOX_WIDTH = 345;
    /**
     * Maximum pane height applied to both panes by setStyle, separate from the 22 passed when each
     * combo box is created.
     */
    private static final double AP_COMBOBOX_HEIGHT = 26;

    private final ObjectSelectionSearchableComboBoxData<AccessPointType> comboBoxData;
    private BorderPane comboBoxPane;
    private SearchableComboBox<AccessPointType> accessPointTypeComboBox;
    private BorderPane editToolPane;
    private SearchableComboBox<AccessPointType> editToolComboBox;
    private FilterableByBluetoothRadioModel<AccessPointType> searchableModel;
    private final WindowContext mainWindow;

    public AccessPointRadioConfigurationController(ObjectSelection<AccessPointType> accessPointTypeObjectSelection, SystemSettings systemSettings, WindowContext mainWindow) {
        this.mainWindow = mainWindow;
        this.comboBoxData = new ObjectSelectionSearchableComboBoxData<>(accessPointTypeObjectSelection, systemSettings, AP_TOOL_COMBOBOX_TYPE_NAME, true);
        // The same listener is registered for selection changes and option changes.
        UpdateListener updateListener = () -> updateTooltipText(accessPointTypeObjectSelection);
        accessPointTypeObjectSelection.addSelectionUpdateListener(updateListener);
        accessPointTypeObjectSelection.addOptionsUpdateListener(updateListener);
        // Must run first: it creates searchableModel with the Bluetooth filter off, and
        // ensureHasEditToolComboBox passes that model on without creating one.
        ensureHasComboBox();
        //Edit Tool
        ensureHasEditToolComboBox();
    }

    private void ensureHasComboBox() {
        if (accessPointTypeComboBox == null) {
            initializeComboBoxModel(false);
            accessPointTypeComboBox = SearchableComboBox.create(searchableModel, COMBOBOX_WIDTH, COMBOBOX_HEIGHT);
            // At this point the edit combo box is still null, so only the main label gets a
            // tooltip.
            updateTooltipText(comboBoxData.getObjectSelection());
            comboBoxPane = accessPointTypeComboBox.getNode();
            setStyle(comboBoxPane);
            final ReadOnlyBooleanProperty isShowing = accessPointTypeComboBox.getPopup().showingProperty();
            // Keyboard shortcuts of the main window stay blocked while the popup is open and are
            // unblocked when it closes.
            isShowing.addListener((observable, oldValue, newValue) -> mainWindow.setKeyboardShortcutsBlocked(newValue));
        }
    }

    @Override
    public String getSelectedAPType() {
        // A selected object is required; only its vendor model may be null, in which case
        // DEFAULT_VALUE is returned.
        return comboBoxData.getObjectSelection().getSelectedObject().getAccessPointVendorModel() == null ? DEFAULT_VALUE
                : comboBoxData.getObjectSelection().getSelectedObject().getAccessPointVendorModel().describe();
    }

    private void ensureHasEditToolComboBox() {
        if (editToolComboBox == null) {
            // Reuses the model created for the main combo box, so filtering applies to both lists.
            editToolComboBox = SearchableComboBox.create(searchableModel, COMBOBOX_WIDTH, COMBOBOX_HEIGHT);
            // Both combo boxes now exist, so both tooltips are refreshed.
            updateTooltipText(comboBoxData.getObjectSelection());
            editToolPane = editToolComboBox.getNode();
            setStyle(editToolPane);
        }
    }

    /**
     * Despite the parameter name, this styles both the main pane and the edit pane.
     */
    private void setStyle(BorderPane editToolPane) {
        editToolPane.setMaxHeight(AP_COMBOBOX_HEIGHT);
        editToolPane.setMaxWidth(325);
        editToolPane.setStyle("-fx-background-color: -fx-shadow-highlight-color, -fx-outer-border, -fx-inner-border, white;");
    }


    /**
     * Only the first call creates the model; later calls ignore the argument.
     */
    protected void initializeComboBoxModel(boolean filterByBlueToothRadio) {
        if (searchableModel == null) {
            searchableModel = new FilterableByBluetoothRadioModel<>(comboBoxData, filterByBlueToothRadio);
        }
    }

    private void updateTooltipText(ObjectSelection<AccessPointType> apTypeSelection) {
        if (accessPointTypeComboBox != null) {
            accessPointTypeComboBox.getLabel().setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                    AccessPointTypeComboboxTooltipRenderer.createToolTipFX(apTypeSelection.getSelectedObject()), ToolTipUtil.TOOLTIP_WIDTH_500));
        }
        if (editToolComboBox != null) {
            editToolComboBox.getLabel().setTooltip(ToolTipUtil.createHtmlTooltipJfx(
                    AccessPointTypeComboboxTooltipRenderer.createToolTipFX(apTypeSelection.getSelectedObject()), ToolTipUtil.TOOLTIP_WIDTH_500));
        }
    }

    @Override
    public Node getNode() {
        return comboBoxPane;
    }

    @Override
    public Node getEditToolOptionsNode() {
        return editToolPane;
    }

    @Override
    public SearchableComboBox<AccessPointType> getEditToolComboBox() {
        return editToolComboBox;
    }

    @Override
    public void setIsBluetoothToolOn(boolean isBlueToothFilterOn) {
        // With no model yet, the model is created with the requested filter state; otherwise the
        // change is applied only if the active tool allows it.
        if (searchableModel == null) {
            initializeComboBoxModel(isBlueToothFilterOn);
        } else if (isAllowBluetoothFilterStateSet(isBlueToothFilterOn)) {
            searchableModel.setIsFilter(isBlueToothFilterOn);
        }
    }

    @Override
    public boolean isBluetoothToolOn() {
        // Reports false while no model exists.
        if (searchableModel == null) {
            return false;
        } else {
            return searchableModel.isFilter();
        }
    }

    /**
     * If the tool system proxy is not yet initialised, the resulting exception is caught and the
     * change is allowed.
     */
    boolean isAllowBluetoothFilterStateSet(boolean isBlueToothFilterOn) {
        try {
            final ToolContext toolContext = ToolSystemProxy.getToolSystemProxy().getToolContext();
            return isAllowFilter(toolContext, isBlueToothFilterOn);
        } catch (UninitialisedClassVariableException e) {
            return true;
        }
    }

    /**
     * With BluetoothBeaconTool active, only turning the filter on is allowed; with AccessPointTool
     * active, only turning it off is allowed. Any other tool, or a null context, allows either.
     * For example, calling setIsBluetoothToolOn(true) while AccessPointTool is active leaves the
     * filter unchanged.
     */
    private boolean isAllowFilter(ToolContext toolContext, boolean isBlueToothFilterOn) {
        if (toolContext != null) {
            final Tool currentTool = toolContext.getTool();

            if (currentTool instanceof BluetoothBeaconTool) {
                return isBlueToothFilterOn;
            } else if (currentTool instanceof AccessPointTool) {
                return !isBlueToothFilterOn;
            }
        }
        return true;
    }
}

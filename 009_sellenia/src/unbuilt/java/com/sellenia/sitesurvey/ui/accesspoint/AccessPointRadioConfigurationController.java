/*
 * Provides the access point type picker shown in the access point tool and in the edit tool
 * options. Two searchable combo boxes share one filterable model built over an ObjectSelection of
 * AccessPointType, so the selection, the options and the Bluetooth filter state are the same in
 * both. The tooltips of both boxes are refreshed whenever the selection or its options change. The
 * filter can be switched only in the direction the active tool allows.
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

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class AccessPointRadioConfigurationController implements IAccessPointRadioConfigurationController {
    
    public static final String AP_TOOL_COMBOBOX_TYPE_NAME = "ApToolAccessPointType";
    public static final String DEFAULT_VALUE = "Other";
    
    private final ObjectSelectionSearchableComboBoxData<AccessPointType> comboBoxData;

    private BorderPane comboBoxPane;
    private SearchableComboBox<AccessPointType> accessPointTypeComboBox;

    private BorderPane editToolPane;
    private SearchableComboBox<AccessPointType> editToolComboBox;
    private FilterableByBluetoothRadioModel<AccessPointType> searchableModel;

    private final WindowContext mainWindow;

    public AccessPointRadioConfigurationController(ObjectSelection<AccessPointType> objectSelection, SystemSettings systemSettings,
            WindowContext mainWindow) {
        this.mainWindow = mainWindow;
        this.comboBoxData = new ObjectSelectionSearchableComboBoxData<>(objectSelection, systemSettings, AP_TOOL_COMBOBOX_TYPE_NAME);
        // The listener is registered before the boxes exist. updateTooltipText skips any box that
        // is still null, and the ensure calls below set the first tooltips themselves.
        UpdateListener tooltipUpdateListener = () -> updateTooltipText(objectSelection);
        objectSelection.addSelectionUpdateListener(tooltipUpdateListener);
        objectSelection.addOptionsUpdateListener(tooltipUpdateListener);
        
        // Order matters: ensureHasComboBox creates the shared model unfiltered, and the edit tool
        // box reuses that same model.
        ensureHasComboBox();
        ensureHasEditToolComboBox();
    }

    private void ensureHasComboBox() {
        if (accessPointTypeComboBox == null) {
            initializeComboBoxModel(false);
            accessPointTypeComboBox = new SearchableComboBox<>(searchableModel);
            updateTooltipText(comboBoxData.getObjectSelection());
            comboBoxPane = accessPointTypeComboBox.getNode();
            comboBoxPane.setMaxWidth(325);
            // While the popup is showing, the main window's keyboard shortcuts are blocked, and
            // they are unblocked when it hides.
            accessPointTypeComboBox.getPopup().showingProperty().addListener((ChangeListener<Boolean>)(observable, oldValue, newValue) -> {
                mainWindow.setKeyboardShortcutsBlocked(newValue);
            });
        }
    }
    
    @Override
	public String getSelectedAPType() {
        
        // Returns "Other", the same text as DEFAULT_VALUE, when the selected type has no vendor
        // model, and otherwise that model's description.
        return comboBoxData.getObjectSelection().getSelectedObject().getAccessPointVendorModel() == null ? "Other" : comboBoxData.getObjectSelection().getSelectedObject().getAccessPointVendorModel().describe();      
	}

	private void ensureHasEditToolComboBox() {
		if (editToolComboBox == null) {
		    editToolComboBox = new SearchableComboBox<>(searchableModel);
		    updateTooltipText(comboBoxData.getObjectSelection());
		    editToolPane = editToolComboBox.getNode();
		    editToolPane.setMaxWidth(325);
        }
    }
    
    /**
     * Creates the model only once. A later call with a different filterState has no effect, so
     * filter changes go through setIsBluetoothToolOn.
     */
    protected void initializeComboBoxModel(boolean filterState) {
        if (searchableModel == null) {
            searchableModel = new FilterableByBluetoothRadioModel<AccessPointType>(comboBoxData, filterState);
        }
    }

    /**
     * Each box that exists gets an HTML tooltip for the currently selected type, 500 wide.
     */
    private void updateTooltipText(ObjectSelection<AccessPointType> objectSelection) {
        if (accessPointTypeComboBox != null) {
            accessPointTypeComboBox.getLabel().setTooltip(ToolTipUtil.createHtmlTooltipJfx(
            		AccessPointTypeComboboxTooltipRenderer.createToolTipFX(objectSelection.getSelectedObject()), ToolTipUtil.TOOLTIP_WIDTH_500));
        }
        if (editToolComboBox != null) {
            editToolComboBox.getLabel().setTooltip(ToolTipUtil.createHtmlTooltipJfx(
            		AccessPointTypeComboboxTooltipRenderer.createToolTipFX(objectSelection.getSelectedObject()), ToolTipUtil.TOOLTIP_WIDTH_500));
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
    public void setIsBluetoothToolOn(boolean isBleTool) {
    	// After construction the model already exists, so this first branch runs only if the model
    	// was never created. Otherwise the new state is applied only when
    	// isAllowBluetoothFilterStateSet agrees.
    	if (searchableModel == null) {
    		initializeComboBoxModel(isBleTool);
    	} else if (isAllowBluetoothFilterStateSet(isBleTool)) {
    		searchableModel.setIsFilter(isBleTool);		
    	}
    }
    
    @Override
    public boolean isBluetoothToolOn() {
        // Without a model there is no filter, so Bluetooth is reported as off.
        if (searchableModel == null) {
            return false;
        }
        return searchableModel.isFilter();
    }
    
    boolean isAllowBluetoothFilterStateSet(boolean filterState) {
    	try {
			return isAllowFilter(ToolSystemProxy.getToolSystemProxy().getToolContext(), filterState);			
		} catch (UninitialisedClassVariableException e) { // No reference to toolSystem
			return true;
		}
    }
    
    /**
     * A Bluetooth beacon tool permits only turning the filter on, and an access point tool permits
     * only turning it off; any other tool or a null context permits both. For example, with the
     * access point tool active, setIsBluetoothToolOn(true) gets false here and the filter stays as
     * it was.
     */
    private boolean isAllowFilter(ToolContext toolContext, boolean filterState) {
    	if (toolContext != null) {
    		Tool tool = toolContext.getTool();
    		
        	if (tool instanceof BluetoothBeaconTool) {
        	    return filterState;
        	} else if (tool instanceof AccessPointTool) {			
        		return !filterState;		
        	}
    	}
    	
    	return true;
    }
}

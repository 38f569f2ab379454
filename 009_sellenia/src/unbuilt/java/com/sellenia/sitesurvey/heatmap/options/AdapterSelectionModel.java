/*
 * Combo-box model over WLAN adapters backed by a WlanAdapterSelection, which is passed to the base
 * constructor and also kept for delegation. The raw and view-as-mobile-device methods change the
 * selection object, and name lookups go through it too.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.support.WlanAdapterSelection;
import com.sellenia.survey.model.adapter.WlanAdapter;

public class AdapterSelectionModel extends SelectableComboBoxBase<WlanAdapter> {

    private final WlanAdapterSelection wlanAdapterSelection;

    public AdapterSelectionModel(WlanAdapterSelection wlanAdapterSelection) {
        super(wlanAdapterSelection);
        this.wlanAdapterSelection = wlanAdapterSelection;
        // Restore the selection's adapter when the combo box value is cleared
        getComboBox().valueProperty().addListener((value, oldValue, newValue) -> {
            if (newValue == null && wlanAdapterSelection.getSelectedObject() != null) {
                // The cast is needed because getSelectedObject does not return WlanAdapter
                // directly.
                getComboBox().setValue((WlanAdapter) wlanAdapterSelection.getSelectedObject());
            }
        });
    }

    public void selectAdapterByName(String adapterName) {
        // The adapter found by name in the selection is passed to the base class's select.
        this.select(wlanAdapterSelection.findWithName(adapterName));
    }

    public void selectRawAdapter() {
        // Acts only on the selection object; this method does not set the combo box value itself.
        wlanAdapterSelection.selectRaw();
    }

    public void selectViewAsMobileDeviceAdapter() {
        wlanAdapterSelection.selectViewAsMobileDevice();
    }

    public WlanAdapterSelection getAdapterSelection() {
        return wlanAdapterSelection;
    }

}

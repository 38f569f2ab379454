/*
 * Binds a WLAN adapter selection to a combo box. The box is refilled whenever it is cleared while
 * an adapter is still selected. Shortcuts select an adapter by name, the raw adapter, or the
 * mobile-device view.
 */
package com.sellenia.sitesurvey.heatmap.options;

import com.sellenia.accesspoint.WlanAdapterSelection;
import com.sellenia.sitesurvey.ui.combobox.SelectableComboBoxBase;
import com.sellenia.survey.model.adapter.WlanAdapter;

import javafx.beans.value.ChangeListener;

public class AdapterSelectionModel extends SelectableComboBoxBase<WlanAdapter> {

  private final WlanAdapterSelection wlanAdapterSelection;

  public AdapterSelectionModel(WlanAdapterSelection wlanAdapterSelection) {
    // The same selection object goes to the combo box base and into the field, so both act on one
    // shared selection.
    super(wlanAdapterSelection);
    this.wlanAdapterSelection = wlanAdapterSelection;
    
    // When the combo box value is cleared, restore the currently selected adapter
    this.getComboBox().valueProperty().addListener( (ChangeListener<WlanAdapter>)(observable,oldValue,newValue) -> {
      // Only a null combo value is replaced. The setValue below fires this listener again with a
      // non-null value, which fails the test, so there is no loop.
      if (newValue == null && wlanAdapterSelection.getSelectedObject() != null) {
        getComboBox().setValue(wlanAdapterSelection.getSelectedObject());
      }
    });
    
  }
  
  public void selectAdapterByName(String name) {
    WlanAdapter wlanAdapter = wlanAdapterSelection.findWithName(name);
    // Looks the adapter up by name in the selection, then selects it through the combo box base.
    select(wlanAdapter);
  }

  public void selectRawAdapter() {
    // Acts on the selection object directly rather than through the combo box.
    wlanAdapterSelection.selectRaw();
  }

  public void selectViewAsMobileDeviceAdapter() {
    wlanAdapterSelection.selectMobileDevice();
  }
  
  
  
  public WlanAdapterSelection getAdapterSelection() {
    return wlanAdapterSelection;
  }

  
}

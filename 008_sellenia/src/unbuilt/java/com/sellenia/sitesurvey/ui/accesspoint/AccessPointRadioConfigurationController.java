/*
 * Builds a panel with an access point type combo box and an antenna type combo box, both driven by
 * selections held in the service. Listeners on the antenna selection copy the chosen antenna into
 * the shared custom access point type and refresh the antenna box tooltip. The listener on the
 * type selection shows the antenna box only while the custom type is selected and refreshes the
 * type box tooltip. It also revalidates the panel so the layout adjusts.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.ui.selection.SelectionComboBoxController;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AccessPointRadioConfigurationController {
 
    /**
     * Passed to setPrototypeDisplayValue, so both boxes take their width from this string rather
     * than from their items.
     */
    private static final String PROTOTYPE_DISPLAY_VALUE = "MMMMMMMMMMMMMMMMMM";
    private final JPanel panel;

    @SuppressWarnings("unchecked")
    public AccessPointRadioConfigurationController(final AccessPointService service) {
        
        SelectionComboBoxController<AntennaType> antennaTypeSelection = new SelectionComboBoxController<AntennaType>(
                service.getAntennaTypeSelection());
        
        service.getAntennaTypeSelection().addSelectionUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                // Writes into the static custom type, so code that reads CUSTOM_ACCESSPOINT_TYPE
                // sees the latest antenna choice.
                AccessPointService.CUSTOM_ACCESSPOINT_TYPE.setAntennaType(
                        (AntennaType) service.getAntennaTypeSelection().getSelectedObject());
            }
        });
         
        final JComboBox antennaCombobox = antennaTypeSelection.getComponent();
        antennaCombobox.setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
        // The tooltip renderer wraps the box's existing renderer. The tooltip is also set once
        // here, because the listener below only updates it on later changes.
        antennaCombobox.setRenderer(new AntennaTypeComboboxTooltipRenderer(antennaCombobox.getRenderer()));
        antennaCombobox.setToolTipText(AntennaTypeComboboxTooltipRenderer.createToolTip(
                (AntennaType) service.getAntennaTypeSelection().getSelectedObject()));
        service.getAntennaTypeSelection().addSelectionUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                antennaCombobox.setToolTipText(AntennaTypeComboboxTooltipRenderer.createToolTip(
                    (AntennaType) service.getAntennaTypeSelection().getSelectedObject()));                
            };
        });
        
        panel = new JPanel();
        final ObjectSelection<AccessPointType> accessPointTypeSelection = service.getAccessPointTypeSelection();
        final JComboBox typeBox = new SelectionComboBoxController<AccessPointType>(accessPointTypeSelection).getComponent();
        typeBox.setPrototypeDisplayValue(PROTOTYPE_DISPLAY_VALUE);
        accessPointTypeSelection.addSelectionUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                // equals is called on the selected object, so a type is expected to be selected
                // whenever the selection updates.
                if (((AccessPointType) accessPointTypeSelection.getSelectedObject()).equals(
                        AccessPointService.CUSTOM_ACCESSPOINT_TYPE)) {
                    antennaCombobox.setVisible(true);
                    panel.revalidate();
                } else { 
                    antennaCombobox.setVisible(false);
                    panel.revalidate();
                };
                typeBox.setToolTipText(AccessPointTypeComboboxTooltipRenderer.createToolTip(
                        (AccessPointType) accessPointTypeSelection.getSelectedObject()));
            }
        });
        typeBox.setRenderer(new AccessPointTypeComboboxTooltipRenderer(typeBox.getRenderer()));
        typeBox.setToolTipText(AccessPointTypeComboboxTooltipRenderer.createToolTip(
                (AccessPointType) accessPointTypeSelection.getSelectedObject()));
        // The type box comes first and the antenna box second in the panel's order.
        panel.add(typeBox);
        panel.add(antennaCombobox);
    }

    public JComponent getComponent() {
        return panel;
    }

}

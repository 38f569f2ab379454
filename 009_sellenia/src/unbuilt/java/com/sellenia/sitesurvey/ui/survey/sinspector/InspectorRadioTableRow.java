/*
 * A table row for one inspector radio that shows one of four style classes, chosen by priority:
 * selected, then highlighted on this row's band, then associated (a measurement's MAC matches the
 * current association's BSSID), then default. The style is worked out again whenever the row's
 * item changes, its selection changes, the band's highlight set changes or the model's current
 * association changes.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;

import javafx.collections.SetChangeListener;
import javafx.scene.control.TableRow;

public class InspectorRadioTableRow extends TableRow<InspectorRadio> {

    public static final String ROW_DEFAULT_STYLECLASS = "row-default";

    public static final String ROW_ASSOCIATED_STYLECLASS = "row-associated";

    public static final String ROW_SELECTED_STYLECLASS = "row-selected";

    public static final String ROW_HIGHLIGHTED_STYLECLASS = "row-highlighted";

    /**
     * Mirrors the row's current item; it is null for empty rows.
     */
    private InspectorRadio radio = null;

    private final InspectorModel model;

    private final FrequencyBand band;

    public InspectorRadioTableRow(InspectorModel model, FrequencyBand band) {
        this.model = model;
        this.band = band;

        model.currentAssociationProperty().addListener((observable, oldValue, newValue) -> updateStyle());
        model.highlightedRadiosProperty(band).addListener((SetChangeListener<InspectorRadio>) change -> updateStyle());
        selectedProperty().addListener(((observable, oldValue, newValue) -> updateStyle()));
    }

    @Override
    protected void updateItem(InspectorRadio item, boolean empty) {
        super.updateItem(item, empty);
        // The item is stored before updateStyle runs because updateStyle reads the field, not
        // getItem.
        this.radio = item;
        updateStyle();
    }

    private void updateStyle() {
        String styleClass = "";
        if (isSelected()) {
            styleClass = ROW_SELECTED_STYLECLASS;
        }else if (radio != null) {
            boolean foundMatch = false;
            if (model.highlightedRadiosProperty(band).contains(radio)) {
                styleClass = ROW_HIGHLIGHTED_STYLECLASS;
            }else {
                Association currentAssociation = model.currentAssociationProperty().get();
                // When there is no association or it has no BSSID, a fixed placeholder address is
                // used for the comparison.
                MACAddress currentBssid = currentAssociation != null && currentAssociation.getBssid().isPresent()
                    ? currentAssociation.getBssid().get()
                    : new MACAddress(0L);
                // A match on any one measurement's MAC is enough to mark the row as associated.
                for (AccessPointMeasurement measurement : radio.getRadio().getMeasurements()) {
                    if (measurement.getMac().equals(currentBssid)) {
                        styleClass = ROW_ASSOCIATED_STYLECLASS;
                        foundMatch = true;
                        break;
                    }
                }
                if (!foundMatch) {
                    styleClass = ROW_DEFAULT_STYLECLASS;
                }
            }
        } else {
            styleClass = ROW_DEFAULT_STYLECLASS;
        }
        // The chosen class is passed together with all four row classes, so the helper gets every
        // class this row may have set.
        JavaFXStyle.replaceWithStyleClass(
            getStyleClass(), styleClass, ROW_DEFAULT_STYLECLASS, ROW_ASSOCIATED_STYLECLASS, ROW_HIGHLIGHTED_STYLECLASS, ROW_SELECTED_STYLECLASS);
    }

    public InspectorRadio getRadio() {
        return radio;
    }

}

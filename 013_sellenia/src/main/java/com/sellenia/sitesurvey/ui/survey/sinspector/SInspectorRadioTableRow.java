package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableStringValue;
import javafx.scene.control.TableRow;
import javafx.collections.SetChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * A row for one band. It marks the row associated with "row-associated" and exposes rowStyle,
 * which cells use in place of their own style.
 */
public class SInspectorRadioTableRow extends TableRow<SInspectorRadio> {

    
    private final SInspectorModel model;
    private final SInspectorStyle style;
    private SInspectorRadio radio = null;
    private final FrequencyBand band;
    private StringProperty rowStyle = new SimpleStringProperty(null);
    
    
    public SInspectorRadioTableRow( SInspectorModel model, SInspectorStyle style, FrequencyBand band ) {
        this.style = style;
        this.model = model;
        this.band = band;
        
        // Association changes restyle the row even when updateItem is not called.
        model.currentAssociationProperty().addListener((ChangeListener<Association>)(value, oldAssoc, newAssoc) -> {
            updateRowAssociationState();
        });
        
        model.highlightedRadiosProperty(band).addListener(new SetChangeListener<SInspectorRadio>() {
            /**
             * Every row of the band listens, so any change to the highlighted set restyles all of them,
             * not only rows whose radio was added or removed.
             */
            @Override
            public void onChanged( SetChangeListener.Change<? extends SInspectorRadio> change ) {
                // Note: the updateStyle() method may in some conditions be called twice for
                // a single updateItem, once via updateItem(..) and once via selectedProperty's
                // change listener; however the ChangeListener does not update the rowStyle
                // if it is unchanged, so it's safe to call both.
                updateStyle();
            }
        });
        
        selectedProperty().addListener(new ChangeListener<Boolean>() {
            /**
             * The values are ignored because updateStyle reads isSelected() itself.
             */
            @Override
            public void changed( ObservableValue<? extends Boolean> obs, Boolean old, Boolean selected ) {
                updateStyle();
            }
        });

    }
    
    
    @Override
    protected void updateItem( SInspectorRadio radio, boolean empty ) {
        super.updateItem(radio, empty);
        // Stored before both updates because both read it. It is null for empty rows.
        this.radio = radio;
        updateRowAssociationState();
        updateStyle();
    }

    
    private void updateRowAssociationState() {
        boolean found = false;
        
        // The labeled block lets the first matching measurement leave both loops.
        check: {
            if( radio != null ) {
                // Match the current association's BSSID against the MACs of the radio's
                // measurements; without a current BSSID, a zero MAC address is used.
                
                Association currAssoc = model.currentAssociationProperty().get();
                final MACAddress mac = (currAssoc != null) && currAssoc.getBssid().isPresent() ? currAssoc.getBssid().get() : new MACAddress(0L);
                for( AccessPointMeasurement m : radio.getRadio().getMeasurements() ) {
                    if( m.getMac().equals(mac) ) {
                        found = true;
                        // The contains check keeps repeated calls from adding the class twice.
                        if( !getStyleClass().contains("row-associated") ) { //$NON-NLS-1$
                            getStyleClass().add("row-associated"); //$NON-NLS-1$
                        }
                        break check;
                    }
                }
            }
        }
        // Empty rows and rows with no matching measurement lose the class.
        if( !found ) {
            getStyleClass().remove("row-associated"); //$NON-NLS-1$
        }
    }
    

    void updateStyle() {
        // Selection takes precedence over highlighting. Empty rows get null, so cells fall back to
        // their own style.
        if( isSelected() ) {
            rowStyle.set("row-selected"); //$NON-NLS-1$
        }
        else if( radio != null ) {
            if( model.highlightedRadiosProperty(band).contains(radio) ) {
                rowStyle.set("row-highlighted"); //$NON-NLS-1$
            }
            else {
                rowStyle.set(null);                
            }
        }
        else {
            rowStyle.set(null);
        }

        // TODO: row style: put in a style override property, and add a listener to that
        // from here.
        
    }

    
    public SInspectorRadio getRadio() {
        return radio;
    }


    public ObservableStringValue rowStyleProperty() {
        return rowStyle;
    }

    
}

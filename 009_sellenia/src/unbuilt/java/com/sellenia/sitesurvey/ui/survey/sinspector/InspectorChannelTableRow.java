/*
 * Channel-table row that keeps its shown item and switches between the row-associated and
 * row-default style classes. The switch happens whenever the item or the model's current
 * association changes.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.UnknownChannel;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableRow;

public class InspectorChannelTableRow extends TableRow<InspectorChannel> {
    private final InspectorModel model;
    private InspectorChannel channel = null;
    
    public InspectorChannelTableRow(InspectorModel model) {
        this.model = model;
        model.currentAssociationProperty().addListener((ChangeListener<Object>)(observable, oldValue, newValue) -> updateRowAssociationState());
    }
    
    /**
     * Uses the associated style only when a non-empty row's primary number matches the current
     * association's channel. A null association is compared through UnknownChannel, and every
     * other case, including empty rows, gets the default style.
     */
    private void updateRowAssociationState() {
        boolean foundStyle = false;
        
        if (channel != null) {
            Association association = model.currentAssociationProperty().get();
            Channel currentChannel = (association == null) ? UnknownChannel.getInstance() : association.getChannel();
            if (currentChannel.getPrimaryNumber() == channel.getChannel().getPrimaryNumber()) {
                foundStyle = true;
                JavaFXStyle.replaceWithStyleClass(getStyleClass(), "row-associated", "row-default");
            }
        }
        
        if (!foundStyle) {
            JavaFXStyle.replaceWithStyleClass(getStyleClass(), "row-default", "row-associated");
        }
    }

    @Override
    protected void updateItem(InspectorChannel item, boolean empty) {
        // The item is stored before restyling because updateRowAssociationState reads this field.
        channel = item;
        
        updateRowAssociationState();
        
        super.updateItem(item, empty);
    }
    
    public InspectorChannel getChannel() {
        return channel;
    }
}

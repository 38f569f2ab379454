/*
 * A text-field table cell that can colour its text with the warning colour and can apply a style
 * class chosen by the channel's bandwidth.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;

import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.StringConverter;

public class InspectorRadioTableCell<S, T> extends TextFieldTableCell<S, T> {
    private static final String TEXT_COLOR_WARNING = "-text-color-warn";

    public InspectorRadioTableCell() {
        // A null converter is passed through to the superclass constructor.
        this(null);
    }

    public InspectorRadioTableCell(StringConverter<T> converter) {
        super(converter);
    }

    public void setCellWarning(boolean warn) {
        if (warn) {
            // The inline style refers to a CSS looked-up colour; passing false removes the whole
            // inline style, not only the text fill.
            setStyle("-fx-text-fill: " + TEXT_COLOR_WARNING);

        } else {
            setStyle("");
        }
    }

    public void setCellBandwidthColor(Channel channel) {
        // A style class is applied only for 40, 80, 160 and 320 bandwidths; for a null channel or
        // any other bandwidth no styling call is made.
        if (channel != null) {
            if (ChannelBandwidth.BW_40.equals(channel.getBandwidth())) {
                JavaFXStyle.styleNode(this, "bandwidth_color_40");
            }
            else if (ChannelBandwidth.BW_80.equals(channel.getBandwidth())) {
                JavaFXStyle.styleNode(this, "bandwidth_color_80");
            }
            else if (ChannelBandwidth.BW_160.equals(channel.getBandwidth())) {
                JavaFXStyle.styleNode(this, "bandwidth_color_160");
            }
            else if (ChannelBandwidth.BW_320.equals(channel.getBandwidth())) {
                JavaFXStyle.styleNode(this, "bandwidth_color_320");
            }
        }
    }
}

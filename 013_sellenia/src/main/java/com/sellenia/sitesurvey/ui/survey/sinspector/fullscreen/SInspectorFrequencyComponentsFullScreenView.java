/*
 * Lays out one band's spectrum display as a grid, with a header across the top row, a dBm scale
 * beside the frequency view in the middle row, and a filler beside the channel scale in the bottom
 * row. The sizes of the middle and bottom rows are bound to the grid's size minus the fixed
 * preferred sizes of the other parts. getPane returns the grid for embedding.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorFrequencyView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorVerticalDbmScaleView;
import com.sellenia.wifi.FrequencyBand;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

/**
 * This is a wrapper component that composites the frequency view, channel
 * view, header and dbm scale components.
 */
public class SInspectorFrequencyComponentsFullScreenView {

    private final SInspectorModel model;
    private final SInspectorStyle style;
    private final GridPane grid;
    private final SInspectorFrequencyView freq;
    private final SInspectorHeader header;


    public SInspectorFrequencyComponentsFullScreenView(SInspectorModel model, SInspectorStyle style,
        FrequencyBand frequencyBand) {
        grid = new GridPane();

        this.model = model;
        this.style = style;

        // FrequencyBand.TWO selects the 2.4 GHz header text; any other value, null included,
        // selects the 5 GHz text.
        String headerName = FrequencyBand.TWO.equals(frequencyBand)
            ? "SInspectorAllFrequencyComponentsView.HeaderTwoPointFour"
                : "SInspectorAllFrequencyComponentsView.HeaderFive";

        header = new SInspectorHeader(style, Messages.getString(headerName));
        // The scale is given the bounds -95.0 and -20.0.
        SInspectorVerticalDbmScaleView dbmScale = new SInspectorVerticalDbmScaleView(style, model,
            -95.0, -20.0);
        freq = new SInspectorFrequencyView(style, model, frequencyBand);
        SInspectorChannelScaleView channelScale = new SInspectorChannelScaleView(style, model, frequencyBand, true, true);

        header.getPane().prefWidthProperty().bind(grid.widthProperty());
        // The header height must be set before the subtractions below, because they read
        // getPrefHeight() once, at binding time.
        header.getPane().prefHeightProperty().set(18.0);

        // The amount subtracted is fixed when the binding is made. For example, a 400 px grid with
        // an 18 px header and a 30 px channel scale gives 400 - 48 = 352 px, and later changes to
        // those preferred heights are not followed.
        dbmScale.getPane().prefHeightProperty().bind( grid.heightProperty()
            .subtract(channelScale.getPane().getPrefHeight() + header.getPane().getPrefHeight()));
        dbmScale.getPane().visibleProperty().bind(grid.visibleProperty());
        freq.getPane().prefWidthProperty().bind(grid.widthProperty().subtract(dbmScale.getPane().getPrefWidth()));
        freq.getPane().prefHeightProperty().bind(grid.heightProperty()
            .subtract(channelScale.getPane().getPrefHeight() + header.getPane().getPrefHeight()));
        freq.getPane().visibleProperty().bind(grid.visibleProperty());

        // The channel scale follows the frequency view's actual width so that their x axes line
        // up.
        channelScale.getPane().prefWidthProperty().bind(freq.getPane().widthProperty());
        channelScale.getPane().visibleProperty().bind(grid.visibleProperty());

        grid.add(header.getPane(), 0, 0, 2, 1);
        grid.add(dbmScale.getPane(), 0, 1);
        // The filler sits in the bottom-left cell, under the dBm scale and beside the channel
        // scale, with the dBm scale's width and the channel scale's height.
        grid.add(createFiller(style, dbmScale.getPane().getPrefWidth(), channelScale.getPane().getPrefHeight()), 0, 2);
        grid.add(freq.getPane(), 1, 1);
        grid.add(channelScale.getPane(), 1, 2);
    }

    public Pane getPane() {
        return grid;
    }

    public void redrawHeaders() {
        header.changeRectangleStyle();
    }

    private static Node createFiller(SInspectorStyle style, double width, double height) {
        // The rectangle is one pixel shorter than the channel scale. Its stroke uses the same
        // paint as its fill, so the outline blends into the fill.
        Rectangle box = new Rectangle(width, height - 1);
        box.setFill(style.getGraphBackgroundPaint());

        // Just to make sure we get the borders correct
        box.setStroke(style.getGraphBackgroundPaint());

        return box;
    }

    public SInspectorFrequencyView getFreqView() {
        return freq;
    }
}

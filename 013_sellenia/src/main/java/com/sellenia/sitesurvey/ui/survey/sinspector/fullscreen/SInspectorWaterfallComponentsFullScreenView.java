/*
 * Lays out a band's spectrum waterfall in a two-column GridPane: a header spanning both columns on
 * row 0, one scale beside the waterfall on row 1, and a filler under that scale next to the second
 * scale on row 2. With reverseAxes false the time scale is on the left and the channel scale
 * underneath; true swaps them. The two scales get opposite axis and label flags so they stay
 * consistent with each other. Sizes of the scales and the waterfall follow the grid's size through
 * bindings, and their visibility follows the grid's.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector.fullscreen;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorChannelScaleView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorHeader;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorModel;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorSpectrumWaterfallView;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorStyle;
import com.sellenia.sitesurvey.ui.survey.sinspector.SInspectorTimeScaleView;
import com.sellenia.wifi.FrequencyBand;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class SInspectorWaterfallComponentsFullScreenView {
    private final SInspectorModel model;
    private final SInspectorStyle style;
    private final GridPane grid;
    private final SInspectorSpectrumWaterfallView waterfall;
    private final SInspectorHeader header;

    public SInspectorWaterfallComponentsFullScreenView(SInspectorModel model, SInspectorStyle style, FrequencyBand band,
            boolean reverseAxes, boolean bandLabelOnLeft) {
        this.grid = new GridPane();
        this.model = model;
        this.style = style;
        // Any band other than TWO gets the five-gigahertz header text.
        String headerTextForGivenBand = FrequencyBand.TWO.equals(band) ? Messages.getString("SInspectorAllTimeComponentsView.TwoPointFourSpectrumHeader") //$NON-NLS-1$
                : Messages.getString("SInspectorAllTimeComponentsView.FiveSpectrumHeader"); //$NON-NLS-1$
        this.header = new SInspectorHeader(this.style, headerTextForGivenBand);

        SInspectorTimeScaleView timeScaleView = new SInspectorTimeScaleView(style, model, band, reverseAxes,
                bandLabelOnLeft);
        // Passing the negated flags gives the channel scale the orientation opposite to the time
        // scale, matching the axis it sits on.
        SInspectorChannelScaleView channelScaleView = new SInspectorChannelScaleView(style, model, band, !reverseAxes,
                !bandLabelOnLeft);
        this.waterfall = new SInspectorSpectrumWaterfallView(style, model, band, reverseAxes, bandLabelOnLeft, true);

        this.header.getPane().prefWidthProperty().bind(grid.widthProperty());
        // leftPane is the column-0 scale; rightPane, despite its name, is placed below the
        // waterfall in column 1, row 2.
        Pane leftPane = reverseAxes ? channelScaleView.getPane() : timeScaleView.getPane();
        Pane rightPane = reverseAxes ? timeScaleView.getPane() : channelScaleView.getPane();
        // The subtracted sizes are read once here, not bound, so later changes to the bottom
        // scale's or header's preferred height do not update this. Example: grid height 600,
        // bottom scale 40, header 30 gives a left-scale and waterfall height of 530.
        leftPane.prefHeightProperty().bind(grid.heightProperty().subtract(rightPane.getPrefHeight() + this.header.getPane().getPrefHeight()));
        leftPane.visibleProperty().bind(grid.visibleProperty());
        // Width left for the waterfall is the grid width minus the left scale's preferred width,
        // again read once at construction.
        this.waterfall.getPane().prefWidthProperty().bind(grid.widthProperty().subtract(leftPane.getPrefWidth()));
        this.waterfall.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(rightPane.getPrefHeight() + this.header.getPane().getPrefHeight()));
        this.waterfall.getPane().visibleProperty().bind(grid.visibleProperty());
        rightPane.prefWidthProperty().bind(grid.widthProperty().subtract(leftPane.getPrefWidth()));
        rightPane.visibleProperty().bind(grid.visibleProperty());

        grid.add(this.header.getPane(), 0,0,2,1);
        grid.add(leftPane, 0,1);
        // Fills the bottom-left corner cell so the area under the left scale and beside the bottom
        // scale shows the graph background.
        grid.add(createFiller(this.style, leftPane.getPrefWidth(), rightPane.getPrefHeight()), 0,2);
        grid.add(this.waterfall.getPane(), 1, 1);
        grid.add(rightPane, 1,2);
    }

    public Pane getPane() {
        return this.grid;
    }

    /**
     * Only restyles the header; the scales and the waterfall are not redrawn here.
     */
    public void redrawHeaders() {
        this.header.changeRectangleStyle();
    }

    private static Node createFiller(SInspectorStyle style, double xOffset, double gap) {
        // The height is one pixel less than the gap, e.g. a 40-pixel bottom scale gives a 39-pixel
        // filler.
        Rectangle filler = new Rectangle(xOffset, gap - 1.0);
        filler.setFill(style.getGraphBackgroundPaint());
        filler.setStroke(style.getGraphBackgroundPaint());
        return filler;
    }

    public SInspectorSpectrumWaterfallView getWaterfallView() {
        return waterfall;
    }
}

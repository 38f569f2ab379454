/*
 * Builds the frequency-side panel for one band. A header runs across the top and a dBm scale sits
 * beside the frequency graph. A channel scale lies under the graph, with a filler under the dBm
 * scale. A tab pane on the right holds a radio table and a channel table. Sizes are bound to the
 * grid's size and each part's visibility follows the grid's. The channel table model is enabled
 * only while the grid is visible and the channel tab is selected.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class SInspectorAllFrequencyComponentsView {

    private final GridPane grid = new GridPane();
    private final SInspectorFrequencyView freq;
    private final TabPane tabPane;
    private final SInspectorHeader header;

    public SInspectorAllFrequencyComponentsView(SInspectorModel model,
            SInspectorStyle style, FrequencyBand band, PowerUnitSetting powerUnitSetting) {

        // Any band other than TWO gets the FIVE header text.
        header = new SInspectorHeader(style,
                Messages.getString(FrequencyBand.TWO.equals(band) ? "SInspectorAllFrequencyComponentsView.HeaderTwoPointFour" //$NON-NLS-1$
                        : "SInspectorAllFrequencyComponentsView.HeaderFive")); //$NON-NLS-1$

        // The scale spans a fixed range of -95 to -20 dBm.
        SInspectorVerticalDbmScaleView dbmScaleView = new SInspectorVerticalDbmScaleView(
                style, model, -95, -20);
        freq = new SInspectorFrequencyView(style, model, band);
        SInspectorChannelScaleView channelScaleView = new SInspectorChannelScaleView(
                style, model, band, true, true);
        SInspectorRadioTableView rTable = new SInspectorRadioTableView(model, style,
                band, powerUnitSetting);
        SInspectorChannelTableModel sChannelTableModel = new SInspectorChannelTableModel(model, band);
        SInspectorChannelTableView cTable = new SInspectorChannelTableView(style, sChannelTableModel);

        this.header.getPane().prefWidthProperty().bind(grid.widthProperty());
        this.header.getPane().prefHeightProperty().set(18);

        // Pins the scale's preferred width to its value at this moment. Every preferred size read
        // here with getPrefWidth or getPrefHeight is captured once and doesn't follow later
        // changes.
        dbmScaleView.getPane().prefWidthProperty().set(dbmScaleView.getPane().getPrefWidth());
        dbmScaleView.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(channelScaleView.getPane().getPrefHeight() + this.header.getPane().getPrefHeight()));
        dbmScaleView.getPane().visibleProperty().bind(grid.visibleProperty());

        // The graph and the tables share the width left after the scale. Example: a 1000 px grid
        // with a 40 px scale gives the graph 480 px and the tables (1000 - 58) / 2 = 471 px.
        freq.getPane().prefWidthProperty().bind(grid.widthProperty().subtract(dbmScaleView.getPane().getPrefWidth()).divide(2));
        // Graph height is the grid height minus the channel scale and the 18 px header, which
        // leaves room for the rows above and below the graph.
        freq.getPane().prefHeightProperty().bind(grid.heightProperty().subtract(channelScaleView.getPane().getPrefHeight() + this.header.getPane().getPrefHeight()));
        freq.getPane().visibleProperty().bind(grid.visibleProperty());

        channelScaleView.getPane().prefWidthProperty().bind(freq.getPane().widthProperty());
        channelScaleView.getPane().visibleProperty().bind(grid.visibleProperty());

        rTable.getTable().prefWidthProperty().bind(grid.widthProperty()
                .subtract(dbmScaleView.getPane().getPrefWidth() + 18).divide(2));
        rTable.getTable().prefHeightProperty().bind(grid.heightProperty());
        rTable.getTable().visibleProperty().bind(grid.visibleProperty());

        cTable.getTable().prefWidthProperty().bind(grid.widthProperty()
                .subtract(dbmScaleView.getPane().getPrefWidth() + 18).divide(2));
        cTable.getTable().prefHeightProperty().bind(grid.heightProperty());
        cTable.getTable().visibleProperty().bind(grid.visibleProperty());

        tabPane = new TabPane();

        Tab tabRadio = new Tab();
        tabRadio.setText(Messages.getString("SInspectorAllFrequencyComponentsView.RadiosTab"));
        tabRadio.setContent(rTable.getTable());
        tabRadio.closableProperty().set(false); // make tab unclosable
        tabPane.getTabs().add(tabRadio);

        Tab tabChannel = new Tab();
        tabChannel.setText(Messages.getString("SInspectorAllFrequencyComponentsView.ChannelsTab"));
        tabChannel.setContent(cTable.getTable());
        tabChannel.closableProperty().set(false); // make tab unclosable
        tabPane.getTabs().add(tabChannel);

        // bind tab pane size and visibility
        tabPane.prefWidthProperty().bind(grid.widthProperty()
                .subtract(dbmScaleView.getPane().getPrefWidth() + 18).divide(2));
        tabPane.prefHeightProperty().bind(grid.heightProperty());
        tabPane.visibleProperty().bind(grid.visibleProperty());

        // Index 1 is the channel tab, added second, so the channel model is enabled only while
        // that tab is shown in a visible grid.
        sChannelTableModel.enabledProperty().bind(grid.visibleProperty().and(tabPane.getSelectionModel().selectedIndexProperty().isEqualTo(1)));

        // Column 0 holds the dBm scale above the filler and column 1 the graph above its channel
        // scale. The header spans both columns, and the tab pane fills column 2 across all three
        // rows.
        grid.add(this.header.getPane(), 0, 0, 2, 1);
        grid.add(dbmScaleView.getPane(), 0, 1);
        grid.add(createFiller(style, dbmScaleView.getPane().getPrefWidth(),
                channelScaleView.getPane().getPrefHeight()), 0, 2);
        grid.add(freq.getPane(), 1, 1);
        grid.add(channelScaleView.getPane(), 1, 2);
        grid.add(tabPane, 2, 0, 1, 3);

    }

    public Pane getPane() {
        return grid;
    }

    /**
     * Passes the restyle through to the header's rectangle.
     */
    public void redrawHeaders() {
        header.changeRectangleStyle();
    }

    private static Node createFiller(SInspectorStyle style, double width,
            double height) {
        // The filler is one pixel shorter than the channel scale it sits beside.
        Rectangle filler = new Rectangle(width, height - 1);
        filler.setFill(style.getGraphBackgroundPaint());
        filler.setStroke(style.getGraphBackgroundPaint());
        return filler;
    }

    public SInspectorFrequencyView getFreqView() {
        return this.freq;
    }

    /**
     * Returns the current laid-out width, which stays 0 until the tab pane has been laid out.
     */
    public double getTabPaneWidth() {
        return tabPane.getWidth();
    }
}

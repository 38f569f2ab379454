/*
 * Builds a three-row grid for one frequency band: a header across both columns, a dBm scale next
 * to the frequency view, and a channel scale under the frequency view. Each child's size is bound
 * to the grid, so it resizes when the grid does and hides when the grid hides. Callers place the
 * grid through getPane and reach the frequency view through getFreqView.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.wifi.FrequencyBand;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class InspectorAllFrequencyComponentsView {

  /**
   * Message keys looked up by band in the constructor, so only these three bands get a header key.
   */
  private final static Map<FrequencyBand, String> HEADERS =
      ImmutableMap.of(
          FrequencyBand.TWO, "SInspectorAllFrequencyComponentsView.HeaderTwoPointFour",
          FrequencyBand.FIVE, "SInspectorAllFrequencyComponentsView.HeaderFive",
          FrequencyBand.SIX, "SInspectorAllFrequencyComponentsView.HeaderSix");

  private final GridPane grid1 = new GridPane();

  private final InspectorHeader header;
  private final InspectorVerticalDbmScaleView dbmScaleFreq;
  private final InspectorFrequencyView freq;

  public InspectorAllFrequencyComponentsView(final InspectorModel model, final FrequencyBand band) {
    header = new InspectorHeader(Messages.getString(HEADERS.get(band)));
    // The vertical scale spans -95 to -20 dBm.
    dbmScaleFreq = new InspectorVerticalDbmScaleView(model, -95, -20);
    freq = new InspectorFrequencyView(model, band, null, null);
    InspectorChannelScaleView channelScale =
        new InspectorChannelScaleView(model, band, true, true);

    header.getHeader().prefWidthProperty().bind(grid1.widthProperty());
    // This fixed height of 18 is read back with getPrefHeight when the scale and frequency heights
    // are bound below, so it has to be set before those bindings.
    header.getHeader().prefHeightProperty().set(18);

    // Sets the scale's width to its own current preferred width, the same number the frequency
    // view's width binding subtracts.
    dbmScaleFreq.getPane().prefWidthProperty().set(dbmScaleFreq.getPane().getPrefWidth());
    // Grid height minus the channel scale and header heights, which are read once here as plain
    // numbers; for example, a grid of 300 with a channel scale of 30 and a header of 18 gives 252.
    dbmScaleFreq
        .getPane()
        .prefHeightProperty()
        .bind(
            grid1
                .heightProperty()
                .subtract(
                    channelScale.getPane().getPrefHeight() + header.getHeader().getPrefHeight()));
    dbmScaleFreq.getPane().visibleProperty().bind(grid1.visibleProperty());

    // Takes the width left after the dBm scale. For example, a grid of 600 with a scale of 40
    // gives 560.
    freq.getPane()
        .prefWidthProperty()
        .bind(
            grid1
                .widthProperty()
                .subtract(dbmScaleFreq.getPane().getPrefWidth()));
    freq.getPane()
        .prefHeightProperty()
        .bind(
            grid1
                .heightProperty()
                .subtract(
                    channelScale.getPane().getPrefHeight() + header.getHeader().getPrefHeight()));
    freq.getPane().visibleProperty().bind(grid1.visibleProperty());

    // Follows the frequency view's actual width rather than its preferred width, so the channel
    // scale stays exactly as wide as the plot above it.
    channelScale.getPane().prefWidthProperty().bind(freq.getPane().widthProperty());
    channelScale.getPane().visibleProperty().bind(grid1.visibleProperty());

    // Row 0 spans both columns; below it, column 0 holds the dBm scale and column 1 holds the
    // frequency view and then the channel scale.
    grid1.add(header.getHeader(), 0, 0, 2, 1);

    grid1.add(dbmScaleFreq.getPane(), 0, 1);
    grid1.add(freq.getPane(), 1, 1);
    grid1.add(channelScale.getPane(), 1, 2);
  }

  public Pane getPane() {
    return grid1;
  }

  public InspectorFrequencyView getFreqView() {
    return freq;
  }
}

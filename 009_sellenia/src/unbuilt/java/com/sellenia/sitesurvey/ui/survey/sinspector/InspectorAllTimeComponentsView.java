/*
 * Lays out the time-based inspector panels for one band in a two-column grid: signals with a dBm
 * scale, an optional spectrum waterfall with a channel scale, and an active-survey block made of
 * the association strip, the survey view and a time scale. Widths are bound once in the
 * constructor. Heights and the rows are rebuilt by updateComponentVisibility, which runs at
 * construction and again whenever the band's focused-spectrum list switches between empty and
 * non-empty. hasSpectrums keeps the last state, so other changes to that list skip the rebuild.
 * The signals header text follows the model's scanned channels through updateScannedChannels.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class InspectorAllTimeComponentsView {

  public static final String ACTIVE_SURVEY_HEADER_TEXT =
      Messages.getString("SInspectorAllTimeComponentsView.ActiveSurveyHeader");

  /**
   * Relative height weights: signals and spectrum get 0.4 each and the active survey 0.2. They are
   * divided by the sum of the weights that are shown.
   */
  private static final double SIGNAL_HEIGHT_REL = 0.4;
  private static final double SPEC_HEIGHT_REL = 0.4;
  private static final double ACTIVE_HEIGHT_REL = 0.2;

  private static final Map<FrequencyBand, String> HISTORY_HEADERS =
      ImmutableMap.of(
          FrequencyBand.TWO, "SInspectorAllTimeComponentsView.TwoPointFourSpectrumHeaderHistory",
          FrequencyBand.FIVE, "SInspectorAllTimeComponentsView.FiveSpectrumHeaderHistory",
          FrequencyBand.SIX, "SInspectorAllTimeComponentsView.SixSpectrumHeaderHistory");

  private static final Map<FrequencyBand, String> SIGNALS_HEADERS =
      ImmutableMap.of(
          FrequencyBand.TWO, "SInspectorAllTimeComponentsView.TwoPointFourSignalsHeader",
          FrequencyBand.FIVE, "SInspectorAllTimeComponentsView.FiveSignalsHeader",
          FrequencyBand.SIX, "SInspectorAllTimeComponentsView.SixSignalsHeader");

  /**
   * Per band, the scanned channels are passed through keep with this set before they are shown in
   * the signals header.
   */
  private static final Map<FrequencyBand, ChannelSet> DEFAULT_CHANNELSETS =
      ImmutableMap.of(
          FrequencyBand.TWO, ChannelSet.ISM,
          FrequencyBand.FIVE, ChannelSet.KNOWN_5G_CHANNELS,
          FrequencyBand.SIX, ChannelSet.KNOWN_6G_CHANNELS);

  private final InspectorModel model;
  private final FrequencyBand band;

  private final GridPane grid = new GridPane();

  private final InspectorVerticalDbmScaleView dbmScale;
  private final InspectorChannelScaleView specChScale;

  private final InspectorActiveSurveyScaleView activeScale;

  private final InspectorHeader sigHeader;
  private final InspectorSignalsView sig;

  private final InspectorHeader specHeader;
  private final InspectorSpectrumWaterfallView spec;

  private final InspectorHeader activeHeader;
  private final InspectorActiveSurveyView activeSurvey;

  private final InspectorAssociationView association;
  private final InspectorTimeScaleView timeScale;
  private final Node durationPane;
  /**
   * Records whether the spectrum rows were added on the last rebuild. Only this view's band is
   * ever written.
   */
  private final Map<FrequencyBand, Boolean> hasSpectrums = new HashMap<>();

  public InspectorAllTimeComponentsView(
      final InspectorModel model,
      final FrequencyBand band,
      final ViewOffsetManager viewOffsetManager) {

    this.model = model;
    this.band = band;
    dbmScale = new InspectorVerticalDbmScaleView(model, -95, -20);
    specChScale = new InspectorChannelScaleView(model, band, false, true);

    activeScale = new InspectorActiveSurveyScaleView(model, band);

    // Starts with empty text; updateScannedChannels fills it in at the end of the constructor.
    sigHeader = new InspectorHeader("", true);
    sigHeader.getHeader().prefWidthProperty().bind(grid.widthProperty());
    sig = new InspectorSignalsView(model, band, viewOffsetManager);
    // Grid width minus the dBm scale's preferred width, which is read once at this point.
    sig.getPane().prefWidthProperty().bind(grid.widthProperty().subtract(dbmScale.getPane().getPrefWidth()));
    sig.getPane().visibleProperty().bind(grid.visibleProperty());

    specHeader = new InspectorHeader(Messages.getString(HISTORY_HEADERS.get(band)));
    specHeader.getHeader().prefWidthProperty().bind(grid.widthProperty());
    spec = new InspectorSpectrumWaterfallView(model, band, true, false, false);
    // Grid width minus the channel scale's preferred width, which is read once at this point.
    spec.getPane()
        .prefWidthProperty()
        .bind(grid.widthProperty().subtract(specChScale.getPane().getPrefWidth()));
    spec.getPane().visibleProperty().bind(grid.visibleProperty());

    activeHeader = new InspectorHeader(ACTIVE_SURVEY_HEADER_TEXT, true);
    activeHeader.getHeader().prefWidthProperty().bind(grid.widthProperty());
    association = new InspectorAssociationView(model, band);
    association
        .getPane()
        .prefWidthProperty()
        .bind(grid.widthProperty().subtract(activeScale.getPane().getPrefWidth()));
    association.getPane().visibleProperty().bind(grid.visibleProperty());
    activeSurvey = new InspectorActiveSurveyView(model, band);
    activeSurvey
        .getPane()
        .prefWidthProperty()
        .bind(grid.widthProperty().subtract(activeScale.getPane().getPrefWidth()));
    activeSurvey.getPane().visibleProperty().bind(grid.visibleProperty());

    timeScale = new InspectorTimeScaleView(model, band, true, false);
    timeScale
        .getPane()
        .prefWidthProperty()
        .bind(grid.widthProperty().subtract(activeScale.getPane().getPrefWidth()));
    timeScale.getPane().visibleProperty().bind(grid.visibleProperty());

    // Keeps column 0 filled beside the association strip. It is as wide as the active scale and as
    // tall as the strip's preferred height, minus one.
    durationPane = createFiller(activeScale.getPane().getPrefWidth(), association.getPane().getPrefHeight());

    // Must come after every pane exists, because it binds all their heights and adds them to the
    // grid.
    updateComponentVisibility();

    ObservableList<?> list = model.focusedSpectrumsProperty(band);
    // Rebuilds only on a transition. A missing entry counts as false, so adding the first spectrum
    // to an empty list triggers a rebuild, while adding a second one does not.
    list.addListener((ListChangeListener<Object>) c -> {
      Boolean hasSpectrum = hasSpectrums.get(band);
      boolean prevHasSpec = hasSpectrum != null && hasSpectrum;
      if (prevHasSpec && list.isEmpty()) {
        updateComponentVisibility();
      } else if (!prevHasSpec && !list.isEmpty()) {
        updateComponentVisibility();
      }
    });

    // Fills the header once now, then again on every change to the scanned channels.
    updateScannedChannels();
    model
        .scannedChannelsProperty()
        .addListener((ChangeListener<ChannelSet>) (o, oldValue, newValue) -> updateScannedChannels());
  }

  /**
   * Sets the signals header to the band's title, followed by the kept channels in compressed form
   * in parentheses. When the scanned set is null or empty, only the title is shown.
   */
  private void updateScannedChannels() {
    ChannelSet channels = model.scannedChannelsProperty().get();
    StringBuilder sb = new StringBuilder();
    sb.append(Messages.getString(SIGNALS_HEADERS.get(band)));
    if (channels != null && !channels.isEmpty()) {
      sb.append(" (");
      sb.append(channels.keep(DEFAULT_CHANNELSETS.get(band)).asCompressedScanChannels());
      sb.append(")");
    }
    sigHeader.getHeaderLabel().setText(sb.toString());
  }

  private void updateComponentVisibility() {
    // factor is 1 without focused spectrums and 2 with them, so (factor - 1) turns the spectrum's
    // height share and its header on or off.
    double factor = 1;
    if (!model.focusedSpectrumsProperty(band).isEmpty()) {
      factor += 1;
    }

    // The weights sum to 1.0 with the spectrum and 0.6 without it. Without it, signals get 0.4/0.6
    // ≈ 0.67 of the flexible height and the active survey gets 0.33.
    double fullHeight = SIGNAL_HEIGHT_REL * 1 + SPEC_HEIGHT_REL * (factor - 1) + ACTIVE_HEIGHT_REL;
    // Counts the headers: 3 with the spectrum, 2 without. Each one is counted at the signals
    // header's preferred height.
    double totalHeights = 1 + (factor - 1) + 1;
    // Fixed heights of the association strip and the time scale, which are left out of the
    // proportional split.
    double absHeight = association.getPane().getPrefHeight() + timeScale.getPane().getPrefHeight();

    // Each height binding is dropped and rebuilt with the current weights. For example, a grid of
    // 500 with 3 headers of 18 (54) and fixed heights of 40 leaves 406, so the signals get 406 ×
    // 0.4 / 1.0 = 162.4.
    dbmScale.getPane().prefHeightProperty().unbind();
    dbmScale
        .getPane()
        .prefHeightProperty()
        .bind(
            grid
                .heightProperty()
                .subtract(sigHeader.getHeader().getPrefHeight() * totalHeights + absHeight)
                .multiply(SIGNAL_HEIGHT_REL / fullHeight));

    // Uses the signals weight, which has the same 0.4 value as the spectrum weight the waterfall
    // uses below, so the scale matches the waterfall's height.
    specChScale.getPane().prefHeightProperty().unbind();
    specChScale
        .getPane()
        .prefHeightProperty()
        .bind(
            grid
                .heightProperty()
                .subtract(sigHeader.getHeader().getPrefHeight() * totalHeights + absHeight)
                .multiply(SIGNAL_HEIGHT_REL / fullHeight));

    activeScale.getPane().prefHeightProperty().unbind();
    activeScale
        .getPane()
        .prefHeightProperty()
        .bind(
            grid
                .heightProperty()
                .subtract(sigHeader.getHeader().getPrefHeight() * totalHeights + absHeight)
                .multiply(ACTIVE_HEIGHT_REL / fullHeight));

    sig.getPane().prefHeightProperty().unbind();
    sig.getPane()
        .prefHeightProperty()
        .bind(
            grid
                .heightProperty()
                .subtract(sigHeader.getHeader().getPrefHeight() * totalHeights + absHeight)
                .multiply(SIGNAL_HEIGHT_REL / fullHeight));

    // Bound even when the spectrum rows are left out, so the waterfall already has a height if the
    // rows come back.
    spec.getPane().prefHeightProperty().unbind();
    spec.getPane()
        .prefHeightProperty()
        .bind(
            grid
                .heightProperty()
                .subtract(sigHeader.getHeader().getPrefHeight() * totalHeights + absHeight)
                .multiply(SPEC_HEIGHT_REL / fullHeight));

    activeSurvey.getPane().prefHeightProperty().unbind();
    activeSurvey
        .getPane()
        .prefHeightProperty()
        .bind(
            grid
                .heightProperty()
                .subtract(sigHeader.getHeader().getPrefHeight() * totalHeights + absHeight)
                .multiply(ACTIVE_HEIGHT_REL / fullHeight));

    // Removes all children so the rows can be added again from row 0 in order.
    grid.getChildren().clear();

    int row = 0;

    grid.add(sigHeader.getHeader(), 0, row, 2, 1);
    row++;
    grid.add(dbmScale.getPane(), 0, row);
    grid.add(sig.getPane(), 1, row);
    row++;

    // The same emptiness test that set factor decides here, so the rows and the height weights
    // agree.
    if (!model.focusedSpectrumsProperty(band).isEmpty()) {
      hasSpectrums.put(band, true);
      grid.add(specHeader.getHeader(), 0, row, 2, 1);
      row++;
      grid.add(specChScale.getPane(), 0, row);
      grid.add(spec.getPane(), 1, row);
      row++;
    } else {
      hasSpectrums.put(band, false);
    }

    grid.add(activeHeader.getHeader(), 0, row, 2, 1);
    row++;
    // The same filler node is reused on each rebuild; clearing the grid above removes it first.
    grid.add(durationPane, 0, row);
    grid.add(association.getPane(), 1, row);
    row++;
    grid.add(activeScale.getPane(), 0, row);
    grid.add(activeSurvey.getPane(), 1, row);
    row++;
    // This filler is created fresh on each rebuild to fill column 0 beside the time scale.
    grid.add(createFiller(activeScale.getPane().getPrefWidth(), timeScale.getPane().getPrefHeight()), 0, row);
    grid.add(timeScale.getPane(), 1, row);
    row++;
  }

  public Pane getPane() {
    return grid;
  }

  /**
   * Draws a rectangle one unit shorter than the requested height, filled with the inspector
   * background color.
   */
  private static Node createFiller(double prefWidth, double prefHeight) {
    Rectangle res = new Rectangle(prefWidth, prefHeight - 1);
    res.setFill(InspectorStyle.getBackgroundColor());
    return res;
  }

  public InspectorSpectrumWaterfallView getSpec() {
    return spec;
  }

  public InspectorChannelScaleView getSpecChScale() {
    return specChScale;
  }

  public InspectorHeader getSpecHeader() {
    return specHeader;
  }

  public InspectorTimeScaleView getTimeScale() {
    return timeScale;
  }

  public Node getDurationPane() {
    return durationPane;
  }

  public InspectorVerticalDbmScaleView getDbmScale() {
    return dbmScale;
  }

  public InspectorHeader getSigHeader() {
    return sigHeader;
  }

  public InspectorSignalsView getSig() {
    return sig;
  }

  public InspectorActiveSurveyScaleView getActiveScale() {
    return activeScale;
  }

  public InspectorHeader getActiveHeader() {
    return activeHeader;
  }

  public InspectorActiveSurveyView getActiveSurvey() {
    return activeSurvey;
  }

  public InspectorAssociationView getAssociation() {
    return association;
  }
}

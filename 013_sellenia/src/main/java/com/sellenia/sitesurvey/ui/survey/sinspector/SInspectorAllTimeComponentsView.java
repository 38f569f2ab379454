/*
 * Builds the inspector's time-based layout for one band as a two-column GridPane: scales sit in
 * the left column and data views in the right. Each section sits under a header spanning both
 * columns: signals, an optional spectrum waterfall, and the active survey with association and
 * time strips. Widths follow the grid width minus the scale column, and heights split the space
 * left after headers and fixed strips by relative weights. updateComponentVisibility recomputes
 * those heights and rebuilds the rows. It runs at construction and whenever the band's
 * focused-spectrum list flips between empty and non-empty, while a second listener rewrites the
 * signal header text when the scanned channels change.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.survey.application.wlanAdapter.ViewOffsetManager;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

public class SInspectorAllTimeComponentsView
{
    /**
     * Relative height weights for the signal, spectrum and active-survey sections;
     * updateComponentVisibility divides each by the sum of the weights of the sections shown, so
     * only their ratios matter.
     */
    private static final double SIGNAL_HEIGHT_REL = 0.4;
    private static final double SPEC_HEIGHT_REL = SIGNAL_HEIGHT_REL;
    private static final double ACTIVE_HEIGHT_REL = 0.2;
    private final SInspectorModel model;
    private final SInspectorStyle style;
    private final FrequencyBand band;
    private final GridPane grid = new GridPane();
    private final SInspectorVerticalDbmScaleView dbmScale;
    private final SInspectorChannelScaleView specChScale;
    private final SInspectorActiveSurveyScaleView activeScale;
    private final SInspectorHeader sigHeader;
    private final SInspectorSignalsView sig;
    private final SInspectorHeader specHeader;
    private final SInspectorSpectrumWaterfallView spec;
    private final SInspectorHeader activeHeader;
    private final SInspectorActiveSurveyView activeSurvey;
    private final SInspectorAssociationView association;
    private final SInspectorTimeScaleView timeScale;
    private final Node durationPane;
    
    /**
     * Records, for this view's band, whether the last layout included the spectrum rows; the
     * focused-spectrum listener compares it with the list's emptiness so the grid is rebuilt only
     * when that section must appear or vanish. A missing entry counts as false.
     */
    final Map<FrequencyBand, Boolean> hasSpectrums = new HashMap<>();

    public SInspectorAllTimeComponentsView(SInspectorModel model, SInspectorStyle style,
            FrequencyBand band, boolean spectrumWaterfallEnabled, ViewOffsetManager viewOffsetManager)
    {
        this.model = model;
        this.style = style;
        this.band = band;
        // The dBm scale spans -95 to -20.
        dbmScale = new SInspectorVerticalDbmScaleView(style, model, -95.0, -20.0);
        specChScale = new SInspectorChannelScaleView(style, model, band, false, true);
        activeScale = new SInspectorActiveSurveyScaleView(style, model, band);

        sigHeader = new SInspectorHeader(style, "");
        // Headers span both grid columns, so they follow the full grid width.
        sigHeader.getPane().prefWidthProperty().bind(grid.widthProperty());
        sig = new SInspectorSignalsView(style, model, band, viewOffsetManager);
        // The data view fills the grid width minus the scale column; subtract(double) takes the
        // scale's preferred width as read now, so later changes to that width are not followed.
        sig.getPane().prefWidthProperty()
                .bind(grid.widthProperty().subtract(dbmScale.getPane().getPrefWidth()));
        // Bound to the grid's visibility so the child hides together with the whole view.
        sig.getPane().visibleProperty().bind(grid.visibleProperty());

        // The TWO band uses the TwoPointFourSpectrumHeader key; every other band uses
        // FiveSpectrumHeader.
        specHeader = new SInspectorHeader(style,
                Messages.getString(FrequencyBand.TWO.equals(band)
                        ? "SInspectorAllTimeComponentsView.TwoPointFourSpectrumHeader"
                        : "SInspectorAllTimeComponentsView.FiveSpectrumHeader"));
        specHeader.getPane().prefWidthProperty().bind(grid.widthProperty());
        spec = new SInspectorSpectrumWaterfallView(style, model, band, true, false,
                spectrumWaterfallEnabled);
        spec.getPane().prefWidthProperty()
                .bind(grid.widthProperty().subtract(specChScale.getPane().getPrefWidth()));
        spec.getPane().visibleProperty().bind(grid.visibleProperty());

        activeHeader = new SInspectorHeader(style,
                Messages.getString("SInspectorAllTimeComponentsView.ActiveSurveyHeader"));
        activeHeader.getPane().prefWidthProperty().bind(grid.widthProperty());
        association = new SInspectorAssociationView(style, model, band);
        association.getPane().prefWidthProperty()
                .bind(grid.widthProperty().subtract(activeScale.getPane().getPrefWidth()));
        association.getPane().visibleProperty().bind(grid.visibleProperty());
        activeSurvey = new SInspectorActiveSurveyView(style, model, band);
        activeSurvey.getPane().prefWidthProperty()
                .bind(grid.widthProperty().subtract(activeScale.getPane().getPrefWidth()));
        activeSurvey.getPane().visibleProperty().bind(grid.visibleProperty());

        timeScale = new SInspectorTimeScaleView(style, model, band, true, false);
        timeScale.getPane().prefWidthProperty()
                .bind(grid.widthProperty().subtract(activeScale.getPane().getPrefWidth()));
        timeScale.getPane().visibleProperty().bind(grid.visibleProperty());
        // This filler, left of the association strip, takes the scale column width and the
        // association view's preferred height, both read once here; the same node is reused on
        // every rebuild.
        durationPane = createFiller(style, activeScale.getPane().getPrefWidth(),
                association.getPane().getPrefHeight());

        // Builds the first layout, which also seeds hasSpectrums before the listener below reads
        // it.
        updateComponentVisibility();
        ObservableList<SInspectorFocusedSpectrum> list = model.focusedSpectrumsProperty(band);
        list.addListener(new ListChangeListener<SInspectorFocusedSpectrum>()
        {
            @Override
            public void onChanged(Change<? extends SInspectorFocusedSpectrum> c)
            {
                // Only a change between empty and non-empty needs a rebuild; for example,
                // hadSpectrum true and an empty list now drops the spectrum rows, while adding to
                // an already non-empty list leaves the layout as is.
                Boolean hadSpectrum = hasSpectrums.get(band);
                boolean hadSpectrumBool = (hadSpectrum == null) ? false : hadSpectrum;
                if (hadSpectrumBool && list.isEmpty())
                {
                    updateComponentVisibility();
                }
                else if (!hadSpectrumBool && !list.isEmpty())
                {
                    updateComponentVisibility();
                }
            }
        });
        
        // Sets the signal header text once now and again each time the scanned channel set
        // changes.
        updateScannedChannels();
        model.scannedChannelsProperty().addListener((ChangeListener<? super ChannelSet>) //
                (observable, oldValue, newValue) -> updateScannedChannels());
    }

    private void updateScannedChannels()
    {
        ChannelSet channels = model.scannedChannelsProperty().get();
        StringBuilder sb = new StringBuilder();
        sb.append(Messages.getString(FrequencyBand.TWO.equals(band)
                    ? "SInspectorAllTimeComponentsView.TwoPointFourSignalsHeader"
                    : "SInspectorAllTimeComponentsView.FineSignalsHeader"));
        // With a null or empty set the header shows only the band title; otherwise the channels
        // are kept to the ISM set for the TWO band, or the known 5G set for others, and appended
        // in parentheses in compressed form.
        if (channels != null && !channels.isEmpty())
        {
            sb.append(" (");
            sb.append(channels.keep(FrequencyBand.TWO.equals(band)
                    ? ChannelSet.ISM
                    : ChannelSet.KNOWN_5G_CHANNELS).asCompressedScanChannels());
            sb.append(")");
        }
        sigHeader.setLabel(sb.toString());
    }

    void updateComponentVisibility()
    {
        // sigV and specV count the signal and spectrum sections shown, 0 or 1; signals are always
        // shown, the spectrum only while focused spectrums exist.
        double sigV = 1.0;
        double specV = 0;
        if (!model.focusedSpectrumsProperty(band).isEmpty())
        {
            specV += 1.0;
        }
        // Example: with a spectrum, totalVisible = 0.4 + 0.4 + 0.2 = 1.0 and totalHeaders = 3, so
        // signal and spectrum rows each get 40% and the active row 20% of the free height;
        // without, totalVisible = 0.6 and totalHeaders = 2, so signals get 0.4/0.6, about 67%, and
        // the active row about 33%.
        double totalVisible = SIGNAL_HEIGHT_REL * sigV + SPEC_HEIGHT_REL * specV + ACTIVE_HEIGHT_REL;
        double totalHeaders = sigV + specV + 1.0;
        // The free height is the grid height minus totalHeaders times the signal header's
        // preferred height, used for every header, and minus the association and time-scale
        // strips.
        double bottomInfoOffsets = association.getPane().getPrefHeight()
                + timeScale.getPane().getPrefHeight();
        // Each height binding is dropped and rebound so the weights computed here replace those of
        // the previous call; a scale and its data view share the same expression so they line up.
        dbmScale.getPane().prefHeightProperty().unbind();
        dbmScale.getPane().prefHeightProperty()
                .bind(grid.heightProperty().subtract(
                        sigHeader.getPane().getPrefHeight() * totalHeaders + bottomInfoOffsets)
                        .multiply(SIGNAL_HEIGHT_REL / totalVisible));
        specChScale.getPane().prefHeightProperty().unbind();
        specChScale.getPane().prefHeightProperty()
                .bind(grid.heightProperty().subtract(
                        sigHeader.getPane().getPrefHeight() * totalHeaders + bottomInfoOffsets)
                        .multiply(SIGNAL_HEIGHT_REL / totalVisible));
        activeScale.getPane().prefHeightProperty().unbind();
        activeScale.getPane().prefHeightProperty()
                .bind(grid.heightProperty().subtract(
                        sigHeader.getPane().getPrefHeight() * totalHeaders + bottomInfoOffsets)
                        .multiply(ACTIVE_HEIGHT_REL / totalVisible));
        sig.getPane().prefHeightProperty().unbind();
        sig.getPane().prefHeightProperty()
                .bind(grid.heightProperty().subtract(
                        sigHeader.getPane().getPrefHeight() * totalHeaders + bottomInfoOffsets)
                        .multiply(SIGNAL_HEIGHT_REL / totalVisible));

        // The spectrum pane is sized even when its rows are left out of the grid, so it has the
        // right height when they return.
        spec.getPane().prefHeightProperty().unbind();
        spec.getPane().prefHeightProperty()
                .bind(grid.heightProperty().subtract(
                        sigHeader.getPane().getPrefHeight() * totalHeaders + bottomInfoOffsets)
                        .multiply(SPEC_HEIGHT_REL / totalVisible));

        activeSurvey.getPane().prefHeightProperty().unbind();
        activeSurvey.getPane().prefHeightProperty()
                .bind(grid.heightProperty().subtract(
                        sigHeader.getPane().getPrefHeight() * totalHeaders + bottomInfoOffsets)
                        .multiply(ACTIVE_HEIGHT_REL / totalVisible));

        // Children are cleared and re-added in order so the spectrum rows can be inserted or
        // removed; every later row index shifts by two depending on that choice.
        grid.getChildren().clear();

        int row = 0;
        // Row order: signal header, dBm scale with signals, optional spectrum header and channel
        // scale with waterfall, active header, filler with association strip, active scale with
        // active survey, filler with time scale.
        grid.add(sigHeader.getPane(), 0, row, 2, 1);

        row++;
        grid.add(dbmScale.getPane(), 0, row);
        grid.add(sig.getPane(), 1, row);

        row++;
        if (!model.focusedSpectrumsProperty(band).isEmpty())
        {
            hasSpectrums.put(band, true);
            
            grid.add(specHeader.getPane(), 0, row, 2, 1);

            row++;
            grid.add(specChScale.getPane(), 0, row);
            grid.add(spec.getPane(), 1, row);
            
            row++;
        }
        else
        {
            hasSpectrums.put(band, false);
        }

        grid.add(activeHeader.getPane(), 0, row, 2, 1);

        row++;
        grid.add(durationPane, 0, row);
        grid.add(association.getPane(), 1, row);

        row++;
        grid.add(activeScale.getPane(), 0, row);
        grid.add(activeSurvey.getPane(), 1, row);

        row++;
        // A new filler is made on each rebuild for the time-scale row, sized to the scale column
        // width and the time scale's preferred height.
        grid.add(createFiller(style, activeScale.getPane().getPrefWidth(),
                timeScale.getPane().getPrefHeight()), 0, row);
        grid.add(timeScale.getPane(), 1, row);

        row++;
    }
    
    /**
     * Restyles all three headers, including the spectrum header while it is not in the grid.
     */
    public void redrawHeaders()
    {
        specHeader.changeRectangleStyle();
        sigHeader.changeRectangleStyle();
        activeHeader.changeRectangleStyle();
    }

    public Pane getPane()
    {
        return grid;
    }

    /**
     * The rectangle is one unit shorter than the given height and is filled and stroked with the
     * graph background, so it shows as a blank cell.
     */
    private static Node createFiller(SInspectorStyle style, double width, double height)
    {
        Rectangle rectangle = new Rectangle(width, height - 1.0);
        rectangle.setFill(style.getGraphBackgroundPaint());
        rectangle.setStroke(style.getGraphBackgroundPaint());
        return rectangle;
    }

    /**
     * The accessors return the same child instances the grid lays out; the spectrum header and
     * views are returned even while they are not in the grid.
     */
    public SInspectorSpectrumWaterfallView getSpec()
    {
        return spec;
    }

    public SInspectorChannelScaleView getSpecChScale()
    {
        return specChScale;
    }

    public SInspectorHeader getSpecHeader()
    {
        return specHeader;
    }

    public SInspectorTimeScaleView getTimeScale()
    {
        return timeScale;
    }

    public Node getDurationPane()
    {
        return durationPane;
    }

    public SInspectorVerticalDbmScaleView getDbmScale()
    {
        return dbmScale;
    }

    public SInspectorHeader getSigHeader()
    {
        return sigHeader;
    }

    public SInspectorSignalsView getSig()
    {
        return sig;
    }

    public SInspectorActiveSurveyScaleView getActiveScale()
    {
        return activeScale;
    }

    public SInspectorHeader getActiveHeader()
    {
        return activeHeader;
    }

    public SInspectorActiveSurveyView getActiveSurvey()
    {
        return activeSurvey;
    }

    public SInspectorAssociationView getAssociation()
    {
        return association;
    }
}

/*
 * Draws the model's association intervals for one band as a strip along the time axis and shows a
 * tooltip for the interval under the mouse. Intervals on this band, or with an unknown channel,
 * are mapped by calcAssociationBounds from times to canvas pixels over the model's visible time
 * window. doUpdate fills them as bars of alternating colour and labels the wide ones. A listener
 * on the model's association list shifts the colour phase and redraws on every change.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.MACAddress;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.collections.ListChangeListener;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class SInspectorAssociationView
        extends SInspectorAbstractTimeBasedView
{
    public static final double PREFERRED_HEIGHT = 14;
    private static final String ID = "SInspectorAssociationView";
    
    /**
     * Colour of the first drawn bar; the listener flips it each time a removed interval had a
     * finite end, so when an interval ahead of the others goes away the remaining bars keep the
     * colours they had.
     */
    boolean startColorToggle = false;
    private final FrequencyBand band;
    
    public SInspectorAssociationView(SInspectorStyle style, SInspectorModel model, FrequencyBand band)
    {
        super(style, model, ID + "." + band.getName(), band, true, false);
        this.band = band;

        model.associationsProperty().addListener(new ListChangeListener<AssociationInterval>()
        {
            @Override
            public void onChanged(Change<? extends AssociationInterval> c)
            {
                // All change ranges are walked before a single update() redraws the strip.
                while (c.next())
                {
                    if (c.wasRemoved())
                    {
                        for (AssociationInterval interval : c.getRemoved())
                        {
                            // Removed intervals ending at POSITIVE_INFINITY_TIME leave the toggle
                            // as it is.
                            if (!SInspectorModel.POSITIVE_INFINITY_TIME.equals(interval.getTimeInterval().end()))
                            {
                                startColorToggle = !startColorToggle;
                            }
                        }
                    }
                }
                update();
            }
        });

        // The helper asks this factory for a tooltip with each mouse event; a null result means no
        // tooltip.
        new SInspectorTooltipHelper(model, ID, getPane(), new SInspectorTooltipHelper.TooltipFactory()
        {
            @Override
            public Tooltip createTooltip(MouseEvent event)
            {
                // Returns a tooltip for the first interval on this band, as drawn, whose pixel span
                // contains the mouse x, with both ends inclusive. Intervals without ESSID or BSSID
                // are skipped. Returns null when nothing matches.
                AtomicInteger from = new AtomicInteger();
                AtomicInteger to = new AtomicInteger();
                for (AssociationInterval interval : getModel().associationsProperty())
                {
                    // Unlike doUpdate, this test requires ESSID and BSSID but not a known
                    // association; an unknown channel matches every band.
                    if (calcAssociationBounds(interval, from, to)
                            && (!interval.getAssociation().getChannel().isKnown()
                                    || band.equals(FrequencyBand.forChannel(interval.getAssociation().getChannel())))
                            && interval.getAssociation().getEssid().isPresent()
                            && interval.getAssociation().getBssid().isPresent())
                    {
                        boolean containsX = (event.getX() >= from.get()
                                && event.getX() <= to.get());
                        if (containsX)
                        {
                            StringBuilder content = new StringBuilder();
                            content.append(interval.getAssociation().getEssid().get());
                            content.append(" (");
                            content.append(interval.getAssociation().getBssid().get().toString());
                            content.append(") @ ");
                            content.append(interval.getAssociation().getChannel().describe());
                            Tooltip tooltip = new Tooltip();
                            // Auto-hide is off, so the popup is not dismissed when it loses focus.
                            tooltip.setAutoHide(false);
                            tooltip.setGraphic(
                                    SInspectorUtils.createTootipText(style, content.toString(), false));
                            return tooltip;
                        }
                    }
                }
                return null;
            }
        });
        getPane().setPrefHeight(PREFERRED_HEIGHT);
    }

    @Override
    protected void doUpdate()
    {
        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();
        GraphicsContext gc = getCanvas().getGraphicsContext2D();
        gc.setFill(getStyle().getGraphBackgroundPaint());
        gc.fillRect(0, 0, width, height);

        gc.setStroke(getStyle().getOverlayPaint());

        gc.setFont(getStyle().getSmallFont());

        boolean hadAny = false;
        // Colours alternate only among bars that got pixel bounds, starting from startColorToggle.
        boolean color = startColorToggle;
        AtomicInteger from = new AtomicInteger();
        AtomicInteger to = new AtomicInteger();
        for (AssociationInterval interval : getModel().associationsProperty())
        {
            if (interval.isKnown() 
                    && interval.getAssociation().isKnown()
                    && (!interval.getAssociation().getChannel().isKnown()
                            || band.equals(FrequencyBand.forChannel(interval.getAssociation().getChannel()))))
            {
                // hadAny is set for every interval on the band, even one outside the window that
                // draws no bar, so the message below appears only when the list holds intervals
                // yet none belongs to this band.
                hadAny = true;
                if (calcAssociationBounds(interval, from, to))
                {
                    Color usedColor = color ? Color.YELLOWGREEN : Color.DARKSEAGREEN;
                    color = !color;
                    gc.setStroke(usedColor);
                    gc.setFill(usedColor);
                    double pixelFrom = from.get();
                    // The bar spans from to to over the full height, with a dark green line at its
                    // right edge to separate adjacent bars.
                    double pixelWidth = to.get() - from.get();
                    gc.fillRect(pixelFrom, 0, pixelWidth, height);

                    gc.setStroke(Color.DARKGREEN);
                    gc.strokeLine(pixelFrom + pixelWidth, 0, pixelFrom + pixelWidth, height);

                    if (interval.getAssociation().getBssid().isPresent() 
                            && interval.getAssociation().getEssid().isPresent() 
                            && pixelWidth > 50) // Draw only if long enough area (otherwise does not fit).
                    {
                        // The label is the ESSID plus the BSSID's last two octets, 3 pixels in
                        // from the bar start and centred vertically.
                        gc.setTextAlign(TextAlignment.LEFT);
                        gc.setTextBaseline(VPos.CENTER);
                        gc.setFill(Color.BLACK);
                        gc.fillText(interval.getAssociation().getEssid().get() + " (" 
                                + interval.getAssociation().getBssid().get().getLastTwoOctetsAsString() + ")", pixelFrom + 3, height / 2);
                    }
                }
            }
        }
        // An empty association list leaves just the background.
        if (!hadAny && !getModel().associationsProperty().isEmpty())
        {
            gc.setTextAlign(TextAlignment.CENTER);
            gc.setTextBaseline(VPos.CENTER);
            gc.setFill(Color.BLACK);
            gc.fillText(Messages.getString("SInspectorAssociationView.NoAssociationOnBand"), width / 2, height / 2);
        }
    }

    /**
     * Writes an interval's pixel columns into from and to and returns true. It returns false,
     * leaving them untouched, when there is no visible window, the interval is unknown, an end is
     * null, or the interval ends at or before the window start.
     */
    boolean calcAssociationBounds(AssociationInterval interval, AtomicInteger from,
            AtomicInteger to)
    {
        TimeInterval positionToFrom = getTimeInterval().get();
        if (positionToFrom == null)
        {
            return false;
        }
        if (!interval.isKnown())
        {
            return false;
        }
        TimePoint start = interval.getTimeInterval().start();
        TimePoint end = interval.getTimeInterval().end();
        if (start == null || end == null)
        {
            return false;
        }
        if (!positionToFrom.start().isBefore(end))
        {
            return false;
        }
        long startt = start.asJavaUtilDate().getTime();
        long endt = end.asJavaUtilDate().getTime();
        // An open-ended interval is cut at the window end, and a start before the window moves to
        // the window start; ends past the window end are kept, so to can exceed the canvas width.
        if (SInspectorModel.POSITIVE_INFINITY_TIME.equals(end))
        {
            endt = getTimeInterval().get().end().asJavaUtilDate().getTime();
        }
        if (startt < getTimeInterval().get().start().asJavaUtilDate().getTime())
        {
            startt = getTimeInterval().get().start().asJavaUtilDate().getTime();
        }

        long fromCurrent = positionToFrom.start().asJavaUtilDate().getTime();
        long timeDiff = positionToFrom.end().asJavaUtilDate().getTime() - fromCurrent;

        // Example: window 0 to 600000 ms, interval 120000 to 300000 ms, canvas 600 wide: rangeFrom
        // 0.2 gives from 120 and rangeTo 0.5 gives to 300.
        double rangeFrom = ((double) startt - fromCurrent) / timeDiff;
        double rangeTo = ((double) endt - fromCurrent) / timeDiff;

        double width = getCanvas().getWidth();
        from.set((int) Math.round(rangeFrom * width));
        to.set((int) Math.round(rangeTo * width));
        return true;
    }
}

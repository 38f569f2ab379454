/*
 * Draws the model's association intervals for one band as bars in alternating colors across the
 * view's current time window. Wide bars are labelled with the ESSID and the last two BSSID octets,
 * and a tooltip gives the ESSID, BSSID and channel of the bar under the pointer. Any change to the
 * association list calls update. Both the drawing and the tooltip turn times into pixels through
 * calcAssociationBounds. startColorToggle is the state they share across repaints.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.wifi.FrequencyBand;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.collections.ListChangeListener;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class InspectorAssociationView extends InspectorAbstractTimeBasedView {

  private static final Color ASSOSICATION_COLOR_ONE = ColorUtils.setOpacity(JavaFXStyle.COLOR_SELECTED, 0.75d);
  private static final Color ASSOSICATION_COLOR_TWO = ColorUtils.setOpacity(JavaFXStyle.COLOR_SELECTED, 0.5d);

  public static final double PREFERRED_HEIGHT = 14d;

  private static final String ID = "SInspectorAssociationView";

  private final FrequencyBand band;

  /**
   * Color of the first bar drawn. It flips once for each removed interval whose end is not the
   * open-ended marker, so the remaining bars keep their colors after earlier ones are dropped.
   */
  private boolean startColorToggle = false;

  public InspectorAssociationView(InspectorModel model, FrequencyBand band) {
    super(model, ID + "." + band.getName(), band, true, false);

    this.band = band;

    model.associationsProperty().addListener((ListChangeListener<AssociationInterval>) c -> {
      while (c.next()) {
        if (c.wasRemoved()) {

          for (AssociationInterval removed : c.getRemoved()) {
            if (!InspectorModel.POSITIVE_INFINITY_TIME.equals(removed.getTimeInterval().end())) {
              startColorToggle = !startColorToggle;
            }
          }

        }
      }
      update();
    });

    // Returns a tooltip for the first interval on this band whose pixel span contains the
    // pointer's x and that has both an ESSID and a BSSID; returns null when there is none.
    new InspectorTooltipHelper(model, ID, getPane(), event -> {
      AtomicInteger x1 = new AtomicInteger();
      AtomicInteger x2 = new AtomicInteger();

      for (AssociationInterval interval : getModel().associationsProperty()) {
        // Intervals with an unknown channel are not filtered by band, so they can match on any
        // band's view.
        if (interval.getAssociation().getChannel().isKnown()) {
          FrequencyBand tmpBand = FrequencyBand.forChannel(interval.getAssociation().getChannel());
          if (!band.equals(tmpBand)) {
            continue;
          }
        }

        if (!calcAssociationBounds(interval, x1, x2)) {
          continue;
        }

        if (interval.getAssociation().getEssid().isEmpty() || interval.getAssociation().getBssid().isEmpty()) {
          continue;
        }

        // Both edges count as inside the span.
        if (event.getX() < x1.get() || event.getX() > x2.get()) {
          continue;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(interval.getAssociation().getEssid().get());
        sb.append(" (");
        sb.append(interval.getAssociation().getBssid().get().toString());
        sb.append(")");
        sb.append(" @ ");
        sb.append(interval.getAssociation().getChannel().describe());

        Tooltip tip = new Tooltip();
        tip.setAutoHide(false);
        tip.setGraphic(InspectorUtils.createTooltipText(sb.toString(), false));
        return tip;
      }
      return null;
    });

    getPane().setPrefHeight(PREFERRED_HEIGHT);
  }

  @Override
  protected void doUpdate() {
    double w = getCanvas().getWidth();
    double h = getCanvas().getHeight();
    GraphicsContext g = getCanvas().getGraphicsContext2D();

    g.setFill(InspectorStyle.getBackgroundColor());
    g.fillRect(0, 0, w, h);

    g.setStroke(InspectorStyle.COMPONENT_BORDER_COLOR);
    g.setFont(InspectorStyle.SMALL_FONT);

    // Set for any interval on this band, even one outside the window. That way the no-association
    // message appears only when the band truly has no intervals.
    boolean hasAssociation = false;

    // Works on a local copy, so repainting never changes the stored start color.
    boolean toggle = startColorToggle;
    AtomicInteger x1 = new AtomicInteger();
    AtomicInteger x2 = new AtomicInteger();

    for (AssociationInterval interval : getModel().associationsProperty()) {
      if (!interval.isKnown() || !interval.getAssociation().isKnown()) {
        continue;
      }

      if (interval.getAssociation().getChannel().isKnown()) {
        FrequencyBand tmpBand = FrequencyBand.forChannel(interval.getAssociation().getChannel());
        if (!band.equals(tmpBand)) {
          continue;
        }
      }

      hasAssociation = true;

      if (!calcAssociationBounds(interval, x1, x2)) {
        continue;
      }

      // Flips only for bars that are drawn, so intervals that are skipped do not break the
      // alternation.
      Color color = toggle ? ASSOSICATION_COLOR_ONE : ASSOSICATION_COLOR_TWO;
      toggle = !toggle;
      g.setStroke(color);
      g.setFill(color);
      double rx1 = x1.get();
      double rw = x2.get() - x1.get();
      g.fillRect(rx1, 0, rw, h);

      // Marks the bar's right edge.
      g.setStroke(Color.DARKGREEN);
      g.strokeLine(rx1 + rw, 0, rx1 + rw, h);

      if (interval.getAssociation().getBssid().isPresent() && interval.getAssociation().getEssid().isPresent()) {
        // Labels only bars wider than 50 px, to leave room for the text.
        if (rw > 50) {
          g.setTextAlign(TextAlignment.LEFT);
          g.setTextBaseline(VPos.CENTER);
          g.setFill(InspectorStyle.COMPONENT_SELECTED_TEXT_COLOR);
          g.fillText(
              interval.getAssociation().getEssid().get() +
                  " (" +
                  interval.getAssociation().getBssid().get().getLastTwoOctetsAsString() +
                  ")",
              rx1 + 3, h / 2);
        }
      }
    }

    // Shown only when the list has intervals but none belong to this band; an empty list leaves
    // the strip blank.
    if (!hasAssociation && !getModel().associationsProperty().isEmpty()) {
      g.setTextAlign(TextAlignment.CENTER);
      g.setTextBaseline(VPos.CENTER);
      g.setFill(InspectorStyle.getTextColor());
      g.fillText(Messages.getString("SInspectorAssociationView.NoAssociationOnBand"), w / 2, h / 2);
    }
  }

  /**
   * Fills x1 and x2 with the interval's pixel edges. Returns false when there is no window, when
   * the interval is unknown or has a null end, or when it ends at or before the window's start. An
   * open-ended end is moved to the window's end and an early start to the window's start; a late
   * end is not moved, so x2 can go past the width. Example: a window of 600000 ms on a 300 px
   * canvas and an interval from 120000 to 300000 ms give r1 = 0.2 and r2 = 0.5, so x1 = 60 and x2
   * = 150.
   */
  private boolean calcAssociationBounds(AssociationInterval interval, AtomicInteger x1, AtomicInteger x2) {
    TimeInterval timeInterval = getTimeInterval().get();
    if (timeInterval == null) {
      return false;
    }
    if (!interval.isKnown()) {
      return false;
    }

    TimePoint start = interval.getTimeInterval().start();
    TimePoint end = interval.getTimeInterval().end();
    if (start == null || end == null) {
      return false;
    }
    if (!timeInterval.start().isBefore(end)) {
      return false;
    }

    long targetStart = start.asJavaUtilDate().getTime();
    long targetEnd = end.asJavaUtilDate().getTime();

    if (InspectorModel.POSITIVE_INFINITY_TIME.equals(end)) {
      targetEnd = getTimeInterval().get().end().asJavaUtilDate().getTime();
    }

    if (targetStart < getTimeInterval().get().start().asJavaUtilDate().getTime()) {
      targetStart = getTimeInterval().get().start().asJavaUtilDate().getTime();
    }

    long startValue = timeInterval.start().asJavaUtilDate().getTime();
    long length = timeInterval.end().asJavaUtilDate().getTime() - startValue;
    double r1 = ((double) targetStart - startValue) / length;
    double r2 = ((double) targetEnd - startValue) / length;

    double w = getCanvas().getWidth();
    x1.set((int) Math.round(r1 * w));
    x2.set((int) Math.round(r2 * w));
    return true;
  }
}

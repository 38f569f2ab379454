/*
 * Paints the active-survey timeline for one frequency band, with x positions taken from the
 * inherited visible time interval. Ping mode draws one narrow bar per ping and throughput mode one
 * bar per measurement segment, with heights scaled against the model's scale maxima. Data is
 * painted only when a known association on this band exists, and each ping or throughput is
 * further limited to time covered by such associations. Mouse movement turns the pointer height
 * into a hover rate or round-trip time in the shared InspectorModel, whose hover properties are
 * handed to the two hover controllers. Bookmarks and the focus time are painted last, over the
 * data.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.domainlanguage.time.TimeInterval;
import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.survey.recording.ping.AssociationInterval;
import com.sellenia.sitesurvey.model.survey.recording.ping.DefaultRoundTripTime;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping.Status;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.FrequencyBand;

import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Rectangle2D;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public class InspectorActiveSurveyView extends InspectorAbstractTimeBasedView {
    /**
     * Fill per ping status. Each gradient is proportional and horizontal, so it runs across the
     * width of each bar it fills. Only these three statuses are mapped.
     */
    private static final Map<Status, LinearGradient> STATUS_COLORS = createStatusColors();
    /**
     * Both stops share one colour, so this paints a solid dark strip behind each replied ping over
     * the full column height.
     */
    private static final LinearGradient PING_BG_PAINT = new LinearGradient( 0, 0, 1, 0, true, CycleMethod.NO_CYCLE, new Stop( 0, Color.rgb( 37, 37, 37 ) ),
            new Stop( 1, Color.rgb( 37, 37, 37 ) ) );

    /**
     * Used to select associations whose channel belongs to this band.
     */
    private FrequencyBand band;

    private static Map<Status, LinearGradient> createStatusColors() {
        HashMap<Status, LinearGradient> map = new HashMap<>();
        map.put( Status.REPLY_RECEIVED, new LinearGradient( 0, 0, 1, 0, true, CycleMethod.NO_CYCLE, new Stop( 0, Color.rgb( 72, 232, 72 ) ),
                new Stop( 1, Color.rgb( 48, 208, 48 ) ) ) );
        map.put( Status.NO_REPLY, new LinearGradient( 0, 0, 1, 0, true, CycleMethod.NO_CYCLE, new Stop( 0, Color.rgb( 232, 72, 72 ) ),
                new Stop( 1, Color.rgb( 208, 48, 48 ) ) ) );
        map.put( Status.SEND_FAILED, new LinearGradient( 0, 0, 1, 0, true, CycleMethod.NO_CYCLE, new Stop( 0, Color.rgb( 136, 136, 136 ) ),
                new Stop( 1, Color.rgb( 96, 96, 96 ) ) ) );
        return map;
    }

    public InspectorActiveSurveyView( InspectorModel inspectorModel, FrequencyBand band ) {
        super( inspectorModel, "SInspectorActiveSurveyView." + band.getName(), band, true, false );

        this.band = band;

        inspectorModel.pingRttScaleMaxProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );
        inspectorModel.throughputRateScaleMaxProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );
        inspectorModel.activeSurveyModeProperty()
                .addListener( ( observable, oldValue, newValue ) -> {
                    // Switching mode clears both hover values, so no value measured on the
                    // previous mode's scale remains set.
                    inspectorModel.hoverRateProperty().set( null );
                    inspectorModel.hoverRttProperty().set( null );
                    update();
                } );

        getCanvas().addEventHandler( MouseEvent.MOUSE_MOVED, ( e ) -> {
            // This is the fraction of the height from the top. 1 - fractionalY maps the bottom
            // edge to 0 and the top to the scale maximum; y = 50 on a 200-pixel canvas gives 0.75
            // of the maximum.
            double fractionalY = e.getY() / getCanvas().getHeight();

            if ( InspectorActiveSurveyMode.THROUGHPUT.equals(
                    inspectorModel.activeSurveyModeProperty().get() ) ) {
                inspectorModel.hoverRateProperty().set(
                        (1 - fractionalY) * inspectorModel.throughputRateScaleMaxProperty().get() );
            }

            if ( InspectorActiveSurveyMode.PING.equals(
                    inspectorModel.activeSurveyModeProperty().get() ) ) {
                // The hovered RTT is truncated to whole nanoseconds.
                inspectorModel.hoverRttProperty().set( DefaultRoundTripTime.fromNanos(
                        (long) ((1 - fractionalY) * inspectorModel.pingRttScaleMaxProperty().get().getValueInNanos() ) ) );
            }
        } );

        // Leaving the canvas clears both hover values regardless of mode.
        getCanvas().addEventHandler( MouseEvent.MOUSE_EXITED, ( e ) -> {
            inspectorModel.hoverRateProperty().set( null );
            inspectorModel.hoverRttProperty().set( null );
        } );

        // Both controllers share this pane; each gets the hover property, the zoom flag and the
        // scale maximum for its own measure.
        InspectorHoverController.createForRtt( getPane(),
                true,
                getModel().hoverRttProperty(),
                getModel().zoomEnabledProperty(),
                getModel().pingRttScaleMaxProperty() );

        InspectorHoverController.createForRate( getPane(),
                true,
                getModel().hoverRateProperty(),
                getModel().zoomEnabledProperty(),
                getModel().throughputRateScaleMaxProperty() );

    }

    @Override
    protected void doUpdate() {
        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();
        Rectangle2D bounds = new Rectangle2D( 0, 0, width, height );

        GraphicsContext graphics2D = getCanvas().getGraphicsContext2D();
        // Fills the whole canvas with the background colour instead of clearing it, so each redraw
        // starts fully opaque.
        graphics2D.setFill( InspectorStyle.getBackgroundColor() );
        graphics2D.fillRect( 0, 0, width, height );

        graphics2D.setStroke( InspectorStyle.COMPONENT_BORDER_COLOR );
        graphics2D.setFont( InspectorStyle.SMALL_FONT );

        TimeInterval timeInterval = getTimeInterval().get();

        boolean activeConnectionFound = false;
        // Checks associations across the whole model, not just the visible interval; an
        // association with an unknown channel counts for every band.
        for ( AssociationInterval ai : getModel().associationsProperty() ) {
            if ( ai.isKnown() && ai.getAssociation().isKnown() ) {
                if ( !ai.getAssociation().getChannel().isKnown() ||
                        band.equals( FrequencyBand.forChannel( ai.getAssociation().getChannel() ) ) ) {
                    activeConnectionFound = true;
                }
            }
        }


        // In this case only the border, bookmarks and focus time are drawn.
        if ( timeInterval == null || !activeConnectionFound ) {
            // There is no known active association for this band,
            // so no ping or throughput data is painted.
        } else {
            // Epoch milliseconds; x positions below are fractions of diffTime, with 0 at the left
            // edge and 1 at the right.
            long startTime = timeInterval.start().asJavaUtilDate().getTime();
            long diffTime = timeInterval.end().asJavaUtilDate().getTime() - startTime;

            if ( InspectorActiveSurveyMode.PING.equals(
                    getModel().activeSurveyModeProperty().get() ) ) {

                // Paint Rtt
                //
                // These fixed rect will overlap in most cases
                int widthOfLine = 4;
                // Bars are 4 pixels wide and centred on the send time.
                for ( InspectorPing ping : getModel().pingsProperty() ) {
                    TimePoint sendSystemTime = ping.getPing().getSendSystemTime();

                    if ( !getTimeInterval().get().includes( sendSystemTime ) ) {
                        continue;
                    }

                    long time = sendSystemTime.asJavaUtilDate().getTime();

                    boolean found = false;
                    // A ping is drawn only if its send time falls inside an association interval
                    // on this band, or one whose channel is unknown.
                    for ( AssociationInterval ai : getModel().associationsProperty() ) {
                        if ( ai.isKnown() && ai.getAssociation().isKnown() ) {
                            if ( ai.getTimeInterval().includes( sendSystemTime ) ) {
                                if ( !ai.getAssociation().getChannel().isKnown() ||
                                        band.equals( FrequencyBand.forChannel( ai.getAssociation().getChannel() ) ) ) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }

                    if ( !found ) {
                        continue;
                    }

                    double centerX = (time - startTime) / ((double) diffTime);

                    RoundTripTime rtt = ping.getPing().getRtt();
                    long timeInNanos = rtt.getValueInNanos();
                    Status status = ping.getPing().getStatus();

                    LinearGradient gradientForStatus = STATUS_COLORS.get( status );

                    // Example: a 25 ms RTT against a 100 ms maximum on a 200-pixel canvas gives
                    // 0.25, a 50-pixel bar from y = 150 to the bottom.
                    double percentage =
                            timeInNanos / (double) getModel().pingRttScaleMaxProperty().get().getValueInNanos();

                    // Clamped to 0..1 so bars never rise above the top of the canvas.
                    if ( percentage < 0 ) {
                        percentage = 0;
                    } else if ( percentage > 1 ) {
                        percentage = 1;
                    }

                    // if (no reply || send failed) use globals max
                    if ( status.equals( Status.NO_REPLY ) || status.equals( Status.SEND_FAILED ) ) {
                        // Pings without a reply are drawn at full height in their status colour
                        // and get no background strip.
                        percentage = 1;
                    } else {
                        // paint background
                        graphics2D.setStroke( PING_BG_PAINT );
                        graphics2D.setFill( PING_BG_PAINT );
                        graphics2D.fillRect( centerX * width - widthOfLine / 2.0, 0, widthOfLine, height );
                    }

                    // At least 6 pixels high, so a near-zero RTT still shows.
                    double lineHeight = Math.max( 6, (percentage * height) );

                    graphics2D.setStroke( gradientForStatus );
                    graphics2D.setFill( gradientForStatus );
                    double centerY = height - lineHeight;
                    graphics2D.fillRect( centerX * width - widthOfLine / 2.0, centerY, widthOfLine, lineHeight );
                }
            }

            if ( InspectorActiveSurveyMode.THROUGHPUT.equals(
                    getModel().activeSurveyModeProperty().get() ) ) {

                // Each throughput is paired with each eligible association, so one measurement
                // spanning several associations yields one segment per overlap.
                for ( InspectorThroughput throughput : getModel().throughputsProperty() ) {
                    long throughputStartTime = throughput.getTimeInterval().start().asJavaUtilDate().getTime();
                    long throughputEndTime = throughput.getTimeInterval().end().asJavaUtilDate().getTime();
                    for ( AssociationInterval ai : getModel().associationsProperty() ) {

                        // Same band rule as the ping branch, written as exclusions.
                        if ( !ai.isKnown() || !ai.getAssociation().isKnown()
                                || ( ai.getAssociation().getChannel().isKnown()
                                        && !band.equals( FrequencyBand.forChannel( ai.getAssociation().getChannel() ) ) ) ) {
                            continue;
                        }

                        if ( !getTimeInterval().get().intersects( ai.getTimeInterval() ) ) {
                            continue;
                        }

                        long start = ai.getTimeInterval().start().asJavaUtilDate().getTime();
                        long end = ai.getTimeInterval().end().asJavaUtilDate().getTime();

                        // Skips associations that do not overlap the measurement; touching
                        // endpoints still count.
                        if ( end < throughputStartTime ) {
                            continue;
                        }
                        if ( start > throughputEndTime ) {
                            continue;
                        }
                        // Clips the segment to the overlap. A measurement from 10 s to 20 s and an
                        // association from 15 s to 30 s draw only 15 s to 20 s.
                        start = Math.max( throughputStartTime, start );
                        end = Math.min( throughputEndTime, end );

                        double startX = (start - startTime) / ((double) diffTime);
                        double endX = (end - startTime) / ((double) diffTime);

                        // The rate is truncated to whole bits per second before it is scaled
                        // against the throughput scale maximum.
                        long datareateInbits = (long) throughput.getDataRateBitsPerSecond();

                        Color color;
                        if ( !InspectorThroughput.ThroughputState.FAIL.equals( throughput.getState() ) ) {
                            color = Color.LIGHTGREEN;
                        } else {
                            color = Color.RED;
                        }

                        double percentage =
                                datareateInbits / (double) getModel().throughputRateScaleMaxProperty().get();


                        if ( percentage < 0 ) {
                            percentage = 0;
                        } else if ( percentage > 1 ) {
                            percentage = 1;
                        }

                        graphics2D.setStroke( color );
                        graphics2D.setFill( color );

                        // Failed measurements are drawn as a flat 3-pixel red bar whatever their
                        // rate; others are at least 3 pixels high.
                        int miminumLineWidth = 3;
                        double lineHeight = Math.max( miminumLineWidth, (percentage * height) );
                        if ( InspectorThroughput.ThroughputState.FAIL.equals( throughput.getState() ) ) {
                            lineHeight = miminumLineWidth;
                        }

                        double centerY = height - lineHeight;
                        graphics2D.fillRect( startX * width, centerY, (endX - startX) * width, lineHeight );
                    }
                }
            }
        }

        // Resets the line width and draws the left, bottom and right borders; the top edge has
        // none.
        graphics2D.setLineWidth( 1.0f );
        graphics2D.setStroke( InspectorStyle.COMPONENT_BORDER_COLOR );
        graphics2D.strokeLine( bounds.getMinX (), bounds.getMinY (), bounds.getMinX (), bounds.getMaxY () );
        graphics2D.strokeLine( bounds.getMinX (), bounds.getMaxY (), bounds.getMaxX (), bounds.getMaxY () );
        graphics2D.strokeLine( bounds.getMaxX (), bounds.getMinY (), bounds.getMaxX (), bounds.getMaxY () );

        // Called after the data so bookmarks and the focus time sit on top.
        paintSurveyBookmarks();
        paintFocusTime();
    }
}

/*
 * Draws the vertical value scale beside the active-survey plot: short tick marks on the right edge
 * with value labels, and a rotated legend on the left edge. The scale shows throughput rate or
 * ping round-trip time, depending on the inspector's active survey mode. The constructor listens
 * to canvas size, both scale maxima and the mode, and each listener requests a redraw through
 * update(). doUpdate reads the mode and scale maximum from the shared InspectorModel, picks a tick
 * step from the canvas height, and draws ticks from zero upward.
 */
package com.sellenia.sitesurvey.ui.survey.sinspector;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.sitesurvey.util.DataQuantityFormatter;
import com.sellenia.wifi.FrequencyBand;

import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

public class InspectorActiveSurveyScaleView extends InspectorAbstractGraphicsView {

    /**
     * Also set as the pane's preferred width in the constructor, so the scale column asks for 50
     * pixels.
     */
    public static final double PREFERRED_WIDTH = 50;

    /**
     * Rough text height, used only to skip labels whose tick lies within 5 pixels (half this
     * value) of the top edge.
     */
    private static final double ESTIMATED_LABEL_HEIGHT = 10;
    /**
     * Length in pixels of each tick, drawn inward from the right edge; the labels and the legend
     * are offset by it.
     */
    private static final double MARKER_LINE_WIDTH = 3;

    public InspectorActiveSurveyScaleView( InspectorModel inspectorModel, FrequencyBand band ) {
        // The band only makes the key passed to the superclass distinct per band; drawing does not
        // depend on it.
        super( inspectorModel, "SInspectorActiveSurveyScaleView." + band.getName() );

        getCanvas().widthProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );
        getCanvas().heightProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );

        inspectorModel.pingRttScaleMaxProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );
        inspectorModel.throughputRateScaleMaxProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );
        inspectorModel.activeSurveyModeProperty()
                .addListener( ( observable, oldValue, newValue ) -> update() );

        getPane().setPrefWidth( PREFERRED_WIDTH );
    }

    @Override
    protected void doUpdate() {
        double width = getCanvas().getWidth();
        double height = getCanvas().getHeight();
        Rectangle2D bounds = new Rectangle2D( 0, 0, width, height );

        GraphicsContext graphics2D = getCanvas().getGraphicsContext2D();
        // The canvas is cleared before the mode check, so with no mode selected the early return
        // leaves an empty canvas rather than an old scale.
        clearCanvas();

        graphics2D.setStroke( InspectorStyle.COMPONENT_BORDER_COLOR );
        graphics2D.setFill( InspectorStyle.COMPONENT_BORDER_COLOR );
        graphics2D.setFont( InspectorStyle.SMALL_FONT );

        double scaleMax;

        if ( InspectorActiveSurveyMode.THROUGHPUT.equals(
                getModel().activeSurveyModeProperty().get() ) ) {
            scaleMax = getModel().throughputRateScaleMaxProperty().get();
        } else if ( InspectorActiveSurveyMode.PING.equals(
                getModel().activeSurveyModeProperty().get() ) ) {
            // The RTT scale is held in nanoseconds as a double, so tick values and positions below
            // are all in nanoseconds.
            scaleMax = getModel().pingRttScaleMaxProperty().get().getValueInNanos();
        } else { // No mode selected
            return;
        }


        double incrementRate;
        if ( InspectorActiveSurveyMode.THROUGHPUT.equals(
                getModel().activeSurveyModeProperty().get() ) ) {
            incrementRate = getIncrementRate( scaleMax, height );
        } else {
            incrementRate = getIncrementRtt( scaleMax, height );
        }

        double lowValue = 0;
        // Rounds the first tick up to a multiple of the step; starting from 0 the remainder is 0,
        // so ticks start at the bottom edge.
        double remainder = lowValue % incrementRate;
        if ( remainder != 0 ) {
            lowValue += incrementRate - remainder;
        }

        double d = lowValue;
        // The bound is strict, so no tick is drawn at the scale maximum itself; a maximum of 0 or
        // less draws no ticks.
        for ( ; d < scaleMax; d += incrementRate ) {
            // draw line
            double y = bounds.getMaxY () - (d / scaleMax) * bounds.getHeight ();
            // A value maps linearly from the bottom edge (0) to the top edge (scaleMax); half the
            // maximum on a 200-pixel canvas lands at y = 100.
            graphics2D.strokeLine( bounds.getMaxX () - MARKER_LINE_WIDTH, y, bounds.getMaxX (), y );

            // draw text
            if ( y < ESTIMATED_LABEL_HEIGHT / 2 ) {
                // don't draw text too close to top (it might be cut off)
                continue;
            }

            String str;
            if ( InspectorActiveSurveyMode.THROUGHPUT.equals(
                    getModel().activeSurveyModeProperty().get() ) ) {
                str = DataQuantityFormatter.toStringWithMultiplier( (long) d, "" ); // NOI18N
            } else {
                // RTT labels are whole milliseconds: nanoseconds divided by 1e6 and truncated, so
                // a tick at 20,000,000 ns reads "20".
                str = Integer.toString( (int) (d / 1e6) );
            }
            // With right alignment, a bottom baseline and an x one pixel left of the tick, each
            // label ends just before its tick and sits directly above it.
            graphics2D.setTextAlign( TextAlignment.RIGHT );
            graphics2D.setTextBaseline( VPos.BOTTOM );
            graphics2D.fillText( str, bounds.getMaxX () - MARKER_LINE_WIDTH - 1, y );
        }

        // draw rotated legend

        graphics2D.save();

        // The origin moves to the left edge plus the tick length, at half the height. After
        // rotating by -90 degrees the text runs bottom to top. With a top baseline the text hangs
        // into the canvas, and centre alignment centres it vertically.
        graphics2D.translate( bounds.getMinX () + MARKER_LINE_WIDTH, bounds.getMaxY () / 2 );
        graphics2D.rotate( -90 );

        graphics2D.setTextBaseline( VPos.TOP );
        graphics2D.setTextAlign( TextAlignment.CENTER );
        if ( InspectorActiveSurveyMode.THROUGHPUT.equals( getModel().activeSurveyModeProperty().get() ) ) {
            graphics2D.fillText( Messages.getString( "SInspectorActiveSurveyScaleView.Throughput" ), 0, 0 ); // NOI18N
        } else if ( InspectorActiveSurveyMode.PING.equals(
                getModel().activeSurveyModeProperty().get() ) ) {
            graphics2D.fillText( Messages.getString( "SInspectorActiveSurveyScaleView.Rtt" ), 0, 0 ); // NOI18N
        }

        // Undoes the translate and rotate so the next redraw starts from an untransformed context.
        graphics2D.restore();
    }

    /**
     * Picks the smallest step that leaves at least 10 pixels between scale ticks.
     */
    private static double getIncrementRate( double scaleMaxRate, double height ) {
        // This is the value covered by 10 pixels at the current height; the first step in the
        // series that exceeds it wins. Example: a maximum of 104,857,600 on a 200-pixel canvas
        // gives 5,242,880. That equals 5*1024*1024 rather than being below it, so the step is
        // 10*1024*1024.
        double nominalIncrement = (scaleMaxRate / height ) * 10;

        if ( nominalIncrement < 100 * 1024 ) {
            return 100 * 1024;
        }
        if ( nominalIncrement < 200 * 1024 ) {
            return 200 * 1024;
        }
        if ( nominalIncrement < 500 * 1024 ) {
            return 500 * 1024;
        }

        if ( nominalIncrement < 1 * 1024 * 1024 ) {
            return 1 * 1024 * 1024;
        }
        if ( nominalIncrement < 2 * 1024 * 1024 ) {
            return 2 * 1024 * 1024;
        }
        if ( nominalIncrement < 5 * 1024 * 1024 ) {
            return 5 * 1024 * 1024;
        }

        if ( nominalIncrement < 10 * 1024 * 1024 ) {
            return 10 * 1024 * 1024;
        }
        if ( nominalIncrement < 20 * 1024 * 1024 ) {
            return 20 * 1024 * 1024;
        }
        if ( nominalIncrement < 50 * 1024 * 1024 ) {
            return 50 * 1024 * 1024;
        }

        if ( nominalIncrement < 100 * 1024 * 1024 ) {
            return 100 * 1024 * 1024;
        }
        if ( nominalIncrement < 200 * 1024 * 1024 ) {
            return 200 * 1024 * 1024;
        }
        if ( nominalIncrement < 500 * 1024 * 1024 ) {
            return 500 * 1024 * 1024;
        }

        // Above 500*1024*1024 per 10 pixels the step stays at this cap, so ticks can fall closer
        // than 10 pixels.
        return 1024 * 1024 * 1024;
    }

    /**
     * @return value in nanoseconds
     */
    private static double getIncrementRtt( double scaleMaxRttInNanos, double height ) {
        // Same approach in nanoseconds. Example: a 1000 ms maximum on a 300-pixel canvas gives
        // about 33,333,333 ns, which is below 50 ms but not 20 ms, so ticks come every 50 ms.
        double nominalIncrement = (scaleMaxRttInNanos / height ) * 10;

        double ms = 1e6;
        if ( nominalIncrement < 1 * ms ) {
            return 1 * ms;
        }
        if ( nominalIncrement < 2 * ms ) {
            return 2 * ms;
        }
        if ( nominalIncrement < 5 * ms ) {
            return 5 * ms;
        }

        if ( nominalIncrement < 10 * ms ) {
            return 10 * ms;
        }
        if ( nominalIncrement < 20 * ms ) {
            return 20 * ms;
        }
        if ( nominalIncrement < 50 * ms ) {
            return 50 * ms;
        }

        if ( nominalIncrement < 100 * ms ) {
            return 100 * ms;
        }
        if ( nominalIncrement < 200 * ms ) {
            return 200 * ms;
        }
        // A 300 ms step sits between 200 and 500 ms here, unlike the plain 1-2-5 series of the
        // rate scale.
        if ( nominalIncrement < 300 * ms ) {
            return 300 * ms;
        }
        if ( nominalIncrement < 500 * ms ) {
            return 500 * ms;
        }

        return 1000 * ms;
    }

}

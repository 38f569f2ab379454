/*
 * Turns access points and their radios into layered drawable elements for the survey map: each map
 * position goes through the shared transform into screen coordinates, and every size is multiplied
 * by the current scale. The public create methods stack elements bottom to top: selection
 * highlight, direction arrows and antenna patterns of simulated radios, the outer circle, the
 * inner dot, channel labels and the name label. The setters change flags and scale that are read
 * when elements are built, so they affect only elements created afterwards. Selection and "my
 * access point" colouring are looked up in the two groups given to the constructor at that same
 * moment.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.graphics.route.VectorArrow;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.antenna.Gain;
import com.sellenia.sitesurvey.ui.accesspoint.list.AntennaShapeFactory;
import com.sellenia.sitesurvey.ui.accesspoint.list.ColoredLabelPainter;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.FillShapeElement;
import com.sellenia.ui.graphics.GraphicsElement;
import com.sellenia.ui.graphics.ShapeElement;
import com.sellenia.ui.graphics.StrokeShapeElement;
import com.sellenia.ui.graphics.TextGraphicsElement;
import com.sellenia.ui.graphics.awtgeom.DefaultShapeFactory;
import com.sellenia.ui.graphics.awtgeom.ShapeFactory;
import com.sellenia.wifi.WlanBand;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LinearGradientPaint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class DefaultAccessPointGraphicsFactory implements AccessPointGraphicsFactory {

    /**
     * Gap in unscaled pixels between the outer circle and the channel labels, also used to size
     * the selection disc.
     */
    private static final int RADIO_DISTANCE_FROM_AP = 8;

    /**
     * Identity transform with antialiasing and fractional metrics, so the measured label sizes do
     * not depend on any screen device.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(new AffineTransform(), true, true);
    
    
    private static final Font CHANNEL_FONT = 
        new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    
    private static final BasicStroke STROKE = new BasicStroke(1);
    
	/**
	 * Radius of the dark centre dot before scaling.
	 */
	private static final int OFFSET_INSIDE = 2;
	
	/**
	 * Radius of the outer circle before scaling; labels and the selection gradient also start from
	 * it.
	 */
	private static final int OFFSET_OUTSIDE = 9;
	
    private static final Color BORDER_COLOR = Color.BLACK;
    

    private static final Font NAME_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    
    private final Transform transform;
    

    private boolean channelLabelEnabled = true;

    private RadioGroup selectedAccessPointsGroup;

	private AccessPointsGroup myAccessPointsGroup;
    
    private double scale = 1;
    
    private boolean accessPointNamesVisible = false;
    
    private boolean antennaPatternVisible = true;
    
    private boolean selectionHighlightVisible = true;
    
    
    public DefaultAccessPointGraphicsFactory(Transform transform, RadioGroup selectedAccessPointsGroup, AccessPointsGroup myAccessPointsGroup) {
        this.transform = transform;
        this.selectedAccessPointsGroup = selectedAccessPointsGroup;
        this.myAccessPointsGroup = myAccessPointsGroup;
    }

    public void setChannelLabelEnabled(boolean channelLabelEnabled) {
        this.channelLabelEnabled = channelLabelEnabled;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
    
    public void setAntennaPatternVisible(boolean visible) {
        antennaPatternVisible = visible;
        
    }

    public void setSelectionHighlightVisible(boolean visible) {
        selectionHighlightVisible = visible;
    }
    
    
    /**
     * Builds the same circle, dot and labels as for a composite access point, but for a lone
     * radio. It takes the fill colour from this radio and the labels from its owner. The direction
     * arrow is added only when the radio is simulated with a directional antenna.
     */
    public GraphicsElement createRadioGraphics(Radio radio) {
        Position position = radio.getPosition();

        CompositeGraphicsElement accessPointElement = new CompositeGraphicsElement();
        GraphicsElement omniElement = createOuterElement(position.getPoint(), fillColorFor(radio));
        accessPointElement.add(omniElement);
        accessPointElement.add(createInsideElement(position.getPoint()));
        if ( channelLabelEnabled ) {
            accessPointElement.add(createRadioLabelElements(radio.getOwner()));
        }
        
        
        if ( isSimulated(radio) ) {
            SimulatedRadio simAccessPoint = (SimulatedRadio) radio;
            if (simAccessPoint.getAntennaType().isDirectional()) {
                accessPointElement.add(createDirectionElement(position, simAccessPoint));
            }
        }
        return accessPointElement;
    }
    
    @Override
	public GraphicsElement createAccessPointGraphics(CompositeAccessPoint accessPoint) {
        Position position = accessPoint.getPosition();

        CompositeGraphicsElement result = new CompositeGraphicsElement();
        
        // The highlight is added first so that everything after it paints over it.
        if ( selectionHighlightVisible && isSelected(accessPoint) ) {
            result.add(createSelectionHighlightElement(accessPoint.getPosition().getPoint()));
        }
        
        // Antenna arrows and patterns go below the outer circle, so the circle covers their
        // centre.
        result.add(createSimulatedRadioGraphics(accessPoint, position));
        GraphicsElement outerElement = createOuterElement(accessPoint);
        result.add(outerElement);
        result.add(createInsideElement(position.getPoint()));
        if ( channelLabelEnabled ) {
            result.add(createRadioLabelElements(accessPoint));
        }
        if (accessPointNamesVisible) {
            // The outer element is passed in so the name can be placed beside its bounds.
            result.add(createAccessPointNameLabelElement(accessPoint, outerElement));
        }
        return result;
    }

    /**
     * Collects arrow and pattern graphics for each simulated radio of the access point; measured
     * radios add nothing.
     */
    private CompositeGraphicsElement createSimulatedRadioGraphics(CompositeAccessPoint accessPoint, Position position) {
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        for (Radio each : accessPoint.getRadios()) {
            if ( !isSimulated(each) ) {
                continue;
            }
            result.add(createSimulatedRadioGraphics((SimulatedRadio)each, position));
        }
        return result;
    }

    /**
     * An access point counts as simulated if even one radio is simulated, and then it gets the
     * dashed border instead of the solid one.
     */
    private GraphicsElement createOuterElement(CompositeAccessPoint accessPoint) {
        if (isSimulated(accessPoint)) {
            return createSimulatedAccessPointOuterElement(accessPoint);
        } else {
            return createMeasuredAccessPointOuterElement(accessPoint);
        }
    }

    /**
     * True as soon as one radio is a SimulatedRadio; false for an access point with no radios.
     */
    private boolean isSimulated(CompositeAccessPoint accessPoint) {
        for (Radio each : accessPoint.getRadios()) {
            if ( isSimulated(each) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Omni antennas return an empty composite; the radiation pattern also depends on the
     * antennaPatternVisible flag.
     */
    private GraphicsElement createSimulatedRadioGraphics(SimulatedRadio radio, Position position) {
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        if (radio.getAntennaType().isDirectional()) {
            result.add(createDirectionElement(position, radio));
            if (antennaPatternVisible) {
                result.add(createAntennaRadiationPatternElement(position, radio));
            }
        }
        return result;
    }

    private GraphicsElement createSimulatedAccessPointOuterElement(CompositeAccessPoint accessPoint) {
        return createSimulatedOuterElement(accessPoint.getPosition().getPoint(), fillColorFor((accessPoint)));
    }

    private GraphicsElement createMeasuredAccessPointOuterElement(CompositeAccessPoint accessPoint) {
        return createOuterElement(accessPoint.getPosition().getPoint(), fillColorFor(accessPoint));
    }

    /**
     * Fills the scaled outer circle and then strokes it twice to make an alternating black and
     * white dashed edge.
     */
    private GraphicsElement createSimulatedOuterElement(Point<Double> point, Color fillColor) {
        Shape circle = createCircle(transform.transform(point), OFFSET_OUTSIDE * scale);
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        result.add(new FillShapeElement(circle, fillColor));
        result.add(createSimulatedAccessPointBorderElement(circle));
        return result;
    }

    private CompositeGraphicsElement createSimulatedAccessPointBorderElement(Shape shape) {
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        // Black stroke at phase 0 and white stroke at phase 4, with dashes of 4 on and 4 off, so
        // the white dashes fall exactly in the black gaps.
        result.add(new StrokeShapeElement(shape, Palette.BLACK, createFirstPhaseDashedStroke()));
        result.add(new StrokeShapeElement(shape, Palette.WHITE, createSecondPhaseDashedStroke()));
        return result;
    }

    private BasicStroke createSecondPhaseDashedStroke() {
        return createStroke(4);
    }

    private BasicStroke createFirstPhaseDashedStroke() {
        return createStroke(0);
    }

    /**
     * Line width follows the scale, but the dash lengths stay fixed at 4 units. The round join
     * makes the miter limit of 1 have no effect.
     */
    private BasicStroke createStroke(float phase) {
        float thickness = (float)(1.0 * scale);
        float[] dashPattern = { 4, 4 };
        float miterLimit = 1;
        return new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, miterLimit, dashPattern, phase);
    }

    private GraphicsElement createDirectionElement(Position position, SimulatedRadio simulatedRadio) {
        // The antenna direction is turned by 90 degrees and made into a unit vector, which is then
        // inverted to give the arrow's heading.
        double rads = Math.toRadians(simulatedRadio.getAntennaDirection() + 90);
        Vector2D direction = new Vector2D(Math.cos(rads), Math.sin(rads)).invert();
        Vector2D fromVector = transform.transform(position.getPoint()).toVector();
        Vector2D offsetVector = fromVector.plus(direction.multiply(17*scale));
		// The arrow runs from 7 to 17 scaled units out from the centre, with a head size of 6
		// scaled units. At scale 1 it starts just inside the 9-unit outer circle and ends 8 units
		// beyond it.
		VectorArrow arrow = new VectorArrow(fromVector.plus(direction.multiply(7*scale)), offsetVector, 6*scale);
        return new ShapeElement(arrow.toPath(), Color.BLACK, ShapeElement.DEFAULT_STROKE, backgroundFor(simulatedRadio));
    }

    private ShapeElement createAntennaRadiationPatternElement(Position position, SimulatedRadio radio) {
        Vector2D vector = transform.transform(position.getPoint()).toVector();
        List<Gain> gains = radio.getAntennaType().getHorizontalGains();
        double direction = radio.getAntennaDirection();
        AntennaShapeFactory shapeFactory = AntennaShapeFactory.INSTANCE;
        // The pattern comes from the antenna's horizontal gains turned by the antenna direction,
        // with a fixed 100 by 100 size that does not follow the scale.
        GeneralPath shape = shapeFactory.createAntennaRadiationPatternPath(vector, gains, direction, new Dimension(100, 100));
        return new ShapeElement(shape);
    }

    /**
     * Draws the name twice: a white copy moved one pixel down and right goes first, and a black
     * copy on top, so the text stays readable over any background.
     */
    private GraphicsElement createAccessPointNameLabelElement(CompositeAccessPoint accessPoint, GraphicsElement omniElement) {
        java.awt.Point position = topRightOf(omniElement);
        TextGraphicsElement nameElement = 
            new TextGraphicsElement(accessPoint.getName(), position.x, position.y, 
                                    NAME_FONT, Color.BLACK, TextGraphicsElement.Alignment.RIGHT);
        TextGraphicsElement nameBgElement = 
            new TextGraphicsElement(accessPoint.getName(), position.x + 1, position.y + 1, 
                                    NAME_FONT, Color.WHITE, TextGraphicsElement.Alignment.RIGHT);

        CompositeGraphicsElement combinedElement = new CompositeGraphicsElement();
        combinedElement.add(nameBgElement);
        combinedElement.add(nameElement);
        return combinedElement;
    }
    
    /**
     * Stacks one channel label per radio vertically, centred on the access point's screen y and
     * starting to its right. First it measures each label's unscaled text height and adds 2-pixel
     * gaps between labels. For example, two labels 13 high give 13+13+2 = 28, so the first label's
     * top sits 14 above the centre.
     */
    public CompositeGraphicsElement createRadioLabelElements(CompositeAccessPoint ap) {
        CompositeGraphicsElement composite = new CompositeGraphicsElement();
        Point<Double> point = transform.transform(ap.getPosition().getPoint());
        List<Radio> radios = ap.getRadios();
        List<Rectangle2D> boundsList = new ArrayList<Rectangle2D>(radios.size());
        for (Radio each: radios) {
            boundsList.add(createRadioBoxBounds(each, CHANNEL_FONT));
        }
        double totalHeight = 0;
        for (Rectangle2D each: boundsList) {
            totalHeight += each.getHeight();
        }
        int gap = 2;
        totalHeight += gap * Math.max(0, boundsList.size() - 1);
        
        double topY = point.getY() - 0.5 * totalHeight;
        double currentY = topY;
        for (Radio each : radios) {
            // The x offset is 9 + 8 = 17 pixels right of the centre, not multiplied by the scale.
            // A centre at x=100 puts the labels at x=117.
            double x = point.getX() + OFFSET_OUTSIDE + RADIO_DISTANCE_FROM_AP;
            GraphicsElement element = createRadioLabel(new Point2D.Double(x, currentY), each);          
            // Moves down by the height of the element as actually built plus the gap, so the next
            // label starts below this one.
            currentY += element.getBounds().getHeight() + gap;
            composite.add(element);
        }
        
        return composite;
    }
    
    /**
     * Measures the channel text, moves the box to the given location and multiplies its width and
     * height by the scale before it goes to the painter.
     */
    private GraphicsElement createRadioLabel(Point2D location, Radio radio) {
        Rectangle2D rectangle = createRadioBoxBounds(radio, CHANNEL_FONT);
        rectangle.setFrame(location.getX(), location.getY(), rectangle.getWidth() * scale, rectangle.getHeight()
                * scale);
        LabelGraphicsElement labelElement = 
            new LabelGraphicsElement(createLabelPainter(radio, CHANNEL_FONT, rectangle));
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        result.add(labelElement);
        return result;
    }

    private ColoredLabelPainter createLabelPainter(Radio radio, Font font, Rectangle2D rectangle) {
        // rectangle.getBounds() rounds the fractional box out to the smallest enclosing integer
        // Rectangle.
        return new ColoredLabelPainter(rectangle.getBounds(),
                                       backgroundFor(radio),
                                       channelLabelTextColorFor(radio),
                                       channelString(radio),
                                       font,
                                       false,
                                       isSelected(radio),
                                       borderColorFor(radio));
    }

    /**
     * The border is the band background made darker. It uses getBandChannel, while the label text
     * comes from getBestBandChannel.
     */
    private Color borderColorFor(Radio radio) {
        return Palette.darker(WlanBandColors.backgroundColorFor(radio.getBandChannel().getBand()));
    }
    
    /**
     * Only the string bounds in the given font; its origin is relative to the text baseline, so
     * callers replace the position.
     */
    private Rectangle2D createRadioBoxBounds(Radio radio, Font font) {
        return font.getStringBounds(channelString(radio), FONT_RENDER_CONTEXT);
    }
    
    
    /**
     * An access point counts as selected when at least one of its radios is in the selected group.
     */
    private boolean isSelected(CompositeAccessPoint accessPoint) {
        for (Radio each : accessPoint.getRadios()) {
            if ( isSelected(each) ) {
                return true;
            }
        }
        return false;
    }

    private boolean isSelected(Radio radio) {
        return selectedAccessPointsGroup.contains(radio);
    }

    private String channelString(Radio radio) {
        return radio.getBestBandChannel().getDescription();
    }
    
    private Color channelLabelTextColorFor(Radio accessPoint) {
        return WlanBandColors.textColorFor(getWlanBandFrom(accessPoint));
    }

    private Color backgroundFor(Radio accessPoint) {
        return WlanBandColors.backgroundColorFor(getWlanBandFrom(accessPoint));
    }

    private WlanBand getWlanBandFrom(Radio radio) {
        return radio.getBandChannel().getBand();
    }
    
    /**
     * Returns the point one pixel right of the element's right edge, level with its top, cut to
     * whole pixels.
     */
    private java.awt.Point topRightOf(GraphicsElement omniElement) {
        int rightOfElement = rightOf(omniElement);
        return new java.awt.Point(rightOfElement + 1, (int) omniElement.getBounds().getY());
    }
    
    private int rightOf(GraphicsElement omniElement) {
        return (int) (omniElement.getBounds().getX() + omniElement.getBounds().getWidth());
    }
    
    
    private boolean isSimulated(Radio radio) {
        return (radio instanceof SimulatedRadio);
    }
    
    /**
     * An access point with no radios is drawn black; otherwise the colour of its first radio
     * stands for the whole access point.
     */
    private Color fillColorFor(CompositeAccessPoint accessPoint) {
        if ( accessPoint.getRadios().isEmpty() ) {
            return Color.BLACK;
        } else {
            return fillColorFor(accessPoint.getRadios().get(0));
        }
    }
    
    /**
     * Checks are made in order: a frozen radio gets the frozen colour even if it also belongs to
     * my access points.
     */
    private Color fillColorFor(Radio radio) {
        if ( radio.isFrozen() ) {
            return AccessPointColors.FROZEN_ACCESS_POINT_FILL_COLOR;
        }
        if ( myAccessPointsGroup.listRadios().contains(radio) ) {
            return AccessPointColors.MY_ACCESS_POINT_FILL_COLOR;
        }
        return AccessPointColors.OTHER_ACCESS_POINT_FILL_COLOR;
    }

    private GraphicsElement createSelectionHighlightElement(Point<Double> point) {
        Point<Double> transformedPoint = transform.transform(point);
        ShapeFactory shapeFactory = DefaultShapeFactory.getInstance();
        // The disc is built from two radii rounded to ints, (8+4)*scale and 9*scale. At scale 1.5
        // they are 18 and 14, since 13.5 rounds up.
        Area disc = shapeFactory.createDisc(transformedPoint.toAwtPoint(), (int) Math.round((RADIO_DISTANCE_FROM_AP + 4) * scale),
                                            (int) Math.round(OFFSET_OUTSIDE * scale));
        // The gradient runs vertically over 9 unscaled pixels above and below the centre.
        LinearGradientPaint paint = Palette.createShinyGradient(transformedPoint.getX().floatValue(),
                                                                transformedPoint.getY().floatValue() - OFFSET_OUTSIDE,
                                                                transformedPoint.getX().floatValue(),
                                                                transformedPoint.getY().floatValue() + OFFSET_OUTSIDE,
                                                                Palette.LIGHT_ORANGE, 0);
        return new ShapeElement(disc, Palette.DARK_ORANGE, new BasicStroke(0.5f), paint);
    }
    
    private GraphicsElement createOuterElement(Point<Double> point, Color fillColor) {
        Point<Double> transformedPoint = transform.transform(point);
        Shape circle = createCircle(transformedPoint, OFFSET_OUTSIDE * scale);
        // Keeps the cap, join and dash settings of the shared 1-pixel stroke, but uses a width of
        // 1*scale.
        return new ShapeElement(circle, BORDER_COLOR, copyWithThickness((float)(STROKE.getLineWidth()*scale), STROKE), fillColor);
    }
   
    private GraphicsElement createInsideElement(Point<Double> point) {
  	    Point<Double> transformedPoint = transform.transform(point);
        return new FillShapeElement(createCircle(transformedPoint, OFFSET_INSIDE * scale), Color.DARK_GRAY);     
    }
    
    private Shape createCircle(Point<Double> center, double radius) {
      return createCircle(center.toAwtPoint(), radius);
    }

    /**
     * setFrameFromCenter with a corner offset by radius on both axes gives a circle of diameter
     * 2*radius. A centre at (100,50) with radius 9 gives the frame (91,41,18,18).
     */
    private Shape createCircle(Point2D center, double radius) {
  	    Ellipse2D.Double result = new Ellipse2D.Double();
        Point2D corner = new Point2D.Double(center.getX() + radius, center.getY() + radius);
        result.setFrameFromCenter(center, corner);
        return result;
    }
    
    /**
     * Builds a new stroke rather than changing the shared static STROKE, copying every attribute
     * except the width.
     */
    private static BasicStroke copyWithThickness(float thickness, BasicStroke stroke) {
        return new BasicStroke(thickness, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
    }

	@Override
	public void setAccessPointNameVisibility(boolean visible) {
		this.accessPointNamesVisible = visible;
	}

}

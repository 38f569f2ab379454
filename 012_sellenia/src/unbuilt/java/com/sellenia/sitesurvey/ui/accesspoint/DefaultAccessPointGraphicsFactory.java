/*
 * Builds the composite map graphics for access points and their radios, in screen coordinates.
 * createAccessPointGraphics gathers several elements: an optional orange selection ring; arrows
 * and antenna patterns for directional simulated radios; the outer circle, whose border is dashed
 * when any radio is simulated; a dark-grey centre dot; a column of band/channel labels to the
 * right; and an optional name. Every map position first goes through the Transform, and most sizes
 * are multiplied by the current scale. Scale and the visibility flags are read at creation time,
 * so they must be set before elements are built. Fill colour depends on whether the first radio is
 * frozen or belongs to myAccessPointsGroup; label colours come from each radio's band.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.transform.Transform;
import com.sellenia.commons.math.Vector2D;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.graphics.route.VectorArrow;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.NRadioInformation;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedAccessPoint;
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
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.UnknownChannel;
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
     * Horizontal gap in unscaled pixels between the outer circle's edge and the label column, so
     * labels start 9 + 8 = 17 px right of the centre.
     */
    private static final int RADIO_DISTANCE_FROM_AP = 8;
    /**
     * Yields the short band string, a space, the control channel text, a dash and the extension
     * channel text.
     */
    private static final String BAND_AND_CHANNEL_FORMAT = "%s %s-%s";
    /**
     * Identity transform with antialiasing and fractional metrics, used only to measure label
     * text, so measurements do not depend on the Graphics2D that later paints.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(new AffineTransform(), true, true);
    private static final Font CHANNEL_FONT = new Font("SansSerif", Font.PLAIN, 11);
    private static final BasicStroke STROKE = new BasicStroke(1f);
    /**
     * Radius in unscaled pixels of the dark centre dot.
     */
    private static final int OFFSET_INSIDE = 2;
    /**
     * Radius in unscaled pixels of the outer circle; it is also the base for label, arrow and
     * highlight placement.
     */
    private static final int OFFSET_OUTSIDE = 9;
    private static final Color BORDER_COLOR = Color.BLACK;
    private static final Font NAME_FONT = new Font("SansSerif", Font.PLAIN, 10);
    private final Transform transform;
    private boolean channelLabelEnabled = true;
    /**
     * Queried with contains at each create call to decide the selection ring and each label's
     * selected state.
     */
    private RadioGroup selectedAccessPointsGroup;
    private AccessPointsGroup myAccessPointsGroup;
    /**
     * Multiplies circle radii, stroke widths, arrow sizes and label box sizes; 1.0 draws them at
     * their nominal pixel sizes.
     */
    private double scale = 1.0;
    private boolean accessPointNamesVisible = false;
    private boolean antennaPatternVisible = true;
    private boolean selectionHighlightVisible = true;

    /**
     * Both groups are queried on every create call rather than copied, so membership changes show
     * up in graphics built afterwards.
     */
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

    public void setAntennaPatternVisible(boolean antennaPatternVisible) {
        this.antennaPatternVisible = antennaPatternVisible;
    }

    public void setSelectionHighlightVisible(boolean selectionHighlightVisible) {
        this.selectionHighlightVisible = selectionHighlightVisible;
    }

    /**
     * Draws one radio at its own position with a solid-bordered circle even when simulated, and
     * never adds a selection ring or antenna pattern.
     */
    public GraphicsElement createRadioGraphics(AccessPoint radio) {
        Position position = radio.getPosition();
        CompositeGraphicsElement accessPointElement = new CompositeGraphicsElement();
        GraphicsElement omniElement = createOuterElement(position.getPoint(), fillColorFor(radio));
        accessPointElement.add(omniElement);
        accessPointElement.add(createInsideElement(position.getPoint()));
        if (channelLabelEnabled) {
            // Labels every radio of the owning access point, not only this one.
            accessPointElement.add(createRadioLabelElements(radio.getOwner()));
        }
        if (isSimulated(radio)) {
            SimulatedAccessPoint simAccessPoint = (SimulatedAccessPoint) radio;
            if (simAccessPoint.getAntennaType().isDirectional()) {
                accessPointElement.add(createDirectionElement(position, simAccessPoint));
            }
        }
        return accessPointElement;
    }

    /**
     * Elements are added in the order: selection ring, simulated-radio arrows and patterns, outer
     * circle, centre dot, channel labels, name.
     */
    @Override
    public GraphicsElement createAccessPointGraphics(CompositeAccessPoint accessPoint) {
        Position position = accessPoint.getPosition();
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        // The access point counts as selected when any one of its radios is in the selected group.
        if (selectionHighlightVisible && isSelected(accessPoint)) {
            result.add(createSelectionHighlightElement(accessPoint.getPosition().getPoint()));
        }
        result.add(createSimulatedRadioGraphics(accessPoint, position));
        // Kept in a variable because the name label is positioned from this element's bounds.
        GraphicsElement outerElement = createOuterElement(accessPoint);
        result.add(outerElement);
        result.add(createInsideElement(position.getPoint()));
        if (channelLabelEnabled) {
            result.add(createRadioLabelElements(accessPoint));
        }
        if (accessPointNamesVisible) {
            result.add(createAccessPointNameLabelElement(accessPoint, outerElement));
        }
        return result;
    }

    /**
     * Measured radios contribute nothing; every simulated radio is drawn at the access point's
     * position rather than its own.
     */
    private CompositeGraphicsElement createSimulatedRadioGraphics(CompositeAccessPoint accessPoint, Position position) {
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        for (AccessPoint each : accessPoint.getAccessPoints()) {
            if (!isSimulated(each)) {
                continue;
            }
            result.add(createSimulatedRadioGraphics((SimulatedAccessPoint) each, position));
        }
        return result;
    }

    /**
     * A single simulated radio is enough to give the whole access point the dashed simulated
     * border.
     */
    private GraphicsElement createOuterElement(CompositeAccessPoint accessPoint) {
        if (isSimulated(accessPoint)) {
            return createSimulatedAccessPointOuterElement(accessPoint);
        }
        return createMeasuredAccessPointOuterElement(accessPoint);
    }

    /**
     * Returns false for an access point with no radios.
     */
    private boolean isSimulated(CompositeAccessPoint accessPoint) {
        for (AccessPoint each : accessPoint.getAccessPoints()) {
            if (isSimulated(each)) return true;
        }
        return false;
    }

    /**
     * Omnidirectional simulated radios yield an empty composite, so only directional antennas get
     * an arrow and, if enabled, a pattern.
     */
    private GraphicsElement createSimulatedRadioGraphics(SimulatedAccessPoint radio, Position position) {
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
        return createSimulatedOuterElement(accessPoint.getPosition().getPoint(), fillColorFor(accessPoint));
    }

    private GraphicsElement createMeasuredAccessPointOuterElement(CompositeAccessPoint accessPoint) {
        return createOuterElement(accessPoint.getPosition().getPoint(), fillColorFor(accessPoint));
    }

    /**
     * Fills the circle first, then strokes the same circle twice with complementary dashes.
     */
    private GraphicsElement createSimulatedOuterElement(Point<Double> point, Color fillColor) {
        Shape circle = createCircle(transform.transform(point), OFFSET_OUTSIDE * scale);
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        result.add(new FillShapeElement(circle, fillColor));
        result.add(createSimulatedAccessPointBorderElement(circle));
        return result;
    }

    // Black and white dashes with offset phases give an alternating dashed border.
    private CompositeGraphicsElement createSimulatedAccessPointBorderElement(Shape shape) {
        CompositeGraphicsElement result = new CompositeGraphicsElement();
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
     * The dash pattern of 4 on, 4 off stays in unscaled units while the thickness scales, so at
     * scale 2 a 2 px line carries 4 px dashes. The miter limit has no effect with JOIN_ROUND.
     */
    private BasicStroke createStroke(float phase) {
        float thickness = (float) (1 * scale);
        float[] dashPattern = {4, 4};
        float miterLimit = 1f;
        return new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, miterLimit, dashPattern, phase);
    }

    private GraphicsElement createDirectionElement(Position position, SimulatedAccessPoint simulatedRadio) {
        // Adds 90 degrees before taking cosine and sine; for an antenna direction of 0 the vector
        // before invert is (cos 90°, sin 90°) = (0, 1).
        double rads = Math.toRadians(simulatedRadio.getAntennaDirection() + 90.0);
        Vector2D direction = new Vector2D(Math.cos(rads), Math.sin(rads)).invert();
        Vector2D fromVector = transform.transform(position.getPoint()).toVector();
        // The arrow runs along that direction from 7 × scale to 17 × scale px out from the centre,
        // so it starts inside the 9 px circle and ends outside it, with a 6 × scale head.
        Vector2D offsetVector = fromVector.plus(direction.multiply((OFFSET_OUTSIDE + 8) * scale));
        VectorArrow arrow = new VectorArrow(fromVector.plus(direction.multiply(7 * scale)), offsetVector, 6 * scale);
        return new ShapeElement(arrow.toPath(), Color.BLACK, ShapeElement.DEFAULT_STROKE, backgroundFor(simulatedRadio));
    }

    private ShapeElement createAntennaRadiationPatternElement(Position position, SimulatedAccessPoint radio) {
        Vector2D vector =  transform.transform(position.getPoint()).toVector();
        List<Gain> gains = radio.getAntennaType().getHorizontalGains();
        double direction = radio.getAntennaDirection();
        AntennaShapeFactory shapeFactory = AntennaShapeFactory.INSTANCE;
        // The pattern size is a fixed 100 × 100 Dimension centred on the transformed position and
        // is not multiplied by scale.
        GeneralPath shape = shapeFactory.createAntennaRadiationPatternPath(vector, gains, direction, new Dimension(100, 100));
        return new ShapeElement(shape);
    }

    /**
     * Draws the name twice: a white copy shifted 1 px right and down, added before the black copy.
     * Both are anchored just right of the outer circle's top-right corner with RIGHT alignment.
     */
    private GraphicsElement createAccessPointNameLabelElement(CompositeAccessPoint accessPoint, GraphicsElement omniElement) {
        java.awt.Point position = topRightOf(omniElement);
        TextGraphicsElement nameElement = new TextGraphicsElement(accessPoint.getName(), position.x, position.y, NAME_FONT, Color.BLACK, TextGraphicsElement.Alignment.RIGHT);
        TextGraphicsElement nameBgElement = new TextGraphicsElement(accessPoint.getName(), position.x + 1, position.y + 1, NAME_FONT, Color.WHITE, TextGraphicsElement.Alignment.RIGHT);
        CompositeGraphicsElement combinedElement = new CompositeGraphicsElement();
        combinedElement.add(nameBgElement);
        combinedElement.add(nameElement);
        return combinedElement;
    }

    /**
     * Stacks one label per radio in a column whose left edge sits 17 px right of the centre and
     * which is vertically centred on the access point. For example, three labels 13 px high give 3
     * × 13 + 2 × 2 = 43, so the top is at y − 21.5.
     */
    public CompositeGraphicsElement createRadioLabelElements(CompositeAccessPoint ap) {
        CompositeGraphicsElement composite = new CompositeGraphicsElement();
        Point<Double> point = transform.transform(ap.getPosition().getPoint());
        List<AccessPoint> radios = ap.getAccessPoints();
        List<Rectangle2D> boundsList = new ArrayList<Rectangle2D>(radios.size());
        for (AccessPoint each : radios) {
            // Heights here come from unscaled text bounds, measured once just to centre the
            // column.
            boundsList.add(createRadioBoxBounds(each, CHANNEL_FONT));
        }
        double totalHeight = 0;
        for (Rectangle2D each : boundsList) {
            totalHeight += each.getHeight();
        }
        int gap = 2;
        // Math.max keeps the gap count at zero for an access point with no radios, giving
        // totalHeight 0 and no labels.
        totalHeight += gap * Math.max(0, boundsList.size() - 1);
        double topY = point.getY() - totalHeight * 0.5;
        double currentY = topY;
        for (AccessPoint each : radios) {
            double x = point.getX() + OFFSET_OUTSIDE + RADIO_DISTANCE_FROM_AP;
            GraphicsElement element = createRadioLabel(new Point2D.Double(x, currentY), each);
            // Each step advances by the built label's bounds height, which already includes scale,
            // plus the 2 px gap.
            currentY += element.getBounds().getHeight() + gap;
            composite.add(element);
        }
        return composite;
    }

    /**
     * Measures the text again and then replaces the frame: the new origin is the given top-left
     * point and the width and height are multiplied by scale.
     */
    private GraphicsElement createRadioLabel(Point2D location, AccessPoint radio) {
        Rectangle2D rectangle = createRadioBoxBounds(radio, CHANNEL_FONT);
        rectangle.setFrame(location.getX(), location.getY(), rectangle.getWidth() * scale, rectangle.getHeight() * scale);
        // getBounds rounds the scaled rectangle out to whole pixels for the element.
        LabelGraphicsElement labelElement = new LabelGraphicsElement(rectangle.getBounds(), createLabelPainter(radio, CHANNEL_FONT, rectangle));
        CompositeGraphicsElement result = new CompositeGraphicsElement();
        result.add(labelElement);
        return result;
    }

    private ColoredLabelPainter createLabelPainter(AccessPoint radio, Font font, Rectangle2D rectangle) {
        return new ColoredLabelPainter(rectangle.getBounds(), backgroundFor(radio),
                channelLabelTextColorFor(radio), channelString(radio), font, false, isSelected(radio), borderColorFor(radio));
    }

    /**
     * The border is a darker shade of the same band background colour used to fill the label.
     */
    private Color borderColorFor(AccessPoint radio) {
        return Palette.darker(WlanBandColors.backgroundColorFor(radio.getBandChannel().getBand()));
    }

    /**
     * Returns a new rectangle from font metrics, which createRadioLabel then overwrites in place.
     */
    private Rectangle2D createRadioBoxBounds(AccessPoint radio, Font font) {
        return font.getStringBounds(channelString(radio), FONT_RENDER_CONTEXT);
    }

    private boolean isSelected(CompositeAccessPoint accessPoint) {
        for (AccessPoint each : accessPoint.getAccessPoints()) {
            if (isSelected(each)) return true;
        }
        return false;
    }

    private boolean isSelected(AccessPoint radio) {
        return selectedAccessPointsGroup.contains(radio);
    }

    /**
     * An unknown channel shows "--" whatever the radio type. Measured radios may show a configured
     * channel or a control-extension pair; simulated radios show a pair only for band N; other
     * types show band and channel.
     */
    private String channelString(AccessPoint radio) {
        Channel channel = radio.getChannel();
        if (UnknownChannel.INSTANCE.equals(channel)) {
            return "--";
        }
        WlanBand wlanBand = getWlanBandFrom(radio);
        if (radio instanceof DefaultAccessPoint) {
            return channelStringOutOf((DefaultAccessPoint) radio, channel, wlanBand);
        }
        if (radio instanceof SimulatedAccessPoint) {
            return channelStringOutOf((SimulatedAccessPoint) radio, wlanBand);
        }
        return stringFrom(wlanBand, channel);
    }

    private String channelStringOutOf(DefaultAccessPoint measuredRadio, Channel channel, WlanBand wlanBand) {
        // The configured channel is used only in the single-channel form; the pair form below
        // prints the radio's raw channel.
        Channel configuredChannel = measuredRadio.getChannelConfiguration().configuredChannel(channel);
        String extensionChannel = exploreExtensionChannelFrom(measuredRadio);
        if (extensionChannel.isEmpty()) {
            return stringFrom(wlanBand, configuredChannel);
        }
        return String.format(BAND_AND_CHANNEL_FORMAT, wlanBand.getShortBandString(), measuredRadio.getChannel().toString(), extensionChannel);
    }

    /**
     * The first entry that has N information and a known extension channel wins. The empty string
     * means none was found, and the caller tests for it.
     */
    private String exploreExtensionChannelFrom(DefaultAccessPoint measuredRadio) {
        for (NRadioInformation radioInformation : measuredRadio.listNRadioInformation()) {
            if (radioInformation.containsNRadioInformation() && !UnknownChannel.INSTANCE.equals(radioInformation.getExtensionChannel())) {
                return radioInformation.getExtensionChannel().toString();
            }
        }
        return "";
    }

    private String channelStringOutOf(SimulatedAccessPoint simulatedRadio, WlanBand wlanBand) {
        if (hasExtensionChannel(simulatedRadio)) {
            return String.format(BAND_AND_CHANNEL_FORMAT, wlanBand.getShortBandString(), simulatedRadio.getChannel().toString(), simulatedRadio.getExtensionChannel().toString());
        }
        return stringFrom(wlanBand, simulatedRadio.getChannel());
    }

    /**
     * Both conditions are needed, so an extension stored on a radio of another band is ignored and
     * the plain label is shown.
     */
    private boolean hasExtensionChannel(SimulatedAccessPoint simulatedRadio) {
        return !UnknownChannel.INSTANCE.equals(simulatedRadio.getExtensionChannel()) &&
                WlanBand.N.equals(simulatedRadio.getWlanBand());
    }

    private String stringFrom(WlanBand wlanBand, Channel channel) {
        return wlanBand.getShortBandString() + " " + channel.toString();
    }

    private Color channelLabelTextColorFor(AccessPoint accessPoint) {
        return WlanBandColors.textColorFor(getWlanBandFrom(accessPoint));
    }

    private Color backgroundFor(AccessPoint accessPoint) {
        return WlanBandColors.backgroundColorFor(getWlanBandFrom(accessPoint));
    }

    private WlanBand getWlanBandFrom(AccessPoint radio) {
        return radio.getBandChannel().getBand();
    }

    private java.awt.Point topRightOf(GraphicsElement omniElement) {
        int rightOfElement = rightOf(omniElement);
        return new java.awt.Point(rightOfElement + 1, (int) omniElement.getBounds().getY());
    }

    private int rightOf(GraphicsElement omniElement) {
        return (int) (omniElement.getBounds().getX() + omniElement.getBounds().getWidth());
    }

    private boolean isSimulated(AccessPoint radio) {
        return radio instanceof SimulatedAccessPoint;
    }

    /**
     * The first radio alone decides the fill; an access point without radios is filled black.
     */
    private Color fillColorFor(CompositeAccessPoint accessPoint) {
        if (accessPoint.getAccessPoints().isEmpty()) {
            return Color.BLACK;
        }
        return fillColorFor(accessPoint.getAccessPoints().get(0));
    }

    /**
     * Frozen takes precedence over membership in my group; membership is tested with contains on
     * the listed radios.
     */
    private Color fillColorFor(AccessPoint radio) {
        if (radio.isFrozen()) {
            return AccessPointColors.FROZEN_ACCESS_POINT_FILL_COLOR;
        }
        else if (myAccessPointsGroup.listRadios().contains(radio)) {
            return AccessPointColors.MY_ACCESS_POINT_FILL_COLOR;
        }
        else {
            return AccessPointColors.OTHER_ACCESS_POINT_FILL_COLOR;
        }
    }

    private GraphicsElement createSelectionHighlightElement(Point<Double> point) {
        Point<Double> transformedPoint = transform.transform(point);
        ShapeFactory shapeFactory = DefaultShapeFactory.getInstance();
        // The highlight radii (12 and 9 px) are multiplied by scale, so the ring stays outside the
        // outer circle; the gradient span from y − 9 to y + 9 is not.
        Area disc = shapeFactory.createDisc(transformedPoint.toAwtPoint(), (OFFSET_OUTSIDE + 3) * scale, OFFSET_OUTSIDE * scale);
        LinearGradientPaint paint = Palette.createShinyGradient(((Double)transformedPoint.getX()).floatValue(),
                ((Double)transformedPoint.getY()).floatValue() - OFFSET_OUTSIDE,
                ((Double)transformedPoint.getX()).floatValue(),
                ((Double)transformedPoint.getY()).floatValue() + OFFSET_OUTSIDE, Palette.LIGHT_ORANGE, 0f);
        // The ring's outline width of 0.5 is not multiplied by scale.
        return new ShapeElement(disc, Palette.DARK_ORANGE, new BasicStroke(0.5f), paint);
    }

    private GraphicsElement createOuterElement(Point<Double> point, Color fillColor) {
        Point<Double> transformedPoint = transform.transform(point);
        Shape circle = createCircle(transformedPoint, OFFSET_OUTSIDE * scale);
        // BasicStroke is immutable, so a scaled copy is made that only swaps the width and keeps
        // the rest of STROKE.
        return new ShapeElement(circle, BORDER_COLOR, copyWithThickness((float) (STROKE.getLineWidth() * scale), STROKE), fillColor);
    }

    private GraphicsElement createInsideElement(Point<Double> point) {
        Point<Double> transformedPoint = transform.transform(point);
        return new FillShapeElement(createCircle(transformedPoint, OFFSET_INSIDE * scale), Color.DARK_GRAY);
    }

    private Shape createCircle(Point<Double> center, double radius) {
        return createCircle(center.toAwtPoint(), radius);
    }

    /**
     * The corner at (cx + r, cy + r) makes a frame 2r wide and high. For centre (100, 50) and r =
     * 9, the frame spans x 91 to 109 and y 41 to 59.
     */
    private Shape createCircle(Point2D center, double radius) {
        Ellipse2D.Double result = new Ellipse2D.Double();
        Point2D corner = new Point2D.Double(center.getX() + radius, center.getY() + radius);
        result.setFrameFromCenter(center, corner);
        return result;
    }

    private static BasicStroke copyWithThickness(float thickness, BasicStroke stroke) {
        // The dash array and phase are copied too, so a dashed source stroke stays dashed.
        return new BasicStroke(thickness, stroke.getEndCap(), stroke.getLineJoin(), stroke.getMiterLimit(), stroke.getDashArray(), stroke.getDashPhase());
    }

    @Override
    public void setAccessPointNameVisibility(boolean accessPointNamesVisible) {
        // Only graphics created after this call reflect the new setting.
        this.accessPointNamesVisible = accessPointNamesVisible;
    }

}

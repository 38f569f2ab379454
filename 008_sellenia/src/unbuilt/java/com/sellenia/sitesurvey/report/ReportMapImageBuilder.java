/*
 * Renders a report picture of one map into an in-memory image sized to the map's width and height,
 * built up in layers. Callers paint the map's own image resource first, then any of heatmap areas,
 * access point symbols with "#n" row labels, and survey recording routes. Each call draws over
 * what earlier calls left, so call order sets the stacking. Every paint method opens its own
 * Graphics2D on the shared image and disposes it in a finally block. The finished picture is read
 * back through getBufferedImage.
 */
package com.sellenia.sitesurvey.report;

import com.sellenia.commons.geometry.transform.IdentityTransform;
import com.sellenia.sitesurvey.graphics.route.DefaultRecordingRouteGraphicsElementFactory2;
import com.sellenia.sitesurvey.graphics.route.RecordingRouteGraphicsMapper;
import com.sellenia.sitesurvey.heatmap.area.HeatmapAreaRenderer;
import com.sellenia.sitesurvey.heatmap.type.Heatmap;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.ui.accesspoint.DefaultAccessPointGraphicsFactory;
import com.sellenia.sitesurvey.ui.accesspoint.LabelElement;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.image.BitmapImageResource;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.image.ImageResourceVisitor;
import com.sellenia.survey.image.SvgImageResource;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.graphics.CompositeGraphicsElement;
import com.sellenia.ui.graphics.GraphicsElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.List;

public class ReportMapImageBuilder {

    private final Map map;
    private final RenderingHints renderingHints;
    /**
     * Three colour bytes per pixel and no alpha channel; a new image of this type starts all
     * black, so anything not painted stays black.
     */
    private final BufferedImage bufferedImage;

    public ReportMapImageBuilder(Map map) {
        this.map = map;
        renderingHints = createRenderingHints();
        bufferedImage = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
    }

    public BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    public void paintMapImage() {
        // The resource's accept call chooses which visit overload runs: SVG and bitmap resources
        // are painted, and any other kind reaching the generic overload throws
        // UnsupportedOperationException.
        map.getImageResource().accept(imageResourceVisitor());
    }

    private ImageResourceVisitor imageResourceVisitor() {
        return new ImageResourceVisitor() {
            @Override
            public void visit(SvgImageResource resource) {
                paintWithRenderingHints(resource);
            }

            @Override
            public void visit(BitmapImageResource resource) {
                paintWithRenderingHints(resource);
            }

            private void paintWithRenderingHints(ImageResource resource) {
                // The op carries no scaling or translation, only the quality hints, and these
                // hints are used nowhere else in this class.
                resource.paintTo(bufferedImage, new AffineTransformOp(new AffineTransform(), renderingHints));
            }

            @Override
            public void visit(ImageResource resource) {
                throw new UnsupportedOperationException("Don't know about resource type: " + resource.getClass().getSimpleName());
            }
        };
    }

    public void paintHeatmap(Heatmap heatmap) {
        final Graphics2D g2 = bufferedImage.createGraphics();
        try {
            heatmap.render(new HeatmapAreaRenderer() {

                @Override
                public void render(Area area, Paint paint) {
                    g2.setPaint(paint);
                    g2.fill(area);
                    // The outline is drawn after the fill so the 0.5-wide black border stays on
                    // top of the colour; paint and stroke are set again on every call because each
                    // area brings its own paint.
                    g2.setPaint(Color.BLACK);
                    g2.setStroke(new BasicStroke(0.5f));
                    g2.draw(area);
                }
            });
        } finally {
            g2.dispose();
        }
    }

    public void paintAccessPoints(java.util.Map<CompositeAccessPoint, Integer> accessPointsWithRowNumbers,
            AccessPointsGroup myAccessPointGroup, double scale) {
        Graphics2D g2 = bufferedImage.createGraphics();
        try {
            // Channel labels are turned off, so each access point is drawn as its symbol only and
            // its identification comes from the "#n" label added below.
            DefaultAccessPointGraphicsFactory factory = new DefaultAccessPointGraphicsFactory(
                    IdentityTransform.INSTANCE, new EmptyRadioGroup(), myAccessPointGroup);
            factory.setScale(scale);
            factory.setChannelLabelEnabled(false);

            // Every key is visited, but only access points whose position lies on this map are
            // drawn; the others get neither a symbol nor a label.
            for (CompositeAccessPoint each : accessPointsWithRowNumbers.keySet()) {
                if (map.includes(each.getPosition())) {
                    GraphicsElement element = factory.createAccessPointGraphics(each);
                    element.paint(g2);

                    Rectangle2D apBounds = element.getBounds();
                    // The label sits 2 pixels right of and below the symbol's bottom-right corner,
                    // truncated to int: bounds x=100.4, width=20, y=50, height=10 give (122, 62).
                    int labelx = (int) (apBounds.getX() + apBounds.getWidth()) + 2;
                    int labely = (int) (apBounds.getY() + apBounds.getHeight()) + 2;

                    Integer label = accessPointsWithRowNumbers.get(each);
                    // A key mapped to null still gets its symbol, but no "#n" label.
                    if (label != null) {
                        LabelElement labelElement = new LabelElement(labelx, labely, String.format("#%s", label));
                        labelElement.setScale(scale);
                        labelElement.paint(g2);
                    }
                }
            }
        } finally {
            g2.dispose();
        }
    }

    /**
     * Quality rendering, antialiasing and fractional text metrics; these apply only to the
     * background image op, not to the Graphics2D used by the other paint methods.
     */
    private static RenderingHints createRenderingHints() {
        RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return renderingHints;
    }

    public void paintSurveys(List<Survey> surveys, double scale) {
        // One presentation model, with an identity transform and this map as the active selection,
        // is shared by the factory and every per-survey mapper.
        MapPresentationModel mapPresentationModel = new MapPresentationModel(new ActiveMapSelection(map), new IdentityTransform());
        DefaultRecordingRouteGraphicsElementFactory2 graphicsFactory = new DefaultRecordingRouteGraphicsElementFactory2(mapPresentationModel);
        graphicsFactory.setScale(scale);

        Graphics2D g2 = bufferedImage.createGraphics();
        try {
            for (Survey survey : surveys) {
                // A fresh root per survey keeps each survey's route elements apart; each root is
                // painted before the next survey is mapped, so later surveys draw over earlier
                // ones.
                CompositeGraphicsElement root = new CompositeGraphicsElement();
                RecordingRouteGraphicsMapper mapper = new RecordingRouteGraphicsMapper(root, mapPresentationModel, graphicsFactory);
                mapper.mapRecording(survey.getRecording(), survey.isTrainingData(), survey.isTestingData());
                root.paint(g2);
            }
        } finally {
            g2.dispose();
        }
    }
}

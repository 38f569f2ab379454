package com.sellenia.sitesurvey.ui.analysis;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.geometry2d.LinearRing2D;
import com.sellenia.geometry2d.Point2D;
import com.sellenia.geometry2d.Rectangle2D;
import com.sellenia.geometry2d.util.LinearRing2DTransformer;
import com.sellenia.math.IntegerHistogram;
import com.sellenia.math.series.MinMaxCalculator;
import com.sellenia.math.series.VarianceMinMax;
import com.sellenia.math.weight.SmoothStepFunction;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.signal.analysis.EsxSurveyDataStatisticsWorkspace;
import com.sellenia.util.text.TextUtil;

import java.awt.Color;
import java.util.List;
import java.util.function.Function;

import javafx.geometry.VPos;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.text.TextAlignment;

	/**
	 * Draws planning areas, AP positions, per-position delta dots and a delta legend. Everything
	 * is redrawn on every width or height change.
	 */
	class ResizebleMapCanvas extends Canvas {
	    private final Map activeMap;	
	    private final SiteSurveyDomain domain;
	    private final EsxSurveyDataStatisticsWorkspace statResult;
	    private int binSize;
		private Color[] deltaColors;
	    double minDelta = -10; 
	    double maxDelta = 10;
	    
	    @Override public boolean isResizable() {
	        return true;
	    }

	    /**
	     * Preferred size equals the current size. Layout therefore keeps whatever size the
	     * bindings set.
	     */
	    @Override public double prefWidth(double height) {
	        return getWidth();
	    }

	    @Override public double prefHeight(double width) {
	        return getHeight();
	    }
	    
	    public ResizebleMapCanvas(final EsxSurveyDataStatisticsWorkspace statResult,
	    		final int binSize,final double deltaRange,
	    		final SiteSurveyDomain domain, 
	    		final Map activeMap, double width, double height) {
	        super(width, height);
	        this.statResult = statResult;
	        this.binSize = binSize;
	        this.domain = domain;
	        this.activeMap = activeMap;
	        
	        widthProperty().addListener(e -> draw());
	        heightProperty().addListener(e -> draw());
	        java.awt.Color blue = java.awt.Color.BLUE;
	        java.awt.Color green = java.awt.Color.GREEN;
	        java.awt.Color red = java.awt.Color.RED;	        

	        // Blue, green and red are the colors for low, middle and high delta. The smoothstep
	        // result, scaled by length-1 = 2, indexes into this array.
	        this.deltaColors = new java.awt.Color[] { blue,green,red };
	        // The range is symmetric. A deltaRange of 20 gives [-20, 20] and replaces the -10/10
	        // field defaults.
	        this.minDelta = -deltaRange;
	        this.maxDelta = deltaRange;
	    }

	    
	    public void refresh() {
	        double width = getWidth();
	        double height = getHeight();
	        GraphicsContext gc = getGraphicsContext2D();
	        gc.clearRect(0, 0, width, height);
	        draw();
	    }
	    
	    
	    private void draw() {
	    	final double width = getWidth();
	        final double height = getHeight();
	        final Rectangle2D bounds = new Rectangle2D(0,0,activeMap.getWidth(),activeMap.getHeight()); 	       
	        if (bounds == null) {
	            return;
	        }
	        final Function<Point2D, Point2D> transform = getTransform(bounds, width, height);
	        GraphicsContext gc = getGraphicsContext2D();
	        gc.clearRect(0, 0, width, height);
	       
	        // Later layers paint over earlier ones: delta dots cover AP markers, and the legend is
	        // drawn last.
	        drawPlanningAreas(gc,transform);
	        drawAPPositions(gc,transform);
	        drawHeatmap(gc,transform);
	        drawLegend(gc,transform);
	    }
		
		/**
		 * X and y are scaled separately, so the map aspect ratio is not kept. Example: a 2000x1000
		 * map in a 1000x1000 window sends (1000,500) to (500,500).
		 */
		private Function<Point2D, Point2D> getTransform(final Rectangle2D bounds, final double windowWidth, final double windowHeight) {			
			return point -> new Point2D(windowWidth * (point.getX() - bounds.getMinX()) / bounds.getWidth(), windowHeight * (point.getY() - bounds.getMinY()) / bounds.getHeight());
		}
		
		private void drawPlanningAreas(final GraphicsContext gc,
				final Function<Point2D, Point2D> imageTransform) {

			final List<CapacityRelatedArea> areas = domain.getCapacityRelatedAreaRepository()
					.listAll(a -> a.getMap().equals(activeMap));
			if (areas == null) {
				return;
			}
			areas.forEach((n) -> {
				final LinearRing2D transformedArea = LinearRing2DTransformer.transform(n.getArea().toRing(true),
						imageTransform);
				gc.setStroke(javafx.scene.paint.Color.BLACK);
				gc.setLineWidth(2.0);
				transformedArea.getEdges()
						.forEach(e -> gc.strokeLine(e.getBegin().getX(), e.getBegin().getY(), e.getEnd().getX(),
								e.getEnd().getY()));
			});

		}

		private void drawAPPositions(final GraphicsContext gc,
				final Function<Point2D, Point2D> imageTransform) {
			final List<AccessPoint> aps = domain.getAccessPointRepository()
					.listAll(ap -> ap.getPosition().getMap().equals(activeMap));
			if (aps == null) {
				return;
			}
			
			aps.forEach((ap) -> {
				// check if ap has at least one radio selected in slot data statistics
				if (ap.wifiRadios().filter( radio -> statResult.getChannelFilter().test(radio.getChannel().getPrimaryNumber()) && statResult.getRadioFilter().test(radio)).findAny().isPresent()) {					
					Point2D position = new Point2D(ap.getPosition().getPoint().getX(),ap.getPosition().getPoint().getY());
					Point2D point = imageTransform.apply(position);
					gc.setFill(javafx.scene.paint.Color.BLUE);
					gc.fillOval(point.getX() - 5, point.getY() - 5, 10, 10);
				}
			});
		}

		private void drawHeatmap(final GraphicsContext gc, final Function<Point2D, Point2D> imageTransform)
		{
	
			statResult.forEachPositionDelta((position, delta) -> {				
					Point2D pos2D = new Point2D(position.getPoint().getX(),position.getPoint().getY());
					Point2D point = imageTransform.apply(pos2D);
					
					VarianceMinMax deltaCalc = delta;
					double average = deltaCalc.getAverage();
					double index = SmoothStepFunction.generalSmoothStep(minDelta,maxDelta,average,2)*(deltaColors.length-1);					
					double radius = 3;
					gc.setFill(ColorUtils.convertAwtColorToJavaFXColor(ColorUtils.getColor(deltaColors, index,255)));
					// The diameter is 2*radius+1 = 7 pixels, centred on the position.
					gc.fillOval(point.getX() - radius, point.getY() - radius, 2*radius+1, 2*radius+1);
					
			});
		}
			
		private void drawLegend(final GraphicsContext gc, final Function<Point2D, Point2D> imageTransform) {
			
			double windowWidth = getWidth();
			double windowHeight = getHeight();
			gc.setStroke(javafx.scene.paint.Color.BLACK);
			
		    // The legend occupies the bottom-right 20% of the width and 5% of the height.
		    final Rectangle2D legend = new Rectangle2D(0.8*windowWidth, 0.95*windowHeight, 0.2*windowWidth, 0.05*windowHeight);
		    
			gc.setLineWidth(2);
					
			double deltaStep = 0.1;
		    double legendWidth = legend.getWidth();
		    double legendHeight = legend.getHeight();				
						
			// Adding 0.1 repeatedly in floating point can stop just short of maxDelta, so the last
			// strip may be missing.
			for (double i = minDelta; i <= maxDelta; i += deltaStep) {		            
		        	// This places 0 dB at the legend centre and only fits symmetric ranges.
		        	// Example: width 200 over [-20, 20] gives -20 at 0 and 20 at 200.
		        	double x = legendWidth/(maxDelta - minDelta)*i + (legendWidth/2);
			            
		            double index = SmoothStepFunction.generalSmoothStep(minDelta,maxDelta,i,2)*(deltaColors.length-1);
		            gc.setStroke(ColorUtils.convertAwtColorToJavaFXColor( ColorUtils.getColor(deltaColors, index,255)));
		            gc.strokeLine(legend.getMinX() + x, legend.getMinY(), legend.getMinX() + x, legend.getMinY() + legendHeight/2);			
			}
			
			double textDeltaStep = 5;
			// Labels are placed every 5 dB from minDelta, for example -20, -15, ..., 20.
			for (double i = minDelta; i <= maxDelta; i += textDeltaStep) {						
					double x = legendWidth/(maxDelta - minDelta)*i + (legendWidth/2);
					Point2D point = new Point2D(legend.getMinX() + x, legend.getMaxY() - 10);
							
							// draw number
					gc.setStroke(javafx.scene.paint.Color.BLACK);
					gc.setTextAlign(TextAlignment.CENTER);
					gc.setTextBaseline(VPos.CENTER);
					gc.setFill(javafx.scene.paint.Color.BLACK);
					String xValue = TextUtil.getDecimalFormat(0).format(i);
					gc.fillText(xValue,point.getX(),point.getY());											
			}
			
			IntegerHistogram histogram = new IntegerHistogram();
	        MinMaxCalculator minMaxCalculator = new MinMaxCalculator();	
	        statResult.forEachSignalValue((position,reference,test) -> 
	        {
	       	 // Bins here are always 1 dB wide; binSize is not applied.
	       	 histogram.add((int) Math.round(test - reference),1);
	       	 minMaxCalculator.update(reference);
	       	 minMaxCalculator.update(test);
	        });		
	        
	        double maxBinValue = histogram.getMaxBinHeight();
	        double binWidth = legendWidth/(maxDelta - minDelta);
	        
	        histogram.forEach( (diffValue,count) -> {
	        	// Bars are scaled to the tallest bin. The tallest bar reaches 4 legend heights
	        	// above the baseline, which sits 10 pixels above the legend.
	        	double proportion = count/maxBinValue;	        	
	        	double x = legendWidth/(maxDelta - minDelta)*diffValue + (legendWidth/2);		            	            
	            double index = SmoothStepFunction.generalSmoothStep(minDelta,maxDelta,diffValue,2)*(deltaColors.length-1);	            
	            gc.setStroke(ColorUtils.convertAwtColorToJavaFXColor( ColorUtils.getColor(deltaColors, index,255)));
	            // One dB of legend width per bar, so adjacent bins touch. Deltas beyond
	            // ±deltaRange are drawn outside the legend box.
	            gc.setLineWidth(binWidth);
	            
	            double yTop = legend.getMinY() - 4*proportion*legendHeight - 10;  
	            
	            gc.strokeLine(legend.getMinX() + x, legend.getMinY() - 10, legend.getMinX() + x, yTop);
	        });	        
		}
		
	}

package com.sellenia.sitesurvey.ui.analysis;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.signal.analysis.EsxSurveyDataStatisticsWorkspace;

import javafx.scene.layout.Pane;

	/**
	 * Holds a single map canvas. The canvas size is bound to this pane, so resizing the pane
	 * triggers the canvas's size listeners and a redraw.
	 */
	class MapCanvasPane extends Pane {
	    final ResizebleMapCanvas canvas;        
	    
	    MapCanvasPane(final EsxSurveyDataStatisticsWorkspace statResult,final int binSize,
	    		final double deltaRange,final SiteSurveyDomain domain, 
	    		final Map activeMap, double width, double height) {
	        setWidth(width);
	        setHeight(height);
	        this.canvas = new ResizebleMapCanvas(statResult,binSize,deltaRange,domain,activeMap,width,height);
	        getChildren().add(canvas);
	        // keep the canvas the same size as this pane
	        canvas.widthProperty().bind(widthProperty());
	        canvas.heightProperty().bind(heightProperty());
	    }
	    
	    public void refresh() {
	    	canvas.refresh();
	    }

	}

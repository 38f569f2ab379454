/*
 * A deferred task that asks a visualization for the paint of one radio. When a paint exists, it
 * appends a colour blob for it to a DOCX run through DataHelper.appendColorBlob.
 */
package com.sellenia.sitesurvey.report.template.reporting;

import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.awt.Color;
import java.awt.Paint;

import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.R;

class DataHelperRunnable implements Runnable {

    final DocxVisualization visualization;
    final Radio radio;
    final R run;
    final ObjectFactory factory;
    final boolean isSmall;
    
    DataHelperRunnable(DataHelper dataHelper, DocxVisualization visualization, Radio radio, R run, 
            ObjectFactory factory, boolean isSmall) {
        
        this.visualization = visualization;
        this.radio = radio;
        this.run = run;
        this.factory = factory;
        this.isSmall = isSmall;
    }
    
    public void run() {
        Paint paint = visualization.getPaintForRadio(radio);
        if (paint != null) {
            // The cast requires the visualization to return a java.awt.Color. Any other Paint type
            // would throw ClassCastException here.
            Color color = (Color)paint;
            DataHelper.appendColorBlob(run, factory, color, isSmall);
        }
    }
}

/*
 * Defines a view that shows a simulated radio's properties and hands out a Swing component to
 * place it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;

import javax.swing.JComponent;

public interface AccessPointToolPropertiesView {
    
    public void setAccessPoint(SimulatedRadio accessPoint);

    /**
     * @return the component of this view.
     */
    public JComponent getComponent();
}

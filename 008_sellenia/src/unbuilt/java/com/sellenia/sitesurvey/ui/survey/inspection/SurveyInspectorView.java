/*
 * Builds the inspection window: a JFrame split horizontally between a survey chart on the left
 * and, on the right, a measurement display above Previous, Next and Center buttons. Button presses
 * only fire one of three UpdateSupport instances; listeners register through addPreviousListener,
 * addNextListener and addCenterListener, while time selections come from the chart view. The
 * ScanningDisplayModel is shared: setScanning updates it, setSurveyDataset gives it the chart's
 * paint provider, and selections in the measurement display highlight matching series in the
 * chart. The frame is hidden when the parent window is closing.
 */
package com.sellenia.sitesurvey.ui.survey.inspection;

import com.domainlanguage.time.TimeInterval;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.measurement.ScanningDisplayModel;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.ui.measurement.MeasurementDisplayUI;
import com.sellenia.sitesurvey.ui.ping.PingTimeSeriesCollection;
import com.sellenia.ui.panel.PanelFactory;
import com.sellenia.ui.panel.VerticalPanelBuilder;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

public class SurveyInspectorView {

    private final JFrame frame;
    private final ScanningDisplayModel model;
    /**
     * One UpdateSupport per button, so a listener added to one is never told about presses of
     * another.
     */
    private final UpdateSupport previousUpdateSupport = new UpdateSupport();
    private final UpdateSupport nextUpdateSupport = new UpdateSupport();
    private final UpdateSupport centerUpdateSupport = new UpdateSupport();
    private final SurveyChartView surveyChartView;
    /**
     * The three actions are assigned inside createRightComponent during construction, so the
     * enable setters work on any constructed view.
     */
    private Action previousAction;
    private Action nextAction;
    private JSplitPane splitPane;
    private Action centerAction;
    private final MeasurementDisplayUI displayUI;

    public SurveyInspectorView(Frame parent, ScanningDisplayModel model) {
        this.model = model;
        frame = new JFrame(Messages.getString("SurveyInspectorView.DialogTitle")); //$NON-NLS-1$
        frame.setIconImages(parent.getIconImages());
        // The inspection frame is only hidden, not disposed, when the parent window is closing.
        parent.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.setVisible(false);
            }
        });
        surveyChartView = new SurveyChartView();
        this.displayUI = new MeasurementDisplayUI(this.model);
        // Each selection change in the measurement display is pushed to the chart as a series
        // selection.
        this.displayUI.addMeasurementSelectionUpdateListener(new UpdateListener() {
            public void stateUpdated() {
                updateChartSeriesSelection(displayUI);
            }
        });
        // createRightComponent must run after displayUI is assigned, because it starts that
        // component and embeds it.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, surveyChartView.getComponent(), createRightComponent());
        frame.getContentPane().add(splitPane);
        // Starts at 800 by 500 pixels before being positioned by the window utility.
        frame.setSize(800, 500);
        WindowUtilities.positionWindow(frame);
    }
    
    private JComponent createRightComponent() {
        VerticalPanelBuilder builder = new VerticalPanelBuilder();
        // The display component is started before its component is added to the panel.
        this.displayUI.start();
        builder.addRelatedRow(this.displayUI.getComponent());
        previousAction = createPreviousAction();
        nextAction = createNextAction();
        centerAction = createCenterAction();
        builder.addUnrelatedRow(PanelFactory.leftAligned(PanelFactory
                .createButtonPanel(previousAction, nextAction, centerAction)));
        JComponent result = builder.getResult();
        result.setBorder(PanelFactory.createDialoxBoxMargins());
        return result;
    }
    
    private Action createPreviousAction() {
        // The action holds no navigation logic; it only notifies whoever registered through
        // addPreviousListener.
        return new AbstractAction(Messages.getString("SurveyInspectorView.PreviousActionName")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                previousUpdateSupport.stateUpdated();
            }

        };
    }

    private Action createNextAction() {
        return new AbstractAction(Messages.getString("SurveyInspectorView.NextActionName")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                nextUpdateSupport.stateUpdated();
            }

        };
    }

    private Action createCenterAction() {
        return new AbstractAction(Messages.getString("SurveyInspectorView.CenterActionName")) { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                centerUpdateSupport.stateUpdated();
            }
        };
    }

    public void setPreviousActionEnabled(boolean enabled) {
        previousAction.setEnabled(enabled);
    }

    public void setNextActionEnabled(boolean enabled) {
        nextAction.setEnabled(enabled);
    }

    public void addPreviousListener(UpdateListener l) {
        previousUpdateSupport.addUpdateListener(l);
    }

    public void addNextListener(UpdateListener l) {
        nextUpdateSupport.addUpdateListener(l);
    }

    public void addCenterListener(UpdateListener l) { 
        centerUpdateSupport.addUpdateListener(l);
    }

    public void show() {
        // The proportional divider location is set after the frame becomes visible, since Swing
        // applies a proportional location only once the pane has a size; each show resets the
        // split to half.
        frame.setVisible(true);
        splitPane.setDividerLocation(0.5);
    }
    
    public ScanningDisplayModel getModel() {
        return model;
    }
    
    public void setSurveyDataset(ScanningTimeSeries series, PingTimeSeriesCollection pingSeries) {
        surveyChartView.setDataset(series, pingSeries);
        // Fetched after the new dataset is set, so the display model gets the chart's paint
        // provider for the current series.
        model.setPaintProvider(surveyChartView.getPaintProvider());
    }

    public void setSurveyTitle(String surveyTitle) {
        surveyChartView.setTitle(surveyTitle);
    }

    public void setScanning(Scanning scanning) {
        // A null scanning, which the presenter passes when nothing is selected, goes straight to
        // the model's update.
        getModel().update(scanning);
    }

    public void setSelectedScanningTimeInterval(TimeInterval timeInterval) {
        surveyChartView.setSelectedScanningTime(timeInterval);
    }

    public void addTimeSelectionListener(TimeSelectionListener listener) {
        surveyChartView.addTimeSelectionListener(listener);
    }

    private void updateChartSeriesSelection(MeasurementDisplayUI displayUI) {
        // The parameter is always the displayUI field, passed from the selection listener.
        this.surveyChartView.selectSeriesOfAccessPointMeasurements(displayUI.getSelectedAccessPointMeasurements());
    }

}

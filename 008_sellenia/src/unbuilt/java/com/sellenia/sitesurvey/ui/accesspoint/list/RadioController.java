/*
 * Abstract base for one radio's row in the access point list. It builds a rounded white panel
 * holding a selection button, a 5 px spacer and a band/channel selector. Selector actions call the
 * subclass's updateRadioFromView. updateViewFromRadio pushes the radio's state back into the view
 * while updatingFromModel is set, so subclasses can ignore selector events caused by that refresh.
 * dispose releases the selection controller.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class RadioController {

    static final Color VERY_LIGHT_GRAY = new Color(210,210,210);
    
    private final Radio radio;
    protected final JBandChannelSelection bandChannelSelection;
    protected final JPanel component;
    /**
     * True only while updateViewFromRadio runs; subclasses check it in updateRadioFromView to
     * avoid writing the model back into itself.
     */
    protected boolean updatingFromModel;
    private GroupItemSelectionController<Radio> radioSelectionController;
    protected final CommandExecutor executor;
    
    protected RadioController(
            Radio radio,
            Group<Radio> selectedAccessPointsGroup,
            CommandExecutor executor) {
        this.radio = radio;
        this.executor = executor;
        bandChannelSelection = new JBandChannelSelection();
        // Runs before the action listener is attached, so loading the initial values cannot
        // trigger updateRadioFromView. Because this is a constructor call, subclass overrides run
        // before their own fields are set.
        updateBandChannelSelectionFromModel();
        
        bandChannelSelection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateRadioFromView();
            }
        });
        
        // Gets the group of selected radios, this radio, a new select button and the executor; it
        // holds resources that dispose must release.
        radioSelectionController = new GroupItemSelectionController<Radio>(
                selectedAccessPointsGroup,
                radio,
                new TabSelectionButtonFactory().createSelectButton(),
                executor);
        

        // A left-aligned FlowLayout with no gaps. paintComponent fills a rectangle with 6 px
        // corner arcs in the background colour instead of calling super, which gives the row its
        // rounded look.
        component = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {

            @Override
            protected void paintComponent(Graphics g) {
                // Hints are set on a copy of the Graphics so they do not carry over to child
                // painting, and the copy is disposed in finally even if painting fails.
                Graphics2D g2 = (Graphics2D)g.create();
                try {
                    g2.setRenderingHint(
                        RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                    g2.setRenderingHint (
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setColor(getBackground());
                    int roundness = 6;
                    g2.fillRoundRect(0, 0, getWidth(), getHeight(), roundness, roundness);
                } finally {
                    g2.dispose();
                }
            }
            
        };

        // White becomes the fill colour used by the rounded paintComponent.
        component.setBackground(Color.WHITE);
        
        JComponent radioSelectionComponent = radioSelectionController.getComponent();
        radioSelectionComponent.setToolTipText(AccessPointBox.SELECTION_TOOLTIP);
        component.add(radioSelectionComponent);
        component.add(Box.createRigidArea(new Dimension(5,0)));
        component.add(bandChannelSelection);
    }

    public Radio getRadio() {
        return radio;
    }

    protected abstract void updateRadioFromView();

    protected void updateBandChannelSelectionFromModel() {
        bandChannelSelection.setBandChannel(radio.getBandChannel());
        bandChannelSelection.setOrignalBandChannel(radio.getOriginalBandChannel());
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * Final, so every refresh sets and clears the flag; the finally block clears it even if a
     * refresh step throws.
     */
    public final void updateViewFromRadio() {
        updatingFromModel = true;
        try {
            updateBandChannelSelectionFromModel();
            updateRadioSpecificViewsFromRadio();
            component.repaint();
        } finally {
            updatingFromModel = false;
        }
    }

    protected abstract void updateRadioSpecificViewsFromRadio();

    /**
     * Releases only the selection controller; the selector's action listener and the panel are
     * left as they are.
     */
    public void dispose() {
        radioSelectionController.dispose();
    }

}

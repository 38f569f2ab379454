/*
 * Builds the Swing panel of analysis options for site-survey heat maps. It has a
 * speed-versus-accuracy slider, four icon-only radio buttons for signal prediction, and several
 * optional controls: an adapter combo box, a network-load slider, noise combo boxes, a ping
 * packet-loss view and a group of noise-source buttons. The constructor creates every control
 * first and then lays out the fixed rows. The show… methods then add chosen controls to the
 * inherited optional panel. Callers reach the controls through the getters, so reading values and
 * listening for changes is left to them.
 */
package com.sellenia.survey.application.ui.analysis;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.heatmap.options.ping.PingPacketLossDisplayTypeView;
import com.sellenia.sitesurvey.model.requirements.NoiseType;
import com.sellenia.sitesurvey.ui.heatmap.AdapterListCellRenderer;
import com.sellenia.ui.util.ToolTipUtil;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class SiteSurveyAnalysisOptionsView extends AnalysisOptionsView {

    /**
     * Choices offered by the speed-versus-accuracy slider. Each constant's ordinal is its slider
     * position, so reordering the constants moves them along the slider and changes which one a
     * given slider value means.
     */
    public enum SpeedVsAccuracy {

        ROUGH_SKETCH(
                Messages.getString("SiteSurveyAnalysisOptionsView.roughSketch"),
                10),
        SKETCH(
                Messages.getString("SiteSurveyAnalysisOptionsView.sketch"), 
                6),
        ACCURATE(
                Messages.getString("SiteSurveyAnalysisOptionsView.accurate"),
                3),
        VERY_ACCURATE(
                Messages.getString("SiteSurveyAnalysisOptionsView.veryAccurate"), 
                1);

        private final String title;
        /**
         * Runs 10, 6, 3, 1 from the first constant to the last, so it falls as the slider moves
         * right.
         */
        private final double granularityFactor;

        SpeedVsAccuracy(String title, double granularityFactor) {
            this.title = title;
            this.granularityFactor = granularityFactor;
        }

        public String getTitle() {
            return title;
        }

        public double getGranularityFactor() {
            return granularityFactor;
        }

    }

    /**
     * Loaded once per class through newIcon and shared by every instance. Each one is wrapped per
     * button by createBuildingIcon.
     */
    private static Icon currentFloorIcon = newIcon("floors_current.PNG");

    private static Icon offIcon = newIcon("floors_none.PNG");

    private static Icon oneFloorIcon = newIcon("floors_one.PNG");

    private static Icon twoFloorsIcon = newIcon("floors_two.PNG");

    private JSlider speedVsAccuracySlider;

    private JRadioButton off;

    private JRadioButton currentMap;

    private JRadioButton oneFloor;

    private JRadioButton twoFloors;

    /**
     * The adapter box, the network-load slider and both noise combo boxes can be placed either by
     * the show… methods or inside the interference panel. A Swing component has only one parent,
     * so adding one to a second container takes it out of the first.
     */
    private JComboBox adapterComboBox;

    private JSlider networkLoadSlider;

    private JComboBox noiseOptionsCombobox;
    
    private JComboBox noiseAtChannelCombobox;

    private final JComboBox noiseTypeCombobox;

    private final PingPacketLossDisplayTypeView pingPacketLossDisplayTypeView;
    
    private final JRadioButton automatic;

    private final JRadioButton simulated;

    private final JRadioButton measured;

    /**
     * Every field is assigned before any append… call, because those methods add the fields to the
     * layout and would otherwise add null.
     */
    public SiteSurveyAnalysisOptionsView() {
        JPanel panel = new JPanel(new MigLayout());
        speedVsAccuracySlider = createSpeedVsAccuracySlider();
        off = createPredictionModeSelection(true, offIcon);
        currentMap = createPredictionModeSelection(false, currentFloorIcon);
        oneFloor = createPredictionModeSelection(false, oneFloorIcon);
        twoFloors = createPredictionModeSelection(false, twoFloorsIcon);
        adapterComboBox = createAdapterSelection();
        networkLoadSlider = createNetworkLoadSlider();
        noiseOptionsCombobox = new JComboBox();
        noiseOptionsCombobox.setToolTipText(ToolTipUtil.createHtmlTooltip(
                Messages.getString("SiteSurveyAnalysisOptionsView.NoiseOptionsComboboxHtmlTooltip")));
        noiseAtChannelCombobox = new JComboBox();
        noiseTypeCombobox = new JComboBox();
        pingPacketLossDisplayTypeView = new PingPacketLossDisplayTypeView();
        // ButtonGroup keeps the first selected button added and clears the selection of later
        // ones. Although all three are created selected, automatic therefore starts out as the
        // group's choice.
        ButtonGroup buttonGroup = new ButtonGroup();
        automatic = createRadioButtonAndAddTo(buttonGroup, NoiseType.AUTOMATIC, true);
        simulated = createRadioButtonAndAddTo(buttonGroup, NoiseType.CO_CHANNEL_INTERFERENCE, true);
        measured = createRadioButtonAndAddTo(buttonGroup, NoiseType.MEASURED, true);
        // MigLayout fills rows in the order components are added, so these calls set the row order
        // top to bottom.
        appendVisualizationModeSelection(panel);
        appendExtrapolationSlider(panel);
        appendSpeedVsAccuracySlider(panel);
        appendSignalPredictionSelection(panel);
        // The inherited optional panel is placed empty here. The show… methods fill it later, so
        // it takes up this row whatever it holds.
        panel.add(optionalComponentsPanel, "gaptop 10px, span 4, wrap");
        // Publishes the finished panel through the inherited component field, which getComponent
        // returns.
        component = panel;
    }

    /**
     * The resource name is resolved relative to this class's package on the classpath.
     */
    private static Icon newIcon(String resource) {
        return new ImageIcon(SiteSurveyAnalysisOptionsView.class
                .getResource(resource));
    }

    /**
     * Uses JSlider's default range of 0 to 100, read as a percentage of network load.
     */
    private JSlider createNetworkLoadSlider() {
        JSlider result;
        result = new JSlider();
        result.setToolTipText(ToolTipUtil.createHtmlTooltip(
                Messages.getString("SiteSurveyAnalysisOptionsView.networkLoadTooltip")));
        result.setMajorTickSpacing(20);
        result.setMinorTickSpacing(10);
        result.setPaintTicks(true);
        result.setPaintLabels(true);
        NumberFormat percentFormat = NumberFormat.getPercentInstance();
        Hashtable<Integer, Component> labels = new Hashtable<Integer, Component>();
        // Puts a label every 20 units, formatted as a percentage. For example, i = 40 gives 0.4,
        // which prints as "40%" in an English locale.
        for (int i = 0; i <= 100; i += 20) {
            JLabel label = new JLabel(percentFormat.format(i / 100.0));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            labels.put(i, label);
        }
        result.setLabelTable(labels);
        return result;
    }

    private void appendSignalPredictionSelection(JPanel panel) {
        panel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.signalPrediction")),
                "alignx right, aligny 25%");
        panel.add(createSignalPredictionSelectionPanel(), "wrap 15px, span 3, aligny top");
    }

    /**
     * Two rows: the four icon buttons, then a caption under each one. The group is built here,
     * after all four buttons exist, so only one can be selected. off joins the group already
     * selected, so it stays the initial choice.
     */
    private JPanel createSignalPredictionSelectionPanel() {
        JPanel result = new JPanel(new MigLayout("insets 0"));
        ButtonGroup predictionGroup = new ButtonGroup();
        predictionGroup.add(off);
        predictionGroup.add(currentMap);
        predictionGroup.add(oneFloor);
        predictionGroup.add(twoFloors);
        result.add(off);
        result.add(currentMap);
        result.add(oneFloor);
        result.add(twoFloors, "wrap");
        // The shared sgx size group gives the four captions the same width, so each caption lines
        // up under its button.
        result.add(new JLabel(
                Messages.getString("SiteSurveyAnalysisOptionsView.predictionOff")),
                "sgx");
        result.add(new JLabel(htmlFormat(
                Messages.getString("SiteSurveyAnalysisOptionsView.predictionCurrentFloor"))),
                "sgx");
        result.add(new JLabel(htmlFormat(
                Messages.getString("SiteSurveyAnalysisOptionsView.predictionOneFloor"))),
                "sgx");
        result.add(new JLabel(htmlFormat(
                Messages.getString("SiteSurveyAnalysisOptionsView.predictionTwoFloors"))),
                "sgx, gapbottom 10px");
        return result;
    }

    /**
     * The <html> wrapper makes JLabel render the caption as HTML, which lets long captions wrap.
     * The text is passed as an argument rather than the pattern, so quotes or braces in it are not
     * treated as format syntax.
     */
    private String htmlFormat(String option) {
        return MessageFormat.format("<html>{0}</html>", option);
    }

    private void appendSpeedVsAccuracySlider(JPanel panel) {
        // Half the width of the slider's first label. It is subtracted from the x position named
        // in the constraint, which moves the slider left so that label's centre, rather than the
        // track end, lines up there.
        int offset = labelWidthOfMinimumValue(speedVsAccuracySlider) / 2;
        panel.add(speedVsAccuracySlider, String.format(
                "wrap 15px, span 4, x (foo.x-%d)", offset));
    }

    private JSlider createSpeedVsAccuracySlider() {
        JSlider result;
        // One position per enum constant: 0 to 3 for the four constants. Together with the tick
        // spacing of 1 and snap-to-ticks, the value always lands on an ordinal.
        result = new JSlider(0, SpeedVsAccuracy.values().length - 1);
        Hashtable<Integer, Component> labels = new Hashtable<Integer, Component>();
        for (SpeedVsAccuracy each : SpeedVsAccuracy.values()) {
            labels.put(each.ordinal(), new JLabel(each.getTitle()));
        }
        result.setLabelTable(labels);
        result.setPaintLabels(true);
        result.setMajorTickSpacing(1);
        result.setPaintTicks(true);
        result.setSnapToTicks(true);
        // Only the width is fixed, at 300 pixels, so the height stays what the look and feel needs
        // for the ticks and labels.
        Dimension size = result.getPreferredSize();
        size.width = 300;
        result.setPreferredSize(size);
        result.setToolTipText(ToolTipUtil.createHtmlTooltip(
                Messages.getString("SiteSurveyAnalysisOptionsView.SpeedVersusAccuracySliderTooltip")));
        return result;
    }

    /**
     * The buttons have no text. Their state shows only through the two icon variants, which differ
     * just in the border drawn by createBuildingIcon.
     */
    private JRadioButton createPredictionModeSelection(boolean selected,
            Icon icon) {
        JRadioButton result = new JRadioButton();
        result.setHorizontalTextPosition(SwingConstants.LEADING);
        result.setSelected(selected);
        result.setIcon(createBuildingIcon(false, icon));
        result.setSelectedIcon(createBuildingIcon(true, icon));
        return result;
    }

    private JComboBox createAdapterSelection() {
        JComboBox result = new JComboBox();
        result.setToolTipText(ToolTipUtil.createHtmlTooltip(
                Messages.getString("SiteSurveyAnalysisOptionsView.adapterTooltip")));
        // Sizes the box for a 20-character value, so its width does not change with the adapter
        // names loaded later.
        result.setPrototypeDisplayValue("01234567890123456789");
        result.setRenderer(new AdapterListCellRenderer(result.getRenderer()));
        return result;
    }

    /**
     * Wraps delegate so its size stays the same, and picks the border once, when the icon is made,
     * from the selected flag.
     */
    private Icon createBuildingIcon(boolean selected, Icon delegate) {
        final Border border = border(selected);
        return new Icon() {

            public int getIconHeight() {
                return delegate.getIconHeight();
            }

            public int getIconWidth() {
                return delegate.getIconWidth();
            }

            // The border is painted after the image, so it is drawn over the image's edges within
            // the icon's own bounds.
            public void paintIcon(Component c, Graphics g, int x, int y) {
                delegate.paintIcon(c, g, x, y);
                border.paintBorder(c, g, x, y, getIconWidth(), getIconHeight());
            }
        };
    }

    public JSlider getSpeedVsAccuracySlider() {
        return speedVsAccuracySlider;
    }

    public JRadioButton getOff() {
        return off;
    }

    public JRadioButton getCurrentMap() {
        return currentMap;
    }

    public JRadioButton getOneFloor() {
        return oneFloor;
    }

    public JRadioButton getTwoFloors() {
        return twoFloors;
    }

    public JComboBox getAdapterComboBox() {
        return adapterComboBox;
    }

    public JSlider getNetworkLoadSlider() {
        return networkLoadSlider;
    }

    /**
     * Each call adds a new label to the optional panel. Calling it twice gives two labels, while
     * the slider stays in just one place.
     */
    public void showNetworkLoadComponents() {
        optionalComponentsPanel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.networkLoad")),
                "aligny 50%, alignx right");
        optionalComponentsPanel.add(networkLoadSlider, "wrap");
    }

    public void showSignalToNoiseRatioComponents() {
        optionalComponentsPanel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.networkLoad")),
                "aligny 50%, alignx right");
        optionalComponentsPanel.add(networkLoadSlider, "wrap");
    }

    public void showAdapterSelectionComponent() {
        optionalComponentsPanel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.adapter")),
                "alignx right");
        optionalComponentsPanel.add(adapterComboBox, "wrap");
    }

    /**
     * span 2 with split 2 puts both noise combo boxes in a single two-column cell on one row.
     */
    public void showNoiseOptionComponents() {
        optionalComponentsPanel.add(noiseOptionsCombobox, "span 2, split 2");
        optionalComponentsPanel.add(noiseAtChannelCombobox, "wrap");
    }

    public JComboBox getNoiseAtChannelCombobox() {
        return noiseAtChannelCombobox;
    }

    public JComboBox getNoiseOptionsCombobox() {
        return noiseOptionsCombobox;
    }

    public JComboBox getNoiseTypeCombobox() {
        return noiseTypeCombobox;
    }

    public void showNoiseTypeComponent() {
        optionalComponentsPanel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.NoiseSourceSelectionLabel")), 
                "alignx right");
        optionalComponentsPanel.add(noiseTypeCombobox, "wrap");
    }

    public PingPacketLossDisplayTypeView getPingPacketLossDisplayTypeView() {
        return pingPacketLossDisplayTypeView;
    }

    public void showPingPacketLossDisplayTypeComponent(){
        optionalComponentsPanel.add(pingPacketLossDisplayTypeView.getComponent(), "wrap");
    }
    
    /**
     * The panel is rebuilt on each call. It takes over the shared adapter, network-load and noise
     * controls from wherever they were placed before.
     */
    public void showInterferenceComponents() {
        optionalComponentsPanel.add(createInterferencePanel(), "wrap");
    }

    private JPanel createInterferencePanel() {
        // Two columns with a 10-pixel gap. Sub-controls are indented 20 pixels under the radio
        // button they belong to, and sgx control gives the adapter box and the load slider the
        // same width.
        final JPanel interferencePanel = new JPanel(new MigLayout("wrap 2", "[]10[]"));
        interferencePanel.add(automatic, "wrap");
        interferencePanel.add(simulated, "wrap");
        interferencePanel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.adapter")), 
                "span 2, split 2, gapleft 20px, alignx right");
        interferencePanel.add(adapterComboBox, "wrap, sgx control");
        interferencePanel.add(new JLabel(Messages.getString("SiteSurveyAnalysisOptionsView.networkLoad")),
                "span 2, split 2, gapleft 20px, aligny 50%, alignx right");
        interferencePanel.add(networkLoadSlider, "wrap, sgx control");
        interferencePanel.add(measured, "wrap");
        interferencePanel.add(noiseOptionsCombobox, "span 2, split 2, gapleft 20px, alignx right");
        interferencePanel.add(noiseAtChannelCombobox, "wrap");
        return interferencePanel;
    }

    public JRadioButton getAutomaticModeButton() {
        return automatic;
    }

    public JRadioButton getSimulatedModeButton() {
        return simulated;
    }

    public JRadioButton getMeasuredModeButton() {
        return measured;
    }

    /**
     * The button's text comes from the noise type's display name. The selected flag is set before
     * the button joins the group, so the group's rule on keeping the first selection applies.
     */
    private JRadioButton createRadioButtonAndAddTo(ButtonGroup buttonGroup,
            NoiseType noiseType, boolean isSelected) {
        final JRadioButton button = new JRadioButton(
                noiseType.getDisplayName());
        button.setSelected(isSelected);
        buttonGroup.add(button);
        return button;
    }

    /**
     * Shows the panel alone in a frame with the system look and feel. Any failure to set the look
     * and feel is wrapped in ProgrammingError. The view is built on the event dispatch thread, as
     * Swing requires.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e) {
            throw new ProgrammingError(e);
        }
        Runnable runnable = new Runnable() {

            public void run() {
                WindowUtilities.showInFrame(
                        new SiteSurveyAnalysisOptionsView().getComponent());
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

}

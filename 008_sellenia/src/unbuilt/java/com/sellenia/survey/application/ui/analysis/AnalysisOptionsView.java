/*
 * Swing option controls for heatmap analysis, built once in the constructor and laid out on demand
 * into panels. The append methods place mode radio buttons and the smooth-edge slider row into a
 * caller's MigLayout panel. The slider row aligns to the smooth button through the layout id
 * "foo", so the mode selection must be appended to the same panel first. A separate optional panel
 * is cleared and refilled with channel or minimum-signal controls through the show, hide and
 * validate methods. Getters expose the controls so callers can read and wire them.
 */
package com.sellenia.survey.application.ui.analysis;

import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModes;
import com.sellenia.sitesurvey.license.RTLSFeatureSelection;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.ui.heatmap.SmoothEdgeSliderView;
import com.sellenia.sitesurvey.ui.heatmap.SmoothEdgeTextView;
import com.sellenia.ui.util.ToolTipUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Dictionary;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

public class AnalysisOptionsView {
	protected JPanel component;
	
	private JRadioButton smoothButton;
	private JRadioButton detailedButton;
	private JRadioButton zoneButton;
	private SmoothEdgeSliderView smoothEdgeSliderView;
	private SmoothEdgeTextView smoothEdgeTextView;
	private JLabel lengthUnitLabel;
	protected JPanel optionalComponentsPanel;
	protected JComboBox nthStrongestComboBox;
	protected JComboBox signalAtChannelComboBox;
	private JSlider minimumSignalStrengthSlider;
	
	
	public AnalysisOptionsView() {
		
		final VisualizationModes modes = new VisualizationModes();
		
		// Smooth starts selected; the zone button is always created but only shown when the RTLS
		// feature is enabled.
		this.smoothButton = createSelection(IconManager.getIcon("visualization_mode_smooth.png"), true, modes.getSmoothVisualizationMode().getTooltipText());
		this.detailedButton = createSelection(IconManager.getIcon("visualization_mode_detailed.png"), false, modes.getDetailedVisualizationMode().getTooltipText());
		this.zoneButton = createSelection(IconManager.getIcon("visualization_mode_zone.png"), false, modes.getZoneVisualizationMode().getTooltipText());
		this.smoothEdgeSliderView = new SmoothEdgeSliderView();
		this.smoothEdgeTextView = new SmoothEdgeTextView();	
		this.lengthUnitLabel = new JLabel("m");
		this.nthStrongestComboBox = createNthStrongestComboBox();
		this.signalAtChannelComboBox = createSignalAtChannelComboBox();
		this.minimumSignalStrengthSlider = createMinimumSignalStrengthSlider();
		this.optionalComponentsPanel = new JPanel(new MigLayout());
	}

	public JComponent getComponent() {
		return this.component;
	}
	
	protected void appendVisualizationModeSelection(JPanel panel) {
		final ButtonGroup modeGroup = new ButtonGroup();
		// Header labels start at column 1, leaving column 0 free for the "visualization mode"
		// title on the button row below.
		panel.add(new JLabel(Messages.getString("AnalysisOptionsView.modeSmooth")),"cell 1 0");
		
		final RTLSFeatureSelection rtlsFeatureSelection = FeatureManager.getInstance().getRtlsFeatureSelection();
		final boolean addZoneButton = rtlsFeatureSelection.isRTLSEnabled();
		// The row wraps after whichever label is last: detailed when the zone is absent, otherwise
		// zone.
		panel.add(new JLabel(Messages.getString("AnalysisOptionsView.modeDetailed")), addZoneButton ? null : "wrap");
		
		if (addZoneButton) {
			panel.add(new JLabel(Messages.getString("AnalysisOptionsView.modeZone")),"wrap");
		}
		
		modeGroup.add(this.smoothButton);
		modeGroup.add(this.detailedButton);
		if (addZoneButton)
			modeGroup.add(this.zoneButton);
		
		panel.add(new JLabel(Messages.getString("AnalysisOptionsView.visualizationMode")), "align 100% 50%");
		// The "id foo" name lets appendExtrapolationSlider position its row relative to this
		// button's x.
		panel.add(this.smoothButton, "id foo");
		panel.add(this.detailedButton, addZoneButton ? null : "wrap");
		if (addZoneButton)
			panel.add(this.zoneButton, "wrap");
	}
	
	protected JRadioButton createSelection(Icon icon, boolean selected, String tooltip) {
		final JRadioButton result = new JRadioButton();
		result.setHorizontalTextPosition(SwingConstants.LEADING);
		result.setSelected(selected);
		// The same image is shown raised when unselected and lowered when selected, so the chosen
		// mode looks pressed.
		result.setIcon(createIcon(icon, false));
		result.setSelectedIcon(createIcon(icon, true));
		result.setToolTipText(tooltip);
		
		return result;
	}

	private Icon createIcon(Icon icon, boolean selected) {
		return createIcon(icon, border(selected));
	}

	/**
	 * Wraps an icon without changing its size and paints the bevel over its own bounds, so the
	 * border covers the image's edge pixels.
	 */
	private Icon createIcon(Icon icon, Border border) {
		return new Icon() {
			@Override
			public int getIconHeight() {
				return icon.getIconHeight() ;
			}

			@Override
			public int getIconWidth() {
				return icon.getIconWidth()  ;
			}

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				Graphics2D g2 = (Graphics2D) g;
				icon.paintIcon(c, g2, x, y);
				border.paintBorder(c, g2, x, y, icon.getIconWidth(), icon.getIconHeight());
			}
		};
	}

	protected Border border(boolean selected) {
		if (selected) {
			return BorderFactory.createLoweredBevelBorder();
		} else {
			return BorderFactory.createRaisedBevelBorder();
		}
	}

	protected void appendExtrapolationSlider(JPanel panel) {
		
		final JSlider slider = this.smoothEdgeSliderView.getComponent();
		// A JSlider centers its minimum label under the track start, so half that label's width is
		// the shift needed. For example, a 20 px label gives an offset of 10.
		final int offset = labelWidthOfMinimumValue(slider)/2;
		
		final JPanel sliderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		sliderPanel.add(slider);
		sliderPanel.add(Box.createRigidArea(new Dimension(5,0)));
		sliderPanel.add(this.smoothEdgeTextView.getTextField());
		sliderPanel.add(Box.createRigidArea(new Dimension(5,0)));
		sliderPanel.add(this.lengthUnitLabel);
		// Starts the row at the smooth button's x minus the offset, spanning four columns and then
		// wrapping.
		panel.add(sliderPanel, String.format("span 4, x (foo.x-%d), wrap", offset));
	}

	protected int labelWidthOfMinimumValue(JSlider slider) {
		
		Dictionary<?, ?> labelTable = slider.getLabelTable();
		// With no label table there is no label to offset for, so 0 is returned. A table without
		// an entry for the minimum value would make component null.
		if (labelTable == null) {
			return 0;
		}
		Component component = (Component) labelTable.get(slider.getMinimum());
		return component.getPreferredSize().width;
	}
	
	public JRadioButton getSmoothButton() {
		return this.smoothButton;
	}
	
	public JRadioButton getDetailedButton() {
		return this.detailedButton;
	}
	
	public JRadioButton getZoneButton() 
	{
		return this.zoneButton;
	}
	
	public SmoothEdgeSliderView getSmoothEdgeSliderView() {
		return this.smoothEdgeSliderView;
	}
	
	public SmoothEdgeTextView getSmoothEdgeTextView() {
		return this.smoothEdgeTextView;
	}
	
	public JLabel getLengthUnitLabel() {
		return this.lengthUnitLabel;
	}
	
	public void hideOptionalComponents() {
		// Show methods add fresh label instances on every call, so this must run before re-showing
		// to avoid duplicated rows.
		this.optionalComponentsPanel.removeAll();
		this.optionalComponentsPanel.validate();
	}
	
	public void showSignalsAtChannelComponents() {	    	
		this.optionalComponentsPanel.add(new JLabel(Messages.getString("AnalysisOptionsView.showThe")), "alignx right, aligny 50%");	    
		// A zero-inset nested panel keeps the combo, label and combo on one row that fits the
		// outer grid's single cell.
		JPanel panel = new JPanel(new MigLayout("ins 0"));
		panel.add(this.nthStrongestComboBox);
		final JLabel signalAtLabel = new JLabel(Messages.getString("AnalysisOptionsView.signalAt"));
		panel.add(signalAtLabel);
		panel.add(this.signalAtChannelComboBox);

		this.optionalComponentsPanel.add(panel, "wrap, aligny 50%");
	}
	
	private JComboBox createSignalAtChannelComboBox() {
		
		// Starts with no items, unlike the nth-strongest box.
		JComboBox result = new JComboBox();
		result.setToolTipText(ToolTipUtil.createHtmlTooltip(Messages.getString("AnalysisOptionsView.signalsAtChannelTooltip")));
		
		return result;
	}
	
	private JComboBox createNthStrongestComboBox() {
		
		JComboBox result = new JComboBox(new Object[] {"strongest"});
		result.setToolTipText(ToolTipUtil.createHtmlTooltip(Messages.getString("AnalysisOptionsView.nthStrongestTooltip")));
				
		return result;
	}
	
	private JSlider createMinimumSignalStrengthSlider() {
		
		// A default JSlider spans 0 to 100. With major spacing 20 and labels painted, it shows
		// labels at 0, 20, 40, 60, 80 and 100, with minor ticks every 10.
		JSlider result = new JSlider();
		result.setToolTipText(ToolTipUtil.createHtmlTooltip(Messages.getString("AnalysisOptionsView.minimumSignalStrengthTooltip")));
		result.setMajorTickSpacing(20);
		result.setMinorTickSpacing(10);
		result.setPaintTicks(true);
		result.setPaintLabels(true);
			
		return result;
	}
	
	public JSlider getMinimumSignalStrengthSlider() {
		return this.minimumSignalStrengthSlider;
	}
	
	public void showMinimumSignalStrengthComponents() {
		
		this.optionalComponentsPanel.add(new JLabel(Messages.getString("AnalysisOptionsView.inimumSignalStrength")), "alignx right, aligny 50%");
		this.optionalComponentsPanel.add(this.minimumSignalStrengthSlider, "wrap, aligny 50%");
	}
	
	/**
	 * Call after the show methods so the newly added components get laid out.
	 */
	public void validateOptionalComponents() {
		this.optionalComponentsPanel.revalidate();
	}
	
	public JComboBox getNthStrongestComboBox() {
		return this.nthStrongestComboBox;
	}
	
	public JComboBox getSignalAtChannelComboBox() {
		return this.signalAtChannelComboBox;
	}
}

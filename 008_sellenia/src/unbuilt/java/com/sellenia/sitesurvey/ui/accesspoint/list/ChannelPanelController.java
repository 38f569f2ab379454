/*
 * Builds a panel with one combo box for choosing a radio's channel configuration. The first entry
 * is the measured configuration, followed by one overriding entry per channel in the bands the
 * radio was measured on. Choosing an entry runs the change through the command executor as an
 * atomic command. A custom renderer draws coloured channel labels instead of text for the two
 * known configuration kinds.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.ChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredChannelConfiguration;
import com.sellenia.sitesurvey.model.accesspoint.OverridingChannelConfiguration;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.WlanBand;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

public class ChannelPanelController {

	private JPanel panel;

	private final CommandExecutor commandExecutor;

	public ChannelPanelController(final DefaultRadio accessPoint, CommandExecutor commandExecutor) {
		this.commandExecutor = commandExecutor;
		this.panel = new JPanel(new GridBagLayout());
		GridBagConstraints cc = new GridBagConstraints();
		cc.weightx = 1.0;
		cc.anchor = GridBagConstraints.WEST;
		cc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(createComponent(accessPoint), cc);
	}

	private JComponent createComponent(final DefaultRadio accessPoint) {
		final JComboBox result = new JComboBox();
		// The measured option is always first, even when no measurements exist.
		result.addItem(new ChannelConfigurationComboBoxItem(accessPoint, MeasuredChannelConfiguration.INSTANCE));
		for (Channel each : getAccessPointChannelSet(accessPoint).channels()) {
			result.addItem(new ChannelConfigurationComboBoxItem(accessPoint, new OverridingChannelConfiguration(each)));
		}
		// The initial selection is set before the action listener is added, so it does not run a
		// command.
		result.setSelectedItem(new ChannelConfigurationComboBoxItem(accessPoint, accessPoint.getChannelConfiguration()));
		
		result.setRenderer(createRenderer(accessPoint));
		result.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final ChannelConfigurationComboBoxItem selection = (ChannelConfigurationComboBoxItem) result.getSelectedItem();
				// The configuration change goes through the command executor instead of being set
				// directly.
				commandExecutor.executeIgnoringException(new AtomicOperationCommand(new Runnable() {
					@Override
					public void run() {
						accessPoint.setChannelConfiguration(selection.getChannelConfiguration());
					}
				}));
			}
		});
		result.setToolTipText(Messages.getString("ChannelPanelController.ToolTipText"));
		return result;
	}

	/**
	 * Each measurement adds the A channel set for band A and the BG set for any other band. With
	 * no measurements the set stays EMPTY and only the measured option is offered.
	 */
	private ChannelSet getAccessPointChannelSet(DefaultRadio accessPoint) {
		ChannelSet set = ChannelSet.EMPTY;
		for (AccessPointMeasurement each : accessPoint.getMeasurements()) {
			WlanBand band = each.getBandChannel().getBand();
			set = set.plus(band == WlanBand.A ? ChannelSet.A_CHANNELS : ChannelSet.BG_CHANNELS);
		}
		return set;
	}

	private DefaultListCellRenderer createRenderer(final DefaultRadio accessPoint) {
		return new DefaultListCellRenderer() {

			// One renderer instance draws every cell, so paintComponent uses the value from the
			// most recent getListCellRendererComponent call.
			private Object value;
			
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				this.value = value;
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
			
			@Override
			protected void paintComponent(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				// Paints a white background over the full cell before drawing the labels.
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, getWidth(), getHeight());
				ChannelConfiguration channelConfiguration = ((ChannelConfigurationComboBoxItem) value).getChannelConfiguration();
				if(channelConfiguration instanceof OverridingChannelConfiguration) {
					OverridingChannelConfiguration conf = (OverridingChannelConfiguration) channelConfiguration;
					List<BandChannel> channels = accessPoint.listBandChannels();
					// Draws the chosen channel first, in the band of the radio's first band
					// channel, so the radio needs at least one band channel.
					paintChannel(g2, 0,new BandChannel(channels.get(0).getBand(),conf.getChannel()));
					// The radio's own channels follow at label width + 4 and are struck through as
					// replaced. With height 21 the label is 24 wide, so they start at x = 28.
					paintChannels(g2,channels,getChannelLabelSize().width+4,true);
				} else if(channelConfiguration instanceof MeasuredChannelConfiguration) {
					// The measured option shows the radio's channels from x = 0 without
					// strike-through.
					paintChannels(g2,accessPoint.listBandChannels(),false);
				} else {
					super.paintComponent(g);
				}
			}

			private void paintChannels(Graphics2D g2,List<BandChannel> bandChannels, boolean overStrike) {
				paintChannels(g2, bandChannels, 0, overStrike);
			}

			private void paintChannels(Graphics2D g2,List<BandChannel> bandChannels, int x, boolean overStrike) {
				int currentX = x;
				int space = 4;
				for (BandChannel each : bandChannels) {
					paintChannel(g2,currentX,each);
					if(overStrike) {
						g2.setColor(Color.BLACK);
						// Draws a diagonal from (x+4, 4) to (x+20, height-4) across each 24-wide
						// label.
						g2.drawLine(currentX+space,space,currentX+getChannelLabelSize().width-space, getHeight()-space);
					}
					// Each label steps 28 pixels along: 24 for the label and 4 for the gap.
					currentX = currentX + getChannelLabelSize().width + space;
				}
			}

			private void paintChannel(Graphics2D g2, int x, BandChannel each) {
				Rectangle rectangle = new Rectangle(getChannelLabelSize());
				// Centres the label vertically. Height 21 gives a 20-high label at y = (21-20)/2 =
				// 0 after integer truncation.
				rectangle.setLocation(x,(int)((getHeight()-rectangle.getHeight())/2));
				paint(g2,each,rectangle);
			}
			
			private void paint(Graphics2D g2,BandChannel bandChannel,Rectangle rectangle) {
				Color color = WlanBandColors.textColorFor(bandChannel.getBand());
				Color bgColor = WlanBandColors.backgroundColorFor(bandChannel.getBand());
				// Text and background colours come from the band, with a darker shade of the band
				// background passed as the last colour.
				ColoredLabelPainter painter = new ColoredLabelPainter(rectangle,bgColor,color,bandChannel.getChannel().toString(),                         Palette.darker(WlanBandColors.backgroundColorFor(bandChannel.getBand())));
				painter.paint(g2);
			}
			
			Dimension getChannelLabelSize() {
				// Fixed width of 24. The height is one less than the cell.
				return new Dimension(24,getHeight()-1);
			}
		};
	}

	public JComponent getComponent() {
		return panel;
	}

}

/*
 * A compact two-button widget for choosing a WLAN band and a channel, drawn as a pill: the band
 * button paints a rounded left end and the channel button a rounded right end, both filled with a
 * gradient in the selected band's colour. The current choice lives in selectedBandChannel. Picking
 * a band from a popup menu or a channel from a drop-down list replaces it, refreshes both buttons
 * through updateButtons and notifies registered ActionListeners, while setBandChannel changes it
 * silently. An optional original band/channel is shown in the channel tooltip and marked in the
 * channel list while the current choice differs from it.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.sitesurvey.color.Palette;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandColors;
import com.sellenia.ui.swing.ButtonFactory;
import com.sellenia.ui.swing.renderer.ValueConvertingListCellRendererDecorator;
import com.sellenia.wifi.BandChannel;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.plaf.basic.BasicButtonUI;

public class JBandChannelSelection extends JComponent {

  private static final long serialVersionUID = 1L;

  /**
   * Starts as BandChannel.UNKNOWN and is replaced, not mutated, on each choice; being public, a
   * direct write bypasses updateButtons and listener notification.
   */
  public BandChannel selectedBandChannel = BandChannel.UNKNOWN;

  private JButton bandButton;
  private JButton channelButton;
  /**
   * When false, the band button ignores clicks and shows no rollover; channel picking still works.
   */
  private boolean bandSelectionEnabled = true;
  /**
   * Null means there is no original to compare with, which suppresses both the tooltip and the
   * special list entry.
   */
  private BandChannel originalBandChannel;

  public JBandChannelSelection() {
    setOpaque(false);
    ButtonFactory buttonFactory = ButtonFactory.getInstance();

    bandButton = createBandButton(buttonFactory);
    bandButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (!bandSelectionEnabled) {
          return;
        }

        JPopupMenu popupMenu = createBandPopupMenu();
        // Right-aligns the menu with the button: for a 16-pixel button and a 60-pixel-wide menu, x
        // is -44, so the menu extends leftward just below the button.
        int x = (int) (bandButton.getWidth() - popupMenu.getPreferredSize().getWidth());
        int y = bandButton.getHeight();
        popupMenu.show(bandButton, x, y);
      }

      private JPopupMenu createBandPopupMenu() {
        JPopupMenu result = new JPopupMenu();
        for (WlanBand each : WlanBand.values()) {
          result.add(new JMenuItem(createBandSelectAction(each)));
        }
        return result;
      }

      private Action createBandSelectAction(final WlanBand selection) {
        Action result = new AbstractAction(selection.getBandName()) {

          @Override
          public void actionPerformed(ActionEvent e) {
            // The channel is kept only if the new band contains it; see channelForNewBand.
            selectedBandChannel = new BandChannel(selection, channelForNewBand(selection));
            updateButtons();
            fireActionEvent();
          }
        };
        return result;
      }
    });


    channelButton = createChannelButton(buttonFactory);
    channelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showChannelSelectionPopup();
      }
    });

    // JComponent has no layout manager by default, so the children are placed with setBounds: the
    // band button covers x 0..16 and the channel button x 16..44, giving a preferred size of 44 by
    // 20.
    add(bandButton);
    bandButton.setBounds(0, 0, 16, 20);

    add(channelButton);
    channelButton.setBounds(bandButton.getWidth(), 0, 28, 20);
    setPreferredSize(new Dimension(bandButton.getWidth() + channelButton.getWidth(), 20));
  }

  private Channel channelForNewBand(final WlanBand selection) {
    Channel oldChannel = selectedBandChannel.getChannel();
    // Switching band would otherwise leave a channel outside that band, so an incompatible channel
    // becomes UnknownChannel.INSTANCE.
    if (!selection.includes(oldChannel)) {
      return UnknownChannel.INSTANCE;
    }
    return oldChannel;
  }

  private JButton createChannelButton(ButtonFactory buttonFactory) {
    String text = channelButtonText();
    return buttonFactory.createChannelButton(text, createChannelButtonUI());
  }

  public BasicButtonUI createChannelButtonUI() {
    return new BasicButtonUI() {
      @Override
      public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          g2.setPaint(createGradient(c));
          // Fills a rectangle up to half the height short of the right edge, then a right half
          // disc: at 28 by 20 the rectangle covers x 0..18, and the arc from 270 to 450 degrees in
          // a 20-pixel box at x 8 rounds off x 18..28.
          g2.fillRect(0, 0, c.getWidth() - c.getHeight() / 2, c.getHeight());
          g2.fillArc(c.getWidth() - c.getHeight(), 0, c.getHeight(), c.getHeight(), 270, 180);
        } finally {
          g2.dispose();
        }
        // super.paint draws the text and icon after the fill, so the label stays on top of the
        // gradient.
        super.paint(g, c);
      }
    };
  }

  private JButton createBandButton(ButtonFactory buttonFactory) {
    return buttonFactory.createBandButton(bandButtonText(), createBandButtonUI(), textColor());
  }

  private BasicButtonUI createBandButtonUI() {
    return new BasicButtonUI() {
      @Override
      public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
          g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          g2.setPaint(createGradient(c));
          // Mirror of the channel button: a left half disc from 90 to 270 degrees in a
          // height-sized box at x 0, then a rectangle from x = height/2 to the right edge; at 16
          // by 20 the rectangle starts at 10 and is 6 wide.
          g2.fillArc(0, 0, c.getHeight(), c.getHeight(), 90, 180);
          g2.fillRect(c.getHeight() / 2, 0, c.getWidth() - c.getHeight() / 2, c.getHeight());
        } finally {
          g2.dispose();
        }
        super.paint(g, c);
      }
    };
  }

  public void setBandChannel(BandChannel bandChannel) {
    // Fires no action event, so listeners hear only choices made in the widget itself.
    this.selectedBandChannel = bandChannel;
    updateButtons();
  }

  public BandChannel getSelectedBandChannel() {
    return selectedBandChannel;
  }

  private String bandButtonText() {
    return selectedBandChannel.getBand().getShortBandString();
  }

  public void addActionListener(ActionListener listener) {
    // Uses the listenerList inherited from JComponent, which fireActionEvent reads back.
    listenerList.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener) {
    listenerList.remove(ActionListener.class, listener);
  }

  private void fireActionEvent() {
    ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
    // The event has this widget as its source and a null command string; listeners read the value
    // through getSelectedBandChannel.
    ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
    for (ActionListener each : listeners) {
      each.actionPerformed(actionEvent);
    }
  }

  private LinearGradientPaint createGradient(JComponent c) {
    AbstractButton button = (AbstractButton) c;
    // Passes 0.2 instead of 0 to Palette.createShinyGradient while the mouse is over the button;
    // the gradient runs vertically from the top to the component's height.
    float b = 0f;
    if (button.getModel().isRollover()) {
      b = 0.2f;
    }
    return Palette.createShinyGradient(
        0f,
        0f,
        0f,
        c.getHeight(),
        WlanBandColors.backgroundColorFor(selectedBandChannel.getBand()),
        b);
  }

  private void updateButtons() {
    // Both buttons are refreshed together because their texts, colours and the tooltip all derive
    // from selectedBandChannel; repaint is needed as the custom UIs draw the gradient from the
    // current band.
    bandButton.setText(bandButtonText());
    bandButton.setForeground(textColor());
    bandButton.repaint();

    channelButton.setText(channelButtonText());
    channelButton.setForeground(textColor());
    channelButton.setToolTipText(getChannelToolTip());
    channelButton.repaint();
  }

  private String channelButtonText() {
    return String.valueOf(selectedBandChannel.getChannel().getNumber());
  }

  private Color textColor() {
    return WlanBandColors.textColorFor(selectedBandChannel.getBand());
  }

  private String getChannelToolTip() {
    // Gives no tooltip when there is no original or the selection still equals it; otherwise the
    // original channel is formatted into the localized pattern.
    if (selectedBandChannel.equals(originalBandChannel) || originalBandChannel == null) {
      return null;
    }
    String pattern = Messages.getString("JBandChannelSelection.OriginalChannelToolTipPresentation"); //$NON-NLS-1$
    return String.format(pattern, originalBandChannel.getChannel());
  }

  public void setBandSelectionEnabled(boolean enabled) {
    bandSelectionEnabled = enabled;
    bandButton.setRolloverEnabled(enabled);
  }

  public void setOrignalBandChannel(BandChannel originalBandChannel) {
    this.originalBandChannel = originalBandChannel;
    updateButtons();
  }

  private void channelSelected(Object selectedValue) {
    // Keeps the current band and swaps only the channel; the value comes from a list model filled
    // only with Channel objects.
    final Channel channel = (Channel) selectedValue;
    selectedBandChannel = new BandChannel(selectedBandChannel.getBand(), channel);
    updateButtons();
    fireActionEvent();
  }

  private void showChannelSelectionPopup() {
    List<Channel> channels = channelsOfSelectedBand();
    // A band with no channels opens no popup.
    if (channels.isEmpty()) {
      return;
    }
    final DropDownListController controller = new DropDownListController(
        createListModel(channels),
        selectedBandChannel.getChannel());
    // Wraps the list's own renderer so that only the original channel's text changes.
    controller.setCellRenderer(createListCellRenderer(controller.getList()));
    controller.addActionListener(new ActionListener() { // we just listen for selection
      @Override
      public void actionPerformed(ActionEvent e) {
        channelSelected(controller.getSelectedValue());
      }
    });
    controller.showInPopup(channelButton);
  }

  private List<Channel> channelsOfSelectedBand() {
    // Copies the band's channel set into a new list that backs the popup's model.
    return new ArrayList<Channel>(selectedBandChannel.getBand().channelSet().channels());
  }

  private ListCellRenderer createListCellRenderer(JList list) {
    return new ValueConvertingListCellRendererDecorator(list.getCellRenderer()) {
      @Override
      protected Object convert(Object value) {
        if (originalBandChannel == null) {
          return super.convert(value);
        }
        // The original channel gets the special localized text only while the selection differs
        // from the original; every other entry uses the wrapped renderer's conversion.
        if (value.equals(originalBandChannel.getChannel()) &&
            !selectedBandChannel.equals(originalBandChannel)) {
          return String.format(
              Messages.getString("JBandChannelSelection.OriginalChannelListPresentation"), //$NON-NLS-1$
              originalBandChannel.getChannel());
        } else {
          return super.convert(value);
        }
      }
    };
  }

  private ListModel createListModel(List<Channel> channels) {
    DefaultListModel result = new DefaultListModel();
    for (Channel each : channels) {
      result.addElement(each);
    }
    return result;
  }
}

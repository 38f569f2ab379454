/*
 * Split pane divider that keeps only the left one-touch button, drawn as an arrow, and routes both
 * directions through it. The constructor saves the stock one-touch listeners from both buttons and
 * detaches them. It then replays them either from the left button's own click, chosen by the
 * action's hidden state, or from the hide listener it hands to HideListViewAction. When that
 * action reports an update, the arrow is turned to point the way a click would move.
 */
package com.sellenia.sitesurvey.ui.splitpane;

import com.sellenia.commons.event.UpdateListener;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SimpleBasicSPlitPaneDivider extends BasicSplitPaneDivider {

    private static final long serialVersionUID = 1L;

    public SimpleBasicSPlitPaneDivider(BasicSplitPaneUI ui, final HideListViewAction hideListViewAction) {
        super(ui);
        // Both buttons must already exist when super(ui) returns, which the base divider does for
        // a one-touch-expandable split pane; their listeners are saved here before being removed
        // below.
        final ActionListener[] expandActionListeners = rightButton.getActionListeners();
        final ActionListener[] hideActionListeners = leftButton.getActionListeners();

        for (final ActionListener each : hideActionListeners) {
            leftButton.removeActionListener(each);
        }

        for (final ActionListener each : expandActionListeners) {
            rightButton.removeActionListener(each);
        }

        HideListener listener = new HideListener() {

            @Override
            public void reveal() {
                for (final ActionListener each : expandActionListeners) {
                    // The saved listeners receive a null event, so this replay works only for
                    // listeners that do not read it.
                    each.actionPerformed(null);
                }
            }

            @Override
            public void hide() {
                for (final ActionListener each : hideActionListeners) {
                    each.actionPerformed(null);
                }
            }
        };
        hideListViewAction.setHideListener(listener);
        
        // The cast holds because createLeftOneTouchButton installs an ArrowButtonUI on the left
        // button.
        final ArrowButtonUI buttonUI = (ArrowButtonUI) leftButton.getUI();
        hideListViewAction.addUpdateListener(new UpdateListener() {
            
            @Override
            public void stateUpdated() {
                if (hideListViewAction.isLeftComponentHidden()) {
                    buttonUI.setDirection(ArrowButtonUI.Direction.LEFT_TO_RIGHT);
                } else {
                    buttonUI.setDirection(ArrowButtonUI.Direction.RIGHT_TO_LEFT);
                }
                
                leftButton.repaint();
            }
        });

        leftButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (hideListViewAction.isLeftComponentHidden()) {
                    for (final ActionListener each : expandActionListeners) {
                        each.actionPerformed(null);
                    }
                } else {
                    for (final ActionListener each : hideActionListeners) {
                        each.actionPerformed(null);
                    }
                }
            }
        });

        // The right button's listeners live on in the saved array, so removing the button leaves
        // one arrow that does both jobs.
        remove(rightButton);
    }

    @Override
    protected JButton createLeftOneTouchButton() {
        return createDirectionButton(ArrowButtonUI.Direction.RIGHT_TO_LEFT);
    }

    @Override
    protected JButton createRightOneTouchButton() {
        return createDirectionButton(ArrowButtonUI.Direction.LEFT_TO_RIGHT);
    }

    private JButton createDirectionButton(ArrowButtonUI.Direction direction) {
        final JButton button = new JButton() {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isFocusTraversable() {
                return false;
            }
        };

        // Width equals the divider size and height is twice it, e.g. a 10 pixel divider gives a 10
        // by 20 button; the divider size is read only when the button is created.
        final Dimension size = new Dimension(getDividerSize(), getDividerSize() * 2);
        button.setUI(new ArrowButtonUI(direction, size));
        button.setPreferredSize(size);
        // The default cursor and disabled focus requests keep the button from showing the
        // divider's cursor or taking focus when clicked.
        button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        button.setRequestFocusEnabled(false);
        button.setBorder(new EmptyBorder(0, 0, 0, 0));

        return button;
    }

}

/*
 * Keeps a selectable button and one item's membership in a Group in step in both directions.
 * Clicking the button runs an AtomicOperationCommand through the CommandExecutor, which adds the
 * item when the button is selected and removes it otherwise. Any group update refreshes the
 * button's selected state from group.contains. The constructor registers a listener on the group,
 * so dispose must be called when the button is discarded, or the group keeps this controller
 * reachable.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.model.Group;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class GroupItemSelectionController<ITEM> {
  private final AbstractButton button;
  private final Group<ITEM> group;
  private final ITEM item;
  /**
   * True only inside updateViewFromModel; updateModelFromView returns early while it is set, so a
   * view refresh never writes back into the group.
   */
  private boolean updatingFromModel;
  private final CommandExecutor executor;
  private UpdateListener groupUpdateListener;

  public GroupItemSelectionController(
      Group<ITEM> group, ITEM item, AbstractButton button, CommandExecutor executor) {
    this.group = group;
    this.item = item;
    this.button = button;
    this.executor = executor;

    // Syncs the button before any listener is attached, so the initial state is read from the
    // group and causes no model write.
    updateViewFromModel();
    this.button.addActionListener(createActionListener());
    groupUpdateListener = createGroupUpdateListener();
    this.group.addUpdateListener(groupUpdateListener);
  }

  private UpdateListener createGroupUpdateListener() {
    return new UpdateListener() {
      // Created once per listener, so every group update goes through the same AtomicAwareRunnable
      // instance.
      private AtomicAwareRunnable runnable = new AtomicAwareRunnable(new Runnable() {
        @Override
        public void run() {
          updateViewFromModel();
        }
      });

      @Override
      public void stateUpdated() {
        runnable.run();
      }
    };
  }

  private ActionListener createActionListener() {
    return new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        updateModelFromView();
      }

    };
  }

  public JComponent getComponent() {
    return button;
  }

  private void updateModelFromView() {
    if (updatingFromModel) {
      return;
    }

    AtomicOperationCommand command = new AtomicOperationCommand(new Runnable() {
      @Override
      public void run() {
        updateAccessPointGroup();
      }
    });
    executor.executeIgnoringException(command);
  }

  private void updateAccessPointGroup() {
    // Reads the button's state when the command executes: selected adds the item, deselected
    // removes it.
    if (button.isSelected()) {
      group.add(item);
    } else {
      group.remove(item);
    }
  }

  private void updateViewFromModel() {
    updatingFromModel = true;
    try {
      button.setSelected(group.contains(item));
    } finally {
      updatingFromModel = false;
    }
  }

  public void dispose() {
    // Only the group listener is removed; the action listener stays on the button.
    group.removeUpdateListener(groupUpdateListener);
  }
}

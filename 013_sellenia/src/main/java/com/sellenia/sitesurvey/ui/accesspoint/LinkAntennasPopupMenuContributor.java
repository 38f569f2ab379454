/*
 * Adds one grouped link-antennas action to a handle popup menu. It does so only when
 * LinkAntennasAction finds an access point with linkable antennas in the given radio group, and it
 * passes the false flag to the action unchanged.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.handle.HandlePopupMenuContributor;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

public class LinkAntennasPopupMenuContributor implements HandlePopupMenuContributor {

  private final RadioGroup selectedRadioGroup;
  private final CommandHistory executor;

  public LinkAntennasPopupMenuContributor (RadioGroup selectedRadioGroup,
      CommandHistory executor) {
    this.selectedRadioGroup = selectedRadioGroup;
    this.executor = executor;
  }

  @Override
  public void contribute (JfxPopupMenuBuilder itemConsumer, HandleSystem handleSystem) {
    // Return early so that no empty group is opened in the menu when there is nothing to link.
    if (LinkAntennasAction.findApsWithLinkableAntennas(selectedRadioGroup).isEmpty()) {
      return;
    }

    itemConsumer.beginGroup();
    itemConsumer.add(new LinkAntennasAction(selectedRadioGroup, executor, false));
    itemConsumer.endGroup();
  }

}

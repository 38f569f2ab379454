/*
 * Split pane look that swaps the standard divider for one whose single arrow button hides or
 * reveals the left side through the given action.
 */
package com.sellenia.sitesurvey.ui.splitpane;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class RevisedArrowButtonsBasicSplitPaneUI extends BasicSplitPaneUI {
	private final HideListViewAction action;
	
	public RevisedArrowButtonsBasicSplitPaneUI(final HideListViewAction action) {
		this.action = action;
	}
	
	@Override
	public BasicSplitPaneDivider createDefaultDivider() {
		return new SimpleBasicSPlitPaneDivider(this, action);
	}
}

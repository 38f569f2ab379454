/*
 * Fills the edit tool's context menu: point-based contributions first, then handle contributions,
 * then a delete action when it is enabled and the selection holds at least one handle that is not
 * an access point handle. Either contributor may be null and is then skipped. Afterwards,
 * separators and items whose text equals SELECTED_TEXT are stripped from the end of the list.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.ui.menu.PopupMenu;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.List;

import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class EditToolPopupMenu implements PopupMenu {
	
	private final HandleSystem handleSystem;
	private final HandlePopupMenuContributor handlePopupMenuContributor;
	private final PointBasedPopupMenuContributor pointBasedPopupMenuContributor;

	public EditToolPopupMenu(HandleSystem handleSystem, HandlePopupMenuContributor handlePopupMenuContributor,
			PointBasedPopupMenuContributor pointBasedPopupMenuContributor) {
		this.handleSystem = handleSystem;
		this.handlePopupMenuContributor = handlePopupMenuContributor;
		this.pointBasedPopupMenuContributor = pointBasedPopupMenuContributor;
	}

	@Override
	public void activate(JfxPopupMenuBuilder builder, Point<Double> position) {
		if (pointBasedPopupMenuContributor != null) {
			pointBasedPopupMenuContributor.contribute(builder, position);
		} 
		
		if (handlePopupMenuContributor != null) {
			handlePopupMenuContributor.contribute(builder, handleSystem, position);
		} 
		
		HandleSelectionDeleteAction handleSelectionDeleteAction = new HandleSelectionDeleteAction(handleSystem);
		if (handleSelectionDeleteAction.isDisabled() == false && hasMoreThanAps(handleSystem)) {
			builder.add(handleSelectionDeleteAction);
		}
		
		List<MenuItem> menuItemList = builder.getMenuItemList();
		if (menuItemList.isEmpty()) {
			return;
		}
		
		MenuItem lastItem = menuItemList.get(menuItemList.size() - 1);
		// Trims from the end until the last item is neither kind, e.g. [A, separator,
		// SELECTED_TEXT] becomes [A]; if every item is removable the list ends up empty.
		while (lastItem instanceof SeparatorMenuItem == true || HandlePopupMenuContributorProxy.SELECTED_TEXT.equals(lastItem.getText())) {
			menuItemList.remove(menuItemList.size() - 1);
			if (menuItemList.isEmpty()) {
				return;	
			}
			lastItem = menuItemList.get(menuItemList.size() - 1);
		}
	}

	/**
	 * True when any selected handle is not an AccessPointHandle; false for an empty selection or
	 * one made only of access point handles.
	 */
	private boolean hasMoreThanAps(HandleSystem handleSystem_) {
		return handleSystem_.selectedHandles().anyMatch(h -> (h instanceof AccessPointHandle) == false);
	}

}

/*
 * Builds the handle popup menu. A first group holds a header and the delegate's items; then, when
 * there is a selection or clipboard content, a second group holds copy, cut, paste and
 * paste-at-location actions wired to the editing services given at construction. The delegate
 * starts as the do-nothing contributor and is replaced through setDelegate. Both contribute
 * overloads run the same path.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.clipboard.CopyAction;
import com.sellenia.sitesurvey.ui.clipboard.CopyHelper;
import com.sellenia.sitesurvey.ui.clipboard.CutAction;
import com.sellenia.sitesurvey.ui.clipboard.CutHelper;
import com.sellenia.sitesurvey.ui.clipboard.EssClipboard;
import com.sellenia.sitesurvey.ui.clipboard.EssClipboardUtils;
import com.sellenia.sitesurvey.ui.clipboard.PasteAction;
import com.sellenia.sitesurvey.ui.clipboard.PasteAtLocationAction;
import com.sellenia.sitesurvey.ui.clipboard.PasteHelper;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.WallService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;

import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.MenuItem;

public class HandlePopupMenuContributorProxy implements HandlePopupMenuContributor {

	/**
	 * Looked up and upper-cased once when the class initialises; every header built afterwards
	 * shows this same text.
	 */
	public static final String SELECTED_TEXT = Messages.getString("BoxGroupModel.CountSelected").toUpperCase();
	
    private final ActiveMapSelection activeMapSelection;
    private final SiteSurveyDomain domain;
	private final AccessPointEditor accessPointService;
	private final WallService wallService;
	private final CableNetworkEditor cableService;
	private final CommandHistory commandExecutor;
    private HandlePopupMenuContributor delegate = NullHandlePopupMenuContributor.INSTANCE; 

    public HandlePopupMenuContributorProxy(final ActiveMapSelection activeMapSelection, final AccessPointEditor accessPointEditor, final WallService wallService, final CableNetworkEditor cableService, SiteSurveyDomain domain, final CommandHistory commandExecutor) {
        this.activeMapSelection = activeMapSelection;
		this.domain = domain;
        this.accessPointService = accessPointEditor;
        this.wallService = wallService;
        this.cableService = cableService;
        this.commandExecutor = commandExecutor;
    }

    
    public void setDelegate(final HandlePopupMenuContributor delegate) {
        this.delegate = delegate;
    }

    
	@Override
	public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
		// Without a pointer, any paste-at-location action built below receives a null location.
		contribute(builder,handleSystem, null);
	}


    @Override
    public void contribute(final JfxPopupMenuBuilder builder, final HandleSystem handleSystem, Point<Double> pointerLocation) {
    	builder.beginGroup();
    	addHeaderMenuItem(builder.getMenuItemList());
        // The delegate receives only the two-argument call, so pointerLocation never reaches it.
        delegate.contribute(builder, handleSystem);

		// The clipboard group is opened only if there is something to copy or cut (a non-empty
		// selection) or something to paste; otherwise the menu ends after the delegate's items.
		if (!handleSystem.isSelectionEmpty() || !EssClipboard.getInstance().isEmpty()) {
	    	builder.beginGroup();
	        // Resolved once from the builder's parent node and passed to every helper below.
	        final WindowContext windowParent = WindowContext.getWindowParentForNode(builder.getParent());
	        
	        if (this.activeMapSelection.hasMapSelected()) {
				// Copy and cut appear only with a map selected, a non-empty selection and
				// EssClipboardUtils reporting the selected handles as supported; the emptiness
				// test runs first, so an empty selection is never streamed.
				if (!handleSystem.isSelectionEmpty() && EssClipboardUtils.hasSupportedElements(handleSystem.selectedHandles())) {
					// Each menu build creates new helpers, so they capture the handle system and
					// window of this build.
					builder.add(new CopyAction( new CopyHelper(handleSystem, activeMapSelection, domain.getWallSegmentRepository(), domain.getNoteContainerRepository(), accessPointService, windowParent), new SimpleBooleanProperty(false)));
					builder.add(new CutAction( new CutHelper(handleSystem, domain, activeMapSelection, accessPointService, commandExecutor, windowParent), new SimpleBooleanProperty(false)));
				}
	        }
			// Paste needs clipboard content and a selected map; it does not depend on the handle
			// selection.
			if(!EssClipboard.getInstance().isEmpty() && this.activeMapSelection.hasMapSelected()) {
				// Plain paste hands its helper a null location, while the action below hands it
				// pointerLocation.
				builder.add(new PasteAction( new PasteHelper(handleSystem, this.activeMapSelection, accessPointService, wallService,    cableService, domain ,commandExecutor, windowParent, null ), new SimpleBooleanProperty(false)));
				// Offered only when hasSingleAP holds; when reached through the two-argument
				// contribute, the location passed here is null.
				if(EssClipboard.getInstance().hasSingleAP()) {
					builder.add(new PasteAtLocationAction( new PasteHelper(handleSystem, this.activeMapSelection, accessPointService, wallService, cableService, domain, commandExecutor, windowParent, pointerLocation ), new SimpleBooleanProperty(false)));
				}
			}
			// Closes the second group; when the outer condition fails, no second group is opened
			// or closed.
			builder.endGroup();
        }
    }

	/**
	 * Appends a non-action entry showing SELECTED_TEXT, restyled with the header-menu-item class
	 * so it stands apart from the actions.
	 */
	private void addHeaderMenuItem(List<MenuItem> menuItemList) {
        MenuItem jfxMenuItem = new MenuItem(SELECTED_TEXT);
        JavaFXStyle.replaceWithStyleClass(jfxMenuItem.getStyleClass(), "header-menu-item", "menu-item");
        menuItemList.add(jfxMenuItem);
	}

	
}

/*
 * Builds the handle popup menu in two stages. First the replaceable delegate adds its own entries;
 * then a clipboard group gets Copy, Cut and Paste actions depending on the selection, the
 * clipboard contents and the active map. The delegate starts as the null contributor. The services
 * and repositories held here are passed straight into the helper behind each action.
 */
package com.sellenia.sitesurvey.ui.handle;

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
import com.sellenia.sitesurvey.ui.clipboard.PasteHelper;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.menu.jfx.JfxPopupMenuBuilder;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.WallService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;

import javafx.beans.property.SimpleBooleanProperty;

public class HandlePopupMenuContributorProxy implements HandlePopupMenuContributor {

	/**
	 * Looked up and upper-cased once, when the class is initialised.
	 */
	public static final String SELECTED_TEXT = Messages.getString("BoxGroupModel.CountSelected").toUpperCase();

    private HandlePopupMenuContributor delegate;
    private final CableService cableService;
    private final CommandHistory commandExecutor;
    private final WallService wallService;
    private final AccessPointService accessPointService;
    private final SiteSurveyDomain domain;
    private final ActiveMapSelection activeMapSelection;

    public HandlePopupMenuContributorProxy(ActiveMapSelection activeMapSelection, //
                                           AccessPointService accessPointService, //
                                           WallService wallService, //
                                           CableService cableService, //
                                           SiteSurveyDomain domain, //
                                           CommandHistory commandExecutor) {
        // Starting with the null contributor lets contribute run before setDelegate is first
        // called.
        delegate = NullHandlePopupMenuContributor.INSTANCE;
        this.activeMapSelection = activeMapSelection;
        this.domain = domain;
        this.accessPointService = accessPointService;
        this.wallService = wallService;
        this.cableService = cableService;
        this.commandExecutor = commandExecutor;
    }

    public void setDelegate(HandlePopupMenuContributor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void contribute(JfxPopupMenuBuilder builder, HandleSystem handleSystem) {
        // The delegate's entries always come before the clipboard group, whatever the selection.
        delegate.contribute(builder, handleSystem);

        // The group is skipped only when both the selection and the clipboard are empty. If either
        // is non-empty, the group is begun even when the checks below add no action, for example
        // when no map is selected.
        if (handleSystem.isSelectionEmpty() && EssClipboard.getInstance().isEmpty()) {
            // OK, no need to add anything
            return;
        }

        builder.beginGroup();

        // A single window context, derived from the builder's parent node, is shared by all three
        // helpers.
        WindowContext windowParentForNode = WindowContext.getWindowParentForNode(builder.getParent());

        // Copy and Cut need a selected map, a non-empty selection, and selected handles that
        // hasSupportedElements accepts.
        if (activeMapSelection.hasMapSelected() && !handleSystem.isSelectionEmpty() &&
            EssClipboardUtils.hasSupportedElements(handleSystem.selectedHandles())) {
            builder.add(new CopyAction(new CopyHelper(//
                    handleSystem, activeMapSelection, //
                    domain.getWallSegmentRepository(), //
                    domain.getCustomNoteRepository(), //
                    accessPointService, //
                    windowParentForNode), //
                    new SimpleBooleanProperty(false)));

            builder.add(new CutAction(new CutHelper(handleSystem, //
                    domain, //
                    activeMapSelection, //
                    accessPointService, //
                    commandExecutor, //
                    windowParentForNode), //
                    new SimpleBooleanProperty(false)));
        }

        // Paste depends only on clipboard content and a selected map, not on the current
        // selection.
        if (!EssClipboard.getInstance().isEmpty() && activeMapSelection.hasMapSelected()) {
            builder.add(new PasteAction(new PasteHelper(//
                    handleSystem, //
                    activeMapSelection, //
                    accessPointService, //
                    wallService, //
                    cableService, //
                    domain, commandExecutor, //
                    windowParentForNode), //
                    new SimpleBooleanProperty(false)));
        }

        // Closes the group opened above; every path that began the group reaches this line.
        builder.endGroup();
    }
}

/*
 * Action bound to the zoom-out shortcut and top-bar icon that zooms the map out from its center
 * through the shared transform model, mirroring the zoom-in action.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ViewZoomOutAction extends BaseAction {

	private final MapTransformModel mapTransformModel;
	
    public ViewZoomOutAction(MapTransformModel mapTransformModel) {
        super(Messages.getString("ViewZoomOutAction.Name"));
        this.mapTransformModel = mapTransformModel;
        // As in the zoom-in action, the short description is set as the text after construction,
        // and the long text is set separately.
        setText(Messages.getString("ViewZoomOutAction.ShortDescription"));
        setLongText(Messages.getString("ViewZoomOutAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.ZOOM_OUT));
        setGraphic(ThemeIcon.TOPBAR_ZOOM_OUT.getImageView());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
		return event -> {
			mapTransformModel.zoomOutFromCenter();
		};
	}
	
}

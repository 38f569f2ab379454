/*
 * Action bound to the zoom-in shortcut and top-bar icon that zooms the map in around its center
 * through the shared transform model.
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

public class ViewZoomInAction extends BaseAction {

	/**
	 * Protected, so subclasses can reach the same transform model.
	 */
	protected final MapTransformModel mapTransformModel;
	
    public ViewZoomInAction(MapTransformModel mapTransformModel) {
        super(Messages.getString("ViewZoomInAction.Name"));
        this.mapTransformModel = mapTransformModel;
        // The short description is applied as the text after the superclass receives the name, and
        // the long text is set separately.
        setText(Messages.getString("ViewZoomInAction.ShortDescription"));
        setLongText(Messages.getString("ViewZoomInAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.ZOOM_IN));
        setGraphic(ThemeIcon.TOPBAR_ZOOM_IN.getImageView());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
		return event -> {
			mapTransformModel.zoomInOnCenter();
		};
	}
	
}

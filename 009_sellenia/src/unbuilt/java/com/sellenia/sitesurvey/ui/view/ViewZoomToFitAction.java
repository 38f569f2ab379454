/*
 * Action bound to the zoom-to-fit shortcut and top-bar icon. It asks the map model, not the
 * transform model used by the other zoom actions, to fit the map to the view.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility.ActionName;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ViewZoomToFitAction extends BaseAction {

	private final MapModel mapModel;
	
    public ViewZoomToFitAction(MapModel mapModel) {
        super(Messages.getString("ViewZoomToFitAction.Name"));
        this.mapModel = mapModel;
        // The short description becomes the text after the superclass receives the name, as in the
        // other zoom actions.
        setText(Messages.getString("ViewZoomToFitAction.ShortDescription"));
        setLongText(Messages.getString("ViewZoomToFitAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ActionName.ZOOM_TO_FIT));
        setGraphic(ThemeIcon.TOPBAR_ZOOM_FIT.getImageView());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
		return event -> {
			mapModel.fitToView();
		};		
	}
	
}

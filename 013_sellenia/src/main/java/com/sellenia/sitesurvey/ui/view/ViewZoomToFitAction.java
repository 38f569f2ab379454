/*
 * A menu and shortcut command that asks MapModel to fit the map into the view.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ViewZoomToFitAction extends BaseAction {

    private final MapModel mapModel;

    /**
     * Unlike the zoom in and zoom out actions, this one works on MapModel instead of
     * MapTransformModel. The texts, the ZOOM_TO_FIT shortcut and the icon are set here.
     */
    public ViewZoomToFitAction(MapModel mapModel) {
        super(Messages.getString("ViewZoomToFitAction.Name"));
        this.mapModel = mapModel;
        setText(Messages.getString("ViewZoomToFitAction.ShortDescription"));
        setLongText(Messages.getString("ViewZoomToFitAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.ZOOM_TO_FIT));
        setGraphic(IconManager.getIconAsImageView("topbar-icon-zoom-fit.png"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (evt) -> {
            // Each event calls fitToView once, without looking at the event.
            mapModel.fitToView();
        };
    }
}

/*
 * A menu and shortcut command that zooms the map out from its centre through MapTransformModel.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ViewZoomOutAction extends BaseAction {

    private final MapTransformModel mapTransformModel;

    /**
     * The texts, the ZOOM_OUT accelerator and the toolbar icon are all set here, so each menu item
     * made from this action picks them up.
     */
    public ViewZoomOutAction(MapTransformModel mapTransformModel) {
        super(Messages.getString("ViewZoomOutAction.Name"));
        this.mapTransformModel = mapTransformModel;
        setText(Messages.getString("ViewZoomOutAction.ShortDescription"));
        setLongText(Messages.getString("ViewZoomOutAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.ZOOM_OUT));
        setGraphic(IconManager.getIconAsImageView("topbar-icon-zoom-out.png"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (evt) -> {
            // Every event calls zoomOutFromCenter once, without looking at the event.
            mapTransformModel.zoomOutFromCenter();
        };
    }
}

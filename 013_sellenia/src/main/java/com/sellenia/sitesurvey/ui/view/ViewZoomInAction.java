/*
 * A menu and shortcut command that zooms the map in around its centre through MapTransformModel.
 */
package com.sellenia.sitesurvey.ui.view;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.ui.map.jfx.MapTransformModel;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.util.BaseAction;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ViewZoomInAction extends BaseAction {

    /**
     * Protected, so subclasses can use the same transform model.
     */
    protected final MapTransformModel mapTransformModel;

    /**
     * Sets the texts from message keys, the ZOOM_IN accelerator from ShortcutKeyUtility and the
     * toolbar zoom-in icon.
     */
    public ViewZoomInAction(final MapTransformModel mapTransformModel) {
        super(Messages.getString("ViewZoomInAction.Name"));
        this.mapTransformModel = mapTransformModel;
        setText(Messages.getString("ViewZoomInAction.ShortDescription"));
        setLongText(Messages.getString("ViewZoomInAction.LongDescription"));
        setAccelerator(ShortcutKeyUtility.getKeyCodeCombination(ShortcutKeyUtility.ActionName.ZOOM_IN));
        setGraphic(IconManager.getIconAsImageView("topbar-icon-zoom-in.png"));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (evt) -> {
            // Each event calls zoomInOnCenter once; the event itself is not inspected.
            mapTransformModel.zoomInOnCenter();
        };
    }
}

/*
 * A menu button whose items are rebuilt from the actions manager on every mouse press and then
 * shown. An optional extra section adds details and grouping actions for one radio group.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.lists.ItemDetailsController;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.javafx.JavaFXStyle;

import javafx.scene.control.MenuButton;
import javafx.scene.control.SeparatorMenuItem;

public class AccessPointActionsButton extends MenuButton {

    public AccessPointActionsButton(EditAccessPointActionsManager manager) {
        // Group actions are off in this constructor, so the null group is never read.
        this(manager, false, null);
    }

    public AccessPointActionsButton(EditAccessPointActionsManager manager, boolean overrideShowGroupActions, RadioGroup g) {
        JavaFXStyle.styleActionButton(this);
        setGraphic(ThemeIcon.ACTION.getToolSizedImageView());
        setOnMousePressed(event -> {
            getItems().clear();
            manager.addApSelectionContextMenuItems(getItems());
            if (overrideShowGroupActions) {
                // The separator is added only after existing items, so the menu never opens with
                // one.
                if (!getItems().isEmpty()) {
                    getItems().add(new SeparatorMenuItem());
                }
                ItemDetailsController.ACCESS_POINTS.addShowDetailsActions(getItems());
                // g must not be null whenever group actions are on. The special-action key state
                // is taken from this press event.
                manager.addGroupingContextMenuItems(getItems(), this, g.getAccessPoints(),
                        ShortcutKeyUtility.isSpecialActionKeyDown(event));
            }
            show();
        });              
    }
    
}

/*
 * A dialog pane whose button bar gets an empty button-order string, which turns off platform
 * reordering so buttons keep the order they were added in.
 */
package com.sellenia.sitesurvey;

import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;

/** Create a dialog with custom button order.
 *
 */
class CustomButtonOrderDialog extends DialogPane {

    @Override
    protected Node createButtonBar() {
        ButtonBar buttonBar = (ButtonBar) super.createButtonBar();
        buttonBar.setButtonOrder("");
        return buttonBar;
    }
}

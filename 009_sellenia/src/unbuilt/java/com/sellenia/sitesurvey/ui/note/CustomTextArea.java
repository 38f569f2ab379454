/*
 * A wrapping text area that, when built with initial text, sends every key press through an
 * EnterHandler filter before the control processes it; the no-argument constructor installs no
 * handler.
 */
package com.sellenia.sitesurvey.ui.note;

import javafx.scene.control.TextArea;
import javafx.scene.input.KeyEvent;

public class CustomTextArea extends TextArea {

    final TextArea mTextArea = this;

    public CustomTextArea() {
    }

    public CustomTextArea(String text) {
        mTextArea.setText(text);
        mTextArea.setWrapText(true);

        EnterHandler enterHandler = new EnterHandler(mTextArea);
        
        // A filter runs in the event capture phase, so the handler sees KEY_PRESSED before the
        // TextArea's own key handling.
        addEventFilter(KeyEvent.KEY_PRESSED, enterHandler);
    }
}

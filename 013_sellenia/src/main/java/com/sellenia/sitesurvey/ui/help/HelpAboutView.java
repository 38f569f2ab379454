/*
 * Contract for the dialog used by HelpAboutController: createDialog is called first with the
 * parent window, then show with the rendered HTML and an optional hide callback.
 */
package com.sellenia.sitesurvey.ui.help;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.ui.dialog.WindowContext;

import java.util.Optional;

/**
 * {@link HelpAboutController} requires implementation for this interface.
 *
 */
public interface HelpAboutView {
    
    void createDialog (WindowContext parent);
    
    void show (String text, Optional<Runnable> onHide);
    
    void hide();
    
    void addOkButtonListener (UpdateListener listener);
    
}

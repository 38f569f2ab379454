/*
 * Declares display and pop-up Swing components plus reload and commit hooks.
 */
package com.sellenia.sitesurvey.prototypes.popup;

import javax.swing.JComponent;

public interface PopUp {

    JComponent getDisplayComponent();
    JComponent getPopUpComponent();
    
    void reload();
    void commit();
}

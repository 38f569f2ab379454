/*
 * Declares one operation, showPopup, which implementers use to display a popup.
 */
package com.sellenia.ui.updatecheck;

public interface LegacyAdapterWarning {

    void showPopup();
}

/*
 * Owns the warning label and refreshes it from ScaleInfo whenever updateInfo is called.
 */
package com.sellenia.sitesurvey.ui.map.scaleinfo;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ScaleInfoController {

    private final JLabel warningLabel;
    private final ScaleInfo scaleInfo;

    /**
     * Until the first updateInfo the label is visible with empty text and no icon.
     */
    public ScaleInfoController(ScaleInfo scaleInfo) {
        this.scaleInfo = scaleInfo;
        warningLabel = new JLabel("");
        warningLabel.addMouseListener(scaleInfo.getMouseListener());
    }

    public JComponent getComponent() {
        return warningLabel;
    }

    /**
     * When no warning applies, the label is hidden and its text and icon are set to null.
     */
    public void updateInfo() {
        warningLabel.setVisible(scaleInfo.isEnabled());
        warningLabel.setText(scaleInfo.getText());
        warningLabel.setIcon(scaleInfo.getIcon());
    }

}

/*
 * StackPane that draws an access point color circle of the given size and, for CHECK or QUESTION,
 * stacks the matching theme icon on top of it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.model.accesspoint.ApColor;
import com.sellenia.support.ApColorSelection;
import com.google.common.collect.ImmutableMap;

import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

public class SelectableAccessPointColorIndicator extends StackPane {

    public enum Icon {
        NONE,
        CHECK,
        QUESTION
    }

    public SelectableAccessPointColorIndicator(double size, Icon icon, ApColorSelection apColorSelection) {
        // A selection with no color passes null on to the other constructor; the cast expects any
        // present color to be an ApColor.
        this((ApColor) apColorSelection.getColor().orElse(null), size, icon);
    }

    public SelectableAccessPointColorIndicator(ApColor selectedColor, double size, Icon icon) {
        AccessPointColorCircle colorIndicator = new AccessPointColorCircle(selectedColor, size);
        getChildren().add(colorIndicator);
        // NONE has no entry in this map, so get returns null and no icon is added.
        ThemeIcon themeIcon = ImmutableMap.of(
            Icon.CHECK, ThemeIcon.CHECK,
            Icon.QUESTION, ThemeIcon.QUESTION)
                .get(icon);
        if (themeIcon != null) {
            ImageView imageView = themeIcon.getImageView();
            getChildren().add(imageView);
        }
    }

}

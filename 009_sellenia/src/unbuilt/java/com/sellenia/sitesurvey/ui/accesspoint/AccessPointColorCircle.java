/*
 * A circle filled with the access point color's main color. With a null color it is transparent
 * with a light gray outline, so the shape stays visible.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.ApColor;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class AccessPointColorCircle extends Circle {

    public AccessPointColorCircle(ApColor apColor, double radius) {
        super(radius);
        if (apColor != null) {
            setFill(apColor.getMainColor());
        } else {
            setFill(Color.TRANSPARENT);
            setStroke(Color.LIGHTGRAY);
        }
    }
}

/*
 * Two-value axis selector, X or Y, which AxisFollower pairs with a crop handle name.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.crop;

enum Axis {
    X, Y
}

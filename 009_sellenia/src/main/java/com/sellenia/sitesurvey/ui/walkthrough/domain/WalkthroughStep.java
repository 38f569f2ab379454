/*
 * One step's text and its images, where "{}" marks an image position and the second constant is
 * that marker escaped for regex patterns.
 */
package com.sellenia.sitesurvey.ui.walkthrough.domain;

import com.sellenia.sitesurvey.brand.ThemeIcon;

import java.util.List;

public class WalkthroughStep {

    public static final String IMAGE_PLACEHOLDER = "{}";
    public static final String IMAGE_PLACEHOLDER_ESCAPED_FOR_REGEX = "\\{\\}";

    public String text;
    public List<ThemeIcon> images;

}

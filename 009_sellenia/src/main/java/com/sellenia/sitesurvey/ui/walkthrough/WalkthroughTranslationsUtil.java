/*
 * Turns translation keys into walkthrough domain objects, where pages use prefix.PageN.Title and
 * Description keys and steps use prefix.PageN.StepM keys. Brace tokens in those texts become
 * ThemeIcons. generateWalkthrough finds pages by probing titles from index 0 upward until a lookup
 * with a null default returns null, so page numbering must be contiguous: a gap hides every later
 * page. generateWalkthroughPage probes steps the same way from 1, while generateWalkthroughPages
 * loads an explicit inclusive range without probing.
 */
package com.sellenia.sitesurvey.ui.walkthrough;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.walkthrough.domain.Walkthrough;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughBranch;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughPage;
import com.sellenia.sitesurvey.ui.walkthrough.domain.WalkthroughStep;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalkthroughTranslationsUtil {

    /**
     * With prefix "X" and page 2 this yields the key "X.Page2.Title"; the step template takes a
     * third argument for the step number.
     */
    private static final String PAGE_TITLE_TEMPLATE = "%s.Page%s.Title";
    private static final String PAGE_DESCRIPTION_TEMPLATE = "%s.Page%s.Description";
    private static final String STEP_TEXT_TEMPLATE = "%s.Page%s.Step%s";

    public static Walkthrough generateWalkthrough(String prefix, List<WalkthroughBranch> branches) {
        Walkthrough walkthrough = new Walkthrough();
        walkthrough.branches = branches;
        int pageIndex = 0;
        while(Messages.getString(String.format(PAGE_TITLE_TEMPLATE, prefix, pageIndex), null) != null) {
            walkthrough.pages.add(generateWalkthroughPage(prefix, pageIndex));
            pageIndex++;
        }
        return walkthrough;
    }

    public static WalkthroughPage generateWalkthroughPage(String prefix, int pageIndex) {
        WalkthroughPage page = new WalkthroughPage();
        page.title = Messages.getString(String.format(PAGE_TITLE_TEMPLATE, prefix, pageIndex), null);
        page.description = Messages.getString(String.format(PAGE_DESCRIPTION_TEMPLATE, prefix, pageIndex), null);
        // The description may be null when its key is missing, and generateStepImages then returns
        // an empty list.
        page.descriptionImages = generateStepImages(page.description);
        int stepIndex = 1;
        // Steps are numbered from 1, and the loop stops at the first missing step key.
        while(Messages.getString(String.format(STEP_TEXT_TEMPLATE, prefix, pageIndex, stepIndex), null) != null) {
            WalkthroughStep step = new WalkthroughStep();
            step.text = Messages.getString(String.format(STEP_TEXT_TEMPLATE, prefix, pageIndex, stepIndex));
            step.images = generateStepImages(step.text);
            page.steps.add(step);
            stepIndex++;
        }
        return page;
    }

    /**
     * Both bounds are inclusive: 1 to 4 gives four pages, 0 to 0 gives one, and a start above the
     * last gives an empty list. Pages whose keys are absent are still created, with a null title
     * and description and no steps.
     */
    public static List<WalkthroughPage> generateWalkthroughPages(String prefix, int startPageNo, int lastPageNo) {
        List<WalkthroughPage> result = new ArrayList<>();
        for (int pageNo = startPageNo; pageNo <= lastPageNo; pageNo++) {
            result.add(generateWalkthroughPage(prefix, pageNo));
        }
        return result;
    }

    /**
     * Each brace token yields exactly one icon, in order. Names that match no ThemeIcon constant,
     * including an empty "{}", fall back to HELP, so the image count always equals the token
     * count, which the dialog relies on to pair images with gaps in the text.
     */
    private static List<ThemeIcon> generateStepImages(String text) {
        List<ThemeIcon> result = new ArrayList<>();
        if (text != null) {
            for (String iconName : parseOutIconNames(text)) {
                try {
                    result.add(ThemeIcon.valueOf(iconName));
                } catch (IllegalArgumentException e) {
                    result.add(ThemeIcon.HELP);
                }
            }
        }
        return result;
    }

    private static List<String> parseOutIconNames(String input) {
        // The non-greedy match with DOTALL takes each brace pair separately, even across line
        // breaks. For example, "a {A} b {B}" gives [A, B].
        final Pattern CONTENT_PATTERN = Pattern.compile("\\{(.*?)\\}", Pattern.DOTALL);

        final Matcher matcher = CONTENT_PATTERN.matcher(input);
        return new ArrayList<>() {{
            while (matcher.find()) {
                add(matcher.group(1));
            }
        }};
    }

}

package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.ui.shortcutKeys.ShortcutKeyUtility;
import com.sellenia.ui.tool.ToolKeyboardShortcut;
import com.sellenia.ui.util.ToolTipUtil;

import java.util.Optional;

import javafx.scene.control.Button;

/**
 * The button carries only a tooltip and icon. Its click handler is set by the plugin constructor.
 * The tooltip is HTML: the description, then the SHORTCUT_9 label in its own paragraph.
 */
public class CapacityRelatedAreaPlugin$StartPlanningAction {
    private final String tooltipDescription;
    private final Button button;

    public CapacityRelatedAreaPlugin$StartPlanningAction() {
        tooltipDescription = Messages.getString("PlanningPlugin.AutomaticPlanningDescription");
        button = new Button();
        String shortcutPrefixText = "<p>" + ShortcutKeyUtility.getLabelPrefix(ToolKeyboardShortcut.SHORTCUT_9.getCombinationKeysString()) + "</p>";
        button.setTooltip(ToolTipUtil.createHtmlTooltipJfx(tooltipDescription + shortcutPrefixText, Optional.empty()));
        button.setGraphic(ThemeIcon.TOOL_AUTOPLANNER.getToolSizedImageView());
    }

    public Button getButton() {
        return this.button;
    }
}

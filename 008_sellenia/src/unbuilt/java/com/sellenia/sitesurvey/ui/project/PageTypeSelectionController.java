/*
 * Builds a titled panel of radio buttons, one per paper size, and reports which size is chosen.
 * The buttons share one ButtonGroup. Each button's action command holds its enum constant's name,
 * and getSelectedPageType turns the selected command back into a PageType.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.ui.panel.VerticalPanelBuilder;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class PageTypeSelectionController {
    private JComponent paperPanel;
    private ButtonGroup paperButtons = new ButtonGroup();

    public PageTypeSelectionController(int width) {
        VerticalPanelBuilder panelBuilder = new VerticalPanelBuilder();
        panelBuilder.addRelatedRow(createButton(PageType.A4, true));
        panelBuilder.addRelatedRow(createButton(PageType.LETTER, false));
        panelBuilder.addRelatedRow(createButton(PageType.A3, false));
        paperPanel = panelBuilder.getResult();
        paperPanel.setBorder(BorderFactory
                .createTitledBorder(Messages.getString("PageTypeSelectionController.Paper")));
        // Only the width is forced; the height stays at the laid-out preferred height, so the
        // panel lines up with neighbours of the given width.
        paperPanel.setPreferredSize(new Dimension(width, paperPanel.getPreferredSize().height));
    }

    public JComponent getPaperPanel() {
        return paperPanel;
    }

    private JRadioButton createButton(PageType pageType, boolean selected) {
        JRadioButton button = new JRadioButton(pageType.name());
        // The action command must equal the enum name exactly, because getSelectedPageType parses
        // it with valueOf.
        button.setActionCommand(pageType.name());
        button.setSelected(selected);
        paperButtons.add(button);
        return button;
    }

    public PageType getSelectedPageType() {
        // A4 starts selected, and clicking a button in a group never clears the group, so a
        // selection is there to read unless code clears it.
        return PageType.valueOf(paperButtons.getSelection().getActionCommand());
    }
}

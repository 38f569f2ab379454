/*
 * Implements MultiView with a TabPane holding one tab per added view, and a selection listener
 * that hides the old tab's content and shows the new one.
 */
package com.sellenia.ui;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class TabbedMultiView implements MultiView
{
    private TabPane tabbedPane;

    public TabbedMultiView()
    {
        tabbedPane = new TabPane();
        tabbedPane.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) -> {
            // The first selection has no previous tab, hence the null check.
            if (oldTab != null) {
                oldTab.getContent().setVisible(false);
            }
            newTab.getContent().setVisible(true);
        }); 
    }

    @Override
    public void add(String title, Node node)
    {
        Tab tab = new Tab(title, node);
        tab.setClosable(false);
        tabbedPane.getTabs().add(tab);
    }

    @Override
    public Node getComponent()
    {
        return tabbedPane;
    }

    @Override
    public void selectByTitle(String title)
    {
        // All tabs are scanned, so with duplicate titles the last match stays selected; no match
        // leaves the selection unchanged.
        for (final Tab tab : tabbedPane.getTabs()) {
            if (title.equals(tab.getText())) {
                tabbedPane.getSelectionModel().select(tab);
            }
        }
    }

    @Override
    public void add(String title, Node node, Image image)
    {
        Tab tab = new Tab(title, node);
        tab.setGraphic(new ImageView(image));
        tabbedPane.getTabs().add(tab);
    }

}

/*
 * Holds one rendered walkthrough page: its title, its built JavaFX content and whether it was
 * spliced in from a branch.
 */
package com.sellenia.sitesurvey.ui.walkthrough;

import java.util.Objects;

import javafx.scene.layout.VBox;

 class PageContent {

    public String title;
    public VBox content;
    /**
     * True only for pages inserted by a branch button; mergePageContents uses it to find and
     * replace the pages of an earlier branch.
     */
    public boolean isBranch;

    public PageContent(String title, VBox content) {
        this.title = title;
        this.content = content;
    }

    public PageContent(String title, VBox content, boolean isBranch) {
        this.title = title;
        this.content = content;
        this.isBranch = isBranch;
    }

    /**
     * Equality and hash use the title alone, so List.removeAll drops every page whose title
     * matches, whatever its content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PageContent that = (PageContent) o;
        return Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title);
    }
}

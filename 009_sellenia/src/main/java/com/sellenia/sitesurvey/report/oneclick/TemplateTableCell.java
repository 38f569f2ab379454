/*
 * Immutable value holder for one table cell: its column and row position, how many columns and
 * rows it spans, and the list of child content objects to place in it, all fixed at construction.
 */
package com.sellenia.sitesurvey.report.oneclick;

import java.util.List;

import org.jvnet.jaxb2_commons.ppp.Child;

public class TemplateTableCell
{

  /**
   * Column position of the cell, stored as given; the constructor assigns fields by name, so the
   * order of its assignments has no effect.
   */
  private final int col;

  private final int row;

  private final int colspan;

  private final int rowspan;

  private final List<Child> content;

  public TemplateTableCell(int col, int row, int colspan, int rowspan, List<Child> content) {
    this.row = row;
    this.col = col;
    this.colspan = colspan;
    this.rowspan = rowspan;
    this.content = content;
  }

  protected int getCol() {
    return col;
  }

  protected int getRow() {
    return row;
  }

  protected int getColspan() {
    return colspan;
  }

  protected int getRowspan() {
    return rowspan;
  }

  protected List<Child> getContent() {
    return content;
  }
}

/*
 * Assembles a small HTML page as a XOM tree. The constructor creates an html element holding an
 * empty head and body, and the add methods append elements to the body in the order they are
 * called. setStyle collects CSS rules, and getResult writes them into a style element in the head
 * just before serialising. Text passed in becomes XOM text nodes, so markup characters in it are
 * escaped on output rather than read as tags.
 */
package com.sellenia.ui.html;

import java.util.LinkedHashMap;
import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

public class HtmlBuilder {

  private Document document;

  /**
   * Maps a selector to its declaration text. Insertion order is kept, so rules are written in the
   * order they were first set; setting a selector again replaces its value without moving it.
   */
  private Map<String, String> styles = new LinkedHashMap<String, String>();

  private Element headElement;

  private Element bodyElement;

  public HtmlBuilder() {
    Element rootElement = new Element("html");
    headElement = new Element("head");
    rootElement.appendChild(headElement);

    bodyElement = new Element("body");
    rootElement.appendChild(bodyElement);

    document = new Document(rootElement);
  }

  public String getResult() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> style : styles.entrySet()) {
      sb.append(style.getKey());
      sb.append(" { ");
      sb.append(style.getValue());
      sb.append(" }");
      sb.append("\n");
    }
    String cssContents = sb.toString();

    // Skipped when no style was set, which leaves the head empty. For example, setStyle("td",
    // "padding: 2px") yields the line td { padding: 2px } inside the style element.
    if (!cssContents.isEmpty()) {
      Element styleElement = new Element("style");
      styleElement.addAttribute(new Attribute("type", "text/css"));
      styleElement.appendChild(cssContents);
      headElement.appendChild(styleElement);
    }

    // Serialises from the root element, so the string begins with <html> and has no XML
    // declaration.
    return document.getRootElement().toXML();
  }

  public void addParagraph(String text) {
    addTextElement("p", text);
  }

  public void setStyle(String selector, String value) {
    styles.put(selector, value);
  }

  public void addSpan(String text) {
    addTextElement("span", text);
  }

  public void addSeparator() {
    bodyElement.appendChild(new Element("hr"));
  }

  public void addOrderedList(String... items) {
    // -1 never equals an index, because indexes start at 0, so no item is marked.
    addOrderedList(-1, items);
  }

  public void addOrderedList(final int selectedItem, String... items) {
    // Counts items from 0, so selectedItem is a zero-based position; a value outside the range
    // marks nothing.
    int index = 0;
    Element element = new Element("ol");
    for (String item : items) {
      Element li = new Element("li");
      if (index == selectedItem) {
        // The selected item is wrapped in a paragraph with the "selected" class
        Element paragraph = new Element("p");
        paragraph.addAttribute(new Attribute("class", "selected"));
        paragraph.appendChild(item);
        li.appendChild(paragraph);
      } else {
        li.appendChild(item);
      }
      element.appendChild(li);
      index++;
    }
    bodyElement.appendChild(element);
  }

  public void addH1(String text) {
    addTextElement("h1", text);
  }

  public void addH2(String text) {
    addTextElement("h2", text);
  }

  public void addH3(String text) {
    addTextElement("h3", text);
  }

  private void addTextElement(String name, String text) {
    Element element = new Element(name);
    element.appendChild(text);
    bodyElement.appendChild(element);
  }

  public void addTable(String[][] contents) {
    Element table = new Element("table");
    table.addAttribute(new Attribute("class", "description_table"));

    for (String[] rowContents : contents) {
      Element row = new Element("tr");
      int columnIndex = 0;
      for (String cell : rowContents) {
        Element e = new Element("td");
        // Cells are numbered from 0 within each row. A row {"Name", "Value"} yields classes
        // column-0 and column-1, which lets CSS style a whole column; rows may have different
        // lengths.
        e.addAttribute(new Attribute("class", "column-" + columnIndex));
        e.appendChild(cell);
        row.appendChild(e);
        columnIndex++;
      }
      table.appendChild(row);
    }
    bodyElement.appendChild(table);
  }
}

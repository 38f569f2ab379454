package com.sellenia.util.html;

/**
 * Builds an HTML table row by row, for tooltips and reports. Cell text is written as given, so it
 * may hold markup.
 */
public class HTMLTableBuilder {

    private final StringBuilder rows = new StringBuilder();

    private final int border;

    private final String attributes;

    private int rowCount;

    public HTMLTableBuilder() {
        this(0);
    }

    public HTMLTableBuilder(int border) {
        this(border, null);
    }

    /**
     * @param attributes more attributes of the table element ("border=0"), or, when it holds no
     *            '=', its style ("table-layout: fixed")
     */
    public HTMLTableBuilder(int border, String attributes) {
        this.border = border;
        this.attributes = attributes;
    }

    public void startRow() {
        rows.append("<tr>");
    }

    public void endRow() {
        rows.append("</tr>");
        rowCount++;
    }

    public void header(String text) {
        rows.append("<th>").append(text).append("</th>");
    }

    public void cell(String text) {
        rows.append("<td>").append(text).append("</td>");
    }

    public void cell(double value) {
        cell(String.valueOf(value));
    }

    /** The rows ended so far. */
    public int getRowCount() {
        return rowCount;
    }

    public String build() {
        StringBuilder table = new StringBuilder("<table border=\"").append(border).append('"');
        if (attributes != null && !attributes.isEmpty()) {
            table.append(' ');
            if (attributes.indexOf('=') >= 0) {
                table.append(attributes);
            } else {
                table.append("style=\"").append(attributes).append('"');
            }
        }
        return table.append('>').append(rows).append("</table>").toString();
    }

    @Override
    public String toString() {
        return build();
    }
}

/*
 * Describes one column over items of type T: a fixed title, value type, editable flag and
 * description, while subclasses supply how a value is read from an item and written back. The
 * shorter constructors chain down to the four-argument one, so the type defaults to Object,
 * editable to false and the description to the title.
 */
package com.sellenia.sitesurvey.ui.repository;

public abstract class PropertyColumn<T> {

    private final String title;
    private final Class<?> type;
    private final boolean editable;
    private final String description;

    protected PropertyColumn(String title) {
        this(title, Object.class);
    }

    protected PropertyColumn(String title, Class<?> valueType) {
        this(title, valueType, false);
    }

    protected PropertyColumn(String title, Class<?> valueType, boolean editable) {
        this(title, valueType, editable, title);
    }

    protected PropertyColumn(String title, Class<?> valueType, boolean editable, String description) {
        this.title = title;
        this.type = valueType;
        this.editable = editable;
        this.description = description;
    }

    public abstract Object getValue(T item);

    public abstract void setValue(T item, Object value);

    public String getTitle() {
        return title;
    }

    public Class<?> getType() {
        return type;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return title;
    }

}

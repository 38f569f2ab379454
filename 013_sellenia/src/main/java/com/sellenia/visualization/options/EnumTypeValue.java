package com.sellenia.visualization.options;

/**
 * One value of an enumerated variable type: a name (its option string), an ordinal and the value
 * it stands for (the name itself when none is given).
 */
public class EnumTypeValue<T> extends VisualizationVariableValue {

    private final String name;
    private final int ordinal;
    private final T value;

    @SuppressWarnings("unchecked")
    public EnumTypeValue(String name, int ordinal) {
        this(name, ordinal, (T) name);
    }

    public EnumTypeValue(String name, int ordinal, T value) {
        this.name = name;
        this.ordinal = ordinal;
        this.value = value;
    }

    public String name() {
        return name;
    }

    public int ordinal() {
        return ordinal;
    }

    public T get() {
        return value;
    }

    @Override
    public String toOptionString() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode() ^ ordinal;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        EnumTypeValue<?> that = (EnumTypeValue<?>) obj;
        return name.equals(that.name) && ordinal == that.ordinal;
    }

    @Override
    public String toString() {
        return name;
    }
}

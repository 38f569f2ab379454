package com.sellenia.modelservice;

/**
 * An area of the model (e.g. a user defined area), by id and name.
 */
public class Context {

    private final long id;
    private final String name;

    public Context(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

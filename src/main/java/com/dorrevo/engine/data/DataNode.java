package com.dorrevo.engine.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named node of a saved data tree: typed values under string keys and child nodes under their
 * names. The tree is written with Java serialization, so the fields and serialVersionUID are part
 * of the save file's format.
 */
public class DataNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, DataNode> children = new LinkedHashMap<String, DataNode>();

    public DataNode(String name) {
        this.name = name;
    }

    /** Returns null when there is no child of that name. */
    public DataNode getChild(String name) {
        return children.get(name);
    }

    /** A child of the same name is replaced. */
    public void addChild(DataNode child) {
        children.put(child.name, child);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putInteger(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /** Throws NullPointerException when the key is absent. */
    public boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    /** Throws NullPointerException when the key is absent. */
    public int getInteger(String key) {
        return (Integer) values.get(key);
    }

    /** Throws NullPointerException when the key is absent. */
    public long getLong(String key) {
        return (Long) values.get(key);
    }
}

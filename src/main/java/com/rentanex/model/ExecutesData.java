/*
 * Pairs an int index with a name; index_id is 0 until set, and both fields are serialized
 * together.
 */
package com.rentanex.model;

import java.io.Serializable;

public class ExecutesData implements Serializable {
    private int index_id;
    private String name;

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

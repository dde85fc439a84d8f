/*
 * Holds chart values in a fixed 32-slot string array, along with int min and max bounds.
 */
package com.rentanex.model;

import java.io.Serializable;

public class MyChartData implements Serializable {
    private int min;
    private int max;

    /**
     * The array always has exactly 32 slots. setData with an index outside 0 to 31 throws
     * ArrayIndexOutOfBoundsException, unset slots stay null, and getDatas returns the array
     * itself, so writes through it change this object.
     */
    private String[] datas = new String[32];

    public String[] getDatas() {
        return datas;
    }

    public void setData(int index, String value) {
        datas[index] = value;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}

/*
 * Holds one page of alarm entries along with a total count and a page number.
 */
package com.rentanex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UptownAlarmData implements Serializable {
    private int total;
    private int page;

    /**
     * The list accepts any entry. The AccountInforData overload of setData is chosen at compile
     * time when the argument's static type is AccountInforData; both overloads append to the same
     * list.
     */
    private List<Object> datas = new ArrayList<Object>();

    public List<Object> getDatas() {
        return datas;
    }

    public void setData(Object data) {
        datas.add(data);
    }

    public void setData(AccountInforData data) {
        datas.add(data);
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

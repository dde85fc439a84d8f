/*
 * Callback for a delete tap, receiving the list position of the row.
 */
package com.rentanex.adapter;

public interface OnDeleteListener {
    void onDeleteClick(int position);
}

/*
 * Receives a click on a view inside a RecyclerView row, with its adapter and position.
 */
package com.dradatro.topsdk.sdk.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemChildClickListener {

    void onItemChildClick(RecyclerView.Adapter<?> adapter, View view, int position);
}

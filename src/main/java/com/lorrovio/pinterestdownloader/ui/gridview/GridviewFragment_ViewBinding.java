/*
 * Binds GridviewFragment's mRecyclerView to the recyclerView id under the given root and clears it
 * in unbind. The lookup throws if the view is missing or is not a RecyclerView. A second unbind
 * throws because target is already null.
 */
package com.lorrovio.pinterestdownloader.ui.gridview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrovio.pinterestdownloader.R;

public class GridviewFragment_ViewBinding implements Unbinder {
  private GridviewFragment target;

  public GridviewFragment_ViewBinding(GridviewFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GridviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}

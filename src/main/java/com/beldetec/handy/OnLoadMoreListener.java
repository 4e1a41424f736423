/*
 * Callback a list adapter fires when its last item binds, with that item's position.
 */
package com.beldetec.handy;

public interface OnLoadMoreListener {
    public void onLoadMore(int itemPos);
}

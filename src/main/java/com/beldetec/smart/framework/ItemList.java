/*
 * A raw list whose get casts each element to TableColumnCache, so reading an element of any other
 * type throws ClassCastException.
 */
package com.beldetec.smart.framework;

import java.util.ArrayList;

public class ItemList extends ArrayList {

    public TableColumnCache getItemAt(int position) {
        return (TableColumnCache) super.get(position);
    }

    @Override
    public Object get(int index) {
        return getItemAt(index);
    }
}

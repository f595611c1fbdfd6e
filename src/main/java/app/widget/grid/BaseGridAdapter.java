package app.widget.grid;

import android.widget.BaseAdapter;

/**
 * Base of the grid adapters: subclasses give the count and the views; rows are identified by their position.
 */
public abstract class BaseGridAdapter<T> extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

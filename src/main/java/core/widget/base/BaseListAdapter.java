package core.widget.base;

import android.widget.BaseAdapter;

/**
 * Base of the grid adapters: rows are addressed by their position.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

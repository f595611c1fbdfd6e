/*
 * Fills the home screen grid with one cell per HomeMenuItem, showing that item's icon resource and
 * title. getCount reports the list size, and getView inflates a cell layout only when the grid
 * offers no recycled view. It caches the cell's image and text views in a GridViewHolder stored as
 * the view's tag, and reads that holder back when the view is reused. Binding errors are logged
 * instead of thrown, so a failing item keeps the cell's previous or default content.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.R;

import app.main.model.HomeMenuItem;
import crash.report.ErrorLogger;
import app.widget.grid.BaseGridAdapter;

import java.util.List;

/**
 *  Show list of services on homepage using this adapter.
 */

public class HomeGridAdapter extends BaseGridAdapter<String> {

    public static final String TAG = HomeGridAdapter.class.getSimpleName();

    public final Context context;
    public List<HomeMenuItem> items;
    public LayoutInflater inflater;

    /**
     * The inflater is fetched once from the context's system service and reused for every new
     * cell.
     */
    public HomeGridAdapter(Context context, List<HomeMenuItem> items, String prefix) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        GridViewHolder gridViewHolder;
        // A null convertView means no recycled cell; inflating with the parent but without
        // attaching lets the grid supply layout params and attach the view itself.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gridview_layout_home, parent, false);
            gridViewHolder = new GridViewHolder();
            gridViewHolder.imageView = (ImageView) convertView.findViewById(R.id.android_gridview_image);
            gridViewHolder.titleView = (TextView) convertView.findViewById(R.id.android_gridview_text);
            convertView.setTag(gridViewHolder);
        } else {

            // Every cell inflated above gets a holder as its tag, so a recycled view from this
            // adapter always carries one.
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        // Exceptions from a bad position or item are logged with the tag, and the cell is still
        // returned.
        try {
            if ((items.size() > 0) && (items != null)) {

                gridViewHolder.imageView.setImageResource(items.get(position).getIconRes());
                gridViewHolder.titleView.setText(items.get(position).getTitle());
            }
        } catch (Exception ex) {

            ErrorLogger.log(TAG);
            ErrorLogger.logException(ex);

        }

        return convertView;
    }

    public static class GridViewHolder {
        public ImageView imageView;
        public TextView titleView;
    }

}

/*
 * Shows a list of OperatorItem entries as grid cells, each with an image loaded by URL through
 * ImageLoader and the item's name as its caption. getCount reports the list size. getView builds a
 * cell or reuses one, keeping its two child views in a GridViewHolder stored as the cell's tag.
 * Any failure while filling a cell is reported to Crashlytics, and the cell is still returned.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.R;

import app.core.model.OperatorItem;
import app.core.util.ImageLoader;
import core.widget.base.BaseListAdapter;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class ImageGridAdapter extends BaseListAdapter<String> {
    public static final String TAG = ImageGridAdapter.class.getSimpleName();
    public final Context context;

    /**
     * This is the same list object the caller passed in, and getCount and getView read it directly
     * each time.
     */
    public List<OperatorItem> items;
    public ProgressDialog progressDialog;
    public LayoutInflater inflater;


    public ImageGridAdapter(Context context, List<OperatorItem> items, String from) {

        this.context = context;
        this.items = items;
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        GridViewHolder viewHolder;
        // A null rowView means the grid has no recycled cell to offer, so a new one is inflated
        // and its children are looked up once; otherwise the holder saved in the tag is reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.gridview_layout_op, parent, false);

            viewHolder = new GridViewHolder();
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.android_gridview_image);
            viewHolder.textView = (TextView) rowView.findViewById(R.id.android_gridview_text);


            rowView.setTag(viewHolder);

        } else {
            viewHolder = (GridViewHolder) rowView.getTag();
        }

        // A failure here, such as a position past the end of the list, is logged instead of
        // thrown, and the cell is returned with whatever it already showed.
        try {
            if (items.size() > 0 && items != null) {
                ImageLoader.loadImage(viewHolder.imageView, items.get(position).getImageUrl(), null);

                viewHolder.textView.setText(items.get(position).getName());
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }


        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    public static class GridViewHolder {
        public TextView textView;
        public ImageView imageView;
    }


}

/*
 * Supplies the rows of a spinner, each showing an operator's image loaded by URL and its name. The
 * closed spinner and its drop-down list use the same layout. Every call inflates a fresh view. A
 * failure while filling it is logged to Crashlytics, and the partly filled view is still returned.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.R;

import app.core.model.OperatorItem;
import app.core.util.ImageLoader;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class SpinnerAdapter extends ArrayAdapter<OperatorItem> {
    public ArrayList<OperatorItem> items;
    public LayoutInflater inflater;

    public SpinnerAdapter(Activity context, int resource, ArrayList<OperatorItem> items) {
        super(context, resource, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down entries reuse getView, so they look the same as the selected item.
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call costs a full inflate of spinner_layout.
        View view = inflater.inflate(R.layout.spinner_layout, parent, false);
        try {
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            ImageLoader.loadImage(imageView, items.get(position).getImageUrl(), null);
            TextView name = (TextView) view.findViewById(R.id.txt);
            name.setText(items.get(position).getName());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return view;
    }
}

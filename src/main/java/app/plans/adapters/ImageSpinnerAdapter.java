/*
 * Builds the rows of a spinner from a list of plan items. Each row shows the item's image next to
 * its name. The closed spinner and its drop-down list use the same row layout. Size values given
 * to the constructor decide whether the image and text keep the layout's own sizes or get fixed
 * ones.
 */
package app.plans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.R;

import app.plans.model.PlanItem;

import java.util.ArrayList;

public class ImageSpinnerAdapter extends ArrayAdapter<PlanItem> {

    public ArrayList<PlanItem> items;
    public LayoutInflater inflater;
    public View view;
    public ImageView imageView;
    public TextView textView;
    public int textSize = 12;
    public int imageSize = 24;
    public int fallbackTextSize = 0;

    public ImageSpinnerAdapter(Context ctx, int txtViewResourceId, ArrayList<PlanItem> objects,
                               int textSize, int fallbackTextSize, int imageSizeId) {
        super(ctx, txtViewResourceId, objects);
        items = objects;
        this.textSize = textSize;
        // Used directly as the image's width and height, so the caller passes a size value and not
        // a resource id.
        imageSize = imageSizeId;
        this.fallbackTextSize = fallbackTextSize;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // The drop-down list reuses the closed spinner's row, so both show the same image and
        // name.
        return getView(position, cnvtView, prnt);
    }

    @Override
    public View getView(final int pos, View cnvtView, ViewGroup prnt) {
        // Each call inflates a new row and does not use cnvtView. The shared view fields are
        // replaced, so they hold the row built last.
        view = inflater.inflate(
                R.layout.spinner_custom, prnt, false);
        imageView = (ImageView) view.findViewById(R.id.custome_image);

        // With zero the image keeps the size set in the layout; otherwise, for example, 24 gives a
        // 24 by 24 image.
        if (imageSize != 0) {
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            imageView.setLayoutParams(imageParams);
        }

        imageView.setImageResource(items.get(pos).getImageId());

        textView = (TextView) view.findViewById(R.id.custome_txt);
        if (textSize != 0)
            textView.setTextSize(textSize);
        // When set, this is applied after textSize and replaces it: textSize 12 with
        // fallbackTextSize 16 shows text at 16.
        if (fallbackTextSize != 0)
            textView.setTextSize(fallbackTextSize);
        textView.setText(items.get(pos).getName());

        return view;
    }
}

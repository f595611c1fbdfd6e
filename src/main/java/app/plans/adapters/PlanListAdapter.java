/*
 * Shows data or recharge packs as rows of rate, an optional validity, a description and a
 * last-update text. Tapping a row sends that pack's rate to the shared static
 * AppConfig.planCallback and finishes the hosting Activity. The callback is read again on every
 * tap, so it may be registered after the adapter is built.
 */
package app.plans.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import app.plans.callback.PlanCallback;
import app.plans.model.DataPack;
import app.session.SessionStore;
import config.AppConfig;

import com.crashlytics.android.Crashlytics;

import java.util.List;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanListViewHolder> {

    public static final String TAG = "d";

    public final Context context;
    public List<DataPack> plans;

    /**
     * Set on each click to the same callback as defaultPlan, but defaultPlan is the one invoked.
     */
    public PlanCallback selectedPlan;
    public PlanCallback defaultPlan;

    public PlanListAdapter(Context context, List<DataPack> plans, String type) {
        this.context = context;
        this.plans = plans;
        new SessionStore(this.context);
        defaultPlan = AppConfig.planCallback;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(PlanListViewHolder holder, int position) {
        try {
            if (plans.size() > 0 && plans != null) {
                holder.priceText.setText(plans.get(position).getRate());
                // Validity is shown only when its text is non-empty, and the divider and label
                // appear or hide with it. Both branches set visibility, so recycled rows start
                // fresh. A null validity throws, and the row stays partly bound.
                if (plans.get(position).getValidity().length() > 0) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.validityLabel.setVisibility(View.VISIBLE);
                    holder.validityText.setVisibility(View.VISIBLE);
                    holder.validityText.setText(plans.get(position).getValidity());
                } else {
                    holder.divider.setVisibility(View.GONE);
                    holder.validityLabel.setVisibility(View.GONE);
                    holder.validityText.setVisibility(View.GONE);
                }
                holder.detailsText.setText(plans.get(position).getDescription());
                holder.dateText.setText(plans.get(position).getLastUpdate());
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public PlanListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_plan, parent, false);
        return new PlanListViewHolder(v);
    }

    public class PlanListViewHolder extends RecyclerView.ViewHolder
        implements  View.OnClickListener {

        public TextView priceText, validityLabel, validityText, detailsText, dateText;
        public View divider;

        public PlanListViewHolder(View itemView) {
            super(itemView);

            priceText = (TextView) itemView.findViewById(R.id.price);
            divider = itemView.findViewById(R.id.view_line);
            validityLabel = (TextView) itemView.findViewById(R.id.validity_text);
            validityText = (TextView) itemView.findViewById(R.id.validity);
            detailsText = (TextView) itemView.findViewById(R.id.details);
            dateText = (TextView) itemView.findViewById(R.id.date);

            LinearLayout linear = (LinearLayout) itemView.findViewById(R.id.liner);
            // The liner layout is the only click target in the row.
            itemView.findViewById(R.id.liner).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.liner:
                        if (plans == null || plans.size() == 0)
                            break;

                        // Reloaded from AppConfig on every tap rather than kept from construction.
                        defaultPlan = AppConfig.planCallback;
                        selectedPlan = AppConfig.planCallback;
                        if (defaultPlan != null) {
                            // Only the rate string is passed on, followed by two empty strings.
                            defaultPlan.onResult(plans.get(getAdapterPosition()).getRate(), "", "");
                        }
                        ((Activity) context).finish();
                        break;
                    default:
                        break;
                }
            } catch(Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows TV-style subscription plans, each with up to four price cards for one, three and six
 * months and one year. A card is hidden when its price text is exactly "0". Tapping a visible card
 * reads the shared static AppConfig.dthPlanCallback at that moment, passes it the chosen price and
 * then finishes the hosting screen, so the adapter expects its context to be an Activity. Only the
 * price string is returned, so the receiver cannot tell which period or plan was picked.
 */
package app.plans.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import app.plans.callback.PlanCallback;
import app.plans.model.PlanItem2;
import app.session.SessionStore;
import config.AppConfig;

import com.crashlytics.android.Crashlytics;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    public static final String TAG = "b";

    public final Context context;
    public List<PlanItem2> plans;
    /**
     * Copy of the shared callback. Each click reloads it from AppConfig, so a callback registered
     * after this adapter was built is still used.
     */
    public PlanCallback selectedPlan;

    public PlanAdapter(Context context, List<PlanItem2> plans, String type) {
        this.context = context;
        this.plans = plans;
        new SessionStore(this.context);
        selectedPlan = AppConfig.dthPlanCallback;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        try {
            // Nothing is bound for an empty list.
            if (plans.size() > 0) {
                holder.planName.setText(plans.get(position).getPlanName());
                // The price is compared as text. Only the exact string "0" hides the card, so
                // "0.00" or "" would still show it with the rupee prefix. A null price throws, and
                // the rest of this row stays unbound.
                if (!plans.get(position).getOneMonthPrice().equals("0")) {
                    // Each branch sets visibility both ways, so a recycled holder does not keep a
                    // card hidden or shown from the row it showed before.
                    holder.oneCard.setVisibility(View.VISIBLE);
                    holder.oneMonthLabel.setText("1 MONTHS");
                    holder.oneMonthPrice.setText(AppConfig.rupeePrefix + plans.get(position).getOneMonthPrice());
                } else {
                    holder.oneCard.setVisibility(View.GONE);
                }
                if (!plans.get(position).getThreeMonthPrice().equals("0")) {
                    holder.threeCard.setVisibility(View.VISIBLE);
                    holder.threeMonthLabel.setText("3 MONTHS");
                    holder.threeMonthPrice.setText(AppConfig.rupeePrefix + plans.get(position).getThreeMonthPrice());
                } else {
                    holder.threeCard.setVisibility(View.GONE);
                }
                if (!plans.get(position).getSixMonthPrice().equals("0")) {
                    holder.sixCard.setVisibility(View.VISIBLE);
                    holder.sixMonthLabel.setText("6 MONTHS");
                    holder.sixMonthPrice.setText(AppConfig.rupeePrefix + plans.get(position).getSixMonthPrice());
                } else {
                    holder.sixCard.setVisibility(View.GONE);
                }
                if (!plans.get(position).getOneYearPrice().equals("0")) {
                    holder.yearCard.setVisibility(View.VISIBLE);
                    holder.yearLabel.setText("1 YEAR");
                    holder.yearPrice.setText(AppConfig.rupeePrefix + plans.get(position).getOneYearPrice());
                } else {
                    holder.yearCard.setVisibility(View.GONE);
                }
                holder.description.setText(plans.get(position).getDescription());
                holder.lastUpdate.setText(plans.get(position).getLastUpdate());
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_dthplan, parent, false);
        return new PlanViewHolder(v);
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public TextView planName, description, lastUpdate, oneMonthLabel,
        oneMonthPrice, threeMonthLabel, threeMonthPrice, sixMonthLabel, sixMonthPrice,
        yearLabel, yearPrice;
        /**
         * These cards are the click targets. onClick tells them apart by view id.
         */
        public CardView oneCard, threeCard, sixCard, yearCard;

        public PlanViewHolder(View itemView) {
            super(itemView);

            oneCard = (CardView) itemView.findViewById(R.id.one);
            oneMonthLabel = (TextView) itemView.findViewById(R.id.one_month);
            oneMonthPrice = (TextView) itemView.findViewById(R.id.one_month_rs);
            threeCard = (CardView) itemView.findViewById(R.id.three);
            threeMonthLabel = (TextView) itemView.findViewById(R.id.three_month);
            threeMonthPrice = (TextView) itemView.findViewById(R.id.three_month_rs);
            sixCard = (CardView) itemView.findViewById(R.id.six);
            sixMonthLabel = (TextView) itemView.findViewById(R.id.six_month);
            sixMonthPrice = (TextView) itemView.findViewById(R.id.six_month_rs);
            yearCard = (CardView) itemView.findViewById(R.id.oneyear);
            yearLabel = (TextView) itemView.findViewById(R.id.one_year);
            yearPrice = (TextView) itemView.findViewById(R.id.one_year_rs);

            planName = (TextView) itemView.findViewById(R.id.plan_name);
            description = (TextView) itemView.findViewById(R.id.desc);
            lastUpdate = (TextView) itemView.findViewById(R.id.last_update);

            // The ids registered here must match the cases in onClick. A card without a matching
            // case ignores taps.
            itemView.findViewById(R.id.one).setOnClickListener(this);
            itemView.findViewById(R.id.three).setOnClickListener(this);
            itemView.findViewById(R.id.six).setOnClickListener(this);
            itemView.findViewById(R.id.oneyear).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.one:
                        // Guards against a tap that lands while the list is empty.
                        if (plans == null || plans.size() == 0)
                            break;

                        selectedPlan = AppConfig.dthPlanCallback;
                        if (selectedPlan != null) {
                            // The price string is sent as the first argument, with two empty
                            // strings after it.
                            selectedPlan.onResult(plans.get(getAdapterPosition()).getOneMonthPrice(), "", "");
                        }
                        ((Activity) context).finish();
                        break;
                    case R.id.three:
                        if (plans == null || plans.size() == 0)
                            break;

                        selectedPlan = AppConfig.dthPlanCallback;
                        if (selectedPlan != null) {
                            selectedPlan.onResult(plans.get(getAdapterPosition()).getThreeMonthPrice(), "", "");
                        }
                        ((Activity) context).finish();
                        break;
                    case R.id.six:
                        if (plans == null || plans.size() == 0)
                            break;

                        selectedPlan = AppConfig.dthPlanCallback;
                        if (selectedPlan != null) {
                            selectedPlan.onResult(plans.get(getAdapterPosition()).getSixMonthPrice(), "", "");
                        }
                        ((Activity) context).finish();
                        break;
                    case R.id.oneyear:
                        if (plans == null || plans.size() == 0)
                            break;

                        selectedPlan = AppConfig.dthPlanCallback;
                        if (selectedPlan != null) {
                            selectedPlan.onResult(plans.get(getAdapterPosition()).getOneYearPrice(), "", "");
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

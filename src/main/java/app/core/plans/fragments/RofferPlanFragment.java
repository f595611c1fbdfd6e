/*
 * When the view is created, it requests the R-offer URL built from the session and the fragment's
 * arguments. On success, it lists the records from the shared PlanCache.dataPackRecords.
 */
package app.core.plans.fragments;

import android.os.Bundle;
import android.view.View;

import app.plans.adapters.PlanListAdapter;
import app.plans.cache.PlanCache;
import app.plans.network.RecordLoader;

import java.util.HashMap;

/** The special offers (R-offers) of the number entered on the recharge screen. */
public class RofferPlanFragment extends MplanFragment {

    public static RofferPlanFragment newInstance() {
        return new RofferPlanFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
        // There is no circle for this request, so the circle placeholder becomes empty. The
        // results come back only through onResult.
        RecordLoader.getInstance(getActivity()).fetchRecords(this, planUrl(session.getUrlRoffer(), ""), new HashMap<String, String>());
    }

    @Override
    public void onResult(String tag, String message) {
        // Reads the same static list that SimplePlanFragment shows, so the list holds whatever the
        // last loader stored in it.
        if (loaded(tag, message)) {
            planList.setAdapter(new PlanListAdapter(getActivity(), PlanCache.dataPackRecords, ""));
        }
    }
}

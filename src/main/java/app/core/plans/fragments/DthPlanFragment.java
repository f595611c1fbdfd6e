/*
 * As soon as the view exists, it shows the progress dialog and requests the DTH plan URL. When the
 * result arrives, it fills the list from PlanCache.planAddOnRecords.
 */
package app.core.plans.fragments;

import android.os.Bundle;
import android.view.View;

import app.plans.adapters.PlanAdapter;
import app.plans.cache.PlanCache;
import app.plans.network.PlanListRequester;

import java.util.HashMap;

/** The DTH operator's plans and add-on packs, priced by period. */
public class DthPlanFragment extends MplanFragment {

    public static DthPlanFragment newInstance() {
        return new DthPlanFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
        // The empty circle argument replaces the circle placeholder with nothing. The plans are
        // read later from the shared cache, not taken from this call.
        PlanListRequester.getInstance(getActivity()).request(this, planUrl(session.getUrlDth(), ""), new HashMap<String, String>());
    }

    @Override
    public void onResult(String tag, String message) {
        // loaded hides the progress and returns false for any tag other than SUCCESS, so the
        // adapter is only built after a successful load.
        if (loaded(tag, message)) {
            planList.setAdapter(new PlanAdapter(getActivity(), PlanCache.planAddOnRecords, ""));
        }
    }
}

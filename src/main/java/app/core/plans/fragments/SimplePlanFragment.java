/*
 * Builds a circle drop-down from the JSON list in the session and loads the operator's plans for
 * whichever circle is picked. Each selection shows the progress dialog, fills the circle into the
 * simple-plan URL and sends the request. onResult then fills the list from
 * PlanCache.dataPackRecords when the tag is SUCCESS.
 */
package app.core.plans.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import app.plans.adapters.PlanListAdapter;
import app.plans.cache.PlanCache;
import app.plans.network.DataPackRequester;
import crash.report.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/** The operator's plans by category, for the circle picked (circles from the remote config). */
public class SimplePlanFragment extends MplanFragment {

    /**
     * The spinner position indexes this list, so it must stay in the same order as the adapter
     * built from it.
     */
    public ArrayList<String> circles = new ArrayList<>();

    public static SimplePlanFragment newInstance() {
        return new SimplePlanFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Expects an array of objects that each have a circle key. For example,
            // [{"circle":"A"},{"circle":"B"}] gives two entries, A and B.
            JSONArray array = new JSONArray(session.getMplanCircle());
            for (int i = 0; i < array.length(); i++) {
                circles.add(array.getJSONObject(i).getString("circle"));
            }
        } catch (Exception e) {
            // A bad entry ends the loop, but the circles read before it stay. The spinner is still
            // shown with those, even when there are none.
            ErrorLogger.logException(e);
        }
        circleSpinner.setVisibility(View.VISIBLE);
        circleSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, circles));
        // A Spinner with items reports its first item as selected once it is laid out, and that
        // starts the first load. With an empty circle list, no request is ever sent.
        circleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                showProgress();
                // circles.get(position) picks the name at the same index the adapter shows, and
                // that name replaces the circle placeholder in the URL.
                DataPackRequester.getInstance(getActivity()).request(SimplePlanFragment.this,
                        planUrl(session.getUrlSimple(), circles.get(position)), new HashMap<String, String>());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }

    @Override
    public void onResult(String tag, String message) {
        // The adapter is only rebuilt on success. Otherwise loaded has already cleared the list
        // and shown the message.
        if (loaded(tag, message)) {
            planList.setAdapter(new PlanListAdapter(getActivity(), PlanCache.dataPackRecords, ""));
        }
    }
}

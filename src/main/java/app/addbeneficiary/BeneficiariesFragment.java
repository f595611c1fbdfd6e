/*
 * Shows the beneficiaries held in DataHolder.banks in a searchable, swipe-to-refresh list and
 * reloads them from the server on demand. A swipe calls loadBeneficiaries, which posts the API
 * token, customer id and format through ApiClient with this fragment as listener. The reply
 * arrives in onResult, which rebuilds the adapter from DataHolder.banks on "0" or shows the
 * message in a dialog for any other value. onCreate must run first, since it creates the session
 * and sets the responseListener that loadBeneficiaries uses. When banks is empty at view creation,
 * the search field, refresh layout and adapter are never set and stay null.
 */
package app.addbeneficiary;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.fragment.app.Fragment;

import app.session.SessionStore;
import app.listener.ResponseListener;
import app.eko.adapter.BeneficiaryAdapter;
import app.data.holder.DataHolder;
import app.network.handler.ApiClient;
import config.AppConfig;
import config.NetworkUtils;
import com.melvania.R;
import com.crashlytics.android.Crashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BeneficiariesFragment extends Fragment implements ResponseListener {


    public static final String TAG = BeneficiariesFragment.class.getSimpleName();

    public SwipeRefreshLayout refreshLayout;

    public SessionStore session;
    public BeneficiaryAdapter adapter;
    public RecyclerView recyclerView;

    public EditText searchField;
    public View rootView;
    public ResponseListener responseListener;


    public BeneficiariesFragment() {
    }


    // Builds the searchable beneficiary list, or the empty tab when no banks are loaded.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The list is built only when banks already holds entries; with zero entries the fallback
        // layout is returned and no refresh listener is registered, so no swipe can rebuild it.
        if (DataHolder.banks.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_ekobeneficiaries, container, false);

            searchField = (EditText) rootView.findViewById(R.id.searchtext);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

            // This local variable shadows the recyclerView field, which stays null until onResult
            // looks the view up again.
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);

            // The adapter reads the shared DataHolder.banks directly, so the list shows whatever
            // that holder contains at this moment.
            adapter = new BeneficiaryAdapter(getActivity(), DataHolder.banks, AppConfig.progressDialogDmr, AppConfig.progressDialogMain);


            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Only afterTextChanged does any work; the other two callbacks are empty because
            // TextWatcher requires all three.
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Reads the whole field rather than the Editable argument and lowercases it
                    // with the device locale, so typing "AB" passes "ab" to the adapter's filter.
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);


                }
            });


            try {
                // A pull-to-refresh gesture triggers a reload; loadBeneficiaries catches and logs
                // its own failures.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadBeneficiaries();
                    }
                });
            } catch (Exception it) {
                refreshLayout.setRefreshing(false);
                it.printStackTrace();
            }
        } else {

            rootView = inflater.inflate(R.layout.tab2_fragment, container, false);
        }


        return rootView;

    }

    @Override
    public void onResult(String response, String message) {
        try {


            // This is null when the fallback layout was inflated, hence the check before stopping
            // the spinner.
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);

            // A null response throws here and falls to the catch block, which logs to Crashlytics
            // without showing any dialog.
            if (response.equals("0")) {
                // A fresh adapter is built over DataHolder.banks instead of updating the old one;
                // the search watcher reads the adapter field on each edit, so later filtering goes
                // to this new adapter.
                recyclerView = (RecyclerView) rootView.findViewById(R.id.activity_listview);

                adapter = new BeneficiaryAdapter(getActivity(), DataHolder.banks, AppConfig.progressDialogDmr, AppConfig.progressDialogMain);
                recyclerView.setAdapter(adapter);

            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }


    // Hides the soft keyboard, then sets up the session and the response listener.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The setting applies to the whole host window, not just this fragment's views.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);


        session = new SessionStore(getActivity());

        // loadBeneficiaries hands this field to ApiClient, so it has to be set before any refresh.
        responseListener = this;

    }

    public void loadBeneficiaries() {

        try {
            if (NetworkUtils.connectivityChecker.isConnected(getActivity())) {
                // The spinner is switched on here and switched off only when onResult receives the
                // reply.
                refreshLayout.setRefreshing(true);

                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.custIdKey, session.getCustomerId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                // The list does not change from this call; it is rebuilt only when the reply
                // reaches onResult through responseListener.
                ApiClient.getInstance(getActivity()).sendRequest(
                        responseListener, AppConfig.ekoGetAllReceipentsUrl, params);
            } else {
                // When offline no request is sent; the spinner is stopped and a network warning is
                // shown instead.
                refreshLayout.setRefreshing(false);

                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(ex);
        }
    }
}

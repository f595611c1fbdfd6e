/*
 * Lists the shared entries in BankHolder.ipayBeneficiaries with a search box and pull-to-refresh,
 * or shows a placeholder layout when that list is empty. A swipe calls loadBeneficiaries, which
 * posts the API token, the remitter id held in the session store and the format key through
 * TransactionHistoryRequest. The reply comes back to onResult: "IPAYH0" rebuilds the adapter over
 * the current shared list, "IPAYH1" shows the message as a toast, and any other code shows an
 * error dialog. onCreate must run before a refresh, because it creates sessionStore and sets
 * listener.
 */
package app.beneficiary.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.session.SessionStore;
import app.ipay.adapter.HistoryAdapter;
import app.beneficiary.network.TransactionHistoryRequest;

import config.AppConfig;
import config.NetworkUtils;

import app.beneficiary.data.BankHolder;
import app.listener.ResponseListener;

import com.melvania.R;

import com.crashlytics.android.Crashlytics;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IpayBeneficiaryFragment extends Fragment implements ResponseListener {

    public static final String TAG = IpayBeneficiaryFragment.class.getSimpleName();

    public EditText searchText;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Kept as a field because onResult swaps in a new adapter after a reload.
     */
    public RecyclerView recyclerView;
    public ResponseListener listener;
    public SessionStore sessionStore;
    /**
     * The search watcher reads this field on each edit, so after onResult replaces the adapter,
     * filtering acts on the new one.
     */
    public HistoryAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // The list is checked once, at view creation. With no entries, the placeholder layout is
        // inflated and none of the list views, adapter or refresh control are created.
        if (BankHolder.ipayBeneficiaries.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_ipaybeneficiarieslist, container, false);
            searchText = rootView.findViewById(R.id.searchtext);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

            recyclerView = rootView.findViewById(R.id.activity_listview);
            // Built over the shared BankHolder list itself, which onResult reads again when it
            // rebuilds the adapter.
            adapter = new HistoryAdapter(getActivity(), BankHolder.ipayBeneficiaries, AppConfig.progressDialogDmr, AppConfig.cachedLoader4);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The text is lowercased with the device locale before filtering, so "ABC" and
                    // "abc" select the same entries.
                    String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
            });

            try {
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadBeneficiaries();
                    }
                });

            } catch (Exception e) {
                // Stops the spinner if attaching the refresh listener throws.
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }

        }else{
            rootView = inflater.inflate(R.layout.tab3_fragment, container, false);

        }
        return rootView;
    }

    @Override
    public void onResult(String msgCode, String msg) {
        try{
            // refreshLayout stays null when the placeholder layout was shown, hence the check.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            // Instead of refreshing the old adapter, a new HistoryAdapter is created from the
            // current contents of BankHolder.ipayBeneficiaries and set on the RecyclerView.
            if (msgCode.equals("IPAYH0")) {
                adapter = new HistoryAdapter(getActivity(), BankHolder.ipayBeneficiaries, AppConfig.progressDialogDmr, AppConfig.cachedLoader4);
                recyclerView.setAdapter(adapter);
            }else if (msgCode.equals("IPAYH1")){
                // "IPAYH1" shows the server's message as a long toast rather than a dialog.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            } else if (msgCode.equals("ERROR")){
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(msg);
                dialog.show();
            }else {
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(msg);
                dialog.show();
            }
        }catch (Exception e){

            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and needs the fragment to be attached to its activity
        // already.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        sessionStore = new SessionStore(getActivity());
        listener = this;
    }



    public void loadBeneficiaries(){
        try{
            if(NetworkUtils.connectivityChecker.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, sessionStore.getUserApiToken());
                // The remitter id read with getIpayId. AddBeneficiaryHandler writes a value with
                // setIpayId when it handles an add-beneficiary reply.
                params.put("remitter_id", sessionStore.getIpayId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                TransactionHistoryRequest sender = TransactionHistoryRequest.getInstance(getActivity());
                sender.sendRequest(listener, AppConfig.ipayHistoryUrl, params);

            }else{
                // When offline, the spinner is stopped here because no reply will reach onResult.
                refreshLayout.setRefreshing(false);
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        }catch(final Exception e){

            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }
}

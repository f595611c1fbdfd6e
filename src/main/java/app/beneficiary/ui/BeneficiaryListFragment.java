/*
 * Shows the shared beneficiary list from BankHolder with a search box and pull-to-refresh, or a
 * placeholder layout when that list is empty. A swipe calls loadBeneficiaries, which posts the API
 * token, the stored customer mobile number and the format key through RemitterDetailsRequest. The
 * reply comes back to onResult, which stops the spinner and then either refreshes the adapter on
 * "TXN" or shows an error dialog. onCreate must run first, since it creates sessionStore and sets
 * listener to this fragment.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.session.SessionStore;
import app.ipay.adapter.BeneficiaryAdapter;
import app.beneficiary.network.RemitterDetailsRequest;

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

public class  BeneficiaryListFragment extends Fragment implements ResponseListener {

    public static final String TAG = BeneficiaryListFragment.class.getSimpleName();

    public EditText searchText;

    /**
     * Set to this fragment in onCreate and passed to RemitterDetailsRequest, so replies arrive at
     * onResult.
     */
    public ResponseListener listener;
   
    public SwipeRefreshLayout refreshLayout; 
    public SessionStore sessionStore;
    public BeneficiaryAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
        // The list is checked only when the view is created. With an empty list, the placeholder
        // is shown and no search box, adapter or refresh control exists, so nothing can start a
        // reload from this screen.
        if (BankHolder.beneficiaries.size() > 0) {
			rootView = inflater.inflate(R.layout.fragment_ipaybeneficiarieslist, container, false);
            searchText = rootView.findViewById(R.id.searchtext);


            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swirefersh);
            refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);


            RecyclerView recyclerView = rootView.findViewById(R.id.activity_listview);
            // The adapter receives the shared BankHolder list itself, not a copy made here.
            adapter = new BeneficiaryAdapter(getActivity(), BankHolder.beneficiaries, AppConfig.progressDialogDmr, AppConfig.cachedLoader4);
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
                    // The query is lowercased with the device locale on every edit; for example,
                    // typing "ABC" filters with "abc".
                    String text = searchText.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                }
            });

            try {
                // If attaching the listener throws, the catch block stops the spinner so it does
                // not stay visible.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadBeneficiaries();
                    }
                });

            } catch (Exception e) {
                refreshLayout.setRefreshing(false);
                e.printStackTrace();
            }	
		}else{
			rootView = inflater.inflate(R.layout.tab2_fragment, container, false);

		}
        return rootView;
    }

	@Override
	public void onResult(String msgCode, String msg) {
	    try{
	    	// refreshLayout is null when the placeholder layout was inflated, hence the check.
	    	if (refreshLayout != null) {
	        refreshLayout.setRefreshing(false);
			}
	        // Only "TXN" counts as success. "ERROR" and every other code show the same dialog with
	        // the message text.
	        if (msgCode.equals("TXN")) {
	        	adapter.refresh();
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
		// This runs before super.onCreate and relies on the fragment already being attached to an
		// activity.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
    	sessionStore = new SessionStore(getActivity());
		listener = this;
    }



	public final void loadBeneficiaries(){
		try{
            // When offline, the spinner is stopped here because no reply will reach onResult to
            // stop it.
            if(NetworkUtils.connectivityChecker.isConnected(getActivity())) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, sessionStore.getUserApiToken());
                params.put("mobile", sessionStore.getIpayCustomer());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);


                // The shared RemitterDetailsRequest instance receives this fragment as its
                // listener, and the ipayRemitterDetailsUrl endpoint gets the three form fields
                // built above.
                RemitterDetailsRequest sender = RemitterDetailsRequest.getInstance(getActivity());
                sender.sendRequest(listener, AppConfig.ipayRemitterDetailsUrl, params);

            }else{
                refreshLayout.setRefreshing(false);
                SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        }catch(final Exception e){

            // Failures while building or sending the request are only logged, with TAG, to
            // Crashlytics. The spinner is not reset on this path.
            e.printStackTrace();
		    	Crashlytics.log(TAG);
		    	Crashlytics.logException(e);
        }
	}
}

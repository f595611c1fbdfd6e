/*
 * Collects five beneficiary fields and checks only that each is non-empty, then posts them with
 * the session's API token and customer number. The bank spinner is a shortcut for filling in the
 * IFSC field. A reply with status "0" hands the returned message, the IFSC that was sent and the
 * customer to SPOTCActivity and closes the host activity; any other result is shown in a dialog.
 */
package app.transfer.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.melvania.R;
import com.melvania.spdmr.sptransfer.SPOTCActivity;

import app.core.data.AppData;
import app.listener.ResponseListener;
import app.payment.model.BankInfo;
import app.payment.remote.OtcResponseHandler;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a beneficiary of the SPaisa customer: the bank picked from the bank list fills the IFSC;
 * the server texts an OTC to the customer, which SPOTCActivity confirms.
 */
public class AddBeneficiaryFragment extends Fragment implements View.OnClickListener, ResponseListener {

    public static final String TAG = AddBeneficiaryFragment.class.getSimpleName();
    /**
     * LAYOUTS, ERRORS and KEYS are parallel: index i in each refers to the same field, so adding
     * or reordering a field means changing all three together.
     */
    static final int[] LAYOUTS = {R.id.input_layout_name, R.id.input_layout_nick, R.id.input_layout_number, R.id.input_layout_ifsc, R.id.input_layout_mobile};
    static final int[] ERRORS = {R.string.err_msg_acount_name, R.string.err_msg_nick, R.string.err_msg_acount_number, R.string.err_msg_ifsc, R.string.err_msg_mobilep};
    static final String[] KEYS = {AppConfig.benNameKey, AppConfig.benNickKey, AppConfig.benAccountNumberKey, AppConfig.benIfscKey, AppConfig.benMobileKey};

    SessionStore session;
    ProgressDialog progressDialog;
    View rootView;
    /**
     * The IFSC as it was sent, kept so that onResult can pass it on even if the field is edited in
     * the meantime.
     */
    String ifsc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_spaddbenef, container, false);
        session = new SessionStore(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // It cannot be cancelled, so it stays up until onResult dismisses it.
        progressDialog.setCancelable(false);
        // Entry 0 is the prompt, so spinner position p stands for AppData.banks entry p-1; when
        // there is no bank list, only the prompt shows.
        final List<String> names = new ArrayList<>();
        names.add(getString(R.string.sp_select_bank));
        if (AppData.banks != null) {
            for (BankInfo bank : AppData.banks) names.add(bank.getBankName());
        }
        Spinner banks = rootView.findViewById(R.id.sp_bank);
        banks.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        banks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt and changes nothing. Picking position 3 copies the IFSC
                // of AppData.banks.get(2) and overwrites whatever was typed. This assumes
                // AppData.banks still has the order it had when the spinner was filled.
                if (position > 0) {
                    ((TextInputLayout) rootView.findViewById(R.id.input_layout_ifsc)).getEditText().setText(AppData.banks.get(position - 1).getIfsc());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        rootView.findViewById(R.id.btn_addbenef).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        try {
            Map<String, String> params = new HashMap<>();
            // Fields are checked in array order, and the first one that is empty after trimming
            // gets its error and focus while nothing is sent. For example, a filled name with an
            // empty nickname stops at the nickname.
            for (int i = 0; i < LAYOUTS.length; i++) {
                TextInputLayout layout = rootView.findViewById(LAYOUTS[i]);
                String value = layout.getEditText().getText().toString().trim();
                if (value.length() < 1) {
                    layout.setError(getString(ERRORS[i]));
                    layout.getEditText().requestFocus();
                    return;
                }
                layout.setErrorEnabled(false);
                params.put(KEYS[i], value);
            }
            if (NetworkUtils.connectivityChecker.isConnected(getActivity())) {
                ifsc = params.get(AppConfig.benIfscKey);
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                // A millisecond timestamp behind a fixed prefix, so each request carries a new
                // session value.
                params.put(AppConfig.sessionKey, "d" + System.currentTimeMillis());
                params.put(AppConfig.numberKey, session.getCustomer());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                if (!progressDialog.isShowing()) progressDialog.show();
                // This fragment is the listener for the reply, which arrives in onResult.
                OtcResponseHandler.getInstance(getActivity()).sendRequest(this, AppConfig.spaisaAddBeneficiaryUrl, params);
            } else {
                MessageDialog dialog = new MessageDialog(getActivity(), 3);
                dialog.setTitleText(getString(R.string.oops));
                dialog.setContentText(getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Dismissed first, whatever the outcome.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            Activity activity = getActivity();
            if (status.equals("0")) {
                Intent intent = new Intent(activity, SPOTCActivity.class);
                // On success the reply's message goes under AppConfig.otcLabel, together with the
                // IFSC stored at send time and the session's customer number.
                intent.putExtra(AppConfig.otcLabel, message);
                intent.putExtra(AppConfig.ifscLabel, ifsc);
                intent.putExtra(AppConfig.custLabel, session.getCustomer());
                startActivity(intent);
                // Finishing the host activity closes this form once the OTC screen starts.
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                MessageDialog dialog = new MessageDialog(activity, 3);
                dialog.setTitleText(getString(R.string.oops));
                // For any status but "0" the server's own message is shown.
                dialog.setContentText(message);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
        }
    }
}

package app.core.plans.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import app.listener.ResponseListener;
import app.session.SessionStore;
import config.AppConfig;

/**
 * Common part of the plan fragments hosted by PlanActivity: the list, the progress dialog,
 * the message shown when nothing came back, and the mplan URL filled in from the remote config.
 */
public abstract class MplanFragment extends Fragment implements ResponseListener {

    public RecyclerView planList;
    public TextView messageView;
    public Spinner circleSpinner;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public String operatorCode = "", operatorName = "", number = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mplan, container, false);
        session = new SessionStore(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(AppConfig.pleaseWaitText);
        planList = view.findViewById(R.id.plan_list);
        planList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageView = view.findViewById(R.id.plan_message);
        circleSpinner = view.findViewById(R.id.plan_circle);
        if (getArguments() != null) {
            operatorCode = getArguments().getString(AppConfig.opCodeKey, "");
            operatorName = getArguments().getString(AppConfig.opNameKey, "");
            number = getArguments().getString(AppConfig.inputNumberKey, "");
        }
        return view;
    }

    /** The mplan URL of the template with the token, operator, number and circle put in. */
    public final String planUrl(String template, String circle) {
        return AppConfig.siteUrl2 + template.replaceAll(AppConfig.mplanTokenKey, session.getUserApiToken())
                .replaceAll(AppConfig.mplanNoKey, number)
                .replaceAll(AppConfig.mplanOpKey2, operatorName)
                .replaceAll(AppConfig.mplanCircleKey2, circle)
                .replaceAll(" ", "%20");
    }

    public final void showProgress() {
        messageView.setVisibility(View.GONE);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    /** Hides the progress; true if the plans came, else shows the message instead of the list. */
    public final boolean loaded(String tag, String message) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (tag.equals("SUCCESS")) {
            return true;
        }
        planList.setAdapter(null);
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return false;
    }
}

/*
 * Shows the beneficiary list when AppData.beneficiaries has entries, using a BeneficiaryAdapter
 * over that shared list with AppConfig.progressDialogDmr and AppConfig.progressDialogMain as its
 * two action callbacks, and otherwise inflates the tab2_fragment layout.
 */
package app.transfer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import config.AppConfig;
import app.core.data.AppData;
import app.session.SessionStore;
import app.transfer.adapter.BeneficiaryAdapter;

public class AllBeneficiariesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // Decided once per view creation; the layout does not switch if the list gains or loses
        // entries until the view is created again.
        if (AppData.beneficiaries.size() > 0) {
            rootView = inflater.inflate(R.layout.fragment_allbeneficiaries, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.activity_listview);
            // The adapter gets the shared list itself, so its rows and AppData.beneficiaries stay
            // in step.
            BeneficiaryAdapter adapter = new BeneficiaryAdapter(getActivity(), AppData.beneficiaries, AppConfig.progressDialogDmr, AppConfig.progressDialogMain);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        } else {
            rootView = inflater.inflate(R.layout.tab2_fragment, container, false);
        }
        return rootView;

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this fragment's activity window is in front.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        new SessionStore(getActivity());
    }
}

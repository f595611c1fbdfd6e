/*
 * Binds TransactionDetail records into RecyclerView rows of labelled text and shows a re-initiate
 * button only on rows whose status is exactly "FAILED". Pressing that button opens
 * SPReTransferActivity with the agent transaction id and amount read from AppData.transactions at
 * the row's adapter position, so the context must be an Activity. Exceptions during binding or
 * clicks are logged with TAG and printed rather than rethrown.
 */
package app.transfer.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;
import com.melvania.spdmr.sptransfer.SPReTransferActivity;

import config.AppConfig;
import app.core.data.AppData;
import app.session.SessionStore;
import app.transfer.model.TransactionDetail;
import crash.report.ErrorLogger;

import java.util.List;

public class TransHistoryAdapter extends RecyclerView.Adapter<TransHistoryAdapter.TransHistoryViewHolder> {
    private final Context context;
    /**
     * Logged as a separate entry before each caught exception so log lines point back to this
     * adapter.
     */
    public static final String TAG = "b";
    List<TransactionDetail> transactions;
    ProgressDialog progressDialog;


    public TransHistoryAdapter(Context context, List<TransactionDetail> transactions) {
        this.context = context;
        // The caller's list is kept by reference; getItemCount and binding both read it directly.
        this.transactions = transactions;
        new SessionStore(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TransHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_sptranshistory, parent, false);
        return new TransHistoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(final TransHistoryViewHolder holder, int position) {
        try {

            // Fills rows only for a non-empty list; a getter that throws leaves the recycled row
            // with its earlier text.
            if (transactions.size() > 0 && transactions != null) {
                holder.mrTransIdView.setText("MrTransId : " + transactions.get(position).getMrTransId());
                holder.topupTransIdView.setText("TopupTransId : " + transactions.get(position).getTopupTransId());
                holder.transDateTimeView.setText("TransDateTime : " + transactions.get(position).getTransDateTime());
                // The amount is shown after AppConfig.rupeePrefix exactly as the record holds it,
                // with no formatting.
                holder.amountView.setText("Amount : " + AppConfig.rupeePrefix + transactions.get(position).getAmount());
                holder.statusView.setText("Status : " + transactions.get(position).getStatus());
                holder.reinitiateView.setText("Reinitiate : " + transactions.get(position).getReinitiate());
                holder.benefAccNoView.setText("BenefAccNo : " + transactions.get(position).getBenefAccNo());
                holder.originalTransIdView.setText("OriginalTransId : " + transactions.get(position).getOriginalTransId());
                holder.remarkView.setText("Remark : " + transactions.get(position).getRemark());


                // The comparison is case-sensitive; the else branch is needed because rows are
                // recycled, and without it a row reused from a failed item would keep the button
                // visible.
                if (transactions.get(position).getStatus().equals("FAILED")) {
                    holder.reInitiateButton.setVisibility(View.VISIBLE);
                } else
                    holder.reInitiateButton.setVisibility(View.GONE);

                // The tag stores the bind position, while the click handler uses
                // getAdapterPosition.
                holder.reInitiateButton.setTag(position);

            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }


    public class TransHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mrTransIdView, topupTransIdView, transDateTimeView, amountView, statusView, reinitiateView, benefAccNoView, originalTransIdView, remarkView, reInitiateButton;

        public TransHistoryViewHolder(View view) {
            super(view);

            mrTransIdView = view.findViewById(R.id.MrTransId);
            topupTransIdView = view.findViewById(R.id.TopupTransId);
            transDateTimeView = view.findViewById(R.id.TransDateTime);
            amountView = view.findViewById(R.id.Amount);
            statusView = view.findViewById(R.id.Status);
            reinitiateView = view.findViewById(R.id.Reinitiate);
            benefAccNoView = view.findViewById(R.id.BenefAccNo);
            originalTransIdView = view.findViewById(R.id.OriginalTransId);
            remarkView = view.findViewById(R.id.Remark);
            reInitiateButton = view.findViewById(R.id.re_initi);

            // Registered once per holder, so a recycled holder keeps its listener.
            view.findViewById(R.id.re_initi).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.re_initi:
                        Intent reInitiateIntent = new Intent(context, SPReTransferActivity.class);
                        // Reads AppData.transactions rather than the adapter's list;
                        // TransactionHistoryFragment passes AppData.transactions in, so both refer
                        // to the same entries there.
                        reInitiateIntent.putExtra(AppConfig.agentKey, AppData.transactions.get(this.getAdapterPosition()).getAgentTransId());
                        reInitiateIntent.putExtra(AppConfig.amtKey2, AppData.transactions.get(this.getAdapterPosition()).getAmount());
                        ((Activity) context).startActivity(reInitiateIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
                e.printStackTrace();
            }
        }
    }
}

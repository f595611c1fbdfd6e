/*
 * Binds a list of CustomerProfile records to RecyclerView rows and opens the ResendRf screen when
 * a row's refund view is tapped. Each row shows a transaction's status, operator transaction id,
 * bank, IFSC, account number, amount and time. The adapter keeps the list it was given and makes
 * two copies of it at construction. Each bound row reads from that list, while the click handler
 * reads the record at the same position from DataHolder.transactions. As a ResponseListener, its
 * only reaction to a result is hiding its non-cancelable progress dialog. Exceptions during
 * binding and clicking are printed and reported through ErrorLogger instead of propagating.
 */
package app.eko.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;
import com.melvania.ekodmr.eko.ResendRf;

import config.AppConfig;
import app.data.holder.DataHolder;
import app.model.transfer.CustomerProfile;
import app.listener.ResponseListener;
import app.session.SessionStore;
import crash.report.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> implements ResponseListener {

    /**
     * Tag passed to ErrorLogger.log before each logged exception.
     */
    public static final String TAG = "b";
    public final Context context;
    /**
     * Backs getItemCount and onBindViewHolder; it is the caller's list itself, not a copy.
     */
    public List<CustomerProfile> items;
    public ProgressDialog progressDialog;
    /**
     * allItems and snapshotItems are filled with the items present at construction; they are
     * separate ArrayLists, so later changes to items do not reach them.
     */
    public List<CustomerProfile> allItems;
    public List<CustomerProfile> snapshotItems;

    public TransactionAdapter(Context context, List<CustomerProfile> items) {
        this.context = context;
        this.items = items;
        new SessionStore(this.context);
        // Made non-cancelable so the back key does not dismiss it; only hideProgress closes it.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allItems = new ArrayList();
        this.allItems.addAll(this.items);
        this.snapshotItems = new ArrayList();
        this.snapshotItems.addAll(this.items);
    }

    /**
     * Static accessor the inner view holder uses to reach the adapter's context when starting the
     * refund screen.
     */
    public static Context getContext(TransactionAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder viewHolder, int position) {
        // Any exception while binding a row is printed and reported rather than thrown, so one bad
        // record does not stop the list from binding.
        try {
            if (this.items.size() > 0 && this.items != null) {
                // The status text comes from getEmail. SUCCESS and any unrecognized value share
                // the same color, and only FAILED gets a different one. A null getEmail throws
                // here and is handled by the outer catch.
                if (((CustomerProfile) this.items.get(position)).getEmail().equals("SUCCESS")) {
                    viewHolder.statusView.setText("Status : " + ((CustomerProfile) this.items.get(position)).getEmail());
                    viewHolder.statusView.setTextColor(Color.parseColor("#ff007700"));
                } else if (((CustomerProfile) this.items.get(position)).getEmail().equals("FAILED")) {
                    viewHolder.statusView.setText("Status : " + ((CustomerProfile) this.items.get(position)).getEmail());
                    viewHolder.statusView.setTextColor(-65536);
                } else {
                    viewHolder.statusView.setText("Status : " + ((CustomerProfile) this.items.get(position)).getEmail());
                    viewHolder.statusView.setTextColor(Color.parseColor("#ff007700"));
                }
                viewHolder.optTxnView.setText("OP Txn. : " + ((CustomerProfile) this.items.get(position)).getName());
                viewHolder.bankView.setText("Bank : " + ((CustomerProfile) this.items.get(position)).getUpdatedAt());
                viewHolder.ifscView.setText("IFSC : " + ((CustomerProfile) this.items.get(position)).getCreatedAt());
                viewHolder.accountNumberView.setText("Account No. : " + ((CustomerProfile) this.items.get(position)).getCode());
                viewHolder.amountView.setText("Amount : " + AppConfig.rupeePrefix + ((CustomerProfile) this.items.get(position)).getPhone());
                // The position is stored as the refund view's tag, but the click handler uses
                // getAdapterPosition instead.
                viewHolder.refundButton.setTag(Integer.valueOf(position));
                try {
                    // The literal string "null" marks a missing time and is shown as is. Any other
                    // value is parsed as yyyy-MM-dd'T'HH:mm:ss and shown with a space in place of
                    // the T.
                    if (!((CustomerProfile) this.items.get(position)).getAddress().equals("null")) {
                        viewHolder.timestampView.setText("Time : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(((CustomerProfile) this.items.get(position)).getAddress())));
                    } else {
                        viewHolder.timestampView.setText("Time : " + ((CustomerProfile) this.items.get(position)).getAddress());
                    }
                } catch (Exception e) {
                    // A time in another format makes parse throw; the row then shows the raw text
                    // and the error is reported.
                    e.printStackTrace();
                    viewHolder.timestampView.setText("Time : " + ((CustomerProfile) this.items.get(position)).getAddress());
                    ErrorLogger.log(TAG);
                    ErrorLogger.logException(e);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e2);
        }
    }

    /**
     * Any result, whatever its status, just closes the progress dialog.
     */
    @Override
    public void onResult(String status, String msg) {
        try {
            hideProgress();
        } catch (Exception exception) {
            exception.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(exception);
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ekotransactions, parent, false));
    }

    /**
     * Dismisses only when the dialog is showing, so calling it with no dialog up does nothing.
     */
    public final void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Holds the eight views of one row and handles taps on its refund view.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView statusView;
        public TextView optTxnView;
        public TextView bankView;
        public TextView ifscView;
        public TextView accountNumberView;
        public TextView amountView;
        public TextView timestampView;
        public TextView refundButton;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            this.statusView = (TextView) itemView.findViewById(R.id.status);
            this.optTxnView = (TextView) itemView.findViewById(R.id.optxn);
            this.bankView = (TextView) itemView.findViewById(R.id.bank);
            this.accountNumberView = (TextView) itemView.findViewById(R.id.acno);
            this.ifscView = (TextView) itemView.findViewById(R.id.ifsc);
            this.amountView = (TextView) itemView.findViewById(R.id.amount);
            this.timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            this.refundButton = (TextView) itemView.findViewById(R.id.refund);
            // The listener is attached to the refund view only, so the id check in onClick passes
            // for every tap it receives.
            itemView.findViewById(R.id.refund).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.refund) {
                    try {
                        // The record comes from DataHolder.transactions at the adapter position,
                        // not from items. getAdapterPosition returns -1 when the row has no
                        // current position, which makes get throw and lands in the catch below.
                        // The context must be an Activity for the casts that follow; otherwise the
                        // ClassCastException is caught and logged.
                        Intent intent = new Intent(TransactionAdapter.getContext(TransactionAdapter.this), ResendRf.class);
                        // The refund screen receives the record's getCity value under tidKey and
                        // its getName value, which rows display as OP Txn., under txnKey.
                        intent.putExtra(AppConfig.tidKey, ((CustomerProfile) DataHolder.transactions.get(getAdapterPosition())).getCity());
                        intent.putExtra(AppConfig.txnKey, ((CustomerProfile) DataHolder.transactions.get(getAdapterPosition())).getName());
                        ((Activity) TransactionAdapter.getContext(TransactionAdapter.this)).startActivity(intent);
                        ((Activity) TransactionAdapter.getContext(TransactionAdapter.this)).overridePendingTransition(
                                R.anim.slide_right, R.anim.abc_anim);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        ErrorLogger.log(TAG);
                        ErrorLogger.logException(exception);
                    }
                }
            } catch (Exception exception2) {
                ErrorLogger.log(TAG);
                ErrorLogger.logException(exception2);
                exception2.printStackTrace();
            }
        }
    }
}

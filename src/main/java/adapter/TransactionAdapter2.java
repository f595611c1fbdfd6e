/*
 * Lists recharge transactions in a RecyclerView, one row per TransactionItem. Each row shows
 * provider, mobile number, amount, operator transaction id, status, request id, transaction id and
 * time. filter narrows the shown rows by text, rebuilding them from a copy of the list taken at
 * construction. Errors while binding or filtering are logged to Crashlytics with TAG and then
 * swallowed.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import core.app.model.TransactionItem;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter2 extends RecyclerView.Adapter<TransactionAdapter2.TransactionViewHolder> {
    public static final String TAG = "o";
    public final Context context;
    /**
     * This is the caller's own list; filter clears and refills it in place, so the caller sees the
     * filtered contents too.
     */
    public List<TransactionItem> requests;
    /**
     * This copy is taken once at construction and is the only source filter rebuilds from.
     */
    public List<TransactionItem> allTransactions;
    public SessionStore session;
    public ProgressDialog progressDialog;

    public TransactionAdapter2(Context context, List<TransactionItem> requests) {
        this.context = context;
        this.requests = requests;
        session = new SessionStore(this.context);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allTransactions = new ArrayList<>();
        this.allTransactions.addAll(requests);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, final int position) {
        try {
            // Nothing is bound when the list is empty. An error in any field is logged, and the
            // remaining fields keep whatever the recycled view already held.
            if (requests.size() > 0 && requests != null) {
                holder.providerNameView.setText("Provider Name : " + requests.get(position).getProvider());

                holder.mobileView.setText("Mobile Number : " + requests.get(position).getMobile());

                holder.amountView.setText("Recharge Amount : " + requests.get(position).getAmount());

                holder.opTransIdView.setText("OP Trans. ID : " + requests.get(position).getOperatorTransactionId());

                holder.statusView.setText("Transaction Status : " + requests.get(position).getStatus());

                holder.requestIdView.setText("Req. ID : " + requests.get(position).getRequestId());

                holder.transIdView.setText("Trans. ID : " + requests.get(position).getTransId());

                try {
                    // The branch is chosen by whether the session's stored time is the text
                    // "null", while the value parsed or shown is the row's own time.
                    if (!session.getTime().equals("null")) {
                        // The parser expects a literal T between date and time and no zone. The
                        // result is shown as short weekday, day, full month name, year and 24-hour
                        // time, both in the default locale.
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(requests.get(position).getTime());
                        SimpleDateFormat newFormat = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        holder.timeView.setText("Time : " + newFormat.format(date));
                    } else {
                        holder.timeView.setText("Time : " + requests.get(position).getTime());
                    }
                } catch (Exception pe) {
                    holder.timeView.setText("Time : " + requests.get(position).getTime());
                    Crashlytics.log(TAG);
                    Crashlytics.logException(pe);
                    pe.printStackTrace();
                }
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Example: "Air" becomes "air" and keeps each row whose amount, mobile, provider, status,
     * request id or transaction id contains it. The else-if chain adds a row once even when
     * several fields match. Operator transaction id and time are not searched. An empty query
     * restores every row. A null field throws, leaving the list partly rebuilt, and no change
     * notice is sent.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // requests is cleared before the rebuild because it is the list being displayed.
            requests.clear();
            if (charText.length() == 0) {
                requests.addAll(allTransactions);
            } else {
                for (final TransactionItem item : allTransactions) {
                    if (item.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getMobile().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getProvider().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getRequestId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getTransId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    }
                }
            }
            // Sends a whole-list change notice because rows can both vanish and reappear.
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * This inner class holds the eight text views of a row, looked up once when the row is
     * created.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView providerNameView;
        public TextView mobileView;
        public TextView amountView;
        public TextView opTransIdView;
        public TextView statusView;
        public TextView requestIdView;
        public TextView transIdView;
        public TextView timeView;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            providerNameView = (TextView) itemView.findViewById(R.id.provider_name);
            mobileView = (TextView) itemView.findViewById(R.id.mobile_no);
            amountView = (TextView) itemView.findViewById(R.id.amount);
            opTransIdView = (TextView) itemView.findViewById(R.id.op_transid);
            statusView = (TextView) itemView.findViewById(R.id.trans_status);
            requestIdView = (TextView) itemView.findViewById(R.id.reqid);
            transIdView = (TextView) itemView.findViewById(R.id.tranid);
            timeView = (TextView) itemView.findViewById(R.id.time);
        }

        @Override
        public void onClick(View view) {
        }
    }
}

/*
 * Displays a searchable list of money-transfer history entries: bank, account, IFSC, amount,
 * transaction id, colour-coded status and a reformatted timestamp. onBindViewHolder fills each row
 * from items. The row's share icon builds a plain-text summary and hands it to the system share
 * chooser. filter rebuilds items from originalItems, the copy taken at construction, and onResult,
 * the only ResponseListener callback here, just hides the progress dialog.
 */
package app.ipay.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import app.session.SessionStore;
import config.AppConfig;

import crash.report.ErrorLogger;
import app.main.beneficiary.model.HistoryItem;
import app.listener.ActionCallback;
import app.listener.ResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> implements ResponseListener {
    public static final String TAG = "b";

    public final Context context;
    /**
     * items is the list object the caller passed in and is the one displayed; filter clears and
     * refills it in place, with originalItems as its source.
     */
    public List<HistoryItem> items, originalItems, filteredItems;
    public ProgressDialog progressDialog;

    /**
     * The copies are taken from items as it stands at construction, so filter can only bring back
     * rows that existed then.
     */
    public HistoryAdapter(Context context1, List<HistoryItem> mitemsList, ActionCallback actionCallback, ActionCallback actionCallback1) {
        this.context = context1;
        this.items = mitemsList;
        new SessionStore(context);
        progressDialog=new ProgressDialog(context);
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.originalItems = new ArrayList<>();
        originalItems.addAll(items);
        this.filteredItems = new ArrayList<>();
        filteredItems.addAll(items);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    /**
     * Parses a timestamp of the form yyyy-MM-dd'T'HH:mm:ss and reformats it as day-month-year with
     * a 12-hour time; for example, a time of 14:05:00 becomes 02:05 PM. Input that can't be
     * parsed, including the literal "null", is logged and returned unchanged, so the share text
     * always has a value.
     */
    public final String formatDate(String timestamp) {
        try {
            Date date = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).parse(timestamp);
            return (new SimpleDateFormat("dd-MM-yyyy hh:mm aa")).format(date);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            return timestamp;
        }
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {

        try {
            if (items.size() > 0 && items != null) {
                holder.bankView.setText(items.get(position).getBankName());
                holder.accountView.setText(items.get(position).getAccountNumber());
                holder.ifscView.setText(items.get(position).getIfsc());
                holder.transferTypeView.setText(items.get(position).getBankName());
                // The amount is shown as returned by the item, with the rupee prefix added in
                // front.
                holder.amountView.setText(AppConfig.rupeePrefix + items.get(position).getAmount());
                holder.transactionIdView.setText(items.get(position).getTransactionId());

                try {
                    // Each known status gets its own colour and any other status gets black. Every
                    // branch sets a colour because recycled holders would otherwise keep the last
                    // row's colour, and the text is always the raw status.
                    if (items.get(position).getStatus().equals("SUCCESS")) {
                        holder.statusView.setTextColor(Color.parseColor("#8BC34A"));
                        holder.statusView.setText(items.get(position).getStatus());
                    } else if (items.get(position).getStatus().equals("PENDING")) {
                        holder.statusView.setTextColor(Color.parseColor("#03A9F4"));
                        holder.statusView.setText(items.get(position).getStatus());
                    } else if (items.get(position).getStatus().equals("FAILED")) {
                        holder.statusView.setTextColor(Color.parseColor("#F44336"));
                        holder.statusView.setText(items.get(position).getStatus());
                    } else {
                        holder.statusView.setTextColor(Color.BLACK);
                        holder.statusView.setText(items.get(position).getStatus());
                    }

                    // The literal string "null" is shown as is. Any other value uses the same
                    // formats as formatDate, and a parse failure falls into the inner catch, which
                    // also shows the raw value.
                    if (!items.get(position).getTimestamp().equals("null")) {
                        Date date = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).parse(items.get(position).getTimestamp());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestampView.setText(simpleDateFormat.format(date));
                    } else {
                        holder.timestampView.setText(items.get(position).getTimestamp());
                    }
                    // The tag records the bind-time position; onClick uses getAdapterPosition
                    // instead.
                    holder.shareButton.setTag(position);

                } catch (Exception ex) {
                    holder.timestampView.setText(items.get(position).getTimestamp());
                    ex.printStackTrace();
                    ErrorLogger.log(TAG);
                    ErrorLogger.log(ex);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }


    // Inflate the custom layout
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup mviewGroup, int mViewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(mviewGroup.getContext()).inflate(R.layout.list_ipayhistory, mviewGroup, false);

        // Return a new holder instance
        return new HistoryViewHolder(view);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView bankView;
        public TextView accountView;
        public TextView ifscView;
        public TextView amountView;
        public TextView statusView;
        public TextView transactionIdView;
        public TextView transferTypeView;
        public TextView timestampView;
        public ImageView shareButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.bankView = (TextView) itemView.findViewById(R.id.bank);
            this.accountView = (TextView) itemView.findViewById(R.id.accountnumber);
            this.ifscView = (TextView) itemView.findViewById(R.id.ifsc);
            this.amountView = (TextView) itemView.findViewById(R.id.amt);
            this.statusView = (TextView)itemView.findViewById(R.id.status);
            this.transactionIdView = (TextView)itemView.findViewById(R.id.tranid);
            this.transferTypeView = (TextView)itemView.findViewById(R.id.transfertype);
            this.timestampView = (TextView) itemView.findViewById(R.id.timestamp);
            this.shareButton = (ImageView)itemView.findViewById(R.id.share);

            // Only the share icon is clickable in a row.
            itemView.findViewById(R.id.share).setOnClickListener(this);

        }

        /**
         * Share builds one line per field, each behind its AppConfig label, and runs the timestamp
         * through formatDate so a bad value stays readable. Any failure, such as a missing row
         * position, shows a short centred toast instead.
         */
        @Override
        public void onClick(View v) {

            try{
                switch (v.getId()) {

                    case R.id.share:
                    try {
                        String shareBody =  AppConfig.bankNameLabel + items.get(getAdapterPosition()).getBankName() + "\n" +
                                AppConfig.bankAccountNumberLabel + items.get(getAdapterPosition()).getAccountNumber() + "\n" +
                                AppConfig.bankIfscLabel + items.get(getAdapterPosition()).getIfsc() + "\n" +
                                AppConfig.statusLabel + items.get(getAdapterPosition()).getStatus() + "\n" +
                                AppConfig.amountLabel + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getAmount() + "\n" +
                                AppConfig.transIdLabel + items.get(getAdapterPosition()).getTransactionId() + "\n" +
                                AppConfig.timestampLabel + formatDate(items.get(getAdapterPosition()).getTimestamp())
                                + "\n";
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // The chooser lets the user pick the target app; it is started from the
                        // adapter's context.
                        context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    } catch (final Exception e) {
                        Toast toast= Toast.makeText(context, context.getResources().getString(R.string.something_try),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        e.printStackTrace();
                        ErrorLogger.log(TAG);
                        ErrorLogger.log(e);
                    }
                    break;
                    default:
                    break;
            }
            }catch (Exception e){
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Works like the beneficiary filter, but checks six fields in order: status, bank name, IFSC,
     * account number, transaction id and amount. For example, "pend" keeps every PENDING entry,
     * and each entry is added at most once. An empty query restores every item, and a null field
     * stops the rebuild partway without notifying the view.
     */
    public void filter(String charText) {

        try {
            charText = charText.toLowerCase(Locale.getDefault());
            items.clear();
            if (charText.length() == 0) {
                items.addAll(originalItems);
            } else {
                for (HistoryItem bc : originalItems) {
                    if (bc.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(bc);
                    }else if (bc.getBankName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(bc);
                    }else if (bc.getIfsc().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(bc);
                    }else if (bc.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(bc);
                    }else if (bc.getTransactionId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(bc);
                    }else if (bc.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(bc);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (final Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " FILTER");
            ErrorLogger.log(e);
        }
    }


    /**
     * No request in this class shows the dialog, so this callback only makes sure it is closed.
     */
    @Override
    public void onResult(String statusCode, String message) {
        try {
            hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Dismisses the dialog only when it is showing, so calling it with no dialog up does nothing.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}

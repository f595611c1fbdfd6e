/*
 * Shows a paged, searchable list of transfer records in a RecyclerView, each row with debit,
 * credit, name, username, balance, transaction id, info, time and a share button. Rows are read
 * from transfers, which filter rebuilds from allRecords, and allRecords grows as pages arrive.
 * Binding the last row can call fetchPage, which sends a request to statementUrl through
 * TransferApi with this adapter as the receiver. onResult then appends AppData.transferItems,
 * reapplies the saved query and refreshes the list. Paging is gated by the static
 * AppConfig.enabledFlag, the same flag the payment list adapter reads and writes.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import crash.report.ErrorLogger;
import app.core.model.TransferRecord;
import app.core.data.AppData;
import app.api.TransferApi;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import app.core.listener.AdapterListener;
import app.listener.ResponseListener;
import dialog.MessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransferListAdapter extends RecyclerView.Adapter<TransferListAdapter.TransferRowHolder> implements ResponseListener {

    /**
     * Written to ErrorLogger ahead of each logged exception so that the entry carries this
     * adapter's tag.
     */
    public static final String TAG          = "d";
    public final Context       context;
    /**
     * Rows currently shown; getItemCount and binding read it. filter clears and refills it in
     * place, so the list object handed to the constructor changes with it.
     */
    public List<TransferRecord>     transfers;
    public ResponseListener              listener;
    public SessionStore        session;
    /**
     * Non-cancelable dialog shown while a page loads; onResult dismisses it before checking the
     * status.
     */
    public ProgressDialog      progressDialog;
    /**
     * userKey and dateFilter are sent with every page request under the dt1 and dt2 keys.
     */
    public String              userKey      = "";
    public String              dateFilter   = "";
    public String              statusFilter = "";
    /**
     * Every record loaded so far, unfiltered. filter searches it, onResult appends pages to it,
     * and its size is the offset for the next request.
     */
    public List<TransferRecord>      allRecords;
    /**
     * Snapshot of the rows given to the constructor; pages loaded later are not added to it.
     */
    public List<TransferRecord>                  initialRecords;
    /**
     * fetchPage reads this at each call, so assigning another URL changes where later page
     * requests go.
     */
    public String              statementUrl = AppConfig.fundTransferStatementDmrUrl;
    /**
     * Last query passed to filter, kept in its typed case so that onResult can reapply it after
     * new records arrive; an empty string means no filter.
     */
    private String currentFilter = "";

    public TransferListAdapter(Context context, List<TransferRecord> list, AdapterListener adapterListener, String key, String filter) {
        this.context   = context;
        transfers      = list;
        // Pointing listener at this adapter makes TransferApi deliver its reply to this class's
        // onResult.
        listener       = this;
        userKey        = key;
        dateFilter     = filter;
        session        = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // allRecords gets its own copy because filter clears transfers, and the copy keeps every
        // record available to search.
        allRecords = new ArrayList<>();
        allRecords.addAll(transfers);
        initialRecords = new ArrayList<>();
        initialRecords.addAll(transfers);
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }

    @Override
    public void onBindViewHolder(TransferRowHolder holder, int position) {
        try {
            if ((transfers.size() > 0) && (transfers != null)) {
                // The null check runs first here, so a null debit or credit leaves the view blank,
                // as does an empty string or the literal text "null". Other values are parsed to a
                // double, so "100" shows as 100.0 and "12.50" as 12.5. A value that cannot be
                // parsed throws into the outer catch, leaving this row's later views as they were
                // and skipping the page check.
                if ((transfers.get(position).getDebit() != null) && (transfers.get(position).getDebit().length() > 0) && (!transfers.get(position).getDebit().equals("null"))) {
                    holder.debitView.setText(AppConfig.rupeePrefix + Double.valueOf(transfers.get(position).getDebit()).toString());
                } else {
                    holder.debitView.setText("");
                }
                holder.modeView.setText(transfers.get(position).getMode());
                if ((transfers.get(position).getCredit() != null) && (transfers.get(position).getCredit().length() > 0) && (!transfers.get(position).getCredit().equals("null"))) {
                    holder.creditView.setText(AppConfig.rupeePrefix + Double.valueOf(transfers.get(position).getCredit()).toString());
                } else {
                    holder.creditView.setText("");
                }
                // Unlike the payment list, both the name and the username of the record are shown
                // here.
                holder.firstNameView.setText(transfers.get(position).getName());
                holder.usernameView.setText(transfers.get(position).getUsername());
                // Balance is not parsed, so it appears exactly as stored after the prefix.
                holder.balanceView.setText(AppConfig.rupeePrefix + transfers.get(position).getBalance());
                // Rows are recycled, so both branches set the visibility; otherwise a view hidden
                // for an earlier row would stay hidden.
                if (transfers.get(position).getTxnId().length() > 0) {
                    holder.txnIdView.setVisibility(View.VISIBLE);
                    holder.txnIdView.setText(transfers.get(position).getTxnId() + " ( Txn. ID )");
                } else {
                    holder.txnIdView.setVisibility(View.GONE);
                }
                holder.infoView.setText(transfers.get(position).getInfo());
                try {
                    // A time in yyyy-MM-dd'T'HH:mm:ss form is shown as the day-month-year date and
                    // the 24-hour time on two lines. An empty or "null" value is shown as is, and
                    // a parse failure falls back to the raw text in the catch below.
                    if (!(transfers.get(position).getTime().equals("null") || transfers.get(position).getTime().equals(""))) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat df   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date                               dt   = df.parse(transfers.get(position).getTime());
                        SimpleDateFormat                   sdf2 = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss");
                        holder.timeView.setText(sdf2.format(dt));
                    } else {
                        holder.timeView.setText(transfers.get(position).getTime());
                    }
                } catch (Exception e) {
                    holder.timeView.setText(transfers.get(position).getTime());
                    ErrorLogger.log(TAG);
                    ErrorLogger.log(e);
                    e.printStackTrace();
                }
            }
            // Load the next page once the last row is bound
            if (position == (getItemCount() - 1)) {
                // Paging needs the shared flag and at least 50 shown rows, so a search leaving
                // fewer rows never triggers a load. The offset is the size of allRecords, not the
                // shown count. With 50 loaded records, offset "50" is sent even when a search
                // hides most of them. Because the flag is static, an "ELSE" reply handled by the
                // payment list adapter also stops paging here.
                if ((AppConfig.enabledFlag) && (getItemCount() >= 50)) {
                    fetchPage(Integer.toString(allRecords.size()), AppConfig.pageSizeText, userKey, dateFilter, statusFilter);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public TransferRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same list_fundtransfer row layout as the payment list. It is inflated against
        // parent for its layout params but not attached, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fundtransfer, parent, false);
        return new TransferRowHolder(view);
    }

    public final void hideProgress() {
        // The guard makes the call a no-op when no dialog is up.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public final void showProgress() {
        // The guard keeps a second page request from showing the dialog twice.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Sends one page request to statementUrl: offset and rows choose the slice, userkey and
     * dateRang go under the dt1 and dt2 keys, and the API token comes from SessionStore. The reply
     * goes to onResult through listener. With no connection no request is made and a message
     * dialog is shown instead, leaving the paging state unchanged.
     */
    public final void fetchPage(String offset, String rows, String userkey, String dateRang, String statusFilter) {
        try {
            if (NetworkUtils.connectivityChecker.isConnected(context)) {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put(AppConfig.apiTokenKey, session.getUserApiToken());
                requestParams.put(AppConfig.offsetKey, offset);
                requestParams.put(AppConfig.rowsKey, rows);
                requestParams.put(AppConfig.dt1Key, userkey);
                requestParams.put(AppConfig.dt2Key, dateRang);
                requestParams.put(AppConfig.formatKey, AppConfig.jsonKey);
                TransferApi.getInstance(context).request(listener, statementUrl, requestParams);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, String response) {
        try {
            // Hiding the dialog first closes it whichever branch runs.
            hideProgress();
            if (status.equals("DOWN")) {
                // On "DOWN", AppData.transferItems is appended only when it holds at least
                // AppConfig.initialPage items; a smaller batch adds nothing and leaves the flag as
                // it was. Reapplying currentFilter rebuilds transfers from the larger allRecords,
                // so the new rows obey the active search.
                if (AppData.transferItems.size() >= AppConfig.initialPage) {
                    allRecords.addAll(AppData.transferItems);
                    filter(currentFilter);
                    AppConfig.enabledFlag = true;
                    this.notifyDataSetChanged();
                }
            } else if (status.equals("ELSE")) {
                // On "ELSE", the shared paging flag is cleared, so binding the last row makes no
                // further requests in either list adapter until a "DOWN" reply sets it again.
                AppConfig.enabledFlag = false;
            } else if (status.equals("ERROR")) {
                // On "ERROR" the response text is shown as the message; any other status gets the
                // generic server string.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(response);
                dialog.show();
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(context.getString(R.string.server));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds transfers from allRecords. An empty query restores every record; otherwise a record
     * is kept when its lower-cased username, balance, name, transaction id, info, mode or debit
     * contains the lower-cased query. For example, "ABC" becomes "abc" and keeps a record whose
     * name is "xAbCy". The else-if chain adds each record at most once even when several fields
     * match. Credit and time are not searched.
     */
    public void filter(String charText) {
        try {
            // The query is saved before lowercasing so that onResult reapplies exactly what was
            // passed in.
            currentFilter = charText;
            charText = charText.toLowerCase(Locale.getDefault());
            transfers.clear();
            if (charText.length() == 0) {
                transfers.addAll(allRecords);
            } else {
                for (TransferRecord wp : allRecords) {
                    if (wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    } else if (wp.getBalance().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    } else if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    } else if (wp.getTxnId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    } else if (wp.getInfo().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    } else if (wp.getMode().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    } else if (wp.getDebit().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transfers.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Converts a yyyy-MM-dd'T'HH:mm:ss value to the day-month-year date and 12-hour time with an
     * AM/PM marker on one line, for the share text. If parsing fails, the input is logged and
     * returned unchanged.
     */
    public final String formatTimestamp(String timestamp) {
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat df   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date                               dt   = df.parse(timestamp);
            SimpleDateFormat                   sdf2 = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            timestamp         = sdf2.format(dt);
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Holds one row's views, looked up once when the row is created, and handles taps on the row's
     * share view.
     */
    public class TransferRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView  debitView;
        public TextView  modeView;
        public TextView  creditView;
        public TextView  firstNameView;
        public TextView  usernameView;
        public TextView  balanceView;
        public TextView  txnIdView;
        public TextView  infoView;
        public TextView  timeView;

        public TransferRowHolder(View view) {
            super(view);
            this.debitView = (TextView) view.findViewById(R.id.list_debit);
            this.modeView = (TextView) view.findViewById(R.id.list_mode);
            this.creditView = (TextView) view.findViewById(R.id.list_credit);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            this.firstNameView = (TextView) view.findViewById(R.id.list_firstname);
            this.usernameView = (TextView) view.findViewById(R.id.list_username);
            this.balanceView = (TextView) view.findViewById(R.id.list_balance);
            this.txnIdView = (TextView) view.findViewById(R.id.list_transid);
            this.infoView = (TextView) view.findViewById(R.id.list_info);
            this.timeView = (TextView) view.findViewById(R.id.list_time);
            TextView shareView = (TextView) view.findViewById(R.id.share);
            // Only the share view gets this listener, so taps elsewhere on the row are not handled
            // here.
            view.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == R.id.share) {
                    try {
                        // Credit and debit are written with the prefix but not parsed, unlike in
                        // the row views, and the time goes through formatTimestamp's 12-hour form.
                        String message = "Name ( ID ) : " + (transfers.get(getAdapterPosition())).getName() + "\n" +
                                "UserName : " + (transfers.get(getAdapterPosition())).getUsername() + "\n" +
                                "Payment Mode : " + (transfers.get(getAdapterPosition())).getMode() + "\n" +
                                "CREDIT : " + AppConfig.rupeePrefix + (transfers.get(getAdapterPosition())).getCredit() + "\n" +
                                "DEBIT : " + AppConfig.rupeePrefix + (transfers.get(getAdapterPosition())).getDebit() + "\n" +
                                "Balance : " + AppConfig.rupeePrefix + (transfers.get(getAdapterPosition())).getBalance() + "\n" +
                                "Txn ID : " + (transfers.get(getAdapterPosition())).getTxnId() + "\n" +
                                "Payment Info : " + (transfers.get(getAdapterPosition())).getInfo() + "\n" +
                                "Timestamp : " + formatTimestamp((transfers.get(getAdapterPosition())).getTime()) + "\n";
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // createChooser makes the app picker appear on each share instead of going
                        // straight to a default app.
                        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
                e.printStackTrace();
            }
        }
    }
}

/*
 * A RecyclerView adapter that lists transactions, filters them by a search text, loads more pages
 * from the server when the last row is bound, and handles the complaint/refund and share actions
 * of each row. Rows come from three lists: the displayed list (the caller's own list object),
 * fullList (every row loaded so far) and a snapshot taken at construction. Paging runs through
 * several calls: onBindViewHolder calls requestTransactions, which sends the request with this
 * adapter as listener. onResult with "HISTORY" then appends AppData.historyList to fullList and
 * reapplies the current filter. One non-cancelable progress dialog is shown before each request
 * and hidden at the start of onResult, and the static AppConfig.enabledFlag turns paging on and
 * off across instances.
 */
package adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import dialog.MessageDialog;
import app.api.ApiClient;
import app.api.CompletionApi;
import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.core.listener.AdapterListener;
import app.main.model.Transaction;
import app.session.SessionStore;
import crash.report.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Displays the transaction history; negative amounts are shown in red, others in green.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> implements ResponseListener {

    /**
     * Only text passed to ErrorLogger.log before each logged exception in this class.
     */
    public static final String TAG = "i";
    /**
     * Holds the caller's list object itself, not a copy, so filterList's clear and refill change
     * the caller's list too; getItemCount and binding read this list.
     */
    public List<Transaction> transactions;
    /**
     * Every row loaded so far: starts as a copy of the constructor list and grows on each accepted
     * HISTORY response; it is the source for filtering, and its size is the offset of the next
     * page.
     */
    public List<Transaction> fullList;
    /**
     * Copy of the rows passed at construction; neither filtering nor paging changes it.
     */
    public List<Transaction> snapshot;
    /**
     * Points at this adapter, so responses from ApiClient and CompletionApi come back to onResult.
     */
    public ResponseListener listener;
    public AdapterListener callback;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public final Context context;
    /**
     * Query values stored once and reused for every next-page request from onBindViewHolder.
     */
    public String fromDate = "", toDate = "", accountId = "", transactionType = "";
    /**
     * Remembers the last filter text so that rows appended by a later page are filtered the same
     * way.
     */
    private String currentFilter = "";

    public HistoryAdapter(Context context, List<Transaction> transactions, AdapterListener callback, String fromDate, String toDate, String accountId, String transactionType) {
        this.context = context;
        this.transactions = transactions;
        this.callback = callback;
        this.listener = this;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.accountId = accountId;
        this.transactionType = transactionType;
        this.session = new SessionStore(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fullList = new ArrayList<>();
        this.fullList.addAll(this.transactions);

        this.snapshot = new ArrayList<>();
        this.snapshot.addAll(this.transactions);

    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_history, parent, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {
        try {

            if ((this.transactions.size() > 0) && (this.transactions != null)) {


                // The sign of the deduction picks colour and suffix, e.g. "-25.00" parses to below
                // zero and shows red with drSuffix, while "0" or "40" shows green with crSuffix;
                // an unparsable amount throws into the outer catch, which skips the rest of this
                // row's binding and the paging check.
                if (Double.parseDouble(this.transactions.get(position).getDeductionAmount()) < 0.0) {
                    holder.deductionView.setText(AppConfig.rupeePrefix + this.transactions.get(position).getDeductionAmount() + AppConfig.drSuffix);
                    holder.deductionView.setTextColor(Color.parseColor("#FFFF0000"));
                } else {
                    holder.deductionView.setText(AppConfig.rupeePrefix + this.transactions.get(position).getDeductionAmount() + AppConfig.crSuffix);
                    holder.deductionView.setTextColor(Color.parseColor("#32C24D"));
                }
                holder.amountView.setText(AppConfig.rupeePrefix + this.transactions.get(position).getBalance());
                holder.statusView.setText(this.transactions.get(position).getStatus());
                holder.summaryView.setText((this.transactions.get(position).getSummary()));
                try {
                    // A literal "null" string is shown as is; otherwise the value is read as date
                    // and time without zone and shown as day-month-year on one line and 12-hour
                    // time with AM/PM on the next, and a parse failure falls back to the raw text
                    // and logs it.
                    if (!this.transactions.get(position).getDateTime().equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(this.transactions.get(position).getDateTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa");
                        holder.timeView.setText(formatter.format(date));
                    } else {
                        holder.timeView.setText(this.transactions.get(position).getDateTime());
                    }


                } catch (Exception e) {
                    holder.timeView.setText((this.transactions.get(position).getDateTime()));
                    ErrorLogger.log(TAG);
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                }

                // The action label is set for every status, but the button is visible only for
                // SUCCESS and PENDING; INVISIBLE still keeps its layout space, so rows keep the
                // same shape.
                if (this.transactions.get(position).getStatus().equals("SUCCESS")) {

                    holder.refundButton.setText(this.transactions.get(position).getActionLabel());
                    holder.refundButton.setVisibility(View.VISIBLE);
                } else if (this.transactions.get(position).getStatus().equals("PENDING")) {

                    holder.refundButton.setText(this.transactions.get(position).getActionLabel());
                    holder.refundButton.setVisibility(View.VISIBLE);
                } else {

                    holder.refundButton.setText(this.transactions.get(position).getActionLabel());
                    holder.refundButton.setVisibility(View.INVISIBLE);
                }
                // Positions stored as tags at bind time; onClick reads getAdapterPosition instead.
                holder.shareButton.setTag(position);
                holder.refundButton.setTag(position);

            }

            // Reaching the last row loads the next page
            if (position == (getItemCount() - 1)) {

                // Offset comes from fullList, not the filtered list, so the next page continues
                // after all loaded rows even while a filter hides some; e.g. 50 loaded rows give
                // offset "50". Paging needs enabledFlag and at least 50 displayed rows, so a
                // filter that leaves fewer rows stops paging.
                String offset = Integer.toString(this.fullList.size());
                if (AppConfig.enabledFlag && getItemCount() >= 50) {

                    requestTransactions(offset, AppConfig.pageSizeText, fromDate, toDate, accountId, transactionType);
                }

            }

        } catch (Exception ex) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(ex);
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        // Counts the filtered, displayed rows, not fullList.
        return transactions.size();
    }

    /**
     * Handles an API response.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            // Dismissed first so that every response outcome, including failures below, removes
            // the loading dialog.
            hideProgress();
            if (status.equals("HISTORY")) {

                // A page is appended only when the shared AppData.historyList holds at least
                // AppConfig.initialPage rows; a smaller result appends nothing and leaves
                // enabledFlag unchanged.
                if (AppData.historyList.size() >= AppConfig.initialPage) {

                    this.fullList.addAll(AppData.historyList);
                    // Rebuilds the displayed list from the grown fullList with the remembered
                    // filter, then re-enables paging.
                    filterList(this.currentFilter);
                    AppConfig.enabledFlag = true;
                    notifyDataSetChanged();
                }

            } else if (status.equals("ELSE")) {

                // Clears the static flag, so later binds of the last row in any instance send no
                // page request until a HISTORY response sets it again.
                AppConfig.enabledFlag = false;

            } else if (status.equals("COMP")) {

                // Shows the server message as a success dialog, then tells the callback through an
                // empty Transaction.
                MessageDialog dialog = new MessageDialog(this.context, 2);
                dialog.setTitleText(this.context.getString(R.string.success));
                dialog.setContentText(message);
                dialog.show();
                if (this.callback != null) {
                    this.callback.onTransaction(new Transaction());
                }

            } else if (status.equals("ERROR")) {

                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            } else {
                // Any unmatched status shows the generic server text and ignores the message
                // passed in.
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(this.context.getString(R.string.server));
                dialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(ex);
            ex.printStackTrace();
        }

    }

    /**
     * Binds one row's views and sends clicks on the share and action buttons to onClick.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView summaryView;
        public TextView amountView;
        public TextView deductionView;
        public TextView statusView;
        public TextView shareButton;
        public TextView refundButton;
        public TextView timeView;

        public HistoryViewHolder(View view) {
            super(view);

            deductionView = (TextView) view.findViewById(R.id.deduction);
            statusView = (TextView) view.findViewById(R.id.trans_status);
            amountView = (TextView) view.findViewById(R.id.amount);
            summaryView = (TextView) view.findViewById(R.id.summary);
            timeView = (TextView) view.findViewById(R.id.time);
            shareButton = (TextView) view.findViewById(R.id.share);
            refundButton = (TextView) view.findViewById(R.id.request_refund);
            view.findViewById(R.id.share).setOnClickListener(this);
            view.findViewById(R.id.request_refund).setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.request_refund: {

                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list
                        // is changing; the get then throws and the outer catch logs it.
                        final String requestId = transactions.get(getAdapterPosition()).getTransactionId();

                        // Only rows whose action label is exactly "Complain" can start a refund,
                        // and only with a non-empty transaction id; other labels get the sorry
                        // dialog.
                        if (transactions.get(getAdapterPosition()).getActionLabel().equals("Complain")) {

                            if (requestId != null && requestId.length() > 0) {

                                MessageDialog dialog = new MessageDialog(context, 3);
                                dialog.setTitleText(context.getResources().getString(R.string.are));
                                dialog.setContentText(context.getResources().getString(R.string.refund));
                                dialog.setCancelText(context.getResources().getString(R.string.no));
                                dialog.setConfirmText(context.getResources().getString(R.string.yes));
                                dialog.showCancelButton(true);
                                dialog.setCancelClickListener(new MessageDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                    }
                                });
                                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        // The confirm dialog is closed before the request so that
                                        // it does not stay over the progress dialog.
                                        dialog.close();
                                        requestRefund(requestId);
                                    }
                                });
                                dialog.show();


                            } else {
                                MessageDialog dialog = new MessageDialog(context, 3);
                                dialog.setTitleText(context.getResources().getString(R.string.oops));
                                dialog.setContentText(context.getResources().getString(R.string.req_not));
                                dialog.show();
                            }


                        } else {
                            MessageDialog dialog = new MessageDialog(context, 3);
                            dialog.setTitleText(context.getResources().getString(R.string.oops));
                            dialog.setContentText(context.getResources().getString(R.string.sorry));
                            dialog.show();
                        }


                        break;
                    }
                    case R.id.share: {

                        try {
                            // The shared text joins the session user's names and user name with
                            // this row's fields; formatDate gives a single-line date, or the raw
                            // value if parsing fails.
                            String shareBody = "Name : " + session.getFirstName() + " " + session.getLastName() + "\n" + "User ID : "
                                    + session.getUserName() + "\n" + "Date Time : " + formatDate(transactions.get(getAdapterPosition()).getDateTime())

                                    + "\n" + "Summary : " + transactions.get(getAdapterPosition()).getSummary()
                                    + "\n" + "Deduction Amount : " + AppConfig.rupeePrefix + (transactions.get(getAdapterPosition()).getDeductionAmount())
                                    + "\n" + "Balance : " + AppConfig.rupeePrefix + (transactions.get(getAdapterPosition()).getBalance())
                                    + "\n" + "Transaction Status : " + transactions.get(getAdapterPosition()).getStatus()
                                    + "\n" + "Transaction ID : " + transactions.get(getAdapterPosition()).getTransactionId() + "\n";


                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            // A chooser lets the user pick the target app; any failure while
                            // building or starting it shows a centered toast instead.
                            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast toast;
                            toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        break;
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(TAG);
                ErrorLogger.logException(ex);
                ex.printStackTrace();
            }


        }


    }

    /**
     * Requests the next page of transactions.
     */
    public final void requestTransactions(String offset, String limit, String dateFrom, String dateTo, String accountNumber, String status) {
        try {
            // Offline, only an error dialog is shown: no progress dialog and no request.
            if (NetworkUtils.instance.isNetworkAvailable(this.context)) {

                this.progressDialog.setMessage("Please wait loading...");
                this.progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                // The "ALL" status is sent as an empty string; any other value is sent unchanged.
                if (status.equals("ALL")) {
                    status = "";
                }

                Map<String, String> request = new HashMap<>();
                request.put(AppConfig.apiTokenKey, this.session.getUserApiToken());
                request.put(AppConfig.offsetKey, offset);
                request.put(AppConfig.rowsKey, limit);
                request.put(AppConfig.dt1Key, dateFrom);
                request.put(AppConfig.dt2Key, dateTo);
                request.put(AppConfig.mnKey, accountNumber);
                request.put(AppConfig.statusKey, status);
                request.put(AppConfig.formatKey, AppConfig.jsonKey);

                // The response comes back through listener to onResult, which hides the progress
                // dialog.
                ApiClient.getInstance(this.context).request(this.listener, AppConfig.transactionsUrl, request);

            } else {

                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(this.context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the complaint request for one transaction id through CompletionApi, with this adapter
     * as listener so the reply reaches onResult.
     */
    public final void requestRefund(final String requestId) {

        try {

            if (NetworkUtils.instance.isNetworkAvailable(this.context)) {
                this.progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                Map<String, String> request = new HashMap<>();
                request.put(AppConfig.apiTokenKey, this.session.getUserApiToken());
                request.put(AppConfig.reqIdKey, requestId);
                request.put(AppConfig.formatKey, AppConfig.jsonKey);

                // Uses complaintUrl with only the token, request id and format, unlike the paging
                // request.
                CompletionApi.getInstance(this.context).requestCompletion(this.listener, AppConfig.complaintUrl, request);

            } else {

                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(this.context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(ex);
            ex.printStackTrace();
        }

    }


    /**
     * Same parse pattern as the row binding but with a single-line output; on any failure the
     * input string is returned unchanged after logging.
     */
    public final String formatDate(String inputDate) {
        try {

            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(inputDate);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            return formatter.format(date);

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
        return inputDate;
    }

    public void filterList(String filteredtype) {
        try {

            // Lower-cased in the default locale and compared as a substring against balance,
            // status, deduction amount and transaction id, in that order; e.g. "pend" matches
            // status "PENDING".
            String lowerText = filteredtype.toLowerCase(Locale.getDefault());
            this.currentFilter = filteredtype;

            // Clears the caller's list before refilling it; the else-if chain adds each row at
            // most once even when several fields match.
            this.transactions.clear();

            // An empty filter restores every loaded row.
            if (lowerText.length() == 0) {

                this.transactions.addAll(this.fullList);

            } else {

                for (Transaction txn : this.fullList) {

                    if (txn.getBalance().toLowerCase(Locale.getDefault()).contains(lowerText)) {
                        this.transactions.add(txn);
                    } else if (txn.getStatus().toLowerCase(Locale.getDefault()).contains(lowerText)) {
                        this.transactions.add(txn);
                    } else if (txn.getDeductionAmount().toLowerCase(Locale.getDefault()).contains(lowerText)) {
                        this.transactions.add(txn);
                    } else if (txn.getTransactionId().toLowerCase(Locale.getDefault()).contains(lowerText)) {
                        this.transactions.add(txn);
                    }
                }
            }
            // A single full refresh covers both the restored and the filtered result.
            notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(ex);
            ex.printStackTrace();
        }


    }

    /**
     * Guarded so that responses arriving when the dialog is already hidden do nothing.
     */
    public final void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Guarded so that a second request while loading does not show the dialog again.
     */
    public final void showProgress() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }
}

/*
 * Shows a user's transaction history in a RecyclerView and lets each row be shared as plain text
 * or raised as a complaint. The adapter keeps a master list (allItems) and a visible list (items)
 * that filterItems rebuilds from it by text search. Binding the last row can request the next page
 * through fetchHistory. Every network call reports back to this adapter's own onResult, which
 * appends history pages, re-applies the saved filter, toggles the shared AppConfig.enabledFlag
 * paging switch and shows result dialogs. A ProgressDialog is shown before each request and hidden
 * when any result arrives.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dialog.MessageDialog;
import app.api.CompletionApi;
import app.api.TransactionListApi;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.core.listener.AdapterListener;
import app.main.model.Transaction;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;

/**
 * Acts as its own ResponseListener, so paging, complaint and error responses all arrive in
 * onResult on this same instance.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.HistoryViewHolder> implements ResponseListener {

    public static final String LOG_TAG = "e";
    /**
     * Always set to this in the constructor, and passed to both API clients as the callback
     * target.
     */
    public ResponseListener responseListener;
    public AdapterListener historyListener;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public final Context context;
    /**
     * Visible rows, kept as the same list object the caller passed in, so filterItems clearing and
     * refilling it also changes the caller's list.
     */
    public List<Transaction> items;

    public List<Transaction> snapshotItems;
    /**
     * Master list of every row loaded so far; filtering reads from it, and its size is the offset
     * for the next page request.
     */
    public List<Transaction> allItems;
    /**
     * Request filters passed unchanged to every paging request; filterType goes into the mobile
     * argument of fetchHistory.
     */
    public String filterStart = "", filterEnd = "", filterType = "", filterStatus = "";
    /**
     * Last search text as typed, not lower-cased, so onResult can re-apply it after appending a
     * page.
     */
    private String currentFilter = "";

    public TransactionHistoryAdapter(Context context, List<Transaction> items, AdapterListener listener, String start, String end, String type, String status) {
        this.context = context;
        this.items = items;
        this.historyListener = listener;
        this.responseListener = this;
        filterStart = start;
        filterEnd = end;
        filterType = type;
        filterStatus = status;
        session = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both copies are separate lists, so later clears of items do not empty the master list.
        allItems = new ArrayList<Transaction>();
        allItems.addAll(items);
        snapshotItems = new ArrayList<Transaction>();
        snapshotItems.addAll(items);
    }

    /**
     * Turns a server timestamp into a 12-hour display string for the share text; if parsing
     * throws, the original string is returned unchanged instead of an empty one.
     */
    public final String formatDate(String input_str) {

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");

        String formatted_date_str = "";
        try {
            Date oneWayTripDate = input.parse(input_str);
            formatted_date_str = output.format(oneWayTripDate);
        } catch (Exception pe) {
            pe.printStackTrace();
            return input_str;
        }
        return formatted_date_str;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int i) {
        try {
            // Any exception below, such as a deduction that is not a number, jumps to the outer
            // catch and also skips the paging check for this row.
            if ((items.size() > 0) && (items != null)) {
                // A negative deduction is shown in red with the debit suffix; zero or positive is
                // shown in green with the credit suffix.
                if (Double.parseDouble(items.get(i).getDeduction()) < 0.00) {
                    holder.deductionView.setText(AppConfig.rupeePrefix + items.get(i).getDeduction() + AppConfig.drSuffix);
                    holder.deductionView.setTextColor(Color.parseColor("#FFFF0000"));
                } else {
                    holder.deductionView.setText(AppConfig.rupeePrefix + items.get(i).getDeduction() + AppConfig.crSuffix);
                    holder.deductionView.setTextColor(Color.parseColor("#32C24D"));
                }
                holder.amountView.setText(AppConfig.rupeePrefix + items.get(i).getBalance());
                holder.statusView.setText(items.get(i).getStatus());
                holder.summaryView.setText(items.get(i).getSummary());

                try {
                    // A date held as the literal text "null" is shown as it is; any other value
                    // that fails to parse is also shown raw by the catch below.
                    if (!items.get(i).getDateTime().equals("null")) {
                        SimpleDateFormat inDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Date orderDate = inDate.parse(items.get(i).getDateTime());
                        // The newline puts the date and the time on separate lines inside the row.
                        SimpleDateFormat outFormat = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa");
                        String goal = outFormat.format(orderDate);
                        holder.timeView.setText(goal);
                    } else {
                        holder.timeView.setText(items.get(i).getDateTime());
                    }
                } catch (Exception e) {
                    holder.timeView.setText(items.get(i).getDateTime());
                    ErrorLogger.logMessage(LOG_TAG);
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                }
                // SUCCESS and PENDING rows show the action button; any other status makes it
                // INVISIBLE, which keeps its layout space, and the text is set in every branch so
                // recycled views never keep an old label.
                if (items.get(i).getStatus().equals("SUCCESS")) {
                    holder.refundButton.setText(items.get(i).getAction());
                    holder.refundButton.setVisibility(View.VISIBLE);
                } else if (items.get(i).getStatus().equals("PENDING")) {
                    holder.refundButton.setText(items.get(i).getAction());
                    holder.refundButton.setVisibility(View.VISIBLE);
                } else {
                    holder.refundButton.setText(items.get(i).getAction());
                    holder.refundButton.setVisibility(View.INVISIBLE);
                }
                // Tags store the bind position, but onClick reads getAdapterPosition instead.
                holder.shareButton.setTag(Integer.valueOf(i));
                holder.refundButton.setTag(Integer.valueOf(i));
            }
            // Last row bound: load the next page
            if (i == this.getItemCount() - 1) {
                // Offset comes from the master list, not the filtered list, so a search does not
                // shift paging; with 50 loaded rows the next request starts at offset "50".
                String offset = Integer.toString(this.allItems.size());
                if (AppConfig.enabledFlag) {
                    // Paging runs only while the shared flag is on and at least 50 rows are
                    // visible, so a short or narrowly filtered list does not request more.
                    if (this.getItemCount() >= 50) {
                        fetchHistory(offset, AppConfig.pageSizeText, filterStart, filterEnd, filterType, filterStatus);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logMessage(LOG_TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String requestType, String message) {
        try {
            hideProgress();
            if (requestType.equals("HISTORY")) {
                // A page smaller than AppConfig.initialPage is dropped without changing the flag;
                // otherwise it is appended and paging is re-enabled.
                if (AppData.historyItems.size() >= AppConfig.initialPage) {
                    allItems.addAll(AppData.historyItems);
                    // Re-applying the saved search rebuilds items from the enlarged master list,
                    // so new rows appear only if they match.
                    filterItems(currentFilter);
                    AppConfig.enabledFlag = true;
                    notifyDataSetChanged();
                }
            } else if (requestType.equals("ELSE")) {
                // Turns paging off for every adapter that reads the shared flag, until a later
                // full page turns it back on.
                AppConfig.enabledFlag = false;
            } else if (requestType.equals("COMP")) {
                MessageDialog dialog = new MessageDialog(context, 2);
                dialog.setTitle(context.getString(R.string.success));
                dialog.setMessage(message);
                dialog.show();
                if (this.historyListener != null) {
                    // Tells the owner that a complaint succeeded, passing null because no single
                    // transaction is given.
                    this.historyListener.onTransaction(null);
                }
            } else if (requestType.equals("ERROR")) {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(message);
                dialog.show();
            } else {
                // Any unrecognised request type falls back to a generic server error message.
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(context.getString(R.string.server));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.logMessage(LOG_TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends one page request with the given offset, row count, date range, mobile filter and
     * status; the response returns through onResult.
     */
    public final void fetchHistory(String offset, String rowCount, String from, String till, String mobile, String statuser) {
        try {
            if (NetworkUtils.INSTANCE.isConnected(context)) {
                progressDialog.setMessage("Please wait loading...");
                // The dialog is pinned to the bottom so the list above stays visible while a page
                // loads.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();
                String status = "";
                // "ALL" is sent as an empty status so that no status filter is applied; any other
                // value is sent unchanged.
                if (statuser.equals("ALL")) {
                    status = "";
                } else {
                    status = statuser;
                }
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.offsetKey, offset);
                params.put(AppConfig.rowsKey, rowCount);
                params.put(AppConfig.dt1Key, from);
                params.put(AppConfig.dt2Key, till);
                params.put(AppConfig.mnKey, mobile);
                params.put(AppConfig.statusKey, status);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                TransactionListApi.getInstance(context).requestTransactions(this.responseListener, AppConfig.transactionsDmrUrl, params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.logMessage(LOG_TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_history, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Rebuilds the visible list from the master list, matching the lower-cased text against
     * balance, status, deduction and transaction ID in that order.
     */
    public void filterItems(String charText) {
        try {
            currentFilter = charText;
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing before refilling means an exception in a getter leaves only the matches
            // found so far and skips the notify.
            items.clear();
            // Empty text shows the whole master list.
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (Transaction item : allItems) {
                    // The else-if chain adds a row at most once even when several fields match;
                    // searching "50" keeps a row whose balance or deduction contains those digits.
                    if (item.getBalance().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(item);
                    } else if (item.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(item);
                    } else if (item.getDeduction().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(item);
                    } else if (item.getTransactionId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.logMessage(LOG_TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends a complaint for one transaction ID; the reply comes back to onResult through
     * responseListener.
     */
    public final void sendRefundRequest(String reqId) {
        try {
            if (NetworkUtils.INSTANCE.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.reqIdKey, reqId);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                CompletionApi.getInstance(context).requestCompletion(this.responseListener, AppConfig.complaintUrl, params);
            } else {
                MessageDialog dialog = new MessageDialog(context, 3);
                dialog.setTitle(context.getString(R.string.oops));
                dialog.setMessage(context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.logMessage(LOG_TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the last-row paging check in onBindViewHolder uses the
        // visible rows.
        return items.size();
    }

    /**
     * Both helpers check isShowing first, so repeated calls neither dismiss twice nor stack
     * dialogs.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Inner class so clicks can reach items, context, session and the request methods of the
     * enclosing adapter.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView amountView, summaryView, deductionView,
                timeView, statusView, shareButton, refundButton;

        public HistoryViewHolder(View view) {
            super(view);
            deductionView = (TextView) view.findViewById(R.id.deduction);
            statusView = (TextView) view.findViewById(R.id.trans_status);
            amountView = (TextView) view.findViewById(R.id.amount);
            summaryView = (TextView) view.findViewById(R.id.summary);
            timeView = (TextView) view.findViewById(R.id.time);
            shareButton = (TextView) view.findViewById(R.id.share);
            refundButton = (TextView) view.findViewById(R.id.request_refund);
            // Both click targets go to the same onClick, which branches on the view ID.
            view.findViewById(R.id.share).setOnClickListener(this);
            view.findViewById(R.id.request_refund).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.request_refund:
                        // Rows are read at the current adapter position, which can differ from the
                        // bind-time tag after the list changes.
                        final String reqId = items.get(getAdapterPosition()).getTransactionId();

                        // Only rows whose action is "Complain" and whose ID is non-empty get the
                        // confirm dialog; other actions show a sorry message and empty IDs show a
                        // not-available message.
                        if (items.get(getAdapterPosition()).getAction().equals("Complain")) {
                            if ((reqId != null) && (reqId.length() > 0)) {
                                final MessageDialog dialog = new MessageDialog(context, 3);
                                dialog.setTitle(context.getResources().getString(R.string.are));
                                dialog.setMessage(context.getResources().getString(R.string.refund));
                                dialog.setNegativeButtonText(context.getResources().getString(R.string.no));
                                dialog.setPositiveButtonText(context.getResources().getString(R.string.yes));
                                dialog.showCancelButton(true);
                                dialog.setNegativeButtonListener(new MessageDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                    }
                                });
                                dialog.setPositiveButtonListener(new MessageDialog.DialogButtonListener() {
                                    @Override
                                    public void onClick(MessageDialog dialog) {
                                        dialog.close();
                                        // The request is sent only after the user confirms;
                                        // declining just closes the dialog.
                                        sendRefundRequest(reqId);
                                    }
                                });
                                dialog.show();
                            } else {
                                MessageDialog dialog = new MessageDialog(context, 3);
                                dialog.setTitle(context.getResources().getString(R.string.oops));
                                dialog.setMessage(context.getResources().getString(R.string.req_not));
                                dialog.show();
                            }
                        } else {
                            MessageDialog dialog = new MessageDialog(context, 3);
                            dialog.setTitle(context.getResources().getString(R.string.oops));
                            dialog.setMessage(context.getResources().getString(R.string.sorry));
                            dialog.show();
                        }
                        break;
                    case R.id.share:
                        try {
                            String shareBody;
                            // Builds a plain-text receipt from the session user's name and user ID
                            // plus the row's fields, with the date run through formatDate.
                            shareBody = "Name : " + session.getFirstName() + " " + session.getLastName() + "\n" +
                                    "User ID : " + session.getUserName() + "\n" +
                                    "Date Time : " + formatDate(items.get(getAdapterPosition()).getDateTime()) + "\n" +
                                    "Summary : " + items.get(getAdapterPosition()).getSummary() + "\n" +
                                    "Deduction Amount : " + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getDeduction() + "\n" +
                                    "Balance : " + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getBalance() + "\n" +
                                    "Transaction Status : " + items.get(getAdapterPosition()).getStatus() + "\n" +
                                    "Transaction ID : " + items.get(getAdapterPosition()).getTransactionId() + "\n";
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            // The chooser lets the user pick the target app; if starting it fails,
                            // a short centred toast is shown instead.
                            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                }
            } catch (Exception e) {
                ErrorLogger.logMessage(LOG_TAG);
                ErrorLogger.logException(e);
                e.printStackTrace();
            }
        }
    }
}

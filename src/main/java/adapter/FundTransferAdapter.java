/*
 * Shows a fund-received statement list in a RecyclerView, with text search, a share button on each
 * row and page-by-page loading. Two lists are kept: items, the caller's list that is displayed,
 * and allItems, an internal copy of every row loaded so far, from which filter rebuilds items.
 * Binding the last row can call fetchTransactions, which sends the request with this adapter as
 * the listener. The reply arrives in onResult, which appends AppData.fundReceivedStatements to
 * allItems, reapplies the saved search and redraws. Whether another page may be requested depends
 * on the static AppConfig.enabledFlag, which onResult turns on or off and which TransactionAdapter
 * also sets.
 */
package adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import crash.report.ErrorLogger;
import app.api.FundTransferApiClient;
import config.AppConfig;
import config.NetworkUtils;
import app.core.listener.AdapterListener;
import app.listener.ResponseListener;
import app.core.model.FundTransferItem;
import app.session.SessionStore;
import app.core.data.AppData;
import dialog.MessageDialog;

/*
 Fund Transfer RecyclerView adapter.
*/
public class FundTransferAdapter extends RecyclerView.Adapter<FundTransferAdapter.FundTransferHolder> implements ResponseListener{

    /**
     * Passed to ErrorLogger.log before each logged exception.
     */
    public static final String TAG = "g";
    public final Context context;
    /**
     * The list the RecyclerView shows; it is the same object the caller passed in, so filter's
     * clear and refill change the caller's list too.
     */
    public List<FundTransferItem> items;
    /**
     * allItems holds every loaded row, copied from items at construction and grown by onResult;
     * filter reads from it, and its size is the offset for the next page.
     */
    public List<FundTransferItem> allItems,copiedItems;
    /**
     * One dialog reused for every page request: fetchTransactions shows it and onResult closes it.
     */
    public ProgressDialog progressDialog;
    public SessionStore session;
    /**
     * The date range sent with every page request; statusFilter is handed to fetchTransactions
     * when the last row is bound.
     */
    public String startDate = "", endDate = "", statusFilter = "";
    /**
     * Set to this adapter, so the API client delivers its results to onResult.
     */
    public ResponseListener listener;
    /**
     * Last search text, kept so that a newly appended page is filtered the same way as the rows
     * already shown.
     */
    private String currentFilter = "";

    /**
     * Copies the initial rows into allItems before any filtering, so filter("") can restore them
     * later. The dialog is non-cancelable, so the user cannot close it while a page loads.
     */
    public FundTransferAdapter(Context context, List<FundTransferItem> items,AdapterListener headings, String startDate, String endDate) {
        this.context = context;
        this.items = items;
        listener = this;
        this.startDate = startDate;
        this.endDate = endDate;
        session = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allItems = new ArrayList<>();
        allItems.addAll(items);
        copiedItems = new ArrayList<>();
        copiedItems.addAll(items);
    }
    /**
     * Finds the row's views once per inflated row, and handles taps on the share button.
     */
    public class FundTransferHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        public TextView debitText,modeText,creditText,firstNameText,userNameText,balanceText,txnIdText,infoText,timeText;

        public FundTransferHolder(View itemView) {
            super(itemView);
            debitText = itemView.findViewById(R.id.list_debit);
            modeText = itemView.findViewById(R.id.list_mode);
            creditText = itemView.findViewById(R.id.list_credit);
            ImageView iconView = itemView.findViewById(R.id.icon);
            firstNameText = itemView.findViewById(R.id.list_firstname);
            userNameText = itemView.findViewById(R.id.list_username);
            balanceText = itemView.findViewById(R.id.list_balance);
            txnIdText = itemView.findViewById(R.id.list_transid);
            infoText = itemView.findViewById(R.id.list_info);
            timeText = itemView.findViewById(R.id.list_time);
            TextView share = itemView.findViewById(R.id.share);

            // Only the share view gets a click listener; tapping elsewhere on the row does nothing
            // here.
            itemView.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition gives the row's current index in items, so the shared text
                // matches the row the user sees even after filter has changed the list.
                int id = v.getId();

                if (id == R.id.share) {
                    try {
                        // Timestamps go through formatDate, which gives a 12-hour time with an
                        // AM/PM marker, or the raw text if parsing fails.
                        String mytext = "Payment By : " + items.get(getAdapterPosition()).getPaymentBy() + "\nPayment Mode : " + items.get(getAdapterPosition()).getPaymentMode() + "\nCREDIT : " + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getCredit() + "\nDEBIT : " + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getDebit() + "\nBalance : " + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getBalance() + "\nTxn ID : " + items.get(getAdapterPosition()).getTxnId() + "\nPayment Info : " + items.get(getAdapterPosition()).getPaymentInfo() + "\nTimestamp : " + formatDate(items.get(getAdapterPosition()).getTimestamp()) + "\n";
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, mytext);
                        // The chooser lets the user pick the target app. If no activity can take
                        // the intent, or the position is -1 because the row is gone, the inner
                        // catch shows a centered toast.
                        context.startActivity(Intent.createChooser(i, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast toast=Toast.makeText(context, context.getResources().getString(R.string.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.logException(e);
                e.printStackTrace();
            }
        }
    }


    @Override
    public int getItemCount() {
        // Counts the filtered list, not allItems.
        return items.size();
    }

    @Override
    public FundTransferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fundtransfer, parent, false);
        return new FundTransferHolder(view);
    }

    @Override
    public void onBindViewHolder(FundTransferHolder holder, int position) {

        try{
            if (items.size()>0 && items!=null) {
                // Debit is shown only when it is not empty and not the literal text "null".
                // Double.valueOf followed by toString normalises the number, so "100" shows as the
                // rupee prefix plus "100.0"; otherwise the view is cleared, because holders are
                // reused.
                if(items.get(position).getDebit().length()>0 && !items.get(position).getDebit().equals("null") && items.get(position).getDebit()!=null) {
                    holder.debitText.setText(AppConfig.rupeePrefix + Double.valueOf(items.get(position).getDebit()).toString());
                } else holder.debitText.setText("");
                holder.modeText.setText(items.get(position).getPaymentMode());

                // Credit follows the same rule as debit, so "0" shows as "0.0" and empty or "null"
                // leaves the view blank.
                if(items.get(position).getCredit().length()>0 && !items.get(position).getCredit().equals("null") && items.get(position).getCredit()!=null) {
                    holder.creditText.setText(AppConfig.rupeePrefix + Double.valueOf(items.get(position).getCredit()).toString());
                } else holder.creditText.setText("");
                holder.firstNameText.setText("Payment By");
                holder.userNameText.setText(items.get(position).getPaymentBy());
                // Balance is shown as received, without numeric parsing.
                holder.balanceText.setText(AppConfig.rupeePrefix + items.get(position).getBalance());

                // An empty Txn ID hides the view with GONE, which also removes its space. The
                // VISIBLE branch is needed because a reused holder may have hidden it for another
                // row.
                if(items.get(position).getTxnId().length()>0) {
                    holder.txnIdText.setVisibility(View.VISIBLE);
                    holder.txnIdText.setText(items.get(position).getTxnId() + " ( Txn. ID )");
                } else holder.txnIdText.setVisibility(View.GONE);

                holder.infoText.setText(items.get(position).getPaymentInfo());

                try {
                    // A timestamp in the yyyy-MM-dd'T'HH:mm:ss form is shown as a day-first date
                    // and a 24-hour time on two lines. The text "null" or an empty string is shown
                    // as it is.
                    if(!items.get(position).getTimestamp().equals("null") && !items.get(position).getTimestamp().equals("")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTimestamp());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss");
                        holder.timeText.setText(simpleDateFormat.format(date));
                    }
                    else holder.timeText.setText(items.get(position).getTimestamp());
                } catch (Exception e) {
                    // A timestamp that does not parse is shown raw, so one bad value does not
                    // leave the time blank.
                    holder.timeText.setText(items.get(position).getTimestamp());
                    ErrorLogger.log(TAG);
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                }
            }

            // Binding the last row can load the next page. The offset is the number of loaded
            // rows, not shown rows: with 50 rows loaded and no search active, the offset is "50".
            // No request is made while paging is turned off, or when fewer than 50 rows are shown,
            // for example after a search narrows the list.
            if(position == getItemCount() - 1) {
                String offset = Integer.toString(allItems.size());
                if(AppConfig.enabledFlag && getItemCount() >= 50) fetchTransactions(offset, AppConfig.pageSizeText, startDate, endDate, statusFilter);
            }
        }catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String response, String desc) { //Callback
        try {
            // The dialog is closed first, so it goes away whatever the result code is.
            hideProgress();
            if (response.equals("DOWN")) {
                if(AppData.fundReceivedStatements.size()>=AppConfig.initialPage){
                    allItems.addAll(AppData.fundReceivedStatements);
                    // Reapplying currentFilter rebuilds items from the enlarged allItems, so the
                    // new rows obey the active search.
                    filter(currentFilter);
                    // Paging is turned back on so that binding the new last row can ask for the
                    // following page.
                    AppConfig.enabledFlag = true;
                    notifyDataSetChanged();
                }
            } else if(response.equals("ELSE")){
                //No more data loading
                AppConfig.enabledFlag = false;
            }
            else {
                MessageDialog messageDialog;
                if (response.equals("ERROR")) {
                    messageDialog = new MessageDialog(context, 3);
                    messageDialog.setTitleText(context.getString(R.string.oops));
                    messageDialog.setContentText(desc);
                } else {
                    messageDialog = new MessageDialog(context, 3);
                    messageDialog.setTitleText(context.getString(R.string.oops));
                    messageDialog.setContentText(context.getString(R.string.server));
                }
                messageDialog.show();
            }
        }catch (Exception e){
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Sends one page request. offsetText is the number of rows already loaded, numRowsText is the
     * page size, and dt1 and dt2 give the date range. The parameter map carries the session's API
     * token, these four values and the format key.
     */
    public final void fetchTransactions(String offsetText, String numRowsText, String dt1, String dt2, String statusText) {
        try {
            // Without a connection nothing is sent and a network-error dialog is shown instead;
            // the paging flag keeps its value.
            if(NetworkUtils.instance.isConnected(context)) {
                progressDialog.setMessage("Please wait loading...");
                // The dialog is placed at the bottom so the list above stays visible while the
                // next page loads.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.offsetKey, offsetText);
                params.put(AppConfig.rowsKey, numRowsText);
                params.put(AppConfig.dt1Key, dt1);
                params.put(AppConfig.dt2Key, dt2);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The reply returns through listener, which is this adapter, into onResult.
                FundTransferApiClient.getInstance(context).fetchFundTransfers(listener, AppConfig.fundReceivedStatementUrl, params);
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitleText(context.getString(R.string.oops));
                messageDialog.setContentText(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds items from allItems with a case-insensitive substring match in the default locale.
     * An empty query restores every loaded row. Otherwise a row is kept when its payer, balance,
     * Txn ID, payment info, payment mode or debit contains the text; the else-if chain adds each
     * row at most once even if several fields match. For example, "upi" keeps a row whose mode is
     * "UPI". The raw query is stored first so onResult can reapply it.
     */
    public void filter(String charText) {
        try {
            currentFilter = charText;
            charText = charText.toLowerCase(Locale.getDefault());
            // items is cleared in place, so the RecyclerView and the caller keep the same list
            // object.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (FundTransferItem wp : allItems) {
                    if ((wp.getPaymentBy().toLowerCase(Locale.getDefault()).contains(charText))) {
                        items.add(wp);
                    } else if (wp.getBalance().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getTxnId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getPaymentInfo().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getPaymentMode().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getDebit().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }catch (Exception e){
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Converts a yyyy-MM-dd'T'HH:mm:ss timestamp to a day-first date with a 12-hour time and AM/PM
     * marker for shared text. If parsing fails, the error is logged and the input is returned
     * unchanged, so "null" or "" come back as they are.
     */
    public final String formatDate(String date) {
        try {
            java.util.Date date1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            return  simpleDateFormat.format(date1);
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Shows the dialog only if it is not already showing, so a second request made during a load
     * does not show it twice.
     */
    public final void showProgress() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog, so onResult can call this for every result.
     */
    public final void hideProgress() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}

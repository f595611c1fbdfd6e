/*
 * Shows downline transaction records in a RecyclerView, with text search, a share button on each
 * row, provider icons and page-by-page loading. The rows on screen come from items, which is the
 * caller's list; allItems is an internal copy of every row loaded, and filter rebuilds items from
 * it. When the last row is bound, fetchTransactions requests the next page with this adapter as
 * the listener. onResult then appends AppData.downlineTransactions to allItems, reapplies the
 * stored search and redraws. The static AppConfig.enabledFlag, which FundTransferAdapter also
 * sets, decides whether another page may be requested.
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
import app.api.TransactionHistoryLoader;
import config.AppConfig;
import config.NetworkUtils;
import app.core.listener.AdapterListener;
import app.listener.ResponseListener;
import app.core.model.TransactionItem2;
import app.session.SessionStore;
import app.core.data.AppData;
import app.core.util.ImageLoader;
import dialog.MessageDialog;

/*
 Transaction RecyclerView adapter.
*/
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionHolder> implements ResponseListener {

    /**
     * Used for inflating rows, reading strings, starting the share chooser and building dialogs.
     */
    public final Context context;
    /**
     * A single dialog shared by all page requests: it is shown before a request and dismissed in
     * onResult.
     */
    public ProgressDialog progressDialog;
    /**
     * The displayed list, which is the caller's own object; filter empties and refills it in
     * place.
     */
    public List<TransactionItem2> items;
    /**
     * allItems collects every row loaded so far. It seeds filter, and its size is the offset of
     * the next page.
     */
    public List<TransactionItem2> allItems,copiedItems;
    /**
     * Tag passed to ErrorLogger.log ahead of each logged exception.
     */
    public static final String TAG = "f";
    /**
     * startDate and endDate bound the date range. statusFilter reaches each page request under
     * AppConfig.usernameKey.
     */
    public String  startDate = "", endDate = "", statusFilter = "";
    public SessionStore session;
    /**
     * Points at this adapter, so loader results arrive in onResult.
     */
    public ResponseListener listener;
    /**
     * The last search text, reapplied whenever a new page is appended.
     */
    private String currentFilter = "";

    /**
     * Stores the paging inputs and copies the initial rows into allItems, so that clearing a
     * search can bring them back. The dialog cannot be cancelled by the user while a page loads.
     */
    public TransactionAdapter(Context context, List<TransactionItem2> items,AdapterListener headings, String startDate, String endDate, String statusFilter) {
        this.context = context;
        this.items = items;
        listener = this;
        this.startDate = startDate;
        this.endDate = endDate;
        this.statusFilter = statusFilter;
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
     * Looks up the row's views once per inflated row and shares the row's details when the share
     * view is tapped.
     */
    public class TransactionHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        public TextView nameText, providerText, mnText, chargedText, opTxnIdText, txnIdText,reqIdText, timeText, statusText, amountText;
        /**
         * Kept as a field because binding loads the provider icon into it.
         */
        public ImageView iconView;

        public TransactionHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.list_username);
            providerText = itemView.findViewById(R.id.list_provider);
            iconView = itemView.findViewById(R.id.icon);
            mnText = itemView.findViewById(R.id.list_mn);
            chargedText = itemView.findViewById(R.id.list_charged);
            opTxnIdText = itemView.findViewById(R.id.list_optrans);
            txnIdText = itemView.findViewById(R.id.list_transid);
            reqIdText = itemView.findViewById(R.id.list_reqid);
            timeText = itemView.findViewById(R.id.list_time);
            statusText = itemView.findViewById(R.id.list_status);
            amountText = itemView.findViewById(R.id.list_amt);
            TextView share = itemView.findViewById(R.id.share);

            // Only the share view is clickable through this holder.
            itemView.findViewById(R.id.share).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition is read afresh for each field, so the text describes the row
                // currently at this holder's position in the filtered list.
                int id = v.getId();

                if (id == R.id.share) {
                    try {
                        // The share text lists user, provider and type, number, status, both
                        // amounts, the three IDs and the timestamp, which formatDate converts to
                        // 12-hour form.
                        String mytext = "Name ( ID ) : " + items.get(getAdapterPosition()).getUsername() + "\nProvider ( Type ) : " + items.get(getAdapterPosition()).getProviderName() + " ( " + items.get(getAdapterPosition()).getProviderType() + " ) " + "\nNumber : " + items.get(getAdapterPosition()).getNumber() + "\nStatus : " + items.get(getAdapterPosition()).getStatus() + "\nAmount : " + AppConfig.rupeePrefix + items.get(getAdapterPosition()).getAmount() + "\nAmount Charged : " + AppConfig.rupeePrefix +items.get(getAdapterPosition()).getAmountCharged() + "\nOP Txn ID : " + items.get(getAdapterPosition()).getOperatorTxnId() + "\nTxn ID : " + items.get(getAdapterPosition()).getTxnId()+ "\nReq ID : " + items.get(getAdapterPosition()).getRequestId() + "\nTimestamp : " + formatDate(items.get(getAdapterPosition()).getTimestamp()) + "\n";
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, mytext);
                        // A missing share target, or a position of -1 after the row is removed,
                        // ends in the inner catch, which shows a centered toast instead of the
                        // chooser.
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
        // The count of the filtered list.
        return items.size();
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the list_down layout; the RecyclerView attaches each inflated row itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_down, parent, false);
        return new TransactionHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionHolder holder, int position) {

        try{
            if (items.size()>0 && items!=null) {
                holder.nameText.setText(items.get(position).getUsername());
                holder.providerText.setText(items.get(position).getProviderName() + " ( " + items.get(position).getProviderType() + " ) ");
                holder.mnText.setText(items.get(position).getNumber());
                // Double.valueOf followed by toString normalises the amount, so "250" shows as
                // "250.0". Text that is not a number throws, and the outer catch logs it.
                holder.chargedText.setText(AppConfig.rupeePrefix + Double.valueOf(items.get(position).getAmountCharged()).toString());
                holder.statusText.setText(items.get(position).getStatus());

                // Each of the three ID rows is hidden with GONE when empty and set VISIBLE
                // otherwise. Both branches are needed because holders are reused across rows.
                if (items.get(position).getOperatorTxnId().length() > 0) {
                    holder.opTxnIdText.setVisibility(View.VISIBLE);
                    holder.opTxnIdText.setText(items.get(position).getOperatorTxnId() + " ( OP Txn. ID )");
                } else holder.opTxnIdText.setVisibility(View.GONE);

                if (items.get(position).getTxnId().length() > 0) {
                    holder.txnIdText.setVisibility(View.VISIBLE);
                    holder.txnIdText.setText(items.get(position).getTxnId() + " ( Txn. ID )");
                } else holder.txnIdText.setVisibility(View.GONE);

                if (items.get(position).getRequestId().length() > 0) {
                    holder.reqIdText.setVisibility(View.VISIBLE);
                    holder.reqIdText.setText(items.get(position).getRequestId() + " ( Req. ID )");
                } else holder.reqIdText.setVisibility(View.GONE);

                holder.amountText.setText(AppConfig.rupeePrefix + Double.valueOf(items.get(position).getAmount()).toString());

                /* Loading icon */
                try {
                    // The icon URL joins the base URL, the session's icon path, the provider name
                    // and the PNG extension. The call shares its try with the timestamp, so if it
                    // throws, the catch shows the raw timestamp.
                    ImageLoader.load(holder.iconView, AppConfig.baseUrl + session.getIcon() + items.get(position).getProviderName() + AppConfig.imageExtPng, null);
                    // A timestamp in yyyy-MM-dd'T'HH:mm:ss form is shown as a day-first date over
                    // a 24-hour time. The literal "null" or an empty string is shown unchanged.
                    if(!items.get(position).getTimestamp().equals("null") && !items.get(position).getTimestamp().equals("")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTimestamp());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss");
                        holder.timeText.setText(simpleDateFormat.format(date));
                    }
                    else holder.timeText.setText(items.get(position).getTimestamp());
                } catch (Exception e) {
                    // An unparsable timestamp falls back to its raw text, so the time view is not
                    // left blank.
                    holder.timeText.setText(items.get(position).getTimestamp());
                    ErrorLogger.log(TAG);
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                }
            }

            // The last row being bound is the cue to page. The offset comes from allItems, not
            // from the shown list: after 100 rows are loaded, the request asks from "100". Paging
            // only happens while the shared flag is on and at least 50 rows are shown.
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
            // Closing the dialog first means it disappears whatever the result code is.
            hideProgress();
            if (response.equals("DOWN")) {
                if(AppData.downlineTransactions.size()>=AppConfig.initialPage){
                    allItems.addAll(AppData.downlineTransactions);
                    // Re-running the stored search over the enlarged allItems keeps the new rows
                    // consistent with what the user typed.
                    filter(currentFilter);
                    // Paging is re-enabled so the following page can be requested once the new
                    // last row is bound.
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
     * Requests one page. offsetText is the count of rows already loaded, numRowsText is the page
     * size, dt1 and dt2 give the date range, and statusText is sent under the username key.
     */
    public final void fetchTransactions(String offsetText, String numRowsText, String dt1, String dt2, String statusText) {
        try {
            // When offline, no request is sent and a network-error dialog appears; the paging flag
            // is not changed.
            if(NetworkUtils.instance.isConnected(context)) {
                progressDialog.setMessage("Please wait loading...");
                // Keeps the dialog at the bottom of the screen while the list stays visible above
                // it.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.offsetKey, offsetText);
                params.put(AppConfig.rowsKey, numRowsText);
                params.put(AppConfig.dt1Key, dt1);
                params.put(AppConfig.dt2Key, dt2);
                params.put(AppConfig.usernameKey, statusText);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The loader answers through listener, which is this adapter, into onResult.
                TransactionHistoryLoader.getInstance(context).fetchTransactions(listener, AppConfig.downlineTransactionsUrl, params);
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
     * Rebuilds items from allItems by case-insensitive substring match in the default locale. An
     * empty query restores all loaded rows. Otherwise a row is kept when username, status, amount
     * charged, Txn ID, operator Txn ID, request ID or number contains the text; the else-if chain
     * adds each row at most once. For example, "success" keeps a row whose status is "SUCCESS".
     * The unlowered query is saved first for onResult.
     */
    public void filter(String charText) {
        try {
            currentFilter = charText;
            charText = charText.toLowerCase(Locale.getDefault());
            // items is emptied in place rather than replaced, so the RecyclerView keeps the same
            // list object.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(allItems);
            } else {
                for (TransactionItem2 wp : allItems) {
                    if ((wp.getUsername().toLowerCase(Locale.getDefault()).contains(charText))) {
                        items.add(wp);
                    } else if (wp.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getAmountCharged().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getTxnId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getOperatorTxnId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getRequestId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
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
     * marker for the share text. On a parse failure it logs the error and returns the input
     * unchanged.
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
     * Shows the dialog only when it is hidden, so a repeated request does not show it twice.
     */
    public final void showProgress() {
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog, which lets onResult call this on every result.
     */
    public final void hideProgress() {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

}

/*
 * Shows statement rows in a RecyclerView and loads the next page from the server when the last row
 * is bound. allItems holds every row fetched so far, and items is the filtered view of it that the
 * list displays. filter rebuilds items from allItems. Binding the last row calls fetchPage, which
 * uses the size of allItems as the offset. The reply comes back through onResult, which dismisses
 * the dialog and then does one of three things: it appends the page and reapplies the last filter,
 * it turns paging off through the shared flag, or it shows an error dialog.
 */
package app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.AccountFillsLoader;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.model.AccountFill;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

/*
 Account fills (wallet statement) RecyclerView adapter; the last row loads the next page.
*/
public class AccountFillsAdapter extends RecyclerView.Adapter<AccountFillsAdapter.AccountFillHolder> implements ResponseListener {

    public static final String TAG = AccountFillsAdapter.class.getSimpleName();
    public final Context context;
    /**
     * The list on screen is the caller's own list object, so filter clears and refills it in place
     * and the caller sees every change.
     */
    public List<AccountFill> items;
    /**
     * Starts as a copy of items and grows with each fetched page; filter reads from it, and its
     * size is the offset for the next page.
     */
    public List<AccountFill> allItems;
    public ProgressDialog progressDialog;
    public SessionStore session;
    public String startDate = "", endDate = "";
    public String statementUrl = AppConfig.myStatementDmrUrl;
    /**
     * The last text given to filter, reapplied after a page is appended so the new rows obey the
     * same search.
     */
    private String currentFilter = "";

    public AccountFillsAdapter(Context context, List<AccountFill> items, String startDate, String endDate) {
        this.context = context;
        this.items = items;
        this.startDate = startDate;
        this.endDate = endDate;
        // The session supplies the API token that each page request sends.
        session = new SessionStore(context);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so it stays up until onResult dismisses it.
        progressDialog.setCancelable(false);
        allItems = new ArrayList<>();
        allItems.addAll(items);
    }

    public class AccountFillHolder extends RecyclerView.ViewHolder {
        public TextView creditText, debitText, balanceText, idText, summaryText, timeText;

        public AccountFillHolder(View itemView) {
            super(itemView);
            creditText = itemView.findViewById(R.id.list_credit);
            debitText = itemView.findViewById(R.id.list_debit);
            balanceText = itemView.findViewById(R.id.list_balance);
            idText = itemView.findViewById(R.id.list_transid);
            summaryText = itemView.findViewById(R.id.list_info);
            timeText = itemView.findViewById(R.id.list_time);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AccountFillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_accountfills, parent, false);
        return new AccountFillHolder(view);
    }

    @Override
    public void onBindViewHolder(AccountFillHolder holder, int position) {
        try {
            AccountFill item = items.get(position);
            // A credit or debit of zero or less shows as empty. A value that Double cannot parse
            // throws, and the outer catch logs it with the row left partly bound.
            holder.creditText.setText(Double.parseDouble(item.getCredit()) > 0 ? AppConfig.rupeePrefix + item.getCredit() + AppConfig.crSuffix : "");
            holder.debitText.setText(Double.parseDouble(item.getDebit()) > 0 ? AppConfig.rupeePrefix + item.getDebit() + AppConfig.drSuffix : "");
            holder.balanceText.setText(AppConfig.rupeePrefix + item.getBalance());
            holder.idText.setText(item.getId() + " ( Txn. ID )");
            holder.summaryText.setText(item.getSummary());
            try {
                // A timestamp in the yyyy-MM-dd'T'HH:mm:ss form is shown as day-month-year over
                // the time on two lines; any other form is shown as received.
                Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(item.getTimestamp());
                holder.timeText.setText(new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss").format(date));
            } catch (Exception e) {
                holder.timeText.setText(item.getTimestamp());
            }

            // A page is requested only for the last row of a list holding at least 50 rows, and
            // only while the shared flag is on. For example, with 50 unfiltered rows, binding
            // position 49 asks for rows from offset 50.
            if (position == getItemCount() - 1 && AppConfig.enabledFlag && getItemCount() >= 50) {
                fetchPage(Integer.toString(allItems.size()), AppConfig.pageSizeText);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when offline. Otherwise it shows a bottom-anchored wait dialog and posts the
     * token, date range, offset, row count and format to statementUrl; the answer arrives in
     * onResult.
     */
    public final void fetchPage(String offset, String rows) {
        if (NetworkUtils.instance.isConnected(context)) {
            progressDialog.setMessage("Please wait loading...");
            progressDialog.getWindow().setGravity(Gravity.BOTTOM);
            progressDialog.show();
            Map<String, String> params = new HashMap<>();
            params.put(AppConfig.apiTokenKey, session.getUserApiToken());
            params.put(AppConfig.dt1Key, startDate);
            params.put(AppConfig.dt2Key, endDate);
            params.put(AppConfig.offsetKey, offset);
            params.put(AppConfig.rowsKey, rows);
            params.put(AppConfig.formatKey, AppConfig.jsonKey);
            AccountFillsLoader.getInstance(context).postRequest(this, statementUrl, params);
        }
    }

    @Override
    public void onResult(String response, String message) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // PAYMENT means AppData.accountFills holds the new page. It is appended to allItems, and
        // the current filter is re-run so items picks up the matches.
        if (response.equals("PAYMENT")) {
            allItems.addAll(AppData.accountFills);
            filter(currentFilter);
            notifyDataSetChanged();
        } else if (response.equals("ELSE")) {
            // Clearing the shared flag stops any later last-row bind from fetching again.
            AppConfig.enabledFlag = false;
        } else {
            MessageDialog dialog = new MessageDialog(context, 3);
            dialog.setTitleText(context.getString(R.string.oops));
            // ERROR shows the reply's own message; any other status shows the generic server text.
            dialog.setContentText(response.equals("ERROR") ? message : context.getString(R.string.server));
            dialog.show();
        }
    }

    public void filter(String charText) {
        currentFilter = charText;
        charText = charText.toLowerCase(Locale.getDefault());
        items.clear();
        for (AccountFill item : allItems) {
            // An empty query keeps every row. Only the summary is lowercased before matching; the
            // id and amounts are compared as stored against the lowercased query.
            if (charText.length() == 0 || item.getSummary().toLowerCase(Locale.getDefault()).contains(charText)
                    || item.getId().contains(charText) || item.getCredit().contains(charText)
                    || item.getDebit().contains(charText) || item.getBalance().contains(charText)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Lists pending payment requests in a RecyclerView, and each row has accept and reject buttons
 * behind a confirmation dialog. Accepting chains two server calls: acceptRequest posts a balance
 * transfer, and when a result tagged CRDR comes back, onResult sends a status update of "1" for
 * the id saved in requestId. Rejecting sends a status update of "2" directly. The adapter is its
 * own ResponseListener, so every network result lands in onResult. onResult closes the progress
 * dialog, shows an outcome dialog and asks the RefreshListener to reload after the accept or
 * reject status results. filter narrows the shown rows, working from a copy of the list taken at
 * construction.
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

import app.api.AcceptApi;
import app.api.CreditTransferHandler;
import core.app.api.RejectApi;
import config.AppConfig;
import config.NetworkUtils;
import app.core.listener.RefreshListener;
import app.listener.ResponseListener;
import core.app.model.PaymentRequest;
import app.session.SessionStore;
import com.crashlytics.android.Crashlytics;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.RequestViewHolder> implements ResponseListener {
    /**
     * This text is logged as a breadcrumb before each exception report.
     */
    public static final String TAG = "m";
    public final Context context;
    /**
     * This is the caller's own list; filter clears and refills it in place, so the caller's list
     * changes too.
     */
    public List<PaymentRequest> requests;
    public List<PaymentRequest> backupRequests;
    /**
     * This is a snapshot of the rows at construction. filter always rebuilds requests from it, so
     * only rows present when the adapter was made can appear after filtering.
     */
    public List<PaymentRequest> allRequests;
    public SessionStore session;
    public ProgressDialog progressDialog;
    /**
     * This points at the adapter itself and is passed to each API call, so their results come back
     * to onResult.
     */
    public ResponseListener callback;
    public RefreshListener actionListener;
    /**
     * Carries the id of the request being accepted from the confirm click to the later CRDR
     * result, because the transfer call itself sends no request id.
     */
    public String requestId = null;

    public RequestAdapter(Context context, List<PaymentRequest> requests, RefreshListener actionListener) {
        this.context = context;
        this.requests = requests;
        this.callback = this;
        this.actionListener = actionListener;
        session = new SessionStore(this.context);
        progressDialog = new ProgressDialog(this.context);
        // Because it cannot be cancelled, the wait can only be closed through hideProgress.
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // These are separate copies, so clearing requests in filter leaves them intact.
        allRequests = new ArrayList<>();
        allRequests.addAll(this.requests);

        backupRequests = new ArrayList<>();
        backupRequests.addAll(this.requests);
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_request, parent, false);

        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RequestViewHolder holder, final int position) {
        try {
            // Nothing is bound when the list is empty. An error in any field is logged, and the
            // remaining fields keep whatever the recycled view already held.
            if (requests.size() > 0 && requests != null) {
                holder.usernameView.setText("User Name : " + requests.get(position).getUsername());

                holder.nameView.setText("Name : " + requests.get(position).getName());

                holder.modeView.setText("Payment Mode : " + requests.get(position).getPaymentMode());

                holder.amountView.setText("Amount : " + requests.get(position).getAmount());

                holder.typeView.setText("Type : " + requests.get(position).getType());

                holder.bankView.setText("Bank : " + requests.get(position).getBank());

                holder.accountNumberView.setText("Account No. : " + requests.get(position).getAccountNumber());

                try {
                    // A time equal to the text "null" is shown as is instead of being parsed.
                    if (!requests.get(position).getTime().equals("null")) {
                        // The parser expects a literal T between date and time and no zone. The
                        // result is shown as short weekday, day, full month name, year and 24-hour
                        // time, and both formats use the default locale.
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
     * Example: typing "SB" becomes "sb" and keeps every row whose amount, account number, type,
     * bank, username or name contains "sb". The else-if chain adds a row only once, even when
     * several fields match. An empty query restores all rows from allRequests. A null field on a
     * row throws, leaving the list as filled so far, and no change notice is sent.
     */
    public void filter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // requests is cleared first because it is the list the adapter displays, and
            // allRequests is the source for the rebuild.
            requests.clear();
            if (charText.length() == 0) {
                requests.addAll(allRequests);
            } else {
                for (final PaymentRequest item : allRequests) {
                    if (item.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getType().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getBank().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    } else if (item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        requests.add(item);
                    }
                }
            }
            // Tells the RecyclerView that the whole list changed, because rows can both vanish and
            // reappear.
            notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * This is an inner class, so its click handlers can reach the adapter's requests, context and
     * network methods.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView usernameView;
        public TextView nameView;
        public TextView amountView;
        public TextView modeView;
        public TextView timeView;
        public TextView typeView;
        public TextView bankView;
        public TextView accountNumberView;

        public RequestViewHolder(View itemView) {
            super(itemView);
            usernameView = (TextView) itemView.findViewById(R.id.username);
            nameView = (TextView) itemView.findViewById(R.id.name);
            amountView = (TextView) itemView.findViewById(R.id.amt);
            modeView = (TextView) itemView.findViewById(R.id.mode);
            typeView = (TextView) itemView.findViewById(R.id.type);
            timeView = (TextView) itemView.findViewById(R.id.time);
            bankView = (TextView) itemView.findViewById(R.id.bank);
            accountNumberView = (TextView) itemView.findViewById(R.id.accountnumber);
            TextView accept = (TextView) itemView.findViewById(R.id.accept);
            TextView reject = (TextView) itemView.findViewById(R.id.reject);

            // Both buttons share this holder as their listener, and onClick tells them apart by
            // view id.
            itemView.findViewById(R.id.accept).setOnClickListener(RequestViewHolder.this);
            itemView.findViewById(R.id.reject).setOnClickListener(RequestViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            try {
                // Each branch only shows a confirmation dialog; the network call starts only from
                // that dialog's confirm listener.
                switch (view.getId()) {
                    case R.id.accept:
                        SweetAlertDialog dialogDefault1 = new SweetAlertDialog(context, 3);
                        dialogDefault1.setTitleText(context.getResources().getString(R.string.are));
                        dialogDefault1.setContentText(context.getResources().getString(R.string.accept_my));
                        dialogDefault1.setCancelText(context.getResources().getString(R.string.no));
                        dialogDefault1.setConfirmText(context.getResources().getString(R.string.yes));
                        dialogDefault1.showCancelButton(true);
                        dialogDefault1.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        });
                        dialogDefault1.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                // getAdapterPosition is read when Yes is pressed, so the row used
                                // is whichever sits at that position then. requestId is stored
                                // before the call because acceptRequest does not send it, and
                                // onResult needs it for the status update that follows the
                                // transfer.
                                requestId = requests.get(getAdapterPosition()).getRequestId();
                                // Sends the row's username, amount, payment mode id and type, with
                                // "Accept" as the payment info text.
                                acceptRequest(requests.get(getAdapterPosition()).getUsername(), requests.get(getAdapterPosition()).getAmount(), "Accept", requests.get(getAdapterPosition()).getPaymentModeId(), requests.get(getAdapterPosition()).getType());
                            }
                        });
                        dialogDefault1.show();
                        break;
                    case R.id.reject:
                        SweetAlertDialog dialogDefault2 = new SweetAlertDialog(context, 3);
                        dialogDefault2.setTitleText(context.getResources().getString(R.string.are));
                        dialogDefault2.setContentText(context.getResources().getString(R.string.reject_my));
                        dialogDefault2.setCancelText(context.getResources().getString(R.string.no));
                        dialogDefault2.setConfirmText(context.getResources().getString(R.string.yes));
                        dialogDefault2.showCancelButton(true);
                        dialogDefault2.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        });
                        dialogDefault2.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                // Reject skips the transfer and goes straight to a status update
                                // with "2".
                                updateRequestStatusAlt(requests.get(getAdapterPosition()).getRequestId(), "2");
                            }
                        });
                        dialogDefault2.show();
                        break;
                }
            } catch (Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Each result from the three API calls arrives here with a tag. hideProgress runs first so the
     * wait dialog does not stay open behind the outcome dialog.
     */
    @Override
    public void onResult(String tag, String message) {
        try {
            hideProgress();
            SweetAlertDialog dialog;
            // CRDR ends the transfer step. It starts the status update with "1" for the saved
            // requestId, or "0" if none was saved, which shows the progress dialog again, and then
            // the success dialog is shown with the transfer message.
            if (tag.equals("CRDR")) {
                // After the balance transfer, update the status of the selected request
                updateRequestStatus(requestId != null ? requestId : "0", "1");
                dialog = new SweetAlertDialog(context, 2);
                dialog.setTitleText(context.getString(R.string.success));
                dialog.setContentText(message);
            } else if (tag.equals("ACCEPT")) {
                // ACCEPT ends the accept chain. The list is reloaded and no dialog is shown,
                // because the transfer's success was already reported.
                if (actionListener != null)
                    actionListener.onRefresh(null, null, null);
                return;
            } else if (tag.equals("REJECT")) {
                if (actionListener != null)
                    actionListener.onRefresh(null, null, null);
                dialog = new SweetAlertDialog(context, 2);
                dialog.setTitleText(context.getString(R.string.success));
                dialog.setContentText(message);
            } else if (tag.equals("FAILED")) {
                dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops));
                dialog.setContentText(message);
            } else if (tag.equals("ERROR")) {
                dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops));
                dialog.setContentText(message);
            } else {
                dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops));
                dialog.setContentText(message);
            }
            dialog.show();
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * ref is sent under the payment info key. With no network, a dialog is shown and nothing is
     * sent, so onResult never runs for that attempt.
     */
    public final void acceptRequest(String uid, String amt, String ref, String method, String type) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                final Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.uidKey, uid);
                params.put(AppConfig.amtKey, amt);
                params.put(AppConfig.paymentModeIdKey, method);
                params.put(AppConfig.paymentInfoKey, ref);
                params.put(AppConfig.transferTypeKey, type);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The result of this post comes back through callback to onResult.
                CreditTransferHandler.getInstance(context).postRequest(callback, AppConfig.addBalanceUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops));
                dialog.setContentText(context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * This is the second step of an accept, and onResult calls it with status "1" through
     * AcceptApi.
     */
    public final void updateRequestStatus(String prId, String status) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                final Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.prIdKey, prId);
                params.put(AppConfig.statusKey, status);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                AcceptApi.getInstance(context).requestAccept(callback, AppConfig.updatePaymentRequestStatusUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops));
                dialog.setContentText(context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Uses the same parameters and URL as updateRequestStatus but sends them through RejectApi;
     * the reject button calls it with status "2".
     */
    public final void updateRequestStatusAlt(String prId, String status) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                final Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.prIdKey, prId);
                params.put(AppConfig.statusKey, status);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                RejectApi.getInstance(context).requestReject(callback, AppConfig.updatePaymentRequestStatusUrl, params);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context, 3);
                dialog.setTitleText(context.getString(R.string.oops));
                dialog.setContentText(context.getString(R.string.network_conn));
                dialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Checks isShowing, so calling this with no dialog open does nothing.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The isShowing check keeps a repeat call from showing the dialog twice.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}

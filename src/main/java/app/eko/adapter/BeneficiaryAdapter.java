/*
 * Shows beneficiary records in a RecyclerView and lets the user filter them, open a transfer for a
 * row, or delete a row after confirming. The adapter registers itself as the ResponseListener for
 * both the delete request and the re-login request, so every server reply arrives in onResult.
 * onResult closes the progress dialog, shows a message and, for most statuses, fires the two
 * ActionCallbacks. The displayed list is the caller's own list, and filter rewrites it in place
 * from allItems, the copy taken at construction.
 */
package app.eko.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;
import com.melvania.ekodmr.eko.AddBeneMain;
import com.melvania.ekodmr.eko.TransferActivity;

import app.api.LoginHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.data.holder.DataHolder;
import app.model.transfer.TransferDetails;
import app.network.handler.BeneficiaryDeleteService;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.session.SessionStore;
import crash.report.ErrorLogger;
import dialog.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements ResponseListener {

    public static final String TAG = "a";
    public final Context context;
    /**
     * The caller's list, not a copy; filter clears and refills it, so the caller sees the filtered
     * contents too.
     */
    public List<TransferDetails> items;
    /**
     * Always this adapter, set in the constructor; handed to the network services so their replies
     * come back to onResult.
     */
    public ResponseListener statusListener;
    public SessionStore session;
    /**
     * Both callbacks receive (session, null, "1", "2") after every reply except DEL; either may be
     * null, and a null one is skipped.
     */
    public ActionCallback successCallback;
    public ActionCallback resultCallback;
    public ProgressDialog progressDialog;
    /**
     * Copy made at construction; filter searches only this list, so rows added to items later
     * cannot be found by filtering.
     */
    public List<TransferDetails> allItems;
    public List<TransferDetails> snapshotItems;

    public BeneficiaryAdapter(Context context, List<TransferDetails> items, ActionCallback callback, ActionCallback resultCallback) {
        this.context = context;
        this.items = items;
        this.statusListener = this;
        this.session = new SessionStore(this.context);
        this.successCallback = callback;
        this.resultCallback = resultCallback;
        // Not cancelable, so the user cannot close it while a delete request runs; only
        // hideProgress, which onResult calls first, dismisses it.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allItems = new ArrayList();
        this.allItems.addAll(this.items);
        this.snapshotItems = new ArrayList();
        this.snapshotItems.addAll(this.items);
    }

    /**
     * Static accessors let the view holder and dialog listeners reach the adapter's context, items
     * and delete request.
     */
    public static Context getContext(BeneficiaryAdapter adapter) {
        return adapter.context;
    }

    public static void deleteBeneficiary(BeneficiaryAdapter adapter, String recipientId) {
        adapter.sendDeleteRequest(recipientId);
    }

    public static List getItems(BeneficiaryAdapter adapter) {
        return adapter.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder viewHolder, final int position) {
        try {
            if (this.items.size() > 0 && this.items != null) {
                // The getters map to labels as follows: getCurrency under Bank, getDate under
                // Name, getAmount under A/C Number, getRecipient under IFSC Code and getType under
                // Mobile No.
                viewHolder.bankView.setText("Bank : " + ((TransferDetails) this.items.get(position)).getCurrency());
                viewHolder.nicknameView.setText("Name : " + ((TransferDetails) this.items.get(position)).getDate());
                viewHolder.accountNumberView.setText("A/C Number : " + ((TransferDetails) this.items.get(position)).getAmount());
                viewHolder.ifscView.setText("IFSC Code : " + ((TransferDetails) this.items.get(position)).getRecipient());
                viewHolder.mobileView.setText("Mobile No. : " + ((TransferDetails) this.items.get(position)).getType());
                // The three buttons get the position as a tag, but onClick reads
                // getAdapterPosition rather than these tags.
                viewHolder.transferButton.setTag(Integer.valueOf(position));
                viewHolder.validateButton.setTag(Integer.valueOf(position));
                viewHolder.deleteButton.setTag(Integer.valueOf(position));
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(localException);
        }
    }

    /**
     * Sends the delete request only when a connection is available, showing the progress dialog
     * first; the reply is handled by onResult.
     */
    public final void sendDeleteRequest(String recipientId) {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(this.context)) {
                this.progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap();
                params.put(AppConfig.apiTokenKey, this.session.getUserApiToken());
                params.put(AppConfig.custIdKey, this.session.getCustomerId());
                params.put(AppConfig.recipientIdKey, recipientId);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The progress dialog stays up until the reply reaches onResult through
                // statusListener.
                BeneficiaryDeleteService.getInstance(this.context).sendRequest(this.statusListener, AppConfig.ekoDeleteReceipentUrl, params);
                return;
            }
            // When offline, only an error dialog appears; the progress dialog was never shown, so
            // nothing needs hiding.
            MessageDialog dialog = new MessageDialog(this.context, 3);
            dialog.setTitleText(this.context.getString(R.string.oops));
            dialog.setContentText(this.context.getString(R.string.network_conn));
            dialog.show();
        } catch (Exception localException) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(localException);
            localException.printStackTrace();
        }
    }

    @Override
    public void onResult(String status, String statusMessage) {
        try {
            ActionCallback actionCallback;
            SessionStore sessionStore;
            // Runs first, so every path, including the catch path, ends with the progress dialog
            // closed.
            hideProgress();
            if (status.equals("SUCCESS")) {
                if (this.successCallback != null) {
                    this.successCallback.onAction(this.session, null, "1", "2");
                }
                if (this.resultCallback == null) {
                    return;
                }
                // The branches only pick the callback and session; the single call after the if
                // chain fires resultCallback.
                actionCallback = this.resultCallback;
                sessionStore = this.session;
            } else if (status.equals("DEL")) {
                MessageDialog dialog = new MessageDialog(this.context, 2);
                dialog.setTitleText(this.context.getResources().getString(R.string.success));
                dialog.setContentText(statusMessage);
                dialog.setConfirmText(this.context.getResources().getString(R.string.ok));
                dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                    @Override
                    public void onClick(MessageDialog messageDialog) {
                        messageDialog.dismiss();

                        Intent intent = new Intent(BeneficiaryAdapter.getContext(BeneficiaryAdapter.this), AddBeneMain.class);
                        // The restart intent gets flag 67108864, then a custom transition is
                        // applied and the current activity is finished.
                        intent.addFlags(67108864);
                        ((Activity) BeneficiaryAdapter.getContext(BeneficiaryAdapter.this)).startActivity(intent);
                        ((Activity) BeneficiaryAdapter.getContext(BeneficiaryAdapter.this)).overridePendingTransition(
                                R.anim.abc_anim_android_rl, R.anim.abc_anim);
                        ((Activity) BeneficiaryAdapter.getContext(BeneficiaryAdapter.this)).finish();
                    }
                });
                dialog.show();
                return;
            } else if (status.equals("ERROR")) {
                // Re-logs in with the stored credentials; because that call also reports to this
                // adapter, its reply re-enters onResult as a separate call.
                refreshBeneficiaries();
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(statusMessage);
                dialog.show();
                if (this.successCallback != null) {
                    this.successCallback.onAction(this.session, null, "1", "2");
                }
                if (this.resultCallback == null) {
                    return;
                }
                actionCallback = this.resultCallback;
                sessionStore = this.session;
            } else {
                // Any other status shows the server message as an error and still fires both
                // callbacks, just as ERROR does.
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(statusMessage);
                dialog.show();
                if (this.successCallback != null) {
                    this.successCallback.onAction(this.session, null, "1", "2");
                }
                if (this.resultCallback == null) {
                    return;
                }
                actionCallback = this.resultCallback;
                sessionStore = this.session;
            }
            actionCallback.onAction(sessionStore, null, "1", "2");
        } catch (Exception localException) {
            localException.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(localException);
        }
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new BeneficiaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ekobenef, parent, false));
    }

    /**
     * Case-insensitive substring search over getCurrency, getRecipient and getAmount. For example,
     * the query "HDFC" becomes "hdfc" and keeps a record whose getRecipient is "HDFC0001234". An
     * empty query restores every record from allItems.
     */
    public void filter(String query) {
        try {
            query = query.toLowerCase(Locale.getDefault());
            // items is cleared before it is rebuilt; if the loop throws, for instance on a null
            // field, items keeps only the matches found so far and notifyDataSetChanged is
            // skipped.
            this.items.clear();
            if (query.length() == 0) {
                this.items.addAll(this.allItems);
            } else {
                for (TransferDetails details : this.allItems) {
                    // The else-if chain adds a record at most once, even when several of its
                    // fields match the query.
                    if (details.getCurrency().toLowerCase(Locale.getDefault()).contains(query)) {
                        this.items.add(details);
                    } else if (details.getRecipient().toLowerCase(Locale.getDefault()).contains(query)) {
                        this.items.add(details);
                    } else if (details.getAmount().toLowerCase(Locale.getDefault()).contains(query)) {
                        this.items.add(details);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception localException) {
            localException.printStackTrace();
            ErrorLogger.log(new StringBuilder().append(TAG).append(" FILTER").toString());
            ErrorLogger.logException(localException);
        }
    }

    /**
     * Both helpers check isShowing first, so repeated calls do not dismiss or show the dialog
     * twice.
     */
    public final void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public final void showProgress() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    /**
     * Logs in again with the stored user name, password and device id to reload data; unlike the
     * delete request, it shows no progress dialog.
     */
    public final void refreshBeneficiaries() {
        try {
            if (NetworkUtils.ConnectivityChecker.isConnected(this.context)) {
                Map<String, String> params = new HashMap();
                params.put(AppConfig.uidKey, this.session.getUserName());
                params.put(AppConfig.pwdKey, this.session.getUserPassword());
                params.put(AppConfig.ipKey, this.session.getDeviceId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // Its reply goes to onResult through statusListener, just as the delete reply
                // does.
                LoginHandler.getInstance(this.context).login(this.statusListener, this.session.getUserName(), this.session.getUserPassword(), true, AppConfig.loginUrl, params);
                return;
            }
            MessageDialog dialog = new MessageDialog(this.context, 3);
            dialog.setTitleText(this.context.getString(R.string.oops));
            dialog.setContentText(this.context.getString(R.string.network_conn));
            dialog.show();
        } catch (Exception localException) {
            localException.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.logException(localException);
        }
    }

    /**
     * Holds one row's views and handles its button clicks. It is an inner class so it can reach
     * the adapter's context and items.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView bankView;
        public TextView nicknameView;
        public TextView accountNumberView;
        public TextView ifscView;
        public TextView mobileView;
        public TextView transferButton;
        public TextView validateButton;
        public TextView deleteButton;

        public BeneficiaryViewHolder(View itemView) {
            super(itemView);
            this.bankView = (TextView) itemView.findViewById(R.id.bank);
            this.nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            this.accountNumberView = (TextView) itemView.findViewById(R.id.accountnumber);
            this.ifscView = (TextView) itemView.findViewById(R.id.ifsc);
            this.mobileView = (TextView) itemView.findViewById(R.id.mobile_number);
            this.transferButton = (TextView) itemView.findViewById(R.id.trans);
            this.validateButton = (TextView) itemView.findViewById(R.id.validates);
            this.deleteButton = (TextView) itemView.findViewById(R.id.del);
            // Listeners are registered on the trans, validates and del views; onClick branches
            // only on del and trans.
            itemView.findViewById(R.id.trans).setOnClickListener(this);
            itemView.findViewById(R.id.validates).setOnClickListener(this);
            itemView.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                int id = v.getId();
                // Delete first asks for confirmation; No only closes the dialog, and Yes sends the
                // delete request for this row's record.
                if (id == R.id.del) {
                    MessageDialog dialog = new MessageDialog(BeneficiaryAdapter.this.context, 3);
                    dialog.setTitleText(BeneficiaryAdapter.this.context.getResources().getString(R.string.are));
                    dialog.setContentText(BeneficiaryAdapter.this.context.getResources().getString(R.string.del));
                    dialog.setCancelText(BeneficiaryAdapter.this.context.getResources().getString(R.string.no));
                    dialog.setConfirmText(BeneficiaryAdapter.this.context.getResources().getString(R.string.yes));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onClick(MessageDialog messageDialog) {
                            messageDialog.close();
                        }
                    });
                    dialog.setConfirmClickListener(new MessageDialog.DialogButtonListener() {
                        @Override
                        public void onClick(MessageDialog messageDialog) {
                            messageDialog.close();
                            // The position is read when the user confirms, not when the dialog
                            // opened, and it is looked up in items, the currently filtered list.
                            BeneficiaryAdapter.deleteBeneficiary(BeneficiaryAdapter.this, ((TransferDetails) BeneficiaryAdapter.getItems(BeneficiaryAdapter.this).get(BeneficiaryViewHolder.this.getAdapterPosition())).getId());
                        }
                    });
                    dialog.show();
                } else if (id == R.id.trans) {
                    Intent intent = new Intent(BeneficiaryAdapter.getContext(BeneficiaryAdapter.this), TransferActivity.class);
                    // Transfer extras are read from DataHolder.banks at this row's adapter
                    // position, so that list must be in the same order as items for the shown
                    // record to be the one sent.
                    intent.putExtra(AppConfig.beneficiaryIdKey, ((TransferDetails) DataHolder.banks.get(getAdapterPosition())).getId());
                    intent.putExtra(AppConfig.bankKey2, ((TransferDetails) DataHolder.banks.get(getAdapterPosition())).getCurrency());
                    intent.putExtra(AppConfig.accountNameKey2, ((TransferDetails) DataHolder.banks.get(getAdapterPosition())).getDate());
                    intent.putExtra(AppConfig.accountNoKey2, ((TransferDetails) DataHolder.banks.get(getAdapterPosition())).getAmount());
                    intent.putExtra(AppConfig.ifscKey2, ((TransferDetails) DataHolder.banks.get(getAdapterPosition())).getRecipient());
                    // getFee is passed under impsScheduledKey.
                    intent.putExtra(AppConfig.impsScheduledKey, ((TransferDetails) DataHolder.banks.get(getAdapterPosition())).getFee());
                    ((Activity) BeneficiaryAdapter.getContext(BeneficiaryAdapter.this)).startActivity(intent);
                    ((Activity) BeneficiaryAdapter.getContext(BeneficiaryAdapter.this)).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                }
            } catch (Exception localException) {
                ErrorLogger.log(TAG);
                ErrorLogger.logException(localException);
                localException.printStackTrace();
            }
        }
    }
}

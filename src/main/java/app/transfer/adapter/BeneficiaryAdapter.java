/*
 * Shows a customer's beneficiaries in a RecyclerView and lets the user validate, delete or start a
 * transfer to each one from buttons on its row. Validate and delete first ask for confirmation in
 * a MessageDialog. They then post the API token, a timestamped session value, the customer number,
 * the IFSC and the bene code through a request handler, with this adapter as the ResponseListener.
 * Every reply arrives in onResult, which hides the shared progress dialog and then, by result
 * code, notifies both ActionCallbacks, shows bank details or an error, opens SPOTCActivity, or
 * re-runs the login request. Transfer skips the server and opens SPTransferActivity with fields
 * read from AppData.beneficiaries.
 */
package app.transfer.adapter;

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
import com.melvania.spdmr.sptransfer.SPOTCActivity;
import com.melvania.spdmr.sptransfer.SPTransferActivity;

import app.api.LoginHandler;
import config.AppConfig;
import config.NetworkUtils;
import app.core.data.AppData;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.session.SessionStore;
import app.transfer.model.Beneficiary;
import app.payment.remote.DeleteResponseHandler;
import app.payment.remote.RemittanceHandler;
import dialog.MessageDialog;
import crash.report.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is also its own ResponseListener, so the validate, delete and login requests it
 * sends all report back to onResult on this instance.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements ResponseListener {
    private final Context context;
    /**
     * Logged as its own entry just before each caught exception, so log lines can be traced to
     * this adapter.
     */
    public static final String TAG = "a";
    /**
     * beneficiaries is the list the rows show and are indexed by; searchList and backupList are
     * separate ArrayLists filled with its entries at construction, so later adds or removes on
     * beneficiaries do not reach them.
     */
    List<Beneficiary> beneficiaries, searchList, backupList;
    private SessionStore session;
    /**
     * Points at this adapter and is the listener handed to every request handler call.
     */
    ResponseListener callback;
    /**
     * One dialog is shared by the validate and delete requests; it is made non-cancelable in the
     * constructor so the user cannot dismiss it while a reply is pending, and only onResult hides
     * it.
     */
    ProgressDialog progressDialog;

    /**
     * Both callbacks get the same arguments (session, null, "1", "2") on SUCCESS, ERROR and any
     * unlisted result; a null callback is simply skipped.
     */
    ActionCallback successCallback;
    ActionCallback fallbackCallback;

    /**
     * context must be an Activity, because onResult and the row click handler cast it to Activity
     * to start screens.
     */
    public BeneficiaryAdapter(Context context, List<Beneficiary> beneficiaries, ActionCallback successCallback, ActionCallback fallbackCallback) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        this.callback = this;
        this.session = new SessionStore(this.context);
        this.successCallback = successCallback;
        this.fallbackCallback = fallbackCallback;
        // Built once here against the adapter's context and reused for every request, rather than
        // created per click.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The copies are taken after beneficiaries is assigned, so they hold the same entries as
        // the caller's list at this moment.
        searchList = new ArrayList<>();
        searchList.addAll(this.beneficiaries);
        backupList = new ArrayList<>();
        backupList.addAll(this.beneficiaries);
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_spbenef, parent, false);
        return new BeneficiaryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, since the constructor keeps that reference and does
        // not copy it.
        return beneficiaries.size();
    }

    @Override
    public void onBindViewHolder(final BeneficiaryViewHolder holder, int position) {
        try {

            // Rows are filled only for a non-empty list; if any getter throws, the exception is
            // logged and the recycled row keeps the text from its previous bind.
            if (beneficiaries.size() > 0 && beneficiaries != null) {
                holder.bankView.setText("Bank : " + beneficiaries.get(position).getBankName());
                holder.nicknameView.setText("Nick Name : " + beneficiaries.get(position).getNickname());
                holder.accountNumberView.setText("A/C Number : " + beneficiaries.get(position).getAccountNumber());
                holder.ifscView.setText("IFSC Code : " + beneficiaries.get(position).getIfsc());
                holder.typeView.setText("A/C Type : " + beneficiaries.get(position).getAccountType());

                // Each button is tagged with the bind position, but the click handler looks rows
                // up with getAdapterPosition instead.
                holder.validateButton.setTag(position);
                holder.transferButton.setTag(position);
                holder.deleteButton.setTag(position);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Called by the request handlers with a result code and a message; the progress dialog is
     * hidden first so it is closed whichever branch runs.
     */
    @Override
    public void onResult(String result, String message) {
        try {
            hideProgress();
            switch (result) {
                // Success shows nothing itself and leaves the follow-up to the two callbacks.
                case "SUCCESS": {
                    if (successCallback != null)
                        successCallback.onAction(session, null, "1", "2");
                    if (fallbackCallback != null)
                        fallbackCallback.onAction(session, null, "1", "2");

                    break;
                }
                // The server message is passed on as the OTC extra with an empty IFSC extra;
                // CLEAR_TOP together with finish() removes this screen, so Back does not return to
                // the list.
                case "DEL": {
                    Intent intent = new Intent(context, SPOTCActivity.class);
                    intent.putExtra(AppConfig.otcLabel, message);
                    intent.putExtra(AppConfig.ifscLabel, "");
                    intent.putExtra(AppConfig.custLabel, session.getCustomer());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(R.anim.abc_anim_android_rl, R.anim.abc_anim);
                    break;
                }
                // Title comes from the message and the body from the shared AppData.bankDetails,
                // fields joined by AppConfig.htmlLineBreak; this branch calls neither callback.
                case "101":
                    MessageDialog sweetAlertDialog = new MessageDialog(context, 2);
                    sweetAlertDialog.setTitle(message);
                    sweetAlertDialog.setMessage(
                            "Account Name : " + AppData.bankDetails.getBeneficiaryName() + AppConfig.htmlLineBreak +
                                    "Account No : " + AppData.bankDetails.getAccountNo() + AppConfig.htmlLineBreak +
                                    "IFSC : " + AppData.bankDetails.getIfsc() + AppConfig.htmlLineBreak +
                                    "Bank : " + AppData.bankDetails.getBankName() + AppConfig.htmlLineBreak +
                                    "Branch : " + AppData.bankDetails.getBranchName() + AppConfig.htmlLineBreak +
                                    "Address : " + AppData.bankDetails.getAddress() + AppConfig.htmlLineBreak +
                                    "State : " + AppData.bankDetails.getState() + AppConfig.htmlLineBreak +
                                    "City : " + AppData.bankDetails.getCity() + AppConfig.htmlLineBreak +
                                    "Message : " + AppData.bankDetails.getMessage());
                    sweetAlertDialog.show();
                    break;
                // Sends a fresh login request before showing the error; that login reply also
                // lands in onResult, because callback is this adapter.
                case "ERROR": {
                    getRegistrationDetails();

                    MessageDialog messageDialog = new MessageDialog(context, 3);
                    messageDialog.setTitle(context.getString(R.string.oops));
                    messageDialog.setMessage(message);
                    messageDialog.show();
                    if (successCallback != null)
                        successCallback.onAction(session, null, "1", "2");
                    if (fallbackCallback != null)
                        fallbackCallback.onAction(session, null, "1", "2");

                    break;
                }
                // Any other code is treated like ERROR but without the login request.
                default: {
                    MessageDialog messageDialog = new MessageDialog(context, 3);
                    messageDialog.setTitle(context.getString(R.string.oops));
                    messageDialog.setMessage(message);
                    messageDialog.show();
                    if (successCallback != null)
                        successCallback.onAction(session, null, "1", "2");
                    if (fallbackCallback != null)
                        fallbackCallback.onAction(session, null, "1", "2");

                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch, including a failed cast of context to Activity in the
            // DEL branch, are logged here and not rethrown.
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }

    }

    /**
     * Sends nothing when offline; otherwise the progress dialog stays up until onResult hides it.
     */
    private void validateBeneficiary(String customerNumber, String beneCode, String ifsc) {

        try {
            if (NetworkUtils.instance.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                // The session value is "d" followed by the current epoch milliseconds, so it
                // changes with every millisecond between requests.
                params.put(AppConfig.sessionKey, "d" + System.currentTimeMillis());
                params.put(AppConfig.numberKey, customerNumber);
                params.put(AppConfig.beneIfscKey, ifsc);
                params.put(AppConfig.beneCodeKey, beneCode);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // The reply comes back through callback to onResult, which reads its result code.
                RemittanceHandler.getInstance(context).sendRequest(callback, AppConfig.spaisaValidateBeneficiaryUrl, params);
            } else {
                // Offline path: no progress dialog is shown, so there is none to hide later.
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitle(context.getString(R.string.oops));
                messageDialog.setMessage(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds exactly the same parameters as validateBeneficiary; only the handler and URL differ.
     */
    private void deleteBeneficiary(String customerNumber, String beneCode, String ifsc) {

        try {
            if (NetworkUtils.instance.isConnected(context)) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> params = new HashMap<>();
                params.put(AppConfig.apiTokenKey, session.getUserApiToken());
                params.put(AppConfig.sessionKey, "d" + System.currentTimeMillis());
                params.put(AppConfig.numberKey, customerNumber);
                params.put(AppConfig.beneIfscKey, ifsc);
                params.put(AppConfig.beneCodeKey, beneCode);
                params.put(AppConfig.formatKey, AppConfig.jsonKey);
                // A delete reply is expected as "DEL" with the OTC in the message, which onResult
                // forwards to SPOTCActivity.
                DeleteResponseHandler.getInstance(context).sendRequest(callback, AppConfig.spaisaDeleteBeneficiaryUrl, params);
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitle(context.getString(R.string.oops));
                messageDialog.setMessage(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * The isShowing guard lets show be called again while a dialog is already up without showing
     * it twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Guarded so that onResult, which always calls this, does not dismiss a dialog that was never
     * shown, as on the login reply.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One listener handles all three buttons of the row and dispatches on the clicked view's id.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView bankView, nicknameView, accountNumberView, ifscView, typeView, validateButton, transferButton, deleteButton;

        public BeneficiaryViewHolder(View view) {
            super(view);
            bankView = view.findViewById(R.id.bank);
            nicknameView = view.findViewById(R.id.nickname);
            accountNumberView = view.findViewById(R.id.accountnumber);
            ifscView = view.findViewById(R.id.ifsc);
            typeView = view.findViewById(R.id.type);
            validateButton = view.findViewById(R.id.validates);
            transferButton = view.findViewById(R.id.trans);
            deleteButton = view.findViewById(R.id.del);

            // Listeners are set once when the holder is made, not on each bind, so a recycled
            // holder still works through getAdapterPosition.
            view.findViewById(R.id.validates).setOnClickListener(this);
            view.findViewById(R.id.trans).setOnClickListener(this);
            view.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                MessageDialog messageDialog;

                switch (view.getId()) {
                    case R.id.validates:
                        messageDialog = new MessageDialog(context, 3);
                        messageDialog.setTitle(context.getResources().getString(R.string.title));
                        messageDialog.setMessage(AppConfig.beneficiaryValidateWarning);
                        messageDialog.setNegativeButton(context.getResources().getString(R.string.no));
                        messageDialog.setPositiveButton(context.getResources().getString(R.string.yes));
                        messageDialog.showNegativeButton(true);
                        messageDialog.setNegativeButtonListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();

                            }
                        });


                        // The row is looked up when the user confirms, not when the dialog opens,
                        // so it follows the row's current position.
                        messageDialog.setPositiveButtonListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                                // The customer number comes from the session; the bene code and
                                // IFSC come from the adapter's own list.
                                validateBeneficiary(session.getCustomer(), beneficiaries.get(BeneficiaryViewHolder.this.getAdapterPosition()).getBeneCode(), beneficiaries.get(BeneficiaryViewHolder.this.getAdapterPosition()).getIfsc());
                            }
                        });
                        messageDialog.show();
                        break;
                    case R.id.trans:
                        Intent transferIntent = new Intent(context, SPTransferActivity.class);
                        // Reads AppData.beneficiaries rather than the adapter list;
                        // AllBeneficiariesFragment passes AppData.beneficiaries in, so there both
                        // refer to the same entries.
                        transferIntent.putExtra(AppConfig.beneCodeKey3, AppData.beneficiaries.get(this.getAdapterPosition()).getBeneCode());
                        transferIntent.putExtra(AppConfig.accountNameKey2, AppData.beneficiaries.get(this.getAdapterPosition()).getNickname());
                        transferIntent.putExtra(AppConfig.accountNoKey2, AppData.beneficiaries.get(this.getAdapterPosition()).getAccountNumber());
                        transferIntent.putExtra(AppConfig.ifscKey2, AppData.beneficiaries.get(this.getAdapterPosition()).getIfsc());
                        ((Activity) context).startActivity(transferIntent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                        break;
                    // Same yes/no confirmation pattern as validate; only a yes sends the delete
                    // request.
                    case R.id.del:
                        messageDialog = new MessageDialog(context, 3);
                        messageDialog.setTitle(context.getResources().getString(R.string.are));
                        messageDialog.setMessage(context.getResources().getString(R.string.del));
                        messageDialog.setNegativeButton(context.getResources().getString(R.string.no));
                        messageDialog.setPositiveButton(context.getResources().getString(R.string.yes));
                        messageDialog.showNegativeButton(true);
                        messageDialog.setNegativeButtonListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();

                            }
                        });


                        messageDialog.setPositiveButtonListener(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                                deleteBeneficiary(session.getCustomer(), beneficiaries.get(BeneficiaryViewHolder.this.getAdapterPosition()).getBeneCode(), beneficiaries.get(BeneficiaryViewHolder.this.getAdapterPosition()).getIfsc());
                            }
                        });
                        messageDialog.show();
                        break;

                }
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in again with the stored username, password, device id and registration id; no progress
     * dialog is shown, and the reply goes to onResult like the others.
     */
    private void getRegistrationDetails() {
        try {
            if (NetworkUtils.instance.isConnected(context)) {
                Map<String, String> params = new HashMap<>();

                params.put(AppConfig.uidKey, session.getUserName());
                params.put(AppConfig.pwdKey, session.getUserPassword());
                params.put(AppConfig.ipKey, session.getDeviceId());
                params.put(AppConfig.regIdKey, session.getRegId());
                params.put(AppConfig.formatKey, AppConfig.jsonKey);

                LoginHandler.getInstance(context).login(callback, session.getUserName(), session.getUserPassword(), true, AppConfig.loginUrl, params);
            } else {
                MessageDialog messageDialog = new MessageDialog(context, 3);
                messageDialog.setTitle(context.getString(R.string.oops));
                messageDialog.setMessage(context.getString(R.string.network_conn));
                messageDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }
}

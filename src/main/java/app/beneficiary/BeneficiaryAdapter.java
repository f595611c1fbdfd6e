/*
 * Shows saved beneficiaries in a RecyclerView and turns each row's buttons into server actions or
 * screen changes. Confirming delete or validate saves that row's reference and code in shared
 * adapter fields, shows the progress dialog and posts a form request. Because the adapter passes
 * itself as the listener, the reply comes back to onResult on this same object. onResult closes
 * the dialog, then opens the OTP screen for two status values or shows the server message, and
 * afterwards sends a keepalive. The transfer button opens the transfer screen with the row's
 * details and makes no server call. filter rebuilds the visible list from a full copy taken at
 * construction.
 */
package app.beneficiary;

import cn.pedant.SweetAlert.SweetAlertDialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;
import com.melvania.rbldmr.activity.RBLOTPActivity;
import com.melvania.rbldmr.activity.RBLTransferActivity;
import com.crashlytics.android.Crashlytics;

import config.AppConfig;
import config.NetworkUtils;
import app.listener.ActionCallback;
import app.listener.ResponseListener;
import app.core.api.model.Beneficiary;
import app.api.responses.BalanceRequestHandler;
import app.api.responses.SessionRefreshHandler;
import app.api.responses.SessionSaveHandler;
import app.session.SessionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own ResponseListener, so both the delete and validate requests report back to
 * onResult below.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements ResponseListener {
    public static final String TAG = "a";
    public final Context context;
    public List<Beneficiary> beneficiaries;
    public ResponseListener callback;
    public SessionStore session;
    public ProgressDialog progress;
    /**
     * Reference of the row last confirmed for delete or validate. It must be set before the
     * request goes out, because onResult forwards it to the OTP screen.
     */
    public String transactionRef = "";
    /**
     * Code of the row last confirmed; onResult forwards it to the OTP screen on both success
     * statuses.
     */
    public String beneficiaryCode = "";
    public Intent intent;
    /**
     * Full copy of the starting list. filter draws from it, so items it removes from the visible
     * list can be brought back.
     */
    public List<Beneficiary> allBeneficiaries;
    public List<Beneficiary> initialBeneficiaries;


    /**
     * Takes the list by reference and copies it twice, so filtering can empty the visible list and
     * still restore every item. The progress dialog is made non-cancelable so the user can't
     * dismiss it while a request is running.
     */
    public BeneficiaryAdapter(Context context, List<Beneficiary> beneficiaries, ActionCallback callback, ActionCallback otherCallback) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        // Points callback at this adapter, so the request handlers deliver their replies to
        // onResult.
        this.callback = this;
        this.session = new SessionStore(this.context);
        this.progress = new ProgressDialog(this.context);
        this.progress.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allBeneficiaries = new ArrayList<>();
        allBeneficiaries.addAll(beneficiaries);
        initialBeneficiaries = new ArrayList<>();
        initialBeneficiaries.addAll(beneficiaries);
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_rblbenef, parent, false);
        return new BeneficiaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BeneficiaryViewHolder holder, int position) {
        try {
            // Skips binding when the list is empty. Any exception while binding, such as a null
            // status, is logged instead of thrown.
            if (beneficiaries.size() > 0 && beneficiaries != null) {
                holder.nicknameText.setText(beneficiaries.get(position).getNickname());
                // Only an exact, case-sensitive "ACTIVE" counts as active. For example, "active"
                // or "PENDING" hide the transfer button and show the validate button instead.
                if (beneficiaries.get(position).getStatus().equals("ACTIVE")) {
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.transferButton.setVisibility(View.VISIBLE);
                    holder.validateButton.setVisibility(View.GONE);
                } else {
                    holder.activeIcon.setVisibility(View.GONE);
                    holder.transferButton.setVisibility(View.GONE);
                    holder.validateButton.setVisibility(View.VISIBLE);
                }
                holder.bankText.setText(beneficiaries.get(position).getBankName());
                holder.ifscText.setText(beneficiaries.get(position).getIfsc());
                holder.accountText.setText(beneficiaries.get(position).getAccountNumber());
                // The tags hold the bound position, but onClick reads getAdapterPosition rather
                // than these tags.
                holder.validateButton.setTag(position);
                holder.transferButton.setTag(position);
                holder.deleteButton.setTag(position);
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handles the replies to both the validate and the delete request.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            // Dismisses the progress dialog first, so it closes whatever status comes back.
            dismissProgress();
            // "RSBR0" opens the OTP screen with the stored reference and code, then finishes the
            // host. The cast needs the adapter's context to be an Activity; otherwise it throws
            // and the catch below logs it.
            if (status.equals("RSBR0")) {
                intent = new Intent(this.context, RBLOTPActivity.class);
                intent.putExtra("TransactionRefNo", transactionRef);
                intent.putExtra("BeneficiaryCode", beneficiaryCode);
                ((Activity) this.context).startActivity(intent);
                ((Activity) this.context).finish();
                ((Activity) this.context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else if (status.equals("DB0")) {
                intent = new Intent(this.context, RBLOTPActivity.class);
                // On this path a literal "0" replaces the stored reference.
                intent.putExtra("TransactionRefNo", "0");
                intent.putExtra("BeneficiaryCode", beneficiaryCode);
                ((Activity) this.context).startActivity(intent);
                ((Activity) this.context).finish();
                ((Activity) this.context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
            } else {
                SweetAlertDialog mDialog = new SweetAlertDialog(this.context, 3);
                mDialog.setTitleText(this.context.getString(R.string.oops));
                mDialog.setContentText(message);
                mDialog.show();
            }
            // Sends a session keepalive after every reply, including replies that have just
            // started the OTP screen. The list itself is not reloaded here.
            loadRecords();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the visible list, so after a filter it returns the number of matches.
        return beneficiaries.size();
    }

    /**
     * Holds one row's views and sends clicks on its three buttons to onClick, which tells them
     * apart by view id.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nicknameText;
        public ImageView activeIcon;
        public TextView bankText;
        public TextView ifscText;
        public TextView accountText;
        public TextView validateButton;
        public TextView transferButton;
        public TextView deleteButton;

        public BeneficiaryViewHolder(View view) {
            super(view);
            nicknameText = view.findViewById(R.id.nickname);
            activeIcon = view.findViewById(R.id.active);
            bankText = view.findViewById(R.id.bank);
            ifscText = view.findViewById(R.id.ifsc);
            accountText = view.findViewById(R.id.accountnumber);
            validateButton = view.findViewById(R.id.validates);
            transferButton = view.findViewById(R.id.trans);
            deleteButton = view.findViewById(R.id.del);
            // Sets listeners on the same views found above, so each click arrives carrying that
            // view's id.
            view.findViewById(R.id.validates).setOnClickListener(this);
            view.findViewById(R.id.trans).setOnClickListener(this);
            view.findViewById(R.id.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            try {
                int id = v.getId();
                SweetAlertDialog mDialog;
                switch (id) {
                    // Delete asks for confirmation first. Cancel only closes the dialog.
                    case R.id.del:
                        mDialog = new SweetAlertDialog(context, 3);
                        mDialog.setTitleText(context.getResources().getString(R.string.are));
                        mDialog.setContentText(context.getResources().getString(R.string.del));
                        mDialog.setCancelText(context.getResources().getString(R.string.no));
                        mDialog.setConfirmText(context.getResources().getString(R.string.yes));
                        mDialog.showCancelButton(true);
                        mDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        });
                        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                // Reads the position at confirm time, not when the dialog opened.
                                // The reference and code go into adapter fields so onResult can
                                // pass them to the OTP screen.
                                transactionRef = beneficiaries.get(getAdapterPosition()).getRef();
                                beneficiaryCode = beneficiaries.get(getAdapterPosition()).getBeneficiaryCode();
                                // Delete sends only the beneficiary code; the reference is kept
                                // for onResult.
                                requestDelete(beneficiaryCode);
                            }
                        });
                        mDialog.show();
                        break;
                    // Validate uses the same confirm flow as delete, but ends by requesting a new
                    // OTP.
                    case R.id.validates:
                        mDialog = new SweetAlertDialog(context, 3);
                        mDialog.setTitleText(context.getResources().getString(R.string.title));
                        mDialog.setContentText("Are you sure to active this beneficiary account?");
                        mDialog.setCancelText(context.getResources().getString(R.string.no));
                        mDialog.setConfirmText(context.getResources().getString(R.string.yes));
                        mDialog.showCancelButton(true);
                        mDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        });
                        mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                transactionRef = beneficiaries.get(getAdapterPosition()).getRef();
                                beneficiaryCode = beneficiaries.get(getAdapterPosition()).getBeneficiaryCode();
                                // Validate sends both the reference and the code.
                                validateBeneficiary(transactionRef, beneficiaryCode);
                            }
                        });
                        mDialog.show();
                        break;
                    case R.id.trans:
                        // Copies the row's code, acknowledgement number, nickname, account, bank
                        // and IFSC under AppConfig keys. It then finishes the host activity
                        // without any server call.
                        intent = new Intent(context, RBLTransferActivity.class);
                        intent.putExtra(AppConfig.beneCodeKey2, beneficiaries.get(getAdapterPosition()).getBeneficiaryCode());
                        intent.putExtra(AppConfig.orgAckNoKey, beneficiaries.get(getAdapterPosition()).getOrgAckNo());
                        intent.putExtra(AppConfig.accountNameKey, beneficiaries.get(getAdapterPosition()).getNickname());
                        intent.putExtra(AppConfig.accountNoKey, beneficiaries.get(getAdapterPosition()).getAccountNumber());
                        intent.putExtra(AppConfig.bankKey, beneficiaries.get(getAdapterPosition()).getBankName());
                        intent.putExtra(AppConfig.ifscKey, beneficiaries.get(getAdapterPosition()).getIfsc());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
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
     * Checks first so the call is harmless when the dialog is already closed.
     */
    public final void dismissProgress() {
        if (progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Checks first so repeated calls don't try to show an already visible dialog.
     */
    public final void showProgress() {
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    /**
     * Lowercases the key with the default locale and keeps each item whose nickname, bank, IFSC or
     * account number contains it. The else-if chain adds an item at most once even when several
     * fields match. For example, the key "SBI" becomes "sbi" and keeps any item whose bank or IFSC
     * contains "sbi". An empty key restores all items.
     */
    public void filter(String filterkey) {
        try {
            filterkey = filterkey.toLowerCase(Locale.getDefault());
            // Clearing beneficiaries also empties the list the caller passed in, since the adapter
            // holds that same object.
            beneficiaries.clear();
            if (filterkey.length() == 0) {
                beneficiaries.addAll(allBeneficiaries);
            } else {
                for (Beneficiary item : allBeneficiaries) {
                    if (item.getNickname().toLowerCase(Locale.getDefault()).contains(filterkey)) {
                        beneficiaries.add(item);
                    } else if (item.getBankName().toLowerCase(Locale.getDefault()).contains(filterkey)) {
                        beneficiaries.add(item);
                    } else if (item.getIfsc().toLowerCase(Locale.getDefault()).contains(filterkey)) {
                        beneficiaries.add(item);
                    } else if (item.getAccountNumber().toLowerCase(Locale.getDefault()).contains(filterkey)) {
                        beneficiaries.add(item);
                    }
                }
            }
            // Redraws everything, because any row may have been added or removed.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG + " FILTER");
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts the session token, session id, reference, beneficiary code and remitter code to the
     * resend-OTP URL, and the reply arrives at onResult. With no connection it shows the network
     * error dialog instead and sends nothing.
     */
    public final void validateBeneficiary(String ref, String beneficiaryCode) {
        try {
            if (NetworkUtils.Companion.isConnected(context)) {
                progress.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                final Map<String, String> request = new HashMap<>();
                request.put(AppConfig.apiTokenKey, session.getUserApiToken());
                request.put("SessionID", session.getSessionId());
                request.put("TransactionRefNo", ref);
                request.put("BeneficiaryCode", beneficiaryCode);
                request.put("RemitterCode", session.getRblCustomer());
                request.put(AppConfig.formatKey, AppConfig.jsonKey);
                BalanceRequestHandler.getInstance(context).sendRequest(callback, AppConfig.rblResendBeneficiaryOtpUrl, request);
            } else {
                SweetAlertDialog mDialog = new SweetAlertDialog(context, 3);
                mDialog.setTitleText(context.getString(R.string.oops));
                mDialog.setContentText(context.getString(R.string.network_conn));
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Posts the session token, session id, beneficiary code and remitter code to the deactivate
     * URL, and the reply arrives at onResult. With no connection it shows the network error dialog
     * and sends nothing.
     */
    public final void requestDelete(String beneficiaryCode) {
        try {
            if (NetworkUtils.Companion.isConnected(context)) {
                progress.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                final Map<String, String> request = new HashMap<>();
                request.put(AppConfig.apiTokenKey, session.getUserApiToken());
                request.put("SessionID", session.getSessionId());
                request.put("BeneficiaryCode", beneficiaryCode);
                request.put("RemitterCode", session.getRblCustomer());
                request.put(AppConfig.formatKey, AppConfig.jsonKey);
                SessionSaveHandler.getInstance(context).sendRequest(callback, AppConfig.rblDeactivateBeneficiaryUrl, request);
            } else {
                SweetAlertDialog mDialog = new SweetAlertDialog(this.context, 3);
                mDialog.setTitleText(this.context.getString(R.string.oops));
                mDialog.setContentText(this.context.getString(R.string.network_conn));
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
        }
    }

    /**
     * Sends only the token and session id to the keepalive URL. The anonymous listener ignores the
     * reply, so nothing on screen changes on success.
     */
    public final void loadRecords() {
        try {
            if (NetworkUtils.Companion.isConnected(context)) {
                Map<String, String> keepaliveBody = new HashMap<>();
                keepaliveBody.put(AppConfig.apiTokenKey, session.getUserApiToken());
                keepaliveBody.put("SessionID", session.getSessionId());
                keepaliveBody.put(AppConfig.formatKey, AppConfig.jsonKey);
                SessionRefreshHandler.getInstance(context).sendRequest(new ResponseListener() {
                    @Override
                    public void onResult(String status, String message) {
                        // Keepalive reply needs no handling here.
                    }
                }, AppConfig.rblKeepAliveUrl, keepaliveBody);
            } else {
                SweetAlertDialog mDialog = new SweetAlertDialog(context, 3);
                mDialog.setTitleText(context.getString(R.string.oops));
                mDialog.setContentText(context.getString(R.string.network_conn));
                mDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}

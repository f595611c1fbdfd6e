/*
 * Shows a searchable list of remittance beneficiaries and runs the per-row actions: activate,
 * delete, validate and transfer. onBindViewHolder fills rows from the beneficiaries list. The view
 * holder's click handler confirms each action in a MessageDialog, then either starts another
 * activity or sends a network request. Delete requests go through SendMoneyHandler and come back
 * through the two-argument onResult; validation requests go through TransactionRequester and come
 * back through the three-argument onResult, because the adapter registers itself as both listener
 * types. One non-cancelable ProgressDialog is shown before each request and hidden on each result,
 * while filter and refresh rebuild the displayed list from originalBeneficiaries.
 */
package app.ipay.adapter;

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
import com.melvania.ipaydmr.activity.IPayOTPActivity;
import com.melvania.ipaydmr.activity.IPayTransferActivity;

import app.beneficiary.data.BankHolder;
import app.beneficiary.network.SendMoneyHandler;
import app.beneficiary.network.TransactionRequester;
import app.session.SessionStore;
import config.AppConfig;
import config.MessageResolver;
import config.NetworkUtils;

import crash.report.ErrorLogger;
import app.main.beneficiary.model.Beneficiary;
import app.listener.ActionCallback;
import app.core.listener.ApiResponseListener;
import app.listener.ResponseListener;
import app.core.model.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dialog.MessageDialog;

public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements ResponseListener, ApiResponseListener {
    /**
     * The delete confirmation sets beneficiaryId, and the two-argument onResult later reads it to
     * build the OTP intent. sendTransfer receives serviceCode as its operator argument and
     * serviceMode as its amount argument when a row is validated.
     */
    public String beneficiaryId, serviceCode, serviceMode;
    public static final String TAG = "a";

    public final Context context;
    /**
     * beneficiaries is the list the RecyclerView shows and is the same list object the caller
     * passed in, so filter changes the caller's list in place. originalBeneficiaries is the
     * unfiltered source that filter copies matches from.
     */
    public List<Beneficiary> beneficiaries, originalBeneficiaries, backupBeneficiaries;
    /**
     * The constructor points both at this adapter, so replies to delete and validation requests
     * land in the onResult overloads below.
     */
    public ResponseListener resultCallback;
    public ApiResponseListener errorCallback;
    public SessionStore session;
    public Intent intent;
    /**
     * One dialog is shared by every request; showProgress and hideProgress check isShowing, so
     * repeated calls don't stack or fail.
     */
    public ProgressDialog progressDialog;


    /**
     * Both copies are taken from the list as it stands at construction. Later additions to the
     * caller's list reach the filter source only through refresh.
     */
    public BeneficiaryAdapter(Context context1, List<Beneficiary> mitemsList, ActionCallback actionCallback, ActionCallback actionCallback1) {
        this.beneficiaryId = "";
        this.serviceCode = "504";
        this.serviceMode = "1";
        this.context = context1;
        this.beneficiaries = mitemsList;
        this.resultCallback = this;
        this.errorCallback = this;
        // Supplies the API token, remitter id and customer number that the requests send.
        this.session = new SessionStore(context);
        progressDialog=new ProgressDialog(context);
        // Because it is not cancelable, back presses cannot close it; only hideProgress does, when
        // a reply arrives.
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.originalBeneficiaries = new ArrayList<>();
        originalBeneficiaries.addAll(beneficiaries);
        this.backupBeneficiaries = new ArrayList<>();
        backupBeneficiaries.addAll(beneficiaries);
    }

    @Override
    public int getItemCount() {
        // The count follows the displayed list, which may be filtered.
        return this.beneficiaries.size();
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, final int position) {
        try {
            if (beneficiaries.size() > 0 && beneficiaries != null) {
                holder.nicknameView.setText(beneficiaries.get(position).getNickname());


                // A status of exactly "1" shows validate, the active icon and transfer, and hides
                // activate. Any other value shows only activate. Every branch sets all four
                // visibilities because recycled holders keep the previous row's state.
                if (beneficiaries.get(position).getStatus().equals("1")) {
                    holder.validateButton.setVisibility(View.VISIBLE);
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.transferButton.setVisibility(View.VISIBLE);
                    holder.activateButton.setVisibility(View.GONE);
                } else {
                    holder.validateButton.setVisibility(View.GONE);
                    holder.activeIcon.setVisibility(View.GONE);
                    holder.transferButton.setVisibility(View.GONE);
                    holder.activateButton.setVisibility(View.VISIBLE);
                }

                holder.bankView.setText(beneficiaries.get(position).getBankName());
                holder.ifscView.setText(beneficiaries.get(position).getIfsc());
                holder.accountView.setText(beneficiaries.get(position).getAccountNumber());

                // The tags record the bind-time position, but onClick reads rows through
                // getAdapterPosition, not through these tags.
                holder.validateButton.setTag(position);
                holder.deleteButton.setTag(position);
                holder.transferButton.setTag(position);
                holder.activateButton.setTag(position);


            }

        } catch (Exception e) {
            // Any failure in binding, such as a null status, is logged and swallowed. The row then
            // keeps whatever the recycled holder last showed.
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }


    /**
     * Sends the remove request with the user's API token, the remitter id from the session, the
     * given beneficiary id and the format key. The reply arrives in onResult(String, String).
     * Offline, it shows a network error dialog instead, and no progress dialog appears.
     */
    public final void deleteBeneficiary(String beneficiaryCode) {
        try {
            boolean connected = NetworkUtils.ConnectivityChecker.isConnected(this.context);
            if (connected) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                // Shown before sending, so the hideProgress call at the start of onResult has
                // something to close.
                showProgress();
                Map<String, String> map = new HashMap();
                map.put(AppConfig.apiTokenKey, this.session.getUserApiToken());
                map.put("remitter_id", this.session.getIpayId());
                map.put("beneficiary_id", beneficiaryCode);
                map.put(AppConfig.formatKey, AppConfig.jsonKey);
                SendMoneyHandler sendMoneyHandler = SendMoneyHandler.getInstance(this.context);
                ResponseListener responseListener = this.resultCallback;
                String url = AppConfig.ipayBeneficiaryRemoveUrl;
                sendMoneyHandler.sendRequest(responseListener, url, map);

            } else {
                MessageDialog messageDialog = new MessageDialog(this.context, 3);
                String title = this.context.getString(R.string.oops);
                messageDialog.setTitle(title);
                String message = this.context.getString(R.string.network_conn);
                messageDialog.setMessage(message);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles the delete reply. Status "SEND" opens IPayOTPActivity for the beneficiaryId saved at
     * confirmation, with extra "false" set to "true" (the activate path sets it to "false"), and
     * finishes the host. Any other status shows s2 in an error dialog. The cast requires context
     * to be an Activity.
     */
    @Override
    public void onResult(String s, String s2) {
        try {
            hideProgress();
            MessageDialog messageDialog;
            if (s.equals("SEND")) {

                intent = new Intent(context, IPayOTPActivity.class);
                intent.putExtra("beneficiary_id", beneficiaryId);
                intent.putExtra("false", "true");
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

            } else {
                messageDialog = new MessageDialog(this.context, 3);
                String title = this.context.getString(R.string.oops);
                messageDialog.setTitle(title);
                messageDialog.setMessage(s2);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Handles the validation reply from sendTransfer. The response status is read only for code
     * "RVB0" with a non-null response: SUCCESS and PENDING use dialog type 2, while FAILED and any
     * other status use type 1. MessageResolver turns the response code into the title, except for
     * PENDING, which uses the Accepted string. "ERROR" and every other code show s1 under the oops
     * title.
     */
    @Override
    public void onResult(String s, String s1, ApiResponse apiResponse) {
        try {
            hideProgress();
            MessageDialog messageDialog;
            String title;
            String message;
            if (s.equals("RVB0") && apiResponse != null) {
                if (apiResponse.getStatus().equals("SUCCESS")) {
                    messageDialog = new MessageDialog(this.context, 2);
                    title = MessageResolver.resolve(this.context, apiResponse.getCode());
                    messageDialog.setTitle(title);
                    message = apiResponse.getMessage();
                    messageDialog.setMessage(message);
                } else if (apiResponse.getStatus().equals("PENDING")) {
                    messageDialog = new MessageDialog(this.context, 2);
                    title = this.context.getString(R.string.Accepted);
                    messageDialog.setTitle(title);
                    message = apiResponse.getMessage();
                    messageDialog.setMessage(message);
                } else if (apiResponse.getStatus().equals("FAILED")) {
                    messageDialog = new MessageDialog(this.context, 1);
                    title = MessageResolver.resolve(this.context, apiResponse.getCode());
                    messageDialog.setTitle(title);
                    message = apiResponse.getMessage();
                    messageDialog.setMessage(message);
                } else {
                    messageDialog = new MessageDialog(this.context, 1);
                    title = MessageResolver.resolve(this.context, apiResponse.getCode());
                    messageDialog.setTitle(title);
                    message = apiResponse.getMessage();
                    messageDialog.setMessage(message);
                }

            } else if (s.equals("ERROR")) {
                messageDialog = new MessageDialog(this.context, 3);
                title = this.context.getString(R.string.oops);
                messageDialog.setTitle(title);
                message = s1;
                messageDialog.setMessage(message);
            } else {
                messageDialog = new MessageDialog(this.context, 3);
                title = this.context.getString(R.string.oops);
                messageDialog.setTitle(title);
                message = s1;
                messageDialog.setMessage(message);

            }
            // Every branch above assigns messageDialog, so one show call covers them all.
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }

    /**
     * Puts six positional values under the AppConfig keys and posts them to ipayRechargeUrl, with
     * the reply going to the three-argument onResult. The validate button passes the customer
     * number, serviceCode, serviceMode, a millisecond request id, then the account number and IFSC
     * as field1 and field2. Offline, it shows the network error dialog instead.
     */
    public final void sendTransfer(String mobile, String operator, String amount, String requestId, String field1, String field2) {
        try {
            boolean connected = NetworkUtils.ConnectivityChecker.isConnected(this.context);
            if (connected) {
                progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();
                Map<String, String> map = new HashMap();
                map.put(AppConfig.apiTokenKey, this.session.getUserApiToken());
                map.put(AppConfig.mnKey, mobile);
                map.put(AppConfig.opKey, operator);
                map.put(AppConfig.amtKey, amount);
                map.put(AppConfig.reqIdKey, requestId);
                map.put(AppConfig.field1Key, field1);
                map.put(AppConfig.field2Key, field2);
                map.put(AppConfig.formatKey, AppConfig.jsonKey);
                TransactionRequester transactionRequester = TransactionRequester.getInstance(this.context);
                ApiResponseListener responseListener = this.errorCallback;
                String url = AppConfig.ipayRechargeUrl;
                transactionRequester.send(responseListener, url, map);

            } else {
                MessageDialog messageDialog = new MessageDialog(this.context, 3);
                String title = this.context.getString(R.string.oops);
                messageDialog.setTitle(title);
                String message = this.context.getString(R.string.network_conn);
                messageDialog.setMessage(message);
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG);
            ErrorLogger.log(e);
        }
    }


    // Inflate the custom layout
    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup mviewGroup, int mViewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(mviewGroup.getContext()).inflate(R.layout.list_ipaybenef, mviewGroup, false);

        // Return a new holder instance
        return new BeneficiaryViewHolder(view);
    }

    // Stores and recycles views as they are scrolled off screen
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nicknameView;
        public ImageView activeIcon;
        public TextView bankView;
        public TextView ifscView;
        public TextView accountView;
        /**
         * These four TextViews act as the row's buttons; their visibility depends on status in
         * onBindViewHolder.
         */
        public TextView validateButton;
        public TextView transferButton;
        public TextView deleteButton;
        public TextView activateButton;


        public BeneficiaryViewHolder(View itemView) {
            super(itemView);
            this.nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            this.activeIcon = (ImageView) itemView.findViewById(R.id.active);
            this.bankView = (TextView) itemView.findViewById(R.id.bank);
            this.ifscView = (TextView) itemView.findViewById(R.id.ifsc);
            this.accountView = (TextView) itemView.findViewById(R.id.accountnumber);
            this.validateButton = (TextView)itemView.findViewById(R.id.btn_validate);
            this.transferButton = (TextView)itemView.findViewById(R.id.trans);
            this.deleteButton = (TextView)itemView.findViewById(R.id.del);
            this.activateButton = (TextView)itemView.findViewById(R.id.validates);

            // Every action view shares this holder as its listener, so onClick tells them apart by
            // view id.
            itemView.findViewById(R.id.btn_validate).setOnClickListener(this);
            itemView.findViewById(R.id.del).setOnClickListener(this);
            itemView.findViewById(R.id.trans).setOnClickListener(this);
            itemView.findViewById(R.id.validates).setOnClickListener(this);


        }

        /**
         * Rows are looked up with getAdapterPosition when the click happens or, for confirmed
         * actions, when the yes button is pressed. The yes listeners run later, outside this try
         * block, so this catch doesn't cover exceptions thrown inside them.
         */
        @Override
        public void onClick(View v) {

            try {

                MessageDialog messageDialog;
                switch (v.getId()) {


                    // Activation only asks for confirmation. On yes, it opens IPayOTPActivity with
                    // the beneficiary id and extra "false" set to "false", then finishes the host
                    // activity; no request is sent from here.
                    case R.id.validates: {
                        messageDialog = new MessageDialog(context, 3);
                        String title = context.getResources().getString(R.string.title);
                        messageDialog.setTitle(title);
                        messageDialog.setMessage("Are you sure to active this beneficiary account?");

                        String noText = context.getResources().getString(R.string.no);
                        messageDialog.setNegativeButton(noText);
                        String yesText = context.getResources().getString(R.string.yes);
                        messageDialog.setPositiveButton(yesText);
                        messageDialog.showCancelButton(true);

                        messageDialog.setNegativeButton(new MessageDialog.DialogButtonListener() {

                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.close();
                            }
                        });
                        messageDialog.setPositiveButton(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog messageDialog) {
                                messageDialog.close();
                                Intent intent = new Intent(context, IPayOTPActivity.class);
                                intent.putExtra("beneficiary_id", beneficiaries.get(getAdapterPosition()).getBeneficiaryId());
                                intent.putExtra("false", "false");
                                ((Activity) context).startActivity(intent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
                            }
                        });
                        break;
                    }

                    // On yes, the id is stored in the field before deleteBeneficiary runs, because
                    // onResult needs it later to build the OTP intent if the server answers
                    // "SEND".
                    case R.id.del: {
                        messageDialog = new MessageDialog(context, 3);
                        String title = context.getResources().getString(R.string.are);
                        messageDialog.setTitle(title);
                        String message = context.getResources().getString(R.string.del);
                        messageDialog.setMessage(message);
                        String noText = context.getResources().getString(R.string.no);
                        messageDialog.setNegativeButton(noText);
                        String yesText = context.getResources().getString(R.string.yes);
                        messageDialog.setPositiveButton(yesText);
                        messageDialog.showCancelButton(true);
                        messageDialog.setNegativeButton(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                            }
                        });
                        messageDialog.setPositiveButton(new MessageDialog.DialogButtonListener() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                dialog.close();
                                BeneficiaryAdapter.this.beneficiaryId = BeneficiaryAdapter.this.beneficiaries.get(getAdapterPosition()).getBeneficiaryId();
                                BeneficiaryAdapter.this.deleteBeneficiary(BeneficiaryAdapter.this.beneficiaryId);
                            }
                        });
                        break;
                    }
                    // Validation needs a non-empty account number, IFSC and nickname. For example,
                    // a row with a blank IFSC gets the "something went wrong" dialog, and no
                    // request is sent.
                    case R.id.btn_validate: {
                        if (beneficiaries.get(getAdapterPosition()).getAccountNumber().length() > 0 && beneficiaries.get(getAdapterPosition()).getIfsc().length() > 0 && beneficiaries.get(getAdapterPosition()).getNickname().length() > 0) {
                            messageDialog = new MessageDialog(context, 3);
                            String title = context.getResources().getString(R.string.title);
                            messageDialog.setTitle(title);
                            messageDialog.setMessage(AppConfig.beneValidateWarning4);

                            String noText = context.getResources().getString(R.string.no);
                            messageDialog.setNegativeButton(noText);
                            String yesText = context.getResources().getString(R.string.yes);
                            messageDialog.setPositiveButton(yesText);

                            messageDialog.showCancelButton(true);
                            messageDialog.setNegativeButton(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog messageDialog) {
                                    messageDialog.close();
                                }
                            });
                            messageDialog.setPositiveButton(new MessageDialog.DialogButtonListener() {
                                @Override
                                public void onClick(MessageDialog messageDialog) {
                                    messageDialog.close();
                                    // The request id is the current time in milliseconds as a
                                    // decimal string, so each confirmed tap sends a new id unless
                                    // two taps fall within the same millisecond.
                                    sendTransfer(session.getIpayCustomer(),
                                            serviceCode,
                                            serviceMode,
                                            "" + System.currentTimeMillis(),
                                            beneficiaries.get(getAdapterPosition()).getAccountNumber(),
                                            beneficiaries.get(getAdapterPosition()).getIfsc());
                                }
                            });
                        } else {
                            messageDialog = new MessageDialog(context, 3);
                            String title = context.getString(R.string.oops);
                            messageDialog.setTitle(title);
                            String message = context.getString(R.string.something_try);
                            messageDialog.setMessage(message);

                        }

                        break;
                    }
                    // Transfer opens IPayTransferActivity with five row fields and no
                    // confirmation. It returns straight away because no dialog was built; default
                    // also returns, so only the three dialog cases reach the show call below.
                    case R.id.trans: {
                        Intent intent = new Intent(context, IPayTransferActivity.class);
                        intent.putExtra(AppConfig.beneCodeKey4, beneficiaries.get(getAdapterPosition()).getBeneficiaryId());
                        intent.putExtra(AppConfig.accountNameKey3, beneficiaries.get(getAdapterPosition()).getNickname());
                        intent.putExtra(AppConfig.accountNoKey3, beneficiaries.get(getAdapterPosition()).getAccountNumber());
                        intent.putExtra(AppConfig.bankKey3, beneficiaries.get(getAdapterPosition()).getBankName());
                        intent.putExtra(AppConfig.ifscKey3, beneficiaries.get(getAdapterPosition()).getIfsc());
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        return;
                    }
                    default:
                        return;
                }


                // Shows whichever dialog the switch built; a dialog's yes and no listeners run
                // only after this.
                messageDialog.show();
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.log(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Lowercases the query with the default locale and rebuilds beneficiaries from
     * originalBeneficiaries. An empty query restores every row; otherwise a row is kept when its
     * nickname, bank name, IFSC or account number contains the query. The else-if chain adds each
     * row at most once: for "sbi", a row whose bank and IFSC both contain it is added one time. If
     * a getter returns null, the exception skips notifyDataSetChanged and beneficiaries holds only
     * the rows added so far.
     */
    public void filter(String charText) {

        try {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing happens before matching, and it changes the caller's list as well, because
            // the adapter holds that same list object.
            beneficiaries.clear();
            if (charText.length() == 0) {
                beneficiaries.addAll(originalBeneficiaries);
            } else {
                for (Beneficiary bc : originalBeneficiaries) {
                    if (bc.getNickname().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(bc);
                    }else if (bc.getBankName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(bc);
                    }else if (bc.getIfsc().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(bc);
                    }else if (bc.getAccountNumber().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(bc);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (final Exception e) {
            e.printStackTrace();
            ErrorLogger.log(TAG + " FILTER");
            ErrorLogger.log(e);
        }
    }

    /**
     * Makes the shared BankHolder.beneficiaries list the displayed list, so later filter calls
     * clear and refill that shared list. It also takes a fresh copy as the filter source.
     */
    public void refresh() {
        beneficiaries = BankHolder.beneficiaries;
        originalBeneficiaries = new ArrayList<>(beneficiaries);
        notifyDataSetChanged();
    }

    /**
     * Checking isShowing lets every reply path call this even when no dialog is up.
     */
    public final void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Checking first means a second request made while one is running doesn't show the dialog
     * again.
     */
    public final void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }
}

/*
 * Shows a scrolling list of payment requests and handles deleting one. Each row shows amount,
 * mode, type, status, a reformatted timestamp and payment info. Tapping a row's delete view opens
 * a yes/no dialog whose confirm button calls deleteRequest with that row's id. deleteRequest shows
 * a shared progress dialog and posts the API token, id and format to the delete URL, with this
 * adapter as the ResponseListener. onResult then hides the progress dialog; on SUCCESS it asks the
 * RefreshListener to reload the list before showing the message, and any other status shows the
 * message as an error.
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

import dialog.MessageDialog;
import app.api.PaymentApi;
import config.AppConfig;
import config.NetworkUtils;
import app.core.listener.RefreshListener;
import app.listener.ResponseListener;
import app.main.model.PaymentRequest2;
import app.session.SessionStore;
import crash.report.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Displays the user's payment requests with amount, payment mode, type, status,
 *  time and payment info, and lets the user delete a request.
 */
public class MyRequestAdapter extends RecyclerView.Adapter<MyRequestAdapter.MyRequestViewHolder> implements ResponseListener {

    public static final String TAG = "k";
    public final Context context;
    public List<PaymentRequest2> requests;
    /**
     * Points at this adapter, so the payment API delivers the delete response to onResult.
     */
    public ResponseListener callback;
    /**
     * One dialog per adapter, made non-cancelable so it cannot be dismissed while a delete call is
     * pending.
     */
    public ProgressDialog progressDialog;
    public SessionStore session;
    public RefreshListener refreshListener;
    /**
     * original and backup are separate lists filled with the same elements as requests at
     * construction; later adds or removes on requests do not change them.
     */
    public List<PaymentRequest2> original;
    public List<PaymentRequest2> backup;


    public MyRequestAdapter(Context context, List<PaymentRequest2> requests, RefreshListener refreshListener) {


        this.context = context;
        this.requests = requests;
        this.callback = this;
        this.refreshListener = refreshListener;
        this.session = new SessionStore(this.context);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.original = new ArrayList<>();
        this.original.addAll(this.requests);

        this.backup = new ArrayList<>();
        this.backup.addAll(this.requests);


    }

    @Override
    public MyRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching, because the RecyclerView attaches row views itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_myreq, parent, false);
        return new MyRequestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyRequestViewHolder holder, final int position) {

        try {

            if ((this.requests.size() > 0) && (this.requests != null)) {

                holder.amountView.setText("Amount : " + this.requests.get(position).getAmt());
                holder.modeView.setText("Payment Mode : " + this.requests.get(position).getPaymentMode());
                holder.typeView.setText("Type : " + this.requests.get(position).getType());
                holder.statusView.setText("Status : " + this.requests.get(position).getStatus());
                try {
                    // The literal text "null" marks a missing time and is shown unchanged. Any
                    // other value is parsed as year-month-day, a literal T, then
                    // hours:minutes:seconds, and redisplayed as weekday abbreviation, day, full
                    // month name, year and time in the default locale. If getDateTime returns a
                    // real null, equals throws, and the catch below prints "Time : null".
                    if (!this.requests.get(position).getDateTime().equals("null")) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(this.requests.get(position).getDateTime());
                        SimpleDateFormat formatter = new SimpleDateFormat("EE dd MMMM yyyy HH:mm:ss");
                        holder.timeView.setText("Time : " + formatter.format(date));
                    } else {
                        holder.timeView.setText("Time : " + this.requests.get(position).getDateTime());
                    }


                } catch (Exception e) {
                    // A value that does not match the pattern is shown raw, so a row never loses
                    // its time text.
                    holder.timeView.setText("Time : " + this.requests.get(position).getDateTime());
                    ErrorLogger.log(TAG);
                    ErrorLogger.logException(e);
                    e.printStackTrace();
                }
                holder.infoView.setText("Payment Info : " + this.requests.get(position).getPaymentInfo());
                holder.deleteButton.setTag(position);
            }


        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {

        return requests.size();
    }

    /**
     *  Sends the API request that deletes a payment request.
     */
    public final void deleteRequest(String prId) {
        try {

            // Offline, no request is sent; the user only sees the network error dialog.
            if (NetworkUtils.instance.isNetworkAvailable(this.context)) {

                // The progress dialog opens before the request is sent, and onResult is where it
                // closes.
                this.progressDialog.setMessage(AppConfig.pleaseWaitText);
                showProgress();

                // The request body carries the stored API token, the request id and the response
                // format.
                Map<String, String> request = new HashMap<>();
                request.put(AppConfig.apiTokenKey, this.session.getUserApiToken());
                request.put(AppConfig.prIdKey, prId);
                request.put(AppConfig.formatKey, AppConfig.jsonKey);

                PaymentApi.getInstance(this.context).request(callback,
                        AppConfig.paymentRequestDeleteUrl, request);

            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(this.context.getString(R.string.network_conn));
                dialog.show();
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();

        }
    }

    /**
     * Handles an API response.
     */
    @Override
    public void onResult(String status, String message) {

        try {
            // Hiding the progress dialog first means it closes even if status is null and the
            // comparison below throws into the catch.
            hideProgress();
            if (status.equals("SUCCESS")) {

                // The listener is called with three nulls before the success dialog is shown, so
                // the reload starts while the message is displayed.
                this.refreshListener.onRefresh(null, null, null);
                MessageDialog dialog = new MessageDialog(this.context, 2);
                dialog.setTitleText(this.context.getString(R.string.success));
                dialog.setContentText(message);
                dialog.show();

            } else if (status.equals("FAILED")) {

                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            } else if (status.equals("ERROR")) {

                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            } else {
                MessageDialog dialog = new MessageDialog(this.context, 3);
                dialog.setTitleText(this.context.getString(R.string.oops));
                dialog.setContentText(message);
                dialog.show();

            }
        } catch (Exception e) {
            ErrorLogger.log(TAG);
            ErrorLogger.logException(e);
            e.printStackTrace();
        }

    }

    /**
     * Non-static so click handling can reach the adapter's context, requests and deleteRequest.
     */
    public class MyRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView amountView;
        public TextView modeView;
        public TextView timeView;
        public TextView infoView;
        public TextView deleteButton;
        public TextView typeView;
        public TextView statusView;

        public MyRequestViewHolder(View view) {
            super(view);

            amountView = (TextView) view.findViewById(R.id.amt);
            modeView = (TextView) view.findViewById(R.id.mode);
            typeView = (TextView) view.findViewById(R.id.type);
            statusView = (TextView) view.findViewById(R.id.status);
            timeView = (TextView) view.findViewById(R.id.time);
            infoView = (TextView) view.findViewById(R.id.info);
            deleteButton = (TextView) view.findViewById(R.id.delete);

            // The holder itself handles clicks on the delete view; onClick dispatches on the view
            // id.
            view.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.delete: {

                        // Confirmation dialog: No just closes it, and Yes closes it and then
                        // starts the delete.
                        MessageDialog dialog = new MessageDialog(context, 3);
                        dialog.setTitleText(context.getResources().getString(R.string.are));
                        dialog.setContentText(context.getResources().getString(R.string.delete_my));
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
                                dialog.close();
                                // The row's position is read when the user confirms, not when the
                                // dialog opened, so the id comes from the row's current place in
                                // requests.
                                deleteRequest(requests.get(getAdapterPosition()).getPrid());
                            }
                        });
                        dialog.show();


                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG);
                ErrorLogger.logException(e);
                e.printStackTrace();
            }

        }

    }


    /**
     * Dismisses only when showing, so a second onResult or extra call does nothing.
     */
    public final void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Shows only when hidden, so repeated deletes reuse the one open dialog.
     */
    public final void showProgress() {
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

}

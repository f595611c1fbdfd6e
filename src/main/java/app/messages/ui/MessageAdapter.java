/*
 * Shows a list of message items, each with a formatted time, its text and a delete icon, and
 * handles deleting one item on the server. Tapping the icon opens a confirmation dialog.
 * Confirming calls sendDeleteRequest with the item's id, which posts the id and the session's API
 * token through StatusApi and names this adapter as the response listener. The reply arrives in
 * onResult, which either asks the outside RefreshListener to refresh or shows the server's
 * message. The adapter never removes a row itself, so the list changes only when its owner
 * supplies new data. Exceptions in binding, requests and clicks are logged to Crashlytics and
 * swallowed.
 */
package app.messages.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import app.api.StatusApi;
import app.messages.model.MessageItem;
import app.session.SessionStore;
import config.AppConfig;
import config.NetworkUtils;

import com.crashlytics.android.Crashlytics;
import app.core.listener.RefreshListener;
import app.listener.ResponseListener;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements ResponseListener {

    public static final String TAG = "a";

    public final Context context;
    /**
     * Backing list for both getItemCount and binding. The caller's list is stored as given, not
     * copied, so a change the caller makes is seen on the next bind.
     */
    public List<MessageItem> messages;
    public List<MessageItem> visibleMessages;
    /**
     * Points at this adapter, so server replies to delete requests come back to onResult below.
     */
    public ResponseListener listener;

    /**
     * Outside listener that is told to refresh after a successful delete.
     */
    public RefreshListener callback;

    public SessionStore sessionManager;
    public ProgressDialog progressDialog;

    public List<MessageItem> allMessages;


    public MessageAdapter(Context context, List<MessageItem> messages, RefreshListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = this;
        this.callback = listener;
        sessionManager = new SessionStore(this.context);
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both lists are copies taken once, at construction, so later changes to messages do not
        // reach them.
        allMessages = new ArrayList<MessageItem>();
        allMessages.addAll(this.messages);

        visibleMessages = new ArrayList<MessageItem>();
        visibleMessages.addAll(this.messages);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        try {
            if (messages.size() > 0 && messages != null) {
                // A date that is present is reformatted for display; formatDate falls back to the
                // raw text if it cannot parse it.
                if (messages.get(position).getDate() != null)
                    holder.timeView.setText(formatDate(messages.get(position).getDate()));
                else holder.timeView.setText(messages.get(position).getDate());
                holder.messageView.setText(messages.get(position).getMessage());
                // Keeps the bound position on the icon. The delete flow does not read this tag; it
                // uses getAdapterPosition when the user confirms.
                holder.deleteButton.setTag(position);
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * With no connection it shows a dialog and sends nothing. Otherwise it builds the form fields
     * (token, id, format) and hands them to StatusApi, which reports back through listener, that
     * is, onResult.
     */
    public final void sendDeleteRequest(String id) {
        try {
            if (NetworkUtils.instance.isConnected(context)) {
                Map<String, String > initMap = new HashMap<>();
                initMap.put(AppConfig.apiTokenKey, sessionManager.getUserApiToken());
                initMap.put(AppConfig.idKey, id);
                initMap.put(AppConfig.formatKey, AppConfig.jsonKey);
                StatusApi.getInstance(context).requestStatus(listener, AppConfig.clearNotificationsUrl, initMap);
            } else {
                SweetAlertDialog pDialog = new SweetAlertDialog(context, 3);
                pDialog.setTitleText(context.getString(R.string.oops));
                pDialog.setContentText(context.getString(R.string.network_conn));
                pDialog.show();
            }

        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            // The comparison is case-sensitive, so any value other than exactly "SUCCESS" shows
            // the server message. A null result throws, and the exception is logged.
            if (result.equals("SUCCESS")) {
                if (callback != null) {
                    // Three empty strings are passed. The deleted row stays on screen unless this
                    // listener reloads the data.
                    callback.onRefresh("", "", "");
                }
            } else {
                SweetAlertDialog pDialog = new SweetAlertDialog(context, 3);
                pDialog.setTitleText(context.getString(R.string.oops));
                pDialog.setContentText(message);
                pDialog.show();
            }
        } catch (Exception e) {
            Crashlytics.log(TAG);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
        return new MessageViewHolder(v);
    }

    /**
     * Reads an ISO-style local time and returns it day-first on a 12-hour clock, for example a
     * time of 14:05:00 becomes 02:05 PM. Text that fails to parse is returned unchanged.
     * DateFormat.parse stops once the pattern is matched, so trailing fractions or a zone suffix
     * are ignored, and the time is read in the device's default zone.
     */
    public final String formatDate(String rawDate) {
        try {
            // New formatters are made on each call because SimpleDateFormat keeps mutable state
            // and is not thread-safe.
            SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = inputFormatter.parse(rawDate);
            SimpleDateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            return outputFormatter.format(date);
        } catch(Exception e) {
            e.printStackTrace();
            return rawDate;
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView timeView, messageView;
        public ImageView deleteButton;

        public MessageViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
            messageView = (TextView) itemView.findViewById(R.id.text_msg);
            deleteButton = (ImageView) itemView.findViewById(R.id.ic_delete);
            // Only the delete icon gets a listener, so taps elsewhere on the row do nothing.
            itemView.findViewById(R.id.ic_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.ic_delete) {
                    final SweetAlertDialog dialog = new SweetAlertDialog(MessageAdapter.this.context, 3);
                    dialog.setTitleText(MessageAdapter.this.context.getResources().getString(
                            R.string.are));
                    dialog.setContentText(MessageAdapter.this.context.getResources().getString(
                            R.string.delete_notifications));
                    dialog.setCancelText(MessageAdapter.this.context.getResources().getString(
                            R.string.no));
                    dialog.setConfirmText(MessageAdapter.this.context.getResources().getString(
                            R.string.yes));
                    dialog.showCancelButton(true);
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                        }
                    });
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            // The position is read when the user confirms, not when the icon was
                            // tapped, so it matches the row's current index in messages.
                            sendDeleteRequest(messages.get(getAdapterPosition()).getId());
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                Crashlytics.log(TAG);
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

}

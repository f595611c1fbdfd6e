/*
 * Shows a list of accounts and narrows it in place. The adapter displays the caller's list and
 * keeps a private copy, taken at construction, as the source for filtering.
 */
package com.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvania.R;

import app.core.listener.AdapterListener;
import app.model.AccountItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Lists downline users (user name, name, balance), filtered by user name or name. */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {
    public final Context context;
    public List<AccountItem> users;
    public List<AccountItem> allUsers;
    public AdapterListener listener;

    public UserAdapter(Context context, List<AccountItem> users, AdapterListener listener) {
        this.context = context;
        // Stored by reference, not copied, so filter clears and refills the caller's own list.
        this.users = users;
        this.listener = listener;
        // A snapshot taken at construction, so accounts added to the caller's list later disappear
        // at the next filter call.
        allUsers = new ArrayList<>();
        allUsers.addAll(this.users);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.usernameView.setText("User Name : " + users.get(position).getUsername());
        holder.nameView.setText("Name : " + users.get(position).getName());
        holder.balanceView.setText("Balance : " + users.get(position).getBalance());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void filter(String charText) {
        // Both sides are lowercased in the default locale, so "ra" matches the user name "Ravi01"
        // or the name "Kiran". An empty query matches every account and restores the full list.
        charText = charText.toLowerCase(Locale.getDefault());
        users.clear();
        for (AccountItem item : allUsers) {
            if (item.getUsername().toLowerCase(Locale.getDefault()).contains(charText)
                    || item.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                users.add(item);
            }
        }
        // A full refresh, since rows may have been removed anywhere in the list.
        notifyDataSetChanged();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView usernameView;
        public TextView nameView;
        public TextView balanceView;

        public UserViewHolder(View itemView) {
            super(itemView);
            usernameView = (TextView) itemView.findViewById(R.id.username);
            nameView = (TextView) itemView.findViewById(R.id.name);
            balanceView = (TextView) itemView.findViewById(R.id.balance);
        }
    }
}

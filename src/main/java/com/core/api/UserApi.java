/*
 * Fetches a list of downline users through the inherited send request and turns the JSON reply
 * into AccountItem objects. A caller starts with requestUsers. The parse override then fills
 * accounts, publishes them to AppData.accounts and reports to the listener with the task tag USER
 * or ELSE.
 */
package com.core.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.AppData;
import app.model.AccountItem;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.session.SessionStore;

/** Loads the downline users of one role (username, name, balance, userid) into AppData.accounts. */
public class UserApi extends ApiRequest {
    public static final String TAG = UserApi.class.getSimpleName();

    /**
     * Shared instance built by the first getInstance call. Later calls return it and ignore their
     * context argument.
     */
    public static UserApi instance;
    public List<AccountItem> accounts;

    public UserApi(Context context) {
        super(context);
    }

    public static UserApi getInstance(Context context) {
        if (instance == null) {
            instance = new UserApi(context);
            new SessionStore(context);
        }
        return instance;
    }

    public void requestUsers(final ResponseListener listener, String url, final Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        accounts = new ArrayList<>();
        // The replies "null", "" and "[]" count as no users. In that case AppData.accounts keeps
        // its earlier list and only the local field is emptied.
        if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AccountItem user = new AccountItem();
                // Each object must carry all four string fields. A missing one makes getString
                // throw, and the exception leaves parse before anything is published.
                user.setUsername(object.getString("username"));
                user.setName(object.getString("name"));
                user.setBalance(object.getString("balance"));
                user.setUserId(object.getString("userid"));
                accounts.add(user);
            }
            AppData.accounts = accounts;
            listener.onResult("USER", "Load");
        } else {
            listener.onResult("ELSE", "No Users Found");
        }
    }
}

/*
 * Sends a request through ApiRequest.send. In parse, it turns the JSON array reply into
 * SpinnerItems, with the id as key and the name as label. It stores the result in AppData.packages
 * and tells the listener, or reports that nothing was found.
 */
package app.core.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.data.AppData;
import app.core.model.SpinnerItem;
import app.listener.ResponseListener;
import app.network.ApiRequest;
import app.session.SessionStore;

/** Loads the packages a new downline user can get (id, name) into AppData.packages. */
public class PackageListRequest extends ApiRequest {
    public static final String TAG = PackageListRequest.class.getSimpleName();

    public static PackageListRequest instance;
    public List<SpinnerItem> packages;

    public PackageListRequest(Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call, using that call's context. Later calls return it
     * unchanged.
     */
    public static PackageListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PackageListRequest(context);
            new SessionStore(context);
        }
        return instance;
    }

    public void sendRequest(final ResponseListener listener, String url, final Map<String, String> params) {
        send(listener, url, params);
    }

    @Override
    protected void parse(String response) throws Exception {
        // A fresh list is made on every reply, so items never pile up across calls. On an empty
        // reply, AppData.packages keeps its previous list.
        packages = new ArrayList<>();
        // Only the exact texts null, empty and [] count as no packages. A reply such as "[ ]"
        // passes this test, parses to zero items, publishes an empty list and still sends PK. Text
        // that is not a JSON array throws out of parse.
        if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                packages.add(new SpinnerItem(object.getString("id"), object.getString("name")));
            }
            AppData.packages = packages;
            // The PK tag tells the listener that AppData.packages has just been replaced.
            listener.onResult("PK", "Load");
        } else {
            // The ELSE tag, with a readable message, marks the empty-reply case.
            listener.onResult("ELSE", "No Packages Found");
        }
    }
}

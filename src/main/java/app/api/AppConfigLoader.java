/*
 * Fetches the app's site and money-transfer settings with a form POST and reports the outcome to a
 * ResponseListener as a tag and message pair. A JSON object body is saved through SessionStore,
 * and three RblDmrSettings are published to SpaDmrHolder, AppRegistry and BankHolder before the
 * listener gets SET. The bodies null, empty and [] give ELSE, and a parse failure gives ERROR plus
 * an ErrorLogger report. HTTP failures map from status code to AppConfig messages. Use getInstance
 * first, since it creates the static prefs. Call sendRequest before any response, since it stores
 * the listener both handlers use.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import config.AppConfig;
import app.beneficiary.data.BankHolder;
import app.listener.ResponseListener;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import com.app.rbldmr.model.RblDmrSettings;
import app.registry.AppRegistry;
import app.session.SessionStore;
import com.app.spadmr.store.SpaDmrHolder;
import crash.report.ErrorLogger;

public class AppConfigLoader implements Response.Listener<String>, Response.ErrorListener
{
    public static final String logTag = "f0";

    /**
     * Created once by getInstance. Later calls reuse it and ignore the Context they pass.
     */
    public static AppConfigLoader instance;
    public RequestQueue requestQueue;
    /**
     * A single slot. A second sendRequest before the first answer arrives replaces it, and both
     * responses then reach the later listener.
     */
    public ResponseListener callback;
    public static SessionStore prefs;

    public RblDmrSettings spaSettings;
    public RblDmrSettings rblSettings;
    public RblDmrSettings ipaySettings;
    public String spaProviderName = "IMPS";
    public String rblProviderName = "IMPS";
    public String dmrProviderName = "IMPS";
    public String ipayProviderName = "IMPS";
    /**
     * Holds the last URL plus parameter names, so ErrorLogger reports show which call failed. It
     * reads blank until the first sendRequest.
     */
    public String lastRequestInfo = "blank";

    public AppConfigLoader(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    public static AppConfigLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigLoader(context);
            prefs = new SessionStore(context);
        }
        return instance;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            // Volley leaves networkResponse null when no HTTP answer came back, for example on
            // timeout or no connection. That case gets the generic internal error text.
            if (null == response || null == response.data) {
                callback.onResult("ERROR", AppConfig.internalServerErrorText);
            } else {

                if (null != response && null != response.data) {

                    int statusCode = 0;
                    if (null != response) {
                        statusCode = response.statusCode;
                    }

                    // Example: a 503 with a body yields AppConfig.maintenanceMessage. A 502 or 401
                    // falls to the final else and yields internalServerErrorText.
                    if (statusCode == 404) {
                        callback.onResult("ERROR", AppConfig.notFoundMessage);
                    } else if (statusCode == 500) {
                        callback.onResult("ERROR", AppConfig.genericErrorMessage);
                    } else if (statusCode == 503) {
                        callback.onResult("ERROR", AppConfig.maintenanceMessage);
                    } else if (statusCode == 504) {
                        callback.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                    } else {
                        callback.onResult("ERROR", AppConfig.internalServerErrorText);
                    }
                    if(AppConfig.offlineMode) Log.e(logTag,"onErrorResponse  :: "+error.getMessage());
                }
            }
        }catch (Exception e)
        {
            // Reached if the listener itself threw. It is then called once more with the generic
            // text, and a second throw would escape this method.
            e.printStackTrace();
            callback.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // Runs after every path above, including the catch, so each Volley failure is reported
        // once with the request's URL and parameter names.
        ErrorLogger.log(new Exception(lastRequestInfo + " " + error.toString()));
    }

    public void sendRequest(ResponseListener callback, final String url, final Map<String, String> params) {
        this.callback = callback;
        Request<String> jsObjRequest = new FormPostRequest(url,params, this, this);
        if (AppConfig.offlineMode) Log.e(logTag, url.toString() + params.toString());
        // Only the key set is kept, e.g. a URL followed by [a, b], so parameter values do not
        // reach the error report.
        this.lastRequestInfo = url.toString() + params.keySet().toString();
        // Five-minute first timeout with one retry. A multiplier of 1.0f doubles it to 600000 ms
        // on the retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    @Override
    public void onResponse(final String response) {
        JSONObject jsonObject;
        try {
            // New settings objects are made on every response, before the sentinel check. An ELSE
            // or ERROR outcome leaves these fields empty while the static holders keep the
            // previous objects.
            spaSettings = new RblDmrSettings();
            rblSettings = new RblDmrSettings();
            ipaySettings = new RblDmrSettings();
            // The check runs before parsing, so the literal bodies null, empty and [] reach the
            // ELSE branch instead of the catch block.
            if(!response.equals("null") && !response.equals("") && !response.equals("[]"))
            {
                jsonObject = new JSONObject(response);
                // A missing key makes getString throw. The listener then gets ERROR, and nothing
                // is saved or published.
                String website_name = jsonObject.getString("websitename");
                String support_contact = jsonObject.getString("supportcontact");
                String support_email = jsonObject.getString("supportemail");
                String support_address = jsonObject.getString("supportaddress");
                String support_hours = jsonObject.getString("supporthrs");
                String show_background = jsonObject.getString("showbackground");
                String background_image_path = jsonObject.getString("backgroundimagepath");
                String is_user_name_mobile_number = jsonObject.getString("isusernamemobilenumber");
                String supportcall_button_number = jsonObject.getString("supportcallbuttonnumber");

                String check_gst = jsonObject.getString("checkgst");
                String force_gst = jsonObject.getString("forcegst");
                String gst_fields_readonly = jsonObject.getString("gstfieldsreadonly");
                String allow_gst_skip = jsonObject.getString("allowgstskip");

                // A JSON null for this key reads back as the string null and skips the block. A
                // non-object value makes getJSONObject throw, turning the whole response into
                // ERROR.
                if(jsonObject.has("spaisadmr") && !jsonObject.getString("spaisadmr").equals("null"))
                {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("spaisadmr");

                    spaProviderName = jsonObject1.getString("name");
                    spaSettings.setName(jsonObject1.getString("name"));
                    spaSettings.setMinAmt(jsonObject1.getString("minamt"));
                    spaSettings.setMaxAmt(jsonObject1.getString("maxamt"));
                    spaSettings.setDisplayMessage(jsonObject1.getString("displaymessage"));
                    spaSettings.setValidationMessage(jsonObject1.getString("validationmessage"));
                }

                if(jsonObject.has("rbldmr") && !jsonObject.getString("rbldmr").equals("null"))
                {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("rbldmr");
                    rblProviderName = jsonObject1.getString("name");
                    rblSettings.setName(jsonObject1.getString("name"));
                    rblSettings.setMinAmt(jsonObject1.getString("minamt"));
                    rblSettings.setMaxAmt(jsonObject1.getString("maxamt"));
                    rblSettings.setDisplayMessage(jsonObject1.getString("displaymessage"));
                    rblSettings.setValidationMessage(jsonObject1.getString("validationmessage"));
                }

                if(jsonObject.has("ipaydmr") && !jsonObject.getString("ipaydmr").equals("null"))
                {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("ipaydmr");
                    ipayProviderName = jsonObject1.getString("name");
                    ipaySettings.setName(jsonObject1.getString("name"));
                    ipaySettings.setMinAmt(jsonObject1.getString("minamt"));
                    ipaySettings.setMaxAmt(jsonObject1.getString("maxamt"));
                    ipaySettings.setDisplayMessage(jsonObject1.getString("displaymessage"));
                    ipaySettings.setValidationMessage(jsonObject1.getString("validationmessage"));
                }

                // Seventeen String arguments matched by position. Keep this order in line with
                // saveUserSettings, because a swap still compiles.
                prefs.saveUserSettings(website_name, support_contact, support_email, support_address, support_hours, show_background, background_image_path, check_gst, force_gst, gst_fields_readonly, allow_gst_skip, is_user_name_mobile_number, spaProviderName, rblProviderName, dmrProviderName, ipayProviderName, supportcall_button_number);
                SpaDmrHolder.settings = spaSettings;
                AppRegistry.userStore = rblSettings;
                BankHolder.limitConfig = ipaySettings;
                // SET is sent only after the save and all three holder updates, so the listener
                // can read them at once.
                this.callback.onResult("SET", "Setting");
            }
            else
            {
                this.callback.onResult("ELSE", "Server not Responding!");
            }
        } catch (Exception e) {
            // ERROR goes out first, then the raw body is logged with the request info. If the
            // listener threw while handling SET, it receives this second result as well.
            this.callback.onResult("ERROR", "Something wrong happening!!");
            ErrorLogger.log(new Exception(lastRequestInfo + " " + response));
            if (AppConfig.offlineMode) Log.e(logTag, e.toString());
        }
        if (AppConfig.offlineMode) Log.e(logTag, "Response  :: " + response);
    }
}

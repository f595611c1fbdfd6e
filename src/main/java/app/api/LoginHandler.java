/*
 * Sends a login form POST and, on a successful reply, writes the user's profile, feature switches,
 * KYC data, last recharge and notices into SessionStore before telling the caller. login stores
 * the credentials and a status value in fields, adds the app version to the parameters and queues
 * the request. The singleton itself is the Volley listener, so onResponse or onErrorResponse later
 * reads those same fields. onResponse branches on the reply's statuscode: SUCCESS and LOGINOTP
 * save a session only when otpstatus has the expected value, while FAILED and other codes go
 * straight to the listener.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.core.model.Notice;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import crash.report.ErrorLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both Volley callbacks are implemented here, so every request this class queues reports back to
 * the shared instance rather than to a per-request object.
 */
public class LoginHandler implements Response.Listener<String>, Response.ErrorListener {

    public static final String TAG = LoginHandler.class.getSimpleName();
    /**
     * The first getInstance call creates this, and later calls reuse it.
     */
    public static LoginHandler instance;
    /**
     * Every login call overwrites this; callbacks use the value from the most recent call.
     */
    public ResponseListener listener;
    public RequestQueue requestQueue;
    /**
     * The context given at construction; both save paths in onResponse pass it to
     * saveLoginSession.
     */
    public Context context;
    /**
     * login sets this to "login" for a silent login and "logout" otherwise. Only the SUCCESS path
     * writes it into the session; LOGINOTP always saves "logout".
     */
    public String status = "logout";
    /**
     * Copied from the latest login call so that onResponse can put the credentials into the saved
     * session.
     */
    public String mobile;
    public String password;
    public boolean loggedIn = false;
    /**
     * Rebuilt at the start of each onResponse; it reaches AppData and SessionStore only when a
     * session is saved.
     */
    public List<Notice> notices;

    /**
     * Assigned only in getInstance, so getInstance must have run before a reply reaches the save
     * paths in onResponse.
     */
    public static SessionStore sessionStore;
    /**
     * Holds the URL of the latest login without its parameters and prefixes every ErrorLogger
     * message; it is "blank" until the first login.
     */
    public String debugInfo = "blank";

    /**
     * The queue comes from RequestQueueProvider, so this handler shares it with the loaders that
     * obtain their queue the same way.
     */
    public LoginHandler(Context context)
    {
        this.context = context;
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }


    /**
     * Only the first call's context is used; it becomes both the handler's context and the context
     * of the SessionStore.
     */
    public static LoginHandler getInstance(Context context) {
        if(instance == null) {
            instance = new LoginHandler(context);
            sessionStore = new SessionStore(context);
        }
        return instance;
    }



    /**
     * Sends a readable message to the listener first and then logs the failure to ErrorLogger,
     * whichever branch ran.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;

            // Volley leaves networkResponse null when no HTTP reply arrived, for example on a
            // timeout or a lost connection, so those cases take the else branch.
            if (response != null && response.data != null) {
                int code = 0;

                if (response != null) {
                    code = response.statusCode;
                }

                // Only four codes get their own message; a 401 or 502 reply, for example, falls
                // through to internalServerErrorText.
                if (code == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (code == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (code == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                } else if (code == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                } else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }


                // Print Error for informational purposes
                if (AppConfig.offlineMode) {
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                this.listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            // If the listener call inside the try throws, the listener is called a second time
            // here with the generic text.
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        // The log entry joins the login URL to Volley's description of the error.
        ErrorLogger.log(new Exception(debugInfo + " " + error.toString()));
    }



    /**
     * Needs a non-null listener and a mutable params map. The queued request has a 300000 ms
     * timeout and one retry, and Volley raises the retry's timeout to 600000 ms because the
     * backoff multiplier is 1.0. Results arrive later through onResponse or onErrorResponse, never
     * from this method.
     */
    public void login(ResponseListener listener, String mobile, String password, boolean silentLogin, String requestUrl, Map<String, String> params) {

        // This writes into the caller's own map, so a map wrapped by Collections.unmodifiableMap
        // throws UnsupportedOperationException here, before anything is queued.
        params.put(AppConfig.versionKey, AppConfig.appVersion);

        // Only the URL is kept here, so parameter values stay out of the ErrorLogger messages.
        debugInfo = requestUrl.toString();

        this.listener = listener;
        this.mobile = mobile;
        this.password = password;
        this.loggedIn = silentLogin;

        // For example, silentLogin true sets status to "login", and a later SUCCESS reply stores
        // that value as the session status.
        if(silentLogin) {
            status = "login";
        }
        else {
            status = "logout";
        }


        // When the extra Runnable runs, it puts this call's listener back into the shared field,
        // replacing any listener a later login stored there.
        Request<String> postRequest = new FormPostRequest(requestUrl, params, new Runnable() {
            @Override
            public void run() {
                LoginHandler.this.listener = listener;
            }
        }, this, this);

        // Print Request Object
        if (AppConfig.offlineMode) {
            // Logged only in offline mode; unlike debugInfo, this line includes the parameter
            // values.
            Log.e(TAG, requestUrl.toString() + params.toString());
        }

        // Setting timeout of 5 mins
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, 1, 1.0f));

        // Adding our request to request queue.
        requestQueue.add(postRequest);

    }



    /**
     * When the body parses, most branches end with one listener call. The exception is a SUCCESS
     * or LOGINOTP reply whose otpstatus check fails: nothing is saved and the listener is not
     * called.
     */
    @Override
    public void onResponse(String response)
    {
        try {


            // Reset first, so a reply that fails or saves nothing leaves this field empty or
            // partly filled while AppData.notices keeps the previous list.
            notices = new ArrayList<>();


            // These three bodies mean there is no usable reply. A null body throws
            // NullPointerException here and is reported through the catch block.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                listener.onResult("ELSE", "Server not Responding!");
            }
            else {

                // The body must be a JSON object; an array or plain text throws JSONException and
                // ends as "ERROR".
                JSONObject jsonResponse = new JSONObject(response);

                // Both keys are required. statusMessage is the text given to the listener in the
                // SUCCESS, LOGINOTP, FAILED and unknown-code branches.
                String statuscode = jsonResponse.getString("statuscode");
                String statusMessage = jsonResponse.getString("status");

                if (statuscode.equals("SUCCESS")) {


                    // Each getString below throws JSONException if its key is absent, so a reply
                    // missing any one field ends in the catch block before anything is saved.
                    // Numeric JSON values come back as text; for example, 150 becomes "150".
                    String balance = jsonResponse.getString("balance");
                    String dmrBalance = jsonResponse.getString("dmrbalance");


                    String lastLogin = jsonResponse.getString("lastlogin");
                    String lastActivity = jsonResponse.getString("lastactivity");
                    String email = jsonResponse.getString("email");

                    String showAd = jsonResponse.getString("showad");
                    String addUnitId = jsonResponse.getString("addunitid");
                    String enableMobile = jsonResponse.getString("enablemobile");
                    String enableDth = jsonResponse.getString("enabledth");
                    String enableDataCard = jsonResponse.getString("enabledatacard");

                    String enablePostpaid = jsonResponse.getString("enablepostpaid");
                    String enableElectricity = jsonResponse.getString("enableelectricity");
                    String enableGas = jsonResponse.getString("enablegas");
                    String enableInsurance = jsonResponse.getString("enableinsurance");
                    String enableMoneyTransferImps = jsonResponse.getString("enablemoneytransferimps");


                    String enableDthConnection = jsonResponse.getString("enabledthconnection");
                    String enableBusBooking = jsonResponse.getString("enablebusbooking");
                    String enableLandline = jsonResponse.getString("enablelandline");
                    String enableWaterBill = jsonResponse.getString("enablewaterbill");


                    String firstName = jsonResponse.getString("firstname");
                    String lastName = jsonResponse.getString("lastname");
                    String dob = jsonResponse.getString("dob");
                    String role = jsonResponse.getString("role");
                    String allowaddbalance = jsonResponse.getString("allowaddbalance");
                    String allowreversebalance = jsonResponse.getString("allowreversebalance");
                    String allowrequestpayment = jsonResponse.getString("allowrequestpayment");
                    String allowupdatepaymentrequests = jsonResponse.getString("allowupdatepaymentrequests");
                    String otpstatus = jsonResponse.getString("otpstatus");
                    // Only the SUCCESS branch reads apiToken; the LOGINOTP branch saves "0" in its
                    // place.
                    String token = jsonResponse.getString("apiToken");


                    String showbackground = jsonResponse.getString("showbackground");
                    String backgroundimagepath = jsonResponse.getString("backgroundimagepath");

                    String enableclareimps = jsonResponse.getString("enableclareimps");
                    String separatedmrbalance = jsonResponse.getString("separatedmrbalance");

                    String iconpath = jsonResponse.getString("iconpath");

                    String enablemembers = jsonResponse.getString("enablemembers");
                    String aadhaarnumber = jsonResponse.getString("aadhaarnumber");
                    String pancard = jsonResponse.getString("pancard");
                    String gstin = jsonResponse.getString("gstin");
                    String isaadharverified = jsonResponse.getString("isaadharverified");
                    String ispancardverified = jsonResponse.getString("ispancardverified");
                    String isgstinverified = jsonResponse.getString("isgstinverified");
                    String aadhaarfilepath = jsonResponse.getString("aadhaarfilepath");
                    String pancardfilepath = jsonResponse.getString("pancardfilepath");
                    String validateaadharandpan = jsonResponse.getString("validateaadharandpan");

                    String showcustomermobileinelectricity = jsonResponse.getString("showcustomermobileinelectricity");
                    String enabletranservedmr = jsonResponse.getString("enabletranservedmr");


                    String downlinemasterdistpackage = jsonResponse.getString("downlinemasterdistpackage");
                    String downlinedistributorpackage = jsonResponse.getString("downlinedistributorpackage");
                    String downlineretailerpackage = jsonResponse.getString("downlineretailerpackage");

                    String enableekoimps = jsonResponse.getString("enableekoimps");
                    String allowcreatevendor = jsonResponse.getString("allowcreatevendor");
                    String allowcreatedealer = jsonResponse.getString("allowcreatedealer");
                    String allowcreatemdealer = jsonResponse.getString("allowcreatemdealer");
                    String allowcreatesdealer = jsonResponse.getString("allowcreatesdealer");

                    String saleTarget = jsonResponse.getString("saletarget");
                    String totalSales = jsonResponse.getString("totalsales");
                    String remainingTarget = jsonResponse.getString("remainingtarget");
                    String enableInstantPayDmr = jsonResponse.getString("enableinstantpaydmr");
                    String enablemPlan = jsonResponse.getString("enablemplan");

                    String enablePg = jsonResponse.getString("enablepg");
                    String pgMinAmt = jsonResponse.getString("pgminamt");
                    String pgMaxAmt = jsonResponse.getString("pgmaxamt");



                    // These three keys are required even though the kyc object below is optional.
                    String enableKyc = jsonResponse.getString("enablekyc");
                    String kycStatus = jsonResponse.getString("kycstatus");
                    String kycRemark = jsonResponse.getString("kycremark");



                    String kycAadhaarNumber = "";
                    String kycPan = "";
                    String kycAadhaarFilePath = "";
                    String kycAadhaar2FilePath = "";
                    String kycPanFilePath = "";
                    String kycProfilePicturePath = "";
                    String kycShopPicturePath = "";

                    // getString returns the text "null" for a JSON null, so this check skips both
                    // a missing key and "kyc": null, and the seven values stay empty strings. An
                    // object that is present must contain all seven keys.
                    if(jsonResponse.has("kyc") && !jsonResponse.getString("kyc").equals("null")) {

                        JSONObject kycObject = jsonResponse.getJSONObject("kyc");

                        kycAadhaarNumber = kycObject.getString("aadhaarnumber");
                        kycPan = kycObject.getString("pancard");
                        kycAadhaarFilePath = kycObject.getString("aadhaarfilepath");
                        kycAadhaar2FilePath = kycObject.getString("aadhaarfile2path");
                        kycPanFilePath = kycObject.getString("pancardfilepath");
                        kycProfilePicturePath = kycObject.getString("profilepicturepath");
                        kycShopPicturePath = kycObject.getString("shoppicturepath");

                    }

                    // The notices key must exist and hold an array; an empty array just leaves the
                    // list empty.
                    JSONArray noticesArray = jsonResponse.getJSONArray("notices");

                    // Each entry needs message and type; one bad entry aborts the whole login
                    // reply, not just that notice.
                    for(int i=0; i<noticesArray.length(); i++) {

                        JSONObject object = noticesArray.getJSONObject(i);

                        Notice notice = new Notice();
                        notice.setMessage(object.getString("message"));
                        notice.setType(object.getString("type"));

                        notices.add(notice);

                    }

                    // These defaults apply when there is no last recharge: with "lastrecharge":
                    // null the session gets amount "0.0", the text "null" as timestamp and empty
                    // strings for the rest.
                    String lastRechargeProvider = "";
                    String lastRechargeStatus = "";
                    String lastRechargeAmount = "0.0";
                    String lastRechargeNumber = "";
                    String lastRechargeTimestamp = "null";

                    // Unlike kyc, this key has no has() check, so a reply without lastrecharge
                    // throws and is reported as "ERROR".
                    if(!jsonResponse.getString("lastrecharge").equals("null")) {

                        JSONObject object = jsonResponse.getJSONObject("lastrecharge");
                        lastRechargeProvider = object.getString("providername");
                        lastRechargeNumber = object.getString("mn");
                        lastRechargeAmount = object.getString("amt");
                        lastRechargeTimestamp = object.getString("timestamp");
                        lastRechargeStatus = object.getString("status");
                    }



                    // The session is written only when otpstatus is exactly "false". Any other
                    // value, such as "true" or "False", leaves the session and AppData untouched
                    // and skips the listener.
                    if(otpstatus.equals("false")) {

                        // The arguments are positional and, after context, all Strings, so
                        // swapping two still compiles. Their order must follow saveLoginSession's
                        // parameter list, including the fixed "hi" and "" entries.
                        sessionStore.saveLoginSession(
                                context,
                                status,
                                mobile,
                                password,
                                balance,
                                lastLogin,

                                lastActivity,
                                email,
                                showAd,
                                addUnitId,
                                token,

                                "hi",
                                firstName,
                                lastName,
                                enableMobile,
                                enablePostpaid,

                                enableDth,
                                enableDataCard,
                                enableElectricity,
                                enableGas,
                                enableInsurance,

                                enableMoneyTransferImps,
                                enableDthConnection,
                                enableBusBooking,
                                enableLandline,
                                enableWaterBill,

                                dob,
                                role,
                                lastRechargeProvider,
                                lastRechargeNumber,
                                lastRechargeAmount,
                                lastRechargeTimestamp,
                                lastRechargeStatus,
                                allowaddbalance,
                                allowreversebalance,
                                allowrequestpayment,
                                allowupdatepaymentrequests,
                                showbackground,
                                backgroundimagepath,
                                enableclareimps,
                                separatedmrbalance,
                                dmrBalance,
                                iconpath,
                                enablemembers,
                                aadhaarnumber,
                                pancard,
                                gstin,
                                isaadharverified,
                                ispancardverified,
                                isgstinverified,
                                aadhaarfilepath,
                                pancardfilepath,
                                validateaadharandpan,
                                "",
                                showcustomermobileinelectricity,
                                enabletranservedmr,
                                downlinemasterdistpackage,
                                downlinedistributorpackage,
                                downlineretailerpackage,

                                allowcreatevendor,
                                allowcreatedealer,

                                allowcreatemdealer,
                                allowcreatesdealer,
                                enableInstantPayDmr,
                                enableekoimps,
                                kycAadhaarNumber,
                                kycPan,
                                kycAadhaarFilePath,
                                kycAadhaar2FilePath,
                                kycPanFilePath,
                                kycProfilePicturePath,
                                kycShopPicturePath,
                                enableKyc,
                                kycStatus,
                                kycRemark,
                                enablemPlan,
                                saleTarget,
                                totalSales,
                                remainingTarget,
                                pgMinAmt,
                                pgMaxAmt,
                                enablePg
                        );

                        // Notices are published only after the session is saved, and the listener
                        // runs last, so its handler sees the new session and the new notice list.
                        AppData.notices = notices;

                        sessionStore.setAppNotice(notices);

                        // Passes "SUCCESS" through as the tag, together with the server's status
                        // text.
                        listener.onResult(statuscode, statusMessage);
                    }


                }
                else if(statuscode.equals("LOGINOTP")) {


                    // This branch reads the same required keys as SUCCESS except apiToken, so a
                    // missing key fails the same way and nothing is saved.
                    String balance = jsonResponse.getString("balance");
                    String dmrBalance = jsonResponse.getString("dmrbalance");



                    String lastLogin = jsonResponse.getString("lastlogin");
                    String lastActivity = jsonResponse.getString("lastactivity");
                    String email = jsonResponse.getString("email");

                    String showAd = jsonResponse.getString("showad");
                    String addUnitId = jsonResponse.getString("addunitid");
                    String enableMobile = jsonResponse.getString("enablemobile");
                    String enableDth = jsonResponse.getString("enabledth");
                    String enableDataCard = jsonResponse.getString("enabledatacard");

                    String enablePostpaid = jsonResponse.getString("enablepostpaid");
                    String enableElectricity = jsonResponse.getString("enableelectricity");
                    String enableGas = jsonResponse.getString("enablegas");
                    String enableInsurance = jsonResponse.getString("enableinsurance");
                    String enableMoneyTransferImps = jsonResponse.getString("enablemoneytransferimps");


                    String enableDthConnection = jsonResponse.getString("enabledthconnection");
                    String enableBusBooking = jsonResponse.getString("enablebusbooking");
                    String enableLandline = jsonResponse.getString("enablelandline");
                    String enableWaterBill = jsonResponse.getString("enablewaterbill");


                    String firstName = jsonResponse.getString("firstname");
                    String lastName = jsonResponse.getString("lastname");
                    String dob = jsonResponse.getString("dob");
                    String role = jsonResponse.getString("role");
                    String allowaddbalance = jsonResponse.getString("allowaddbalance");
                    String allowreversebalance = jsonResponse.getString("allowreversebalance");
                    String allowrequestpayment = jsonResponse.getString("allowrequestpayment");
                    String allowupdatepaymentrequests = jsonResponse.getString("allowupdatepaymentrequests");
                    // Here the expected value is "true", the opposite of the SUCCESS branch.
                    String otpstatus = jsonResponse.getString("otpstatus");




                    String showbackground = jsonResponse.getString("showbackground");
                    String backgroundimagepath = jsonResponse.getString("backgroundimagepath");

                    String enableclareimps = jsonResponse.getString("enableclareimps");
                    String separatedmrbalance = jsonResponse.getString("separatedmrbalance");

                    String iconpath = jsonResponse.getString("iconpath");

                    String enablemembers = jsonResponse.getString("enablemembers");
                    String aadhaarnumber = jsonResponse.getString("aadhaarnumber");
                    String pancard = jsonResponse.getString("pancard");
                    String gstin = jsonResponse.getString("gstin");
                    String isaadharverified = jsonResponse.getString("isaadharverified");
                    String ispancardverified = jsonResponse.getString("ispancardverified");
                    String isgstinverified = jsonResponse.getString("isgstinverified");
                    String aadhaarfilepath = jsonResponse.getString("aadhaarfilepath");
                    String pancardfilepath = jsonResponse.getString("pancardfilepath");
                    String validateaadharandpan = jsonResponse.getString("validateaadharandpan");


                    String showcustomermobileinelectricity = jsonResponse.getString("showcustomermobileinelectricity");
                    String enabletranservedmr = jsonResponse.getString("enabletranservedmr");


                    String downlinemasterdistpackage = jsonResponse.getString("downlinemasterdistpackage");
                    String downlinedistributorpackage = jsonResponse.getString("downlinedistributorpackage");
                    String downlineretailerpackage = jsonResponse.getString("downlineretailerpackage");

                    String enableekoimps = jsonResponse.getString("enableekoimps");
                    String allowcreatevendor = jsonResponse.getString("allowcreatevendor");
                    String allowcreatedealer = jsonResponse.getString("allowcreatedealer");
                    String allowcreatemdealer = jsonResponse.getString("allowcreatemdealer");
                    String allowcreatesdealer = jsonResponse.getString("allowcreatesdealer");
                    String saleTarget = jsonResponse.getString("saletarget");
                    String totalSales = jsonResponse.getString("totalsales");
                    String remainingTarget = jsonResponse.getString("remainingtarget");
                    String enableInstantPayDmr = jsonResponse.getString("enableinstantpaydmr");
                    String enablemPlan = jsonResponse.getString("enablemplan");
                    String enablePg = jsonResponse.getString("enablepg");
                    String pgMinAmt = jsonResponse.getString("pgminamt");
                    String pgMaxAmt = jsonResponse.getString("pgmaxamt");


                    String enableKyc = jsonResponse.getString("enablekyc");
                    String kycStatus = jsonResponse.getString("kycstatus");
                    String kycRemark = jsonResponse.getString("kycremark");



                    String kycAadhaarNumber = "";
                    String kycPan = "";
                    String kycAadhaarFilePath = "";
                    String kycAadhaar2FilePath = "";
                    String kycPanFilePath = "";
                    String kycProfilePicturePath = "";
                    String kycShopPicturePath = "";

                    // The kyc object is optional here too, handled the same way as in the SUCCESS
                    // branch.
                    if(jsonResponse.has("kyc") && !jsonResponse.getString("kyc").equals("null")) {

                        JSONObject kycObject = jsonResponse.getJSONObject("kyc");

                        kycAadhaarNumber = kycObject.getString("aadhaarnumber");
                        kycPan = kycObject.getString("pancard");
                        kycAadhaarFilePath = kycObject.getString("aadhaarfilepath");
                        kycAadhaar2FilePath = kycObject.getString("aadhaarfile2path");
                        kycPanFilePath = kycObject.getString("pancardfilepath");
                        kycProfilePicturePath = kycObject.getString("profilepicturepath");
                        kycShopPicturePath = kycObject.getString("shoppicturepath");

                    }




                    // Here too, notices must be an array, and every entry needs message and type.
                    JSONArray noticesArray = jsonResponse.getJSONArray("notices");

                    for(int i=0; i<noticesArray.length(); i++) {

                        JSONObject object = noticesArray.getJSONObject(i);

                        Notice notice = new Notice();
                        notice.setMessage(object.getString("message"));
                        notice.setType(object.getString("type"));

                        notices.add(notice);

                    }



                    String lastRechargeProvider = "";
                    String lastRechargeStatus = "";
                    String lastRechargeAmount = "0.0";
                    String lastRechargeNumber = "";
                    String lastRechargeTimestamp = "null";

                    // As in SUCCESS, the lastrecharge key must be present even when its value is
                    // null.
                    if(!jsonResponse.getString("lastrecharge").equals("null")) {

                        JSONObject object = jsonResponse.getJSONObject("lastrecharge");
                        lastRechargeProvider = object.getString("providername");
                        lastRechargeNumber = object.getString("mn");
                        lastRechargeAmount = object.getString("amt");
                        lastRechargeTimestamp = object.getString("timestamp");
                        lastRechargeStatus = object.getString("status");
                    }








                    // Saves only when otpstatus is exactly "true"; otherwise this reply also
                    // returns without saving or calling the listener.
                    if(otpstatus.equals("true")) {

                        // Unlike SUCCESS, the status argument is always "logout" and the token is
                        // "0", whatever silentLogin was.
                        sessionStore.saveLoginSession(
                                context,
                                "logout",
                                mobile,
                                password,
                                balance,
                                lastLogin,

                                lastActivity,
                                email,
                                showAd,
                                addUnitId,
                                "0",

                                "hi",
                                firstName,
                                lastName,
                                enableMobile,
                                enablePostpaid,

                                enableDth,
                                enableDataCard,
                                enableElectricity,
                                enableGas,
                                enableInsurance,

                                enableMoneyTransferImps,
                                enableDthConnection,
                                enableBusBooking,
                                enableLandline,
                                enableWaterBill,

                                dob,
                                role,
                                lastRechargeProvider,
                                lastRechargeNumber,
                                lastRechargeAmount,
                                lastRechargeTimestamp,
                                lastRechargeStatus,
                                allowaddbalance,
                                allowreversebalance,
                                allowrequestpayment,
                                allowupdatepaymentrequests,

                                showbackground,
                                backgroundimagepath,
                                enableclareimps,
                                separatedmrbalance,
                                dmrBalance,

                                iconpath,
                                enablemembers,
                                aadhaarnumber,
                                pancard,
                                gstin,

                                isaadharverified,
                                ispancardverified,
                                isgstinverified,
                                aadhaarfilepath,
                                pancardfilepath,

                                validateaadharandpan,
                                "",
                                showcustomermobileinelectricity,
                                enabletranservedmr,
                                downlinemasterdistpackage,

                                downlinedistributorpackage,
                                downlineretailerpackage,
                                allowcreatevendor,
                                allowcreatedealer,
                                allowcreatemdealer,

                                allowcreatesdealer,
                                enableInstantPayDmr,
                                enableekoimps,
                                kycAadhaarNumber,
                                kycPan,

                                kycAadhaarFilePath,
                                kycAadhaar2FilePath,
                                kycPanFilePath,
                                kycProfilePicturePath,
                                kycShopPicturePath,

                                enableKyc,
                                kycStatus,
                                kycRemark,
                                enablemPlan,
                                saleTarget,
                                totalSales,
                                remainingTarget,
                                pgMinAmt,
                                pgMaxAmt,
                                enablePg
                        );

                        AppData.notices = notices;

                        sessionStore.setAppNotice(notices);

                        // The listener receives "LOGINOTP", so the caller can tell this outcome
                        // apart from a completed SUCCESS login.
                        listener.onResult(statuscode, statusMessage);
                    }
                }
                else if(statuscode.equals("FAILED")) {

                    // A FAILED reply saves nothing and passes the code and the server text through
                    // unchanged.
                    listener.onResult(statuscode, statusMessage);
                }
                else {

                    // An unknown statuscode is reported under the "ERROR" tag but keeps the
                    // server's own message.
                    listener.onResult("ERROR", statusMessage);
                }

            }
        }catch (Exception e) {

            // Reached for a null body, bad JSON, a missing key, or an exception thrown by the
            // session save or the listener.
            listener.onResult("ERROR", "Something wrong happening!!!");

            // Only the exception's class name follows the URL, so the response body with its
            // profile and KYC values stays out of this log entry.
            ErrorLogger.log(new Exception(debugInfo + " " + e.getClass().getSimpleName()));

            if (AppConfig.offlineMode) {
                Log.e(TAG, e.toString());
            }
        }

        // Print the response for informational purposes
        if (AppConfig.offlineMode) {
            // In offline mode the raw body is logged after every reply, including ones that failed
            // to parse.
            Log.e(TAG, "Response  :: " + response);
        }

    }


}

/*
 * Downloads the operator catalogue and turns it into Operator objects plus two flat lists of
 * dropdown options. postRequest queues a form POST on the shared Volley queue with this object as
 * both callbacks. On success, onResponse parses a JSON array of operator entries and fills the
 * instance lists. It then publishes them to AppData, saves the operators through the static
 * SessionStore, and reports OP. Errors end in a single ERROR or ELSE callback plus a crash-log
 * entry. The static helper is only set inside getInstance, so instances must be obtained there for
 * onResponse to work.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import config.AppConfig;
import app.core.data.AppData;
import app.listener.ResponseListener;
import app.core.model.FieldOneOption;
import app.core.model.Operator;
import app.network.FormPostRequest;
import app.network.RequestQueueProvider;
import app.session.SessionStore;
import crash.report.ErrorLogger;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorListHandler implements Response.Listener<String>, Response.ErrorListener {
    public static final String TAG = "b";
    public RequestQueue requestQueue;
    public ResponseListener listener;
    public static OperatorListHandler instance;
    public String requestKey = "blank";
    /**
     * Static and assigned only when getInstance first creates the instance. onResponse reads it
     * for the icon path and for persisting operators, and it is null if the constructor was used
     * directly.
     */
    public static SessionStore helper;
    public List<Operator> operators;
    /**
     * Holds options from every operator in one list. Each option carries its operator's
     * providercode so it can be matched back to that operator later.
     */
    public List<FieldOneOption> fieldOneOptions;
    public List<FieldOneOption> fieldTwoOptions;

    public OperatorListHandler(Context context) {
        requestQueue = RequestQueueProvider.getInstance(context).getRequestQueue();
    }

    /**
     * Returns the same instance on every call. The context is used only on the first call, to
     * build the queue and the SessionStore.
     */
    public static OperatorListHandler getInstance(Context context) {

        if (instance == null) {
            instance = new OperatorListHandler(context);
            helper = new SessionStore(context);

        }
        return instance;

    }

    @Override
    public void onResponse(String response) {

        try {

            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", "Server not Responding!");

            } else {

                // The instance lists are replaced before parsing begins, so a failure part-way
                // leaves them partly filled. AppData and the SessionStore are untouched until the
                // loop completes.
                operators = new ArrayList<>();

                fieldOneOptions = new ArrayList<>();

                fieldTwoOptions = new ArrayList<>();

                JSONArray resultJsonArr = new JSONArray(response);

                for (int i = 0; i < resultJsonArr.length(); i++) {
                    JSONObject operatorDetails = resultJsonArr.getJSONObject(i);


                    final Operator operator = new Operator();

                    operator.setOperatorCode(operatorDetails.getString("providercode"));

                    operator.setProviderName(operatorDetails.getString("providername"));

                    // Builds the icon address as siteUrl, then the stored icon path, then the
                    // provider name, then the PNG extension. For example, provider "Foo" yields
                    // siteUrl + icon path + "Foo" + the PNG extension.
                    operator.setImageUrl(AppConfig.siteUrl + helper.getIcon() + operatorDetails.getString("providername") + AppConfig.imageExtPng);

                    operator.setProviderSmsCode(operatorDetails.getString("providersmscode"));

                    operator.setEnabled(operatorDetails.getString("isenabled"));

                    operator.setProviderType(operatorDetails.getString("providertype"));

                    operator.setNumberLabel(operatorDetails.getString("mnlabel"));

                    // org.json getInt accepts a JSON number or a numeric string, but any other
                    // value throws and aborts the batch.
                    operator.setNumberMinLength(operatorDetails.getInt("mnlengthmin"));

                    operator.setNumberMaxLength(operatorDetails.getInt("mnlengthmax"));

                    operator.setNumberType(operatorDetails.getString("mndatatype"));

                    operator.setField1Active(operatorDetails.getString("showfield1"));

                    operator.setField1Label(operatorDetails.getString("field1label"));

                    operator.setField1Type(operatorDetails.getString("field1type"));

                    // field1content is itself a JSON array held inside a string. An empty string
                    // means the operator has no options.
                    String field1JsonArrStr = operatorDetails.getString("field1content");

                    if (!field1JsonArrStr.equalsIgnoreCase("") && field1JsonArrStr != null) {
                        // Each element must have name and value. For example,
                        // [{"name":"A","value":"1"}] adds one option tagged with this operator's
                        // providercode.
                        JSONArray field1JsonArr = new JSONArray(field1JsonArrStr);

                        for (int j = 0; j < field1JsonArr.length(); j++) {
                            JSONObject field1Json = field1JsonArr.getJSONObject(j);

                            FieldOneOption fieldOneOption = new FieldOneOption();

                            fieldOneOption.setProviderCode(operatorDetails.getString("providercode"));

                            fieldOneOption.setName(field1Json.getString("name"));
                            fieldOneOption.setValue(field1Json.getString("value"));
                            fieldOneOptions.add(fieldOneOption);
                        }
                    }

                    operator.setField1InputType(operatorDetails.getString("field1datatype"));
                    // getBoolean accepts true/false or the strings "true"/"false" in any case. Any
                    // other value throws.
                    operator.setField1Required(operatorDetails.getBoolean("field1ismandatory"));

                    operator.setField2Active(operatorDetails.getString("showfield2"));

                    operator.setField2Label(operatorDetails.getString("field2label"));

                    operator.setField2Type(operatorDetails.getString("field2type"));

                    // Parsed the same way as field1content, but into fieldTwoOptions. The
                    // FieldOneOption class is reused for these second-field options.
                    String field2JsonArrStr = operatorDetails.getString("field2content");

                    if (!field2JsonArrStr.equalsIgnoreCase("") && field2JsonArrStr != null) {
                        JSONArray field2JsonArr = new JSONArray(field2JsonArrStr);
                        for (int j = 0; j < field2JsonArr.length(); j++) {
                            JSONObject field2Json = field2JsonArr.getJSONObject(j);

                            FieldOneOption fieldTwoOption = new FieldOneOption();

                            fieldTwoOption.setProviderCode(operatorDetails.getString("providercode"));
                            fieldTwoOption.setName(field2Json.getString("name"));
                            fieldTwoOption.setValue(field2Json.getString("value"));

                            fieldTwoOptions.add(fieldTwoOption);
                        }

                    }

                    operator.setField2InputType(operatorDetails.getString("field2datatype"));
                    operator.setField2Required(operatorDetails.getBoolean("field2ismandatory"));

                    operator.setAmountLabel(operatorDetails.getString("amtlabel"));

                    operator.setAmtType(operatorDetails.getString("amttype"));

                    operator.setAmtContent(operatorDetails.getString("amtcontent"));

                    operator.setAmountMin(operatorDetails.getInt("minamt"));

                    operator.setAmountMax(operatorDetails.getInt("maxamt"));

                    operator.setEnableFetchBill(operatorDetails.getBoolean("enablefetchbill"));

                    operators.add(operator);

                }

                // Only reached when every entry parsed, so readers of AppData never see a
                // half-built catalogue.
                AppData.operatorFields = operators;

                AppData.fieldOneOptions = fieldOneOptions;

                AppData.fieldTwoOptions = fieldTwoOptions;

                helper.setOperators(operators);


                // The OP code tells the listener that the catalogue in AppData is ready to read.
                listener.onResult("OP", "Operator Load");
            }

        } catch (Exception e) {

            listener.onResult("ERROR", "Something wrong happening!!");


            ErrorLogger.log(new Exception(requestKey + " " + response));

            if (AppConfig.offlineMode) Log.e(TAG, e.toString());
        }

        if (AppConfig.offlineMode)
            Log.e(TAG, "Response  :: " + response.toString());
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                int statusCode = 0;

                if (networkResponse != null) {
                    statusCode = networkResponse.statusCode;
                }

                if (statusCode == 404) {
                    listener.onResult("ERROR", AppConfig.notFoundMessage);
                } else if (statusCode == 500) {
                    listener.onResult("ERROR", AppConfig.genericErrorMessage);
                } else if (statusCode == 503) {
                    listener.onResult("ERROR", AppConfig.maintenanceMessage);
                }
                else if (statusCode == 504) {
                    listener.onResult("ERROR", AppConfig.gatewayTimeoutMessage);
                }
                else {
                    listener.onResult("ERROR", AppConfig.internalServerErrorText);
                }

                if (AppConfig.offlineMode) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConfig.internalServerErrorText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult("ERROR", AppConfig.internalServerErrorText);
        }

        ErrorLogger.log(new Exception(requestKey + " " + error.toString()));

    }

    public void postRequest(ResponseListener listener, String url, final Map<String, String> params) {

        // Replaces the shared listener, so any reply still pending is delivered to this caller.
        this.listener = listener;

        Request<String> request = new FormPostRequest(url, params, this, this);

        if (AppConfig.offlineMode)
            Log.e(TAG, url.toString() + params.toString());
        // Records the URL with the parameter names only, for example url + "[a, b]", for crash
        // reports.
        requestKey = url.toString() + params.keySet().toString();

        // Allows one retry. With Volley's backoff, the timeout grows by timeout × 1.0 per retry,
        // so the first attempt waits up to 300000 ms and the retry up to 600000 ms.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        5 * 60 * 1000,
                        1,
                        1.0F));

        requestQueue.add(request);

    }
}

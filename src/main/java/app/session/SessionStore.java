/*
 * Persists a logged-in user's session and app settings as string pairs in the app's default
 * SharedPreferences, and mirrors most of them in public static fields. The save methods
 * (saveLoginSession, saveUserSettings, saveCustomerSettings, saveIpaySession) first copy their
 * arguments into the statics, then write each value through a fresh editor followed by apply().
 * Getters read a key back with a fixed fallback, and many also reassign the matching static, so a
 * static holds whatever was last read or written. All handles share one file, so a key written
 * through one handle can be read through any other, and several getter/setter pairs rely on this.
 * hasValidUrls reports whether saveUrlsFromJson and the three setMplan setters have all stored
 * non-empty values.
 */
package app.session;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import config.AppConfig;
import app.core.data.AppData;
import app.core.model.Notice;
import app.core.model.Operator;
import app.core.model.ServiceMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * An instance holds only the prefs handles, a context and the last editor. Every value lives
 * either in preferences or in static fields, so all instances see the same data.
 */
public class SessionStore {

    // Every handle points at the same default shared preferences file.
    public SharedPreferences balancePrefs, imgPrefs, imagePrefs, iconPrefs,
            mobilePrefs, timePrefs, amountPrefs, dthConnectionPrefs, rechargePrefs,
            operatorPrefs, modePrefs, devicePrefs, customerPrefs, deviceIdPrefs, balanceCustomerPrefs,
            namePrefs, customerSettingsPrefs, emailPrefs,
            lastLoginPrefs, lastActivityPrefs, lastLoginRecordPrefs, lastActivityRecordPrefs, tokenPrefs,
            loginPrefs, firstNamePrefs, lastNamePrefs, dobPrefs, rolePrefs, addPrefs, reversePrefs, payPrefs, requestPrefs,
            passwordPrefs, prepaidPrefs, postpaidPrefs, dthPrefs, dataCardPrefs, electricityPrefs, gasPrefs, insurancePrefs,
            dmrPrefs, impsPrefs, impsTwoPrefs, rblPrefs, impsEkoPrefs, separateDmrPrefs, providerPrefs, supportPrefs, busBookingPrefs, regPrefs, remitLimitPrefs, membersPrefs, isAadhaarPrefs, isPanPrefs, isGstinPrefs, aadhaarPrefs, panPrefs, gstinPrefs, showPrefs, aadhaarFilePrefs, panFilePrefs, aadhaarValidationPrefs, panValidationPrefs, downlineMasterPrefs, downlineDistributorPrefs, downlineRetailerPrefs, allowVendorPrefs, allowDealerPrefs, allowMasterDealerPrefs, allowSuperDealerPrefs, defaultPrefs, noticePrefs, ipayPrefs;

    /**
     * Set by the constructor and replaced by saveLoginSession. The prefs handles are not rebuilt
     * when it changes.
     */
    public Context context;

    /**
     * Reassigned on every write. Each write obtains a new editor with edit(), puts one key and
     * calls apply(), so the value is visible in memory at once and reaches disk asynchronously,
     * one key at a time rather than as a batch.
     */
    public SharedPreferences.Editor editor;

    /**
     * Every getter and setter goes through the handles assigned here, so an instance must be
     * constructed before any of them is called.
     */
    public SessionStore(Context context) {
        this.context = context;

        // ImageLoader is a process-wide singleton. Because of the isInited check, only the first
        // SessionStore built in the process configures it, using the library defaults for this
        // context.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.context));
        }

        // Since every handle names the one default file, key strings must be unique across the
        // whole class. A key that appears under two handles, such as CUSTOMER_ID under
        // customerPrefs and customerSettingsPrefs, is one entry.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        iconPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        imgPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        regPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        imagePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        devicePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        deviceIdPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        loginPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        namePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        passwordPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        balancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        lastLoginPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        lastActivityPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        emailPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        lastLoginRecordPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        lastActivityRecordPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        tokenPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        firstNamePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        lastNamePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dobPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        rolePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        noticePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prepaidPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        postpaidPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dthPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dataCardPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        electricityPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        gasPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        insurancePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        impsPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dthConnectionPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        busBookingPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        impsTwoPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        impsEkoPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        separateDmrPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        providerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        mobilePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        amountPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        timePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        rechargePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        operatorPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        dmrPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        modePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        addPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        reversePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        payPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        requestPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        customerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        supportPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        balanceCustomerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        remitLimitPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        membersPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        gstinPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        isAadhaarPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        isPanPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        isGstinPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarFilePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panFilePrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        aadhaarValidationPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        panValidationPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        showPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        rblPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        downlineMasterPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        downlineDistributorPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        downlineRetailerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowVendorPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowDealerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowMasterDealerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        allowSuperDealerPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        ipayPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        customerSettingsPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);

    }

    /**
     * Static, like every value field below, so it is shared by all instances. setRegId and
     * getRegId both refresh it with what they write or read.
     */
    public static String regId;

    /**
     * Tag passed to every Log.d call here, and the text Crashlytics.log records before
     * hasValidUrls reports an exception.
     */
    public static String logTag = "a";

    public static String userLogin;

    public static String userName;

    public static String userPassword;

    public static String userBalance;

    public static String dmrUserBalance;

    public static String senderName;

    public static String senderLimit;

    public static String modeJson;

    /**
     * Starts as "false" to match getPgEnabled's fallback until saveLoginSession replaces it.
     */
    public static String pgEnabled = "false";

    public static String operatorsJson;

    public static String balance;

    public static String name;

    public static String state;

    public static String customerIdType;

    public static String stateDesc;

    public static String currency;

    public static String customerId;

    public static String mobile;

    public static String ekoLimit;

    public static String website;

    public static String contact;

    public static String email;

    public static String address;

    public static String hours;

    public static String backLink;

    public static String backPath;

    public static String checkGst;

    public static String forceGst;

    public static String gstReadOnly;

    public static String allowGstSkip;

    public static String isUserName;

    public static String lastLogin;

    public static String lastActivity;

    public static String userEmail;

    public static String lastLoginRecord;

    public static String lastActivityRecord;

    public static String apiToken;

    public static String firstName;

    public static String lastName;

    public static String dateOfBirth;

    public static String role;

    /**
     * The service flags from here on start as "true" until saveLoginSession assigns them. The
     * getters for the prepaid through water-bill flags also fall back to "true" when nothing is
     * stored.
     */
    public static String prepaidEnabled = "true";

    public static String postpaidEnabled = "true";

    public static String dthEnabled = "true";

    public static String dataCardEnabled = "true";

    public static String electricityEnabled = "true";

    public static String gasEnabled = "true";

    public static String insuranceEnabled = "true";

    public static String impsEnabled = "true";

    public static String dthConnection = "true";

    public static String busBooking = "true";

    public static String landline = "true";

    public static String waterBill = "true";

    public static String impsTwo = "true";

    public static String rblEnabled;

    public static String impsEko = "true";

    public static String separateDmrBalance = "true";

    public static String ipayEnabled;

    public static String provider;

    public static String mobileNumber;

    public static String time;

    public static String amount;

    public static String rechargeStatus;

    public static String customerNumber;

    public static String add;

    public static String reverse;

    public static String pay;

    public static String request;

    public static String gender;

    public static String rblSession;

    public static String image;

    public static String imgStatus;

    public static String icon;

    public static String members;

    public static String aadhaarNumber;

    public static String panCard;

    public static String gstin;

    public static String isAadhaarVerified;

    public static String isPanVerified;

    public static String isGstinVerified;

    public static String aadhaarFilePath;

    public static String panCardFilePath;

    public static String aadhaarAndPanValidation;

    public static String panCardValidation;

    public static String showFlag;

    public static String downlineMasterDistPackage;

    public static String downlineDistributorPackage;

    public static String downlineRetailerPackage;

    public static String allowVendor;

    public static String allowDealer;

    public static String allowMasterDealer;

    public static String allowSuperDealer;

    public static String deviceId;

    public static String deviceLocation;

    public static String ipayCustomer;

    public static String kycEnableValue;

    public static String kycStatusValue;

    public static String kycRemarkValue;

    /**
     * The key constants below are the preference names that saveLoginSession writes and the KYC
     * getters read. Changing one moves both sides, and any value stored under the old name then
     * reads as the getter's empty fallback.
     */
    public static String kycEnableKey = "KYC_ENABLEKYC";

    public static String kycStatusKey = "KYC_KYCSTATUS";

    public static String kycRemarkKey = "KYC_KYCREMARK";

    public static String aadhaarNumberKey = "KYC_AADHAARNUMBER";

    public static String aadhaarNumberKycValue;

    public static String panCardKey = "KYC_PANCARD";

    public static String panCardKycValue;

    public static String aadhaarFrontKey = "KYC_AADHAARFILEPATHFRONT";

    public static String aadhaarFrontPath;

    public static String aadhaarBackKey = "KYC_AADHAARFILEPATHBACK";

    public static String aadhaarBackPath;

    public static String panCardFilePathKey = "KYC_PANCARDFILEPATH";

    public static String panCardPath;

    public static String profilePictureKey = "YC_PROFILEPICTUREPATH";

    public static String profilePicturePathValue;

    public static String shopPictureKey = "KYC_SHOPPICTUREPATH";

    public static String shopPicturePath;

    public static String ipayId;

    public static String ipayName;

    public static String ipayMobile;

    public static String ipayAddress;

    public static String ipayPincode;

    public static String ipayCity;

    public static String ipayState;

    public static String ipayKycStatus;

    public static String ipayKycDocs;

    public static String ipayConsumedLimit;

    public static String ipayRemainingLimit;

    public static String ipayIsVerified;

    public static String spName;

    public static String ekoName;

    public static String clareName;

    public static String ipayDmrName;

    public static String supportCall;

    /**
     * Holds either the HTML text built by buildAppNotice or the JSON list written by setAppNotice,
     * whichever ran last.
     */
    public static String appNotice;

    public static String saleTarget;

    public static String totalSales;

    public static String remainingTarget;

    public static String mplanEnabled;

    /**
     * pgMinAmount and pgMaxAmount start at the same values that getPgMinAmount and getPgMaxAmount
     * return as fallbacks, so the statics and the stored settings agree before any login is saved.
     */
    public static String pgMinAmount = "100";

    public static String pgMaxAmount = "2000";

    /**
     * Empty until saveLoginSession stores a path under profilePictureKey. Like the other KYC
     * getters, it leaves the static profilePicturePathValue untouched.
     */
    public String getProfilePicturePath() {

        return defaultPrefs.getString(profilePictureKey, "");
    }

    /**
     * The ipay getters return "0" when saveIpaySession has not stored their key, and unlike most
     * getters here they do not refresh the matching static.
     */
    public String getIpayName() {

        return ipayPrefs.getString("IPAY_NAME", "0");
    }

    /**
     * Reads through defaultPrefs with an empty fallback, so "" means no login with KYC data has
     * been saved.
     */
    public String getKycRemark() {

        return defaultPrefs.getString(kycRemarkKey, "");
    }

    public String getIpayPincode() {

        return ipayPrefs.getString("IPAY_PINCODE", "0");
    }

    public String getShopPicturePath() {

        return defaultPrefs.getString(shopPictureKey, "");
    }

    public String getIpayRemainingLimit() {

        return ipayPrefs.getString("IPAY_REMAININGLIMIT", "0");
    }

    /**
     * Returns the status text saved by saveLoginSession as given, or "" if none, with no mapping
     * to fixed states.
     */
    public String getKycStatus() {

        return defaultPrefs.getString(kycStatusKey, "");
    }

    /**
     * Reads the lower-case key enablepg written by saveLoginSession. The result is the text "true"
     * or "false" as passed in, not a boolean, so callers compare strings.
     */
    public String getPgEnabled() {

        return defaultPrefs.getString("enablepg", "false");
    }

    /**
     * Returns null rather than an empty list when setModes has never run, so callers must check
     * for null. Otherwise Gson turns the stored JSON array back into ServiceMode objects; for
     * example, a stored "[]" yields an empty, modifiable ArrayList.
     */
    public ArrayList<ServiceMode> getModes() {

        ArrayList<ServiceMode> modes = new ArrayList<ServiceMode>();

        if (modePrefs.contains("MODE")) {
            String json = modePrefs.getString("MODE", null);

            // If the stored text is the JSON literal null, fromJson yields a null array and
            // Arrays.asList then throws a NullPointerException. Malformed JSON makes fromJson
            // itself throw.
            ServiceMode[] modeItems = new Gson().fromJson(json, ServiceMode[].class);
            List<ServiceMode> listItems = Arrays.asList(modeItems);
            // The list is copied into a new ArrayList because Arrays.asList returns a fixed-size
            // view that rejects add and remove.
            modes = new ArrayList<ServiceMode>(listItems);
        } else {
            return null;
        }

        return modes;
    }

    /**
     * Returns "" until setRegId stores a value. The value read also replaces the static regId.
     */
    public String getRegId() {

        return regId = regPrefs.getString("REG", "");
    }

    public String getAadhaarFilePath() {

        return aadhaarFilePath = aadhaarFilePrefs.getString("AADHAARFILEPATH", "");
    }

    /**
     * Falls back to "true", so the show flag counts as on until saveLoginSession stores another
     * value.
     */
    public String getShow() {

        return showFlag = showPrefs.getString("SHOW", "true");
    }

    public String getAadhaarNumber() {

        return aadhaarNumber = aadhaarPrefs.getString("AADHAAR_NUMBER", "");
    }

    /**
     * Falls back to "NO", while getImageFlag falls back to "false". Callers testing these flags
     * must compare against the matching literal.
     */
    public String getImgStatus() {

        return imgStatus = imgPrefs.getString("IMG", "NO");
    }

    /**
     * Returns "" until a login is saved. The value is kept as text and is not checked against any
     * format here.
     */
    public String getAadhaarAndPanValidation() {

        return aadhaarAndPanValidation = aadhaarValidationPrefs.getString("AADHAARANDPANVALIDATION", "");
    }

    public String getImageFlag() {

        return image = imagePrefs.getString("IMAGE", "false");
    }

    /**
     * The four allow getters read ALLOWVENDOR, ALLOWDEALER, ALLOWMDEALER and ALLOWSDEALER, which
     * saveLoginSession writes, and return "false" when no login has been stored.
     */
    public String getAllowDealer() {

        return allowDealer = allowDealerPrefs.getString("ALLOWDEALER", "false");
    }

    /**
     * Empty until setMplanDthOp runs, and hasValidUrls treats an empty value as missing.
     */
    public String getMplanDthOp() {

        return defaultPrefs.getString("MPLAN_DTH_OP", "");
    }

    public String getAllowMasterDealer() {

        return allowMasterDealer = allowMasterDealerPrefs.getString("ALLOWMDEALER", "false");
    }

    public String getMplanOp() {

        return defaultPrefs.getString("MPLAN_OP", "");
    }

    public String getAllowSuperDealer() {

        return allowSuperDealer = allowSuperDealerPrefs.getString("ALLOWSDEALER", "false");
    }

    public String getMplanCircle() {

        return defaultPrefs.getString("MPLAN_CIRCLE", "");
    }

    public String getAllowVendor() {

        return allowVendor = allowVendorPrefs.getString("ALLOWVENDOR", "false");
    }

    public String getMplanUrl() {

        return defaultPrefs.getString("MPLAN_URL", "");
    }

    /**
     * Reads the same CUSTOMER_ID entry as getCustomerId, since the handles share one file, but
     * falls back to a ten-digit placeholder instead. The result is cached in customerNumber, not
     * customerId.
     */
    public String getCustomer() {

        return customerNumber = customerPrefs.getString("CUSTOMER_ID", "1234567890");
    }

    /**
     * Returns true only when all nine checked keys are non-empty: the five URLs and MPLAN_URL
     * written by saveUrlsFromJson, plus the circle, operator and DTH operator values from the
     * three setMplan setters. For example, after saveUrlsFromJson alone, MPLAN_CIRCLE is still ""
     * and the result is false.
     */
    public boolean hasValidUrls() {
        try {


            // The checks run in order and stop at the first empty key. An absent key reads as ""
            // and so counts the same as an empty one.
            if (defaultPrefs.getString("URL_ROFFER", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("URL_SIMPLE", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("URL_DTHINFO", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("URL_DTH", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("URL_DTHCHANNEL", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("MPLAN_URL", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("MPLAN_CIRCLE", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("MPLAN_OP", "").equals("")) {
                return false;
            } else if (defaultPrefs.getString("MPLAN_DTH_OP", "").equals("")) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            // Any exception is sent to Crashlytics with logTag and reported as false, so to the
            // caller a read failure looks the same as missing URLs.
            Crashlytics.log(logTag);
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * The three downline package getters return "" until saveLoginSession stores the packages, and
     * each caches the value in its matching static.
     */
    public String getDownlineDistributorPackage() {

        return downlineDistributorPackage = downlineDistributorPrefs.getString("DOWNLINE_DISTRIBUTORPACKAGE", "");
    }

    /**
     * The URL getters return "" until saveUrlsFromJson has stored their key.
     */
    public String getUrlDth() {

        return defaultPrefs.getString("URL_DTH", "");
    }

    public String getDownlineMasterDistPackage() {

        return downlineMasterDistPackage = downlineMasterPrefs.getString("DOWNLINE_MASTERDISTPACKAGE", "");
    }

    /**
     * Stored by saveUrlsFromJson but not among the keys hasValidUrls checks.
     */
    public String getUrlDthHeavy() {

        return defaultPrefs.getString("URL_DTHHEAVY", "");
    }

    public String getDownlineRetailerPackage() {

        return downlineRetailerPackage = downlineRetailerPrefs.getString("DOWNLINE_RETAILERPACKAGE", "");
    }

    public String getUrlDthInfo() {

        return defaultPrefs.getString("URL_DTHINFO", "");
    }

    /**
     * Falls back to the literal key name. The same entry is written by setCustomerNumber and by
     * saveCustomerSettings, so whichever of them ran last decides the result.
     */
    public String getCustomerId() {

        return customerId = customerSettingsPrefs.getString("CUSTOMER_ID", "CUSTOMER_ID");
    }

    public String getUrlRoffer() {

        return defaultPrefs.getString("URL_ROFFER", "");
    }

    /**
     * Reads the SEPARATEDMRBALANCE flag from saveLoginSession, with "true" as fallback, and
     * refreshes separateDmrBalance.
     */
    public String getDmrEnabled() {

        return separateDmrBalance = separateDmrPrefs.getString("SEPARATEDMRBALANCE", "true");
    }

    public String getUrlSimple() {

        return defaultPrefs.getString("URL_SIMPLE", "");
    }

    public String getGstin() {

        return gstin = gstinPrefs.getString("GSTIN", "");
    }

    /**
     * Falls back to "00" when neither saveLoginSession nor saveLoginOtpSession has stored a token.
     */
    public String getUserApiToken() {

        return apiToken = tokenPrefs.getString("USER_API_TOKEN", "00");
    }

    public String getIpayCustomer() {

        return ipayCustomer = ipayPrefs.getString("IPAYCUSTOMER", "0");
    }

    // Joins the loaded notices into one HTML string, coloured by notice type, and stores it.
    public String buildAppNotice() {

        // Notice types "0" to "3" each get their own font colour. A notice of any other type is
        // left out, and a null type throws when equals is called on it.
        String startColor;

        // Starts empty, so an empty notice list stores "". For example, notices of type "2" with
        // message Hi and type "7" with message X give three &nbsp entities, then <font
        // color='red'>Hi</font>, and nothing for X.
        String appNotice = "";

        // Reads AppData.notices directly, so that list must be filled before this runs; a null
        // list throws here.
        for (int i = 0; i < AppData.notices.size(); i++) {

            if (AppData.notices.get(i).getType().equals("0")) {

                startColor = "&nbsp&nbsp&nbsp<font color='#0500C3'>";

                appNotice = appNotice + startColor + AppData.notices.get(i).getMessage() + "</font>";

            } else if (AppData.notices.get(i).getType().equals("1")) {

                startColor = "&nbsp&nbsp&nbsp<font color='#00C305'>";

                appNotice = appNotice + startColor + AppData.notices.get(i).getMessage() + "</font>";

            } else if (AppData.notices.get(i).getType().equals("2")) {

                startColor = "&nbsp&nbsp&nbsp<font color='red'>";

                appNotice = appNotice + startColor + AppData.notices.get(i).getMessage() + "</font>";

            } else if (AppData.notices.get(i).getType().equals("3")) {

                startColor = "&nbsp&nbsp&nbsp<font color='#E3EA00'>";

                appNotice = appNotice + startColor + AppData.notices.get(i).getMessage() + "</font>";

            }
        }

        // Stored under the same USER_APP_NOTICE key that setAppNotice uses for JSON, so each
        // method replaces the other's value.
        editor = noticePrefs.edit();
        editor.putString("USER_APP_NOTICE", appNotice);
        editor.apply();

        // apply() updates the in-memory map at once, so this read returns the string just built,
        // and the fallback text appears only if the key is absent. The result also goes into the
        // static appNotice.
        this.appNotice = noticePrefs.getString("USER_APP_NOTICE", "Admin Notice to App User : Hello, Friends.....");

        return this.appNotice;
    }

    /**
     * The key is spelled ISAADHARVERIFIED and must match the write in saveLoginSession exactly.
     */
    public String getAadhaarVerified() {

        return isAadhaarVerified = isAadhaarPrefs.getString("ISAADHARVERIFIED", "");
    }

    public String getAmount() {

        // Returns "0.0" before a login is saved. Like the other stored amounts it is text, and
        // callers must parse it.
        return amount = amountPrefs.getString("AMOUNT", "0.0");
    }

    public String getGstinVerified() {

        return isGstinVerified = isGstinPrefs.getString("ISGSTINVERIFIED", "");
    }

    /**
     * Returns "0.0" before any balance is saved. Because setUserBalance ignores empty or "null"
     * input, this keeps returning the last real balance.
     */
    public String getUserBalance() {

        return userBalance = balancePrefs.getString("USER_BALANCE", "0.0");
    }

    public String getPanVerified() {

        return isPanVerified = isPanPrefs.getString("ISPANCARDVERIFIED", "");
    }

    public String getDateOfBirth() {

        // Reads key DBO, which saveLoginSession writes after turning the text "null" into "". The
        // fallback applies only before any login has been saved.
        return dateOfBirth = dobPrefs.getString("DBO", "01-01-2000");
    }

    public String getPanCard() {

        return panCard = panPrefs.getString("PANCARD", "");
    }

    public String getUserEmail() {

        // Falls back to a placeholder address when no login has been saved.
        return userEmail = emailPrefs.getString("USER_EMAIL", "demo123@gmail.com");
    }

    public String getPanCardFilePath() {

        return panCardFilePath = panFilePrefs.getString("PANCARDFILEPATH", "");
    }

    public String getFirstName() {

        return firstName = firstNamePrefs.getString("FIRST", "ABCD");
    }

    /**
     * Returns text that callers must parse. The fallback "2000" matches the initial value of the
     * static pgMaxAmount.
     */
    public String getPgMaxAmount() {

        return defaultPrefs.getString("pgmaxamt", "2000");
    }

    public String getLastName() {

        return lastName = lastNamePrefs.getString("LAST", "ABCD");
    }

    public String getAdd() {

        return add = addPrefs.getString("ADD", "true");
    }

    /**
     * Serialises the whole list with Gson and replaces the stored JSON under MODE, which getModes
     * reads back. Passing null stores the JSON text null.
     */
    public void setModes(List<ServiceMode> modesList) {

        editor = modePrefs.edit();
        modeJson = new Gson().toJson(modesList);
        editor.putString("MODE", modeJson);
        editor.apply();
        // Debug logging here and in the other setters runs only when AppConfig.offlineMode is
        // true.
        if (AppConfig.offlineMode) {
            Log.d(logTag, "User mode session modified!");
        }
    }

    /**
     * Reads key pgminamt, written by saveLoginSession, and falls back to "100".
     */
    public String getPgMinAmount() {

        return defaultPrefs.getString("pgminamt", "100");
    }

    /**
     * Returns "logout" until saveLoginSession or saveLoginOtpSession stores a login.
     */
    public String getUserLogin() {

        return userLogin = loginPrefs.getString("USER_LOGIN", "logout");
    }

    public String getPay() {

        return pay = payPrefs.getString("PAY", "true");
    }

    /**
     * Stores the notice list as a JSON array, not as the HTML that buildAppNotice produces. Both
     * use USER_APP_NOTICE, so readers of that key get whichever format was written last.
     */
    public void setAppNotice(List<Notice> noticeList) {

        editor = noticePrefs.edit();
        appNotice = new Gson().toJson(noticeList);
        editor.putString("USER_APP_NOTICE", appNotice);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "User Notices session modified!");
        }
    }

    /**
     * Writes DEVICEID, the same key that saveLoginOtpSession sets, and also updates the static
     * deviceId. getDeviceId returns "0" until one of them runs.
     */
    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;

        editor = deviceIdPrefs.edit();
        editor.putString("DEVICEID", deviceId);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "User Device Id modified!");
        }

    }

    /**
     * Returns "0" when nothing is stored and, unlike most getters, caches nothing in a static.
     */
    public String getRblCustomer() {

        return rblPrefs.getString("RBLCUSTOMER", "0");
    }

    /**
     * Writes only the stored key; it neither logs nor updates a static field.
     */
    public void setRblCustomer(String rblCustomer) {

        editor = rblPrefs.edit();
        editor.putString("RBLCUSTOMER", rblCustomer);
        editor.apply();
    }

    public String getMobileNumber() {

        return mobileNumber = mobilePrefs.getString("MOBILENUMBER", "9999XXXXXX");
    }

    public String getReverse() {

        return reverse = reversePrefs.getString("Reverse", "false");
    }

    /**
     * Updates the static and stores EKOLIMIT, which getEkoLimit reads back with "0.0" as fallback.
     */
    public void setEkoLimit(String ekoLimit) {

        this.ekoLimit = ekoLimit;

        editor = customerSettingsPrefs.edit();
        editor.putString("EKOLIMIT", ekoLimit);
        editor.apply();

    }

    /**
     * Keeps the Gson JSON of the operator list in two places, the static operatorsJson and the key
     * OP.
     */
    public void setOperators(List<Operator> opList) {

        editor = operatorPrefs.edit();
        operatorsJson = new Gson().toJson(opList);
        editor.putString("OP", operatorsJson);
        editor.apply();
        if (AppConfig.offlineMode) {
            Log.d(logTag, "User op session modified!");
        }
    }

    /**
     * Gender is stored through rblPrefs next to the sender and session keys, and falls back to
     * "MALE".
     */
    public String getGender() {

        return gender = rblPrefs.getString("GENDER", "MALE");
    }

    public String getUserName() {

        return userName = namePrefs.getString("USER_NAME", "username");
    }

    public String getRequest() {

        return request = requestPrefs.getString("REQUEST", "true");
    }

    /**
     * Writes CUSTOMER_ID, the entry that both getCustomer and getCustomerId read, replacing any
     * value saveCustomerSettings stored there.
     */
    public void setCustomerNumber(String customerNumber) {

        this.customerNumber = customerNumber;

        editor = customerSettingsPrefs.edit();
        editor.putString("CUSTOMER_ID", customerNumber);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "Customer id modified!");
        }
    }


    /**
     * Returns the limit saved by setSenderDetails, or "0.0".
     */
    public String getSenderLimit() {

        return senderLimit = rblPrefs.getString("SENDERLIMIT", "0.0");
    }

    /**
     * Returns the value saveLoginSession stored under USER_PASS, or a placeholder when no login
     * has been saved.
     */
    public String getUserPassword() {

        return userPassword = passwordPrefs.getString("USER_PASS", "password");
    }

    /**
     * Returns "0.0" until saveLoginSession stores DMRUSER_BALANCE.
     */
    public String getDmrUserBalance() {

        return dmrUserBalance = dmrPrefs.getString("DMRUSER_BALANCE", "0.0");
    }

    /**
     * Updates the static and the IPAYCUSTOMER key together. getIpayCustomer reads the key back
     * with "0" as fallback.
     */
    public void setIpayCustomer(String ipayCustomer) {

        this.ipayCustomer = ipayCustomer;

        editor = ipayPrefs.edit();
        editor.putString("IPAYCUSTOMER", ipayCustomer);
        editor.apply();

    }

    public String getSenderName() {

        return senderName = rblPrefs.getString("SENDERNAME", "");
    }

    public String getProvider() {

        return provider = providerPrefs.getString("PROVIDER", "Provider");
    }

    public String getDeviceId() {

        return deviceId = deviceIdPrefs.getString("DEVICEID", "0");
    }

    /**
     * Stores the location under DEVICELOC. getDeviceLocation reads it back and returns "" when
     * none has been set.
     */
    public void setDeviceLocation(String deviceLocation) {

        this.deviceLocation = deviceLocation;

        editor = devicePrefs.edit();
        editor.putString("DEVICELOC", deviceLocation);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "User location modified!");
        }
    }


    /**
     * Returns "0" until setRblSession, or one of its aliases, stores a session.
     */
    public String getRblSession() {

        return rblSession = rblPrefs.getString("RBLSESSION", "0");
    }

    public String getRole() {

        return role = rolePrefs.getString("ROLE", "01-01-2000");
    }

    public String getDeviceLocation() {

        return deviceLocation = devicePrefs.getString("DEVICELOC", "");
    }

    /**
     * Writes only IPAY_ID, the same key saveIpaySession sets, and leaves the static ipayId
     * unchanged.
     */
    public void setIpayId(String ipayId) {

        editor = ipayPrefs.edit();
        editor.putString("IPAY_ID", ipayId);
        editor.apply();

    }

    /**
     * Falls back to a formatted zero amount with the rupee sign instead of a bare number, so the
     * value is display text; getSaleTarget does the same.
     */
    public String getRemainingTarget() {

        return remainingTarget = defaultPrefs.getString("REMAININGTARGET", "₹ 0.00");
    }

    /**
     * Falls back to "FAILED" when no recharge status has been saved.
     */
    public String getRechargeStatus() {

        return rechargeStatus = rechargePrefs.getString("RECHARGESTATUS", "FAILED");
    }

    public String getEkoLimit() {

        return ekoLimit = customerSettingsPrefs.getString("EKOLIMIT", "0.0");
    }

    /**
     * Writes only IPAY_IS_VERIFIED, which getIpayIsVerified reads. The static ipayIsVerified is
     * not updated.
     */
    public void setIpayVerified(String ipayVerified) {

        editor = ipayPrefs.edit();
        editor.putString("IPAY_IS_VERIFIED", ipayVerified);
        editor.apply();

    }

    public String getSaleTarget() {

        return saleTarget = defaultPrefs.getString("SALETARGET", "₹ 0.00");
    }

    /**
     * Falls back to a fixed timestamp string when saveLoginSession has not stored TIME.
     */
    public String getTime() {

        return time = timePrefs.getString("TIME", "2016-08-19T10:28:46.67");
    }

    public String getBusBooking() {

        return busBooking = busBookingPrefs.getString("BUSBOOKING", "true");
    }

    /**
     * Updates the static gender and the GENDER key, which getGender reads back.
     */
    public void setGender(String gender) {

        this.gender = gender;

        editor = rblPrefs.edit();
        editor.putString("GENDER", gender);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "Customer  modified!");
        }
    }

    /**
     * The GST and user-name flags from saveUserSettings fall back to "" rather than "false", so
     * callers must treat "" as unset.
     */
    public String getAllowGstSkip() {

        return allowGstSkip = supportPrefs.getString("ALLOWGSTSKIP", "");
    }

    public String getDataCard() {

        return dataCardEnabled = dataCardPrefs.getString("DATACARD", "true");
    }

    /**
     * The only writer of RBLSESSION shown here. setSessionId and saveSessionId both route through
     * it, so the static rblSession and the stored key stay in step.
     */
    public void setRblSession(String rblSession) {

        this.rblSession = rblSession;

        editor = rblPrefs.edit();
        editor.putString("RBLSESSION", rblSession);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "User rbl session update!");
        }
    }

    /**
     * An alias for setRblSession: the general session id and the rbl session share one key.
     */
    public void setSessionId(String sessionId) {

        setRblSession(sessionId);
    }

    public void saveSessionId(String sessionId) {

        setRblSession(sessionId);
    }

    /**
     * Returns whatever setRblSession or its aliases last stored, or "0".
     */
    public String getSessionId() {

        return getRblSession();
    }

    public String getCheckGst() {

        return checkGst = supportPrefs.getString("CHECKGST", "");
    }

    /**
     * Reads the DTH flag written by saveLoginSession, with "true" as fallback.
     */
    public String getDth() {

        return prepaidEnabled = dthPrefs.getString("DTH", "true");
    }

    /**
     * Updates the static and the REG key. getRegId returns "" until this runs.
     */
    public void setRegId(String regId) {

        this.regId = regId;

        editor = regPrefs.edit();
        editor.putString("REG", regId);
        editor.apply();
        if (AppConfig.offlineMode) {
            Log.d(logTag, "REG Id modified!");
        }
    }

    /**
     * Reads EKONAME, written by saveUserSettings, and falls back to "IMPS". Unlike getContact or
     * getEmail, it caches nothing in a static.
     */
    public String getEkoName() {

        return supportPrefs.getString("EKONAME", "IMPS");
    }

    public String getDthConnection() {

        return dthConnection = dthConnectionPrefs.getString("DTHCONNECTION", "true");
    }

    /**
     * One of the three values hasValidUrls requires. saveUrlsFromJson does not write it, so it
     * must be set separately.
     */
    public void setMplanDthOp(String mplanDthOp) {

        editor = defaultPrefs.edit();
        editor.putString("MPLAN_DTH_OP", mplanDthOp);
        editor.apply();

    }

    public String getForceGst() {

        return forceGst = supportPrefs.getString("FORCEGST", "");
    }

    public String getElectricity() {

        return electricityEnabled = electricityPrefs.getString("ELECTRICITY", "true");
    }

    /**
     * Also required by hasValidUrls and set independently of saveUrlsFromJson.
     */
    public void setMplanOp(String mplanOp) {

        editor = defaultPrefs.edit();
        editor.putString("MPLAN_OP", mplanOp);
        editor.apply();

    }

    public String getIsUserName() {

        return isUserName = supportPrefs.getString("ISUSERNAME", "");
    }

    public String getGas() {

        return gasEnabled = gasPrefs.getString("GAS", "true");
    }

    /**
     * The last of the three separately set values that hasValidUrls checks.
     */
    public void setMplanCircle(String mplanCircle) {

        editor = defaultPrefs.edit();
        editor.putString("MPLAN_CIRCLE", mplanCircle);
        editor.apply();
    }

    public String getAddress() {

        return address = supportPrefs.getString("ADDRESS", "");
    }

    /**
     * Reads the IPAY flag that saveLoginSession writes, returning "false" until then.
     */
    public String getIpayEnabled() {

        return ipayEnabled = ipayPrefs.getString("IPAY", "false");
    }

    /**
     * Expects a JSON object holding all fourteen URL_ keys; the text "null", an empty string and
     * "{}" are skipped. Each key is written as soon as it is read, so if one is missing, getString
     * throws JSONException: the keys before it stay written, the ones after it (including
     * MPLAN_URL) are not, and the exception is only printed.
     */
    public void saveUrlsFromJson(String response) {
        try {
            // A null response makes equals throw. The catch below absorbs this, so nothing is
            // saved.
            if (!response.equals("null") && !response.equals("") && !response.equals("{}")) {
                JSONObject obj = new JSONObject(response);

                editor = defaultPrefs.edit();
                // Example: given an object whose URL_ROFFER is a and which lacks URL_SIMPLE, a is
                // already stored when the exception at the next getString leaves this block.
                editor.putString("URL_ROFFER", obj.getString("URL_ROFFER"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_SIMPLE", obj.getString("URL_SIMPLE"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_DTHINFO", obj.getString("URL_DTHINFO"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_DTH", obj.getString("URL_DTH"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_DTHCHANNEL", obj.getString("URL_DTHCHANNEL"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_DTHHEAVY", obj.getString("URL_DTHHEAVY"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_DTHROFFER", obj.getString("URL_DTHROFFER"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_JIONAMECHECK", obj.getString("URL_JIONAMECHECK"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_JIOOTP", obj.getString("URL_JIOOTP"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_JIOCHECK", obj.getString("URL_JIOCHECK"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_BSNL", obj.getString("URL_BSNL"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_BSNLPOST", obj.getString("URL_BSNLPOST"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_BSNLPP", obj.getString("URL_BSNLPP"));
                editor.apply();

                editor = defaultPrefs.edit();
                editor.putString("URL_VALIDITYCHECK", obj.getString("URL_VALIDITYCHECK"));
                editor.apply();

                // The whole response is kept as the plan URL configuration.
                editor = defaultPrefs.edit();
                // Written last, so this call stores MPLAN_URL only if all fourteen keys above were
                // read without an exception.
                editor.putString("MPLAN_URL", response);
                editor.apply();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from defaultPrefs, where saveUserSettings writes SUPPORTCALL, unlike the other support
     * details that go through supportPrefs. With one shared file the handle makes no difference.
     */
    public String getSupportCall() {

        return supportCall = defaultPrefs.getString("SUPPORTCALL", "");
    }

    public String getInsurance() {

        // The key is spelled INSURENCE to match what saveLoginSession writes, so both must change
        // together.
        return insuranceEnabled = insurancePrefs.getString("INSURENCE", "true");

    }

    public String getContact() {

        return contact = supportPrefs.getString("CONTACT", "");
    }

    /**
     * Reads LANDLINE through defaultPrefs with "true" as fallback, and does not refresh the static
     * landline.
     */
    public String getLandline() {

        return defaultPrefs.getString("LANDLINE", "true");

    }

    public String getEmail() {

        return email = supportPrefs.getString("EMAIL", "");
    }

    public String getPostpaid() {

        return postpaidEnabled = postpaidPrefs.getString("POSTPAID", "true");

    }

    public String getHours() {

        return hours = supportPrefs.getString("HRS", "");
    }

    public String getPrepaid() {

        return prepaidEnabled = prepaidPrefs.getString("PREPAID", "true");

    }

    public String getWebsite() {

        return website = supportPrefs.getString("WEBSITE", "");
    }

    /**
     * Reads WATERBILL through defaultPrefs and, like getLandline, leaves its static untouched.
     */
    public String getWaterBill() {

        return defaultPrefs.getString("WATERBILL", "true");

    }

    /**
     * Reads BALANCE, which saveCustomerSettings writes through customerSettingsPrefs. This is a
     * separate key from USER_BALANCE, which getUserBalance returns.
     */
    public String getBalance() {

        return balanceCustomerPrefs.getString("BALANCE", "0.0");
    }

    public String getIcon() {

        return icon = iconPrefs.getString("ICON", "NO");
    }

    /**
     * Returns "0.0" until setRemitLimitAvailable stores a value; no static is kept for it.
     */
    public String getRemitLimitAvailable() {

        return remitLimitPrefs.getString("REMITLIMITAVAILABLE", "0.0");
    }

    public void setRemitLimitAvailable(String remitLimitAvailable) {

        editor = remitLimitPrefs.edit();
        editor.putString("REMITLIMITAVAILABLE", remitLimitAvailable);
        editor.apply();
    }

    /**
     * Both Aadhaar image path getters read the key constants through defaultPrefs and return ""
     * before a login with KYC data has been saved.
     */
    public String getAadhaarBackPath() {

        return defaultPrefs.getString(aadhaarBackKey, "");
    }

    public String getIpayConsumedLimit() {

        return ipayPrefs.getString("IPAY_CONSUMEDLIMIT", "0");
    }

    public String getAadhaarFrontPath() {

        return defaultPrefs.getString(aadhaarFrontKey, "");
    }

    public String getIpayId() {

        return ipayPrefs.getString("IPAY_ID", "0");
    }

    /**
     * Reads the KYC copy of the Aadhaar number under aadhaarNumberKey, a separate entry from
     * AADHAAR_NUMBER, which getAadhaarNumber reads.
     */
    public String getAadhaarNumberKyc() {

        return defaultPrefs.getString(aadhaarNumberKey, "");
    }

    public String getIpayIsVerified() {

        return ipayPrefs.getString("IPAY_IS_VERIFIED", "0");
    }

    public String getKycEnable() {

        return defaultPrefs.getString(kycEnableKey, "");
    }

    public String getIpayKycDocs() {

        return ipayPrefs.getString("IPAY_KYCDOCS", "0");
    }

    public String getPanCardKyc() {

        return defaultPrefs.getString(panCardKey, "");
    }

    public String getIpayKycStatus() {

        return ipayPrefs.getString("IPAY_KYCSTATUS", "0");
    }

    /**
     * Ignores null, the text "null" and "", leaving both the static and the stored balance
     * unchanged. For example, "null" keeps an earlier "250.00", while "300.50" replaces it. The
     * null test comes first, so equals is never called on null.
     */
    public void setUserBalance(String userBalance) {

        if (userBalance == null || userBalance.equals("null") || userBalance.length() == 0) {

        } else {

            this.userBalance = userBalance;

            editor = balancePrefs.edit();
            editor.putString("USER_BALANCE", userBalance);
            editor.apply();

            if (AppConfig.offlineMode) {
                Log.d(logTag, "User Balance update modified!");
            }
        }
    }

    /**
     * Stores the name and the limit with two separate applies. getSenderName and getSenderLimit
     * read them back with "" and "0.0" as fallbacks.
     */
    public void setSenderDetails(String senderName, String senderLimit) {

        this.senderName = senderName;
        this.senderLimit = senderLimit;

        editor = rblPrefs.edit();
        editor.putString("SENDERNAME", senderName);
        editor.apply();

        editor = rblPrefs.edit();
        editor.putString("SENDERLIMIT", senderLimit);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "Customer name modified!");
        }
    }

    /**
     * Saves only the login, token and device id, a subset of what saveLoginSession writes. All
     * other login data keep their earlier stored values.
     */
    public void saveLoginOtpSession(String userLogin, String apiToken, String deviceId) {

        this.userLogin = userLogin;
        this.apiToken = apiToken;
        this.deviceId = deviceId;

        editor = loginPrefs.edit();
        editor.putString("USER_LOGIN", userLogin);
        editor.apply();

        editor = tokenPrefs.edit();
        editor.putString("USER_API_TOKEN", apiToken);
        editor.apply();

        editor = deviceIdPrefs.edit();
        editor.putString("DEVICEID", deviceId);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "User login otp session modified!");
        }

    }

    /**
     * Copies eight customer fields into statics and then into customerSettingsPrefs. CUSTOMER_ID
     * is shared with setCustomerNumber, and BALANCE is the value getBalance returns.
     */
    public void saveCustomerSettings(String balance, String name, String state, String customerIdType,
                                     String customerId, String stateDesc, String currency, String mobile) {

        this.balance = balance;
        this.name = name;
        this.state = state;
        this.customerIdType = customerIdType;
        this.customerId = customerId;
        this.stateDesc = stateDesc;
        this.currency = currency;
        this.mobile = mobile;

        editor = customerSettingsPrefs.edit();
        editor.putString("BALANCE", balance);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("NAME", name);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("CUSTOMER_ID_TYPE", customerIdType);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("CUSTOMER_ID", customerId);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("STATE", state);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("STATE_DESC", stateDesc);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("CURRENCY", currency);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("CURRENCY", currency);
        editor.apply();

        editor = customerSettingsPrefs.edit();
        editor.putString("MOBILE", mobile);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "Customer update settings session modified!");
        }
    }

    /**
     * Copies all twelve values into statics, then writes each under its IPAY_ key, where the ipay
     * getters read them back. On Android a null passed to putString removes the key, so the
     * matching getter then returns "0".
     */
    public void saveIpaySession(String ipayId, String ipayName, String ipayMobile, String ipayAddress,
                                String ipayPincode, String ipayCity, String ipayState, String ipayKycStatus,
                                String ipayKycDocs, String ipayConsumedLimit, String ipayRemainingLimit, String ipayIsVerified) {


        this.ipayId = ipayId;
        this.ipayName = ipayName;
        this.ipayMobile = ipayMobile;
        this.ipayAddress = ipayAddress;
        this.ipayPincode = ipayPincode;
        this.ipayCity = ipayCity;
        this.ipayState = ipayState;
        this.ipayKycStatus = ipayKycStatus;
        this.ipayKycDocs = ipayKycDocs;
        this.ipayConsumedLimit = ipayConsumedLimit;
        this.ipayRemainingLimit = ipayRemainingLimit;
        this.ipayIsVerified = ipayIsVerified;


        editor = ipayPrefs.edit();
        editor.putString("IPAY_ID", ipayId);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_NAME", ipayName);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_MOBILE", ipayMobile);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_ADDRESS", ipayAddress);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_PINCODE", ipayPincode);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_CITY", ipayCity);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_STATE", ipayState);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_KYCSTATUS", ipayKycStatus);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_KYCDOCS", ipayKycDocs);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_CONSUMEDLIMIT", ipayConsumedLimit);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_REMAININGLIMIT", ipayRemainingLimit);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY_IS_VERIFIED", ipayIsVerified);
        editor.apply();

    }

    /**
     * Stores seventeen support and naming settings: SUPPORTCALL through defaultPrefs and the rest
     * through supportPrefs. Getters such as getEkoName, getContact and getCheckGst read these
     * keys.
     */
    public void saveUserSettings(String website, String contact, String email, String address,
                                 String hours, String backLink, String backPath, String checkGst, String forceGst,
                                 String gstReadOnly, String allowGstSkip, String isUserName, String spName, String ekoName,
                                 String clareName, String ipayDmrName, String supportCall) {


        this.website = website;
        this.contact = contact;
        this.email = email;
        this.address = address;
        this.hours = hours;
        this.backLink = backLink;
        this.backPath = backPath;
        this.checkGst = checkGst;
        this.forceGst = forceGst;
        this.gstReadOnly = gstReadOnly;
        this.allowGstSkip = allowGstSkip;
        this.isUserName = isUserName;
        this.spName = spName;
        this.ekoName = ekoName;
        this.clareName = clareName;
        this.ipayDmrName = ipayDmrName;
        this.supportCall = supportCall;


        editor = defaultPrefs.edit();
        editor.putString("SUPPORTCALL", supportCall);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("WEBSITE", website);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("CONTACT", contact);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("EMAIL", email);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("ADDRESS", address);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("HRS", hours);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("BACK", backLink);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("BACKPATH", backPath);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("CHECKGST", checkGst);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("FORCEGST", forceGst);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("GSTREADONLY", gstReadOnly);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("ALLOWGSTSKIP", allowGstSkip);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("ISUSERNAME", isUserName);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("SPNAME", spName);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("EKONAME", ekoName);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("CLARENAME", clareName);
        editor.apply();

        editor = supportPrefs.edit();
        editor.putString("IPAYDMRNAME", ipayDmrName);
        editor.apply();

        if (AppConfig.offlineMode) {
            Log.d(logTag, "User settings session modified!");
        }
    }

    /**
     * Caches the whole login response in statics, then writes each value under its key, one apply
     * at a time. lastName and dateOfBirth have the text "null" turned into "" first, so neither
     * may be null, since equals is called on both.
     */
    public void saveLoginSession(Context context, String userLogin, String userName, String password,
                                 String balance, String lastLogin, String lastActivity,
                                 String email, String lastLoginRecord, String lastActivityRecord, String apiToken,
                                 String connectionType, String firstName, String lastName, String prepaid,
                                 String postpaid, String dth, String dataCard, String electricity,
                                 String gas, String insurance, String impsEnable, String dthEnable, String busBooking, String landLine, String waterBill,
                                 String dateOfBirth, String role, String provider, String mobileNumber, String amount, String time,
                                 String rechargeStatus, String add, String revrese, String pay, String request, String image,
                                 String imgStatus, String senderName, String dmrSeparate, String dmrUserBalance, String iconBuilding,
                                 String members, String aadharNumber, String panCard, String gstin, String isAadhaarVerified,
                                 String isPanVerified, String isGstinVerified, String aadharFilePath, String panCardFilePath,
                                 String aadhaarAndPanValidationValue, String panCardValidationValue, String show, String serviceMode,
                                 String downMasterDist, String downDistributor, String downRetailer, String allowVendor, String allowDealer,
                                 String allowMasterDealer, String allowSuperDealer, String ipayEnable, String ipayVerified, String aadhaarNumberKyc,
                                 String panCardKyc, String aadhaarFrontPath, String aadhaarBackPath, String panCardKycPath,
                                 String profilePicturePath, String shopPicturePath, String kycEnable, String kycStatus, String kycRemark,
                                 String mplanEnabled, String saleTarget, String totalSales, String remainingTarget, String pgMinAmount,
                                 String pgMaxAmount, String pgEnabled
    ) {

        // Replaces the context kept since construction. The prefs handles stay as they were built.
        this.context = context;
        this.userLogin = userLogin;
        this.userName = userName;
        this.userPassword = password;
        this.userBalance = balance;
        this.dmrUserBalance = dmrUserBalance;
        this.lastLogin = lastLogin;
        this.lastActivity = lastActivity;
        this.userEmail = email;
        this.lastLoginRecord = lastLoginRecord;
        this.lastActivityRecord = lastActivityRecord;
        this.apiToken = apiToken;
        this.firstName = firstName;
        // Example: a lastName of "null" is cached and stored as "", so getLastName then returns ""
        // rather than its fallback, because the key now exists.
        if (lastName.equals("null")) {
            this.lastName = "";
        } else {
            this.lastName = lastName;
        }
        if (dateOfBirth.equals("null")) {
            this.dateOfBirth = "";
        } else {
            this.dateOfBirth = dateOfBirth;
        }
        this.role = role;
        this.add = add;
        this.reverse = revrese;
        this.pay = pay;
        this.request = request;
        this.prepaidEnabled = prepaid;
        this.postpaidEnabled = postpaid;
        this.dthEnabled = dth;
        this.dataCardEnabled = dataCard;
        this.electricityEnabled = electricity;
        this.gasEnabled = gas;
        this.insuranceEnabled = insurance;
        // These four transfer flags are set to "false" on every login save and are written under
        // IMPS, IMPS_TWO, RBL and IMPS_EKO further down.
        this.impsEnabled = "false";
        this.dthConnection = dthEnable;
        this.busBooking = busBooking;
        this.landline = landLine;
        this.waterBill = waterBill;
        this.impsTwo = "false";
        this.rblEnabled = "false";
        this.impsEko = "false";
        this.separateDmrBalance = dmrSeparate;
        this.ipayEnabled = ipayEnable;
        this.kycEnableValue = kycEnable;
        this.kycStatusValue = kycStatus;
        this.kycRemarkValue = kycRemark;
        this.aadhaarNumberKycValue = aadhaarNumberKyc;
        this.panCardKycValue = panCardKyc;
        this.aadhaarFrontPath = aadhaarFrontPath;
        this.aadhaarBackPath = aadhaarBackPath;
        this.panCardPath = panCardKycPath;
        this.profilePicturePathValue = profilePicturePath;
        this.shopPicturePath = shopPicturePath;
        this.provider = provider;
        this.mobileNumber = mobileNumber;
        this.amount = amount;
        this.time = time;
        this.rechargeStatus = rechargeStatus;
        this.image = image;
        this.imgStatus = imgStatus;
        this.icon = iconBuilding;
        this.members = members;
        this.aadhaarNumber = aadharNumber;
        this.panCard = panCard;
        this.gstin = gstin;
        this.isAadhaarVerified = isAadhaarVerified;
        this.isPanVerified = isPanVerified;
        this.isGstinVerified = isGstinVerified;
        this.aadhaarFilePath = aadharFilePath;
        this.panCardFilePath = panCardFilePath;
        this.aadhaarAndPanValidation = aadhaarAndPanValidationValue;
        this.panCardValidation = panCardValidationValue;
        this.showFlag = show;
        this.downlineMasterDistPackage = downMasterDist;
        this.downlineDistributorPackage = downDistributor;
        this.downlineRetailerPackage = downRetailer;
        this.allowVendor = allowVendor;
        this.allowDealer = allowDealer;
        this.allowMasterDealer = allowMasterDealer;
        this.allowSuperDealer = allowSuperDealer;
        this.saleTarget = saleTarget;
        this.totalSales = totalSales;
        this.remainingTarget = remainingTarget;
        this.mplanEnabled = mplanEnabled;
        this.pgEnabled = pgEnabled;
        this.pgMinAmount = pgMinAmount;
        this.pgMaxAmount = pgMaxAmount;

        // The pg limits and flag use lower-case keys, and getPgMinAmount, getPgMaxAmount and
        // getPgEnabled read exactly these names.
        editor = defaultPrefs.edit();
        editor.putString("pgminamt", pgMinAmount);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString("pgmaxamt", pgMaxAmount);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString("enablepg", pgEnabled);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString("enablemplan", mplanEnabled);
        editor.apply();

        editor = allowVendorPrefs.edit();
        editor.putString("ALLOWVENDOR", allowVendor);
        editor.apply();

        editor = allowDealerPrefs.edit();
        editor.putString("ALLOWDEALER", allowDealer);
        editor.apply();

        editor = allowMasterDealerPrefs.edit();
        editor.putString("ALLOWMDEALER", allowMasterDealer);
        editor.apply();

        editor = allowSuperDealerPrefs.edit();
        editor.putString("ALLOWSDEALER", allowSuperDealer);
        editor.apply();

        // Writes the statics assigned above, which at this point hold the downMasterDist,
        // downDistributor and downRetailer arguments.
        editor = downlineMasterPrefs.edit();
        editor.putString("DOWNLINE_MASTERDISTPACKAGE", downlineMasterDistPackage);
        editor.apply();

        editor = downlineDistributorPrefs.edit();
        editor.putString("DOWNLINE_DISTRIBUTORPACKAGE", downlineDistributorPackage);
        editor.apply();

        editor = downlineRetailerPrefs.edit();
        editor.putString("DOWNLINE_RETAILERPACKAGE", downlineRetailerPackage);
        editor.apply();

        editor = showPrefs.edit();
        editor.putString("SHOW", showFlag);
        editor.apply();

        editor = aadhaarValidationPrefs.edit();
        editor.putString("AADHAARANDPANVALIDATION", aadhaarAndPanValidation);
        editor.apply();

        editor = panValidationPrefs.edit();
        editor.putString("PANCARDVALIDATION", panCardValidation);
        editor.apply();

        editor = aadhaarFilePrefs.edit();
        editor.putString("AADHAARFILEPATH", aadhaarFilePath);
        editor.apply();

        editor = panFilePrefs.edit();
        editor.putString("PANCARDFILEPATH", panCardFilePath);
        editor.apply();

        editor = isAadhaarPrefs.edit();
        editor.putString("ISAADHARVERIFIED", isAadhaarVerified);
        editor.apply();

        editor = isPanPrefs.edit();
        editor.putString("ISPANCARDVERIFIED", isPanVerified);
        editor.apply();

        editor = isGstinPrefs.edit();
        editor.putString("ISGSTINVERIFIED", isGstinVerified);
        editor.apply();

        editor = aadhaarPrefs.edit();
        editor.putString("AADHAAR_NUMBER", aadhaarNumber);
        editor.apply();

        editor = panPrefs.edit();
        editor.putString("PANCARD", panCard);
        editor.apply();

        editor = gstinPrefs.edit();
        editor.putString("GSTIN", gstin);
        editor.apply();

        editor = membersPrefs.edit();
        editor.putString("MEMBERS", members);
        editor.apply();

        editor = iconPrefs.edit();
        editor.putString("ICON", icon);
        editor.apply();

        editor = imagePrefs.edit();
        editor.putString("IMAGE", image);
        editor.apply();

        editor = imgPrefs.edit();
        editor.putString("IMG", imgStatus);
        editor.apply();

        // From here the core identity values are written. They are the same keys that
        // saveLoginOtpSession and the user getters use.
        editor = loginPrefs.edit();
        editor.putString("USER_LOGIN", userLogin);
        editor.apply();

        editor = namePrefs.edit();
        editor.putString("USER_NAME", userName);
        editor.apply();

        editor = passwordPrefs.edit();
        editor.putString("USER_PASS", userPassword);
        editor.apply();

        editor = balancePrefs.edit();
        editor.putString("USER_BALANCE", userBalance);
        editor.apply();

        editor = lastLoginPrefs.edit();
        editor.putString("USER_LAST_LOGIN", lastLogin);
        editor.apply();

        editor = lastActivityPrefs.edit();
        editor.putString("USER_LAST_ACTIVITY", lastActivity);
        editor.apply();

        editor = emailPrefs.edit();
        editor.putString("USER_EMAIL", userEmail);
        editor.apply();

        editor = lastLoginRecordPrefs.edit();
        editor.putString("USER_LAST_LOGIN", lastLoginRecord);
        editor.apply();

        editor = lastActivityRecordPrefs.edit();
        editor.putString("USER_LAST_ACTIVITY", lastActivityRecord);
        editor.apply();

        editor = tokenPrefs.edit();
        editor.putString("USER_API_TOKEN", apiToken);
        editor.apply();

        editor = this.firstNamePrefs.edit();
        editor.putString("FIRST", firstName);
        editor.apply();

        // Uses the normalised this.lastName rather than the raw argument, so the text "null" is
        // never stored.
        editor = lastNamePrefs.edit();
        editor.putString("LAST", this.lastName);
        editor.apply();

        editor = dobPrefs.edit();
        editor.putString("DBO", this.dateOfBirth);
        editor.apply();

        editor = rolePrefs.edit();
        editor.putString("ROLE", role);
        editor.apply();

        editor = addPrefs.edit();
        editor.putString("ADD", add);
        editor.apply();

        editor = payPrefs.edit();
        editor.putString("PAY", pay);
        editor.apply();

        editor = requestPrefs.edit();
        editor.putString("REQUEST", request);
        editor.apply();

        // The key is the mixed-case Reverse, matching getReverse, unlike the upper-case keys
        // around it.
        editor = reversePrefs.edit();
        editor.putString("Reverse", reverse);
        editor.apply();

        editor = prepaidPrefs.edit();
        editor.putString("PREPAID", prepaidEnabled);
        editor.apply();

        editor = postpaidPrefs.edit();
        editor.putString("POSTPAID", postpaidEnabled);
        editor.apply();

        editor = dthPrefs.edit();
        editor.putString("DTH", dthEnabled);
        editor.apply();

        editor = dataCardPrefs.edit();
        editor.putString("DATACARD", dataCardEnabled);
        editor.apply();

        editor = electricityPrefs.edit();
        editor.putString("ELECTRICITY", electricityEnabled);
        editor.apply();

        editor = gasPrefs.edit();
        editor.putString("GAS", gasEnabled);
        editor.apply();

        editor = insurancePrefs.edit();
        editor.putString("INSURENCE", insuranceEnabled);
        editor.apply();

        editor = impsPrefs.edit();
        editor.putString("IMPS", impsEnabled);
        editor.apply();

        editor = impsTwoPrefs.edit();
        editor.putString("IMPS_TWO", impsTwo);
        editor.apply();

        editor = rblPrefs.edit();
        editor.putString("RBL", rblEnabled);
        editor.apply();

        editor = impsEkoPrefs.edit();
        editor.putString("IMPS_EKO", impsEko);
        editor.apply();

        editor = dmrPrefs.edit();
        editor.putString("DMRUSER_BALANCE", dmrUserBalance);
        editor.apply();

        editor = separateDmrPrefs.edit();
        editor.putString("SEPARATEDMRBALANCE", separateDmrBalance);
        editor.apply();

        editor = ipayPrefs.edit();
        editor.putString("IPAY", ipayEnabled);
        editor.apply();

        editor = dthConnectionPrefs.edit();
        editor.putString("DTHCONNECTION", dthConnection);
        editor.apply();

        editor = busBookingPrefs.edit();
        editor.putString("BUSBOOKING", busBooking);
        editor.apply();

        // LANDLINE and WATERBILL have no dedicated handle and go through defaultPrefs, where
        // getLandline and getWaterBill read them.
        editor = defaultPrefs.edit();
        editor.putString("LANDLINE", landline);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString("WATERBILL", waterBill);
        editor.apply();

        editor = providerPrefs.edit();
        editor.putString("PROVIDER", provider);
        editor.apply();

        editor = mobilePrefs.edit();
        editor.putString("MOBILENUMBER", mobileNumber);
        editor.apply();

        editor = amountPrefs.edit();
        editor.putString("AMOUNT", amount);
        editor.apply();

        editor = timePrefs.edit();
        editor.putString("TIME", time);
        editor.apply();

        editor = rechargePrefs.edit();
        editor.putString("RECHARGESTATUS", rechargeStatus);
        editor.apply();

        // KYC values are stored under the key constants declared with the static fields, which the
        // KYC getters also use, so the two sides stay aligned when a constant changes.
        editor = defaultPrefs.edit();
        editor.putString(kycEnableKey, kycEnableValue);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(kycStatusKey, kycStatusValue);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(kycRemarkKey, kycRemarkValue);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(aadhaarNumberKey, aadhaarNumberKycValue);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(panCardKey, panCardKycValue);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(aadhaarFrontKey, aadhaarFrontPath);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(aadhaarBackKey, aadhaarBackPath);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(panCardFilePathKey, panCardPath);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(profilePictureKey, profilePicturePathValue);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString(shopPictureKey, shopPicturePath);
        editor.apply();

        // The sale figures are stored as given. getSaleTarget and getRemainingTarget fall back to
        // a formatted zero only when nothing was stored.
        editor = defaultPrefs.edit();
        editor.putString("SALETARGET", saleTarget);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString("TOTALSALES", totalSales);
        editor.apply();

        editor = defaultPrefs.edit();
        editor.putString("REMAININGTARGET", remainingTarget);
        editor.apply();


        // This log line runs only when AppConfig.offlineMode is true, after every write above has
        // been applied.
        if (AppConfig.offlineMode) {
            Log.d(logTag, "User login session modified!");
        }
    }
}

/*
 * Holds the app's shared settings as public static fields: server endpoint strings, request
 * parameter names, user-visible labels and messages, date patterns, and a few mutable slots for a
 * context, callbacks, caches and session flags. Endpoint strings are concatenated once, during
 * class initialization, from base strings declared earlier in the class, so textual order matters
 * and later changes to a base do not reach URLs already built. Other classes read and assign these
 * fields directly, so any non-final value here can be replaced at runtime and every reader sees
 * the change.
 */
package config;

import android.content.Context;

import app.listener.ActionCallback;
import app.core.listener.RefreshListener;
import app.plans.callback.PlanCallback;
import app.storage.cache.CacheStore;

/**
 * Has no constructor or methods; every member is a static field, so the class works as a namespace
 * and its state lasts as long as the class stays loaded.
 */
public class AppConfig {

    // App Version
    public static String appVersion = "1.4";
    /**
     * Both extensions include the leading dot, so they are appended straight to a base name:
     * "avatar" + imageExtPng gives "avatar.png".
     */
    public static String imageExtPng = ".png", imageExtJpg = ".jpg";

    public static String versionKey = "version";

    /**
     * Has no trailing slash, and each URL built from it adds a suffix starting with "/". Derived
     * URLs are fixed at class initialization, so reassigning baseUrl at runtime leaves loginUrl
     * and the others holding the old value.
     */
    public static String baseUrl = "https://www.paymentsite.example/ws/mobile/v5";
    /**
     * A standalone literal rather than a value built from baseUrl, so it does not follow changes
     * to baseUrl.
     */
    public static String viewBillUrl = "https://www.paymentsite.example/ws/viewbill";

    // Date Formats

    public static String dateFormatDmy = "dd-MM-yyyy";
    /**
     * Patterns use java.text.SimpleDateFormat letters: yyyy is the four-digit year, MM the
     * two-digit month and dd the day, while lower-case mm would mean minutes. Only the yyyy-MM-dd
     * form sorts chronologically as plain text.
     */
    public static String dateFormatYmd = "yyyy-MM-dd";

    /**
     * The same tag is written out inside maintenanceMessage; it becomes a line break only when the
     * text is rendered as HTML, and shows literally in a plain text view.
     */
    public static String htmlLineBreak = "<br/>";

    /**
     * Static reference that is null until some caller assigns it, so any code reading it must run
     * after that assignment.
     */
    public static Context appContext;
    /**
     * Both start null, Java's default for an object field, and are shared mutable slots.
     */
    public static String selectedBankName, selectedCircle;

    /**
     * Three callback slots declared together; each is null until assigned.
     */
    public static ActionCallback progressDialogMain, progressDialogExtra, progressDialogDmr;
    public static RefreshListener dialogHelper;

    /**
     * Starts false, Java's default for a boolean field.
     */
    public static boolean offlineMode;
    /**
     * needsRefresh starts true, while keepSignedIn, declared in the same statement with no
     * initializer, starts false.
     */
    public static boolean needsRefresh = true, keepSignedIn;

    public static String notFoundMessage = "The requested resource could not be found but may be available in the future.";
    public static String genericErrorMessage = "A generic error message, given when an unexpected condition was encountered and no more specific message is suitable";
    /**
     * Holds non-ASCII characters such as curly apostrophes and an em dash, so the source must be
     * compiled with the encoding it was saved in for the text to come out intact.
     */
    public static String maintenanceMessage = "We’ll be back soon!<br/>Sorry for the inconvenience as we’re performing some maintenance at the moment. We’ll be back online shortly!<br/>— Dev Team<br/>";
    public static String gatewayTimeoutMessage = "The server was acting as a gateway or proxy and did not receive a timely response from the upstream server.";
    public static String internalServerErrorText = "Internal Server Error";
    public static String uploadDirErrorMessage = "Oops! Failed create  Android File Upload directory";

    public static String logoutAction = "logout";
    /**
     * A two-character string, so an equals check against "0" or a comparison with the int 0 will
     * not match it.
     */
    public static String zeroCode = "00";
    public static String pleaseWaitText = "please wait...";
    /**
     * Joined with appVersion for display: versionPrefix + appVersion gives "Version 1.4"; the
     * trailing space supplies the gap.
     */
    public static String versionPrefix = "Version ";
    /**
     * Colors in #AARRGGBB form as accepted by android.graphics.Color.parseColor; the leading ff in
     * each is full opacity.
     */
    public static String successColor = "#ff43ba02";
    public static String errorColor = "#ffff4444";
    /**
     * Both prefixes end in "details?id=", so an application id must be appended to form a complete
     * link.
     */
    public static String playStoreUrlPrefix = "http://play.google.com/store/apps/details?id=", marketUrlPrefix = "market://details?id=";

    /**
     * This block reads the base through the qualified name AppConfig.baseUrl. A qualified read
     * compiles even above baseUrl's declaration, but there it would see null and build
     * "null/login", so these lines must stay after baseUrl.
     */
    public static String loginUrl = AppConfig.baseUrl + "/login";
    public static String loginOtpUrl = AppConfig.baseUrl + "/loginOTP";
    public static String forgotPasswordUrl = AppConfig.baseUrl + "/forgot";
    public static String registerUrl = AppConfig.baseUrl + "/register";
    public static String operatorsUrl = AppConfig.baseUrl + "/operators";
    public static String transactionsUrl = AppConfig.baseUrl + "/transactions";
    public static String transactionsDmrUrl = AppConfig.baseUrl + "/transactionsdmr";
    public static String rechargeUrl = AppConfig.baseUrl + "/recharge";
    public static String tranSearchUrl = AppConfig.baseUrl + "/tranSearch";
    public static String complaintUrl = AppConfig.baseUrl + "/complaint";
    public static String changePasswordUrl = AppConfig.baseUrl + "/change";
    public static String commissionUrl = AppConfig.baseUrl + "/commission";
    public static String banksUrl = AppConfig.baseUrl + "/banks";
    public static String getSettingsUrl = AppConfig.baseUrl + "/getsettings";
    public static String feedbackUrl = AppConfig.baseUrl + "/feedback";

    public static String createUserUrl = AppConfig.baseUrl + "/createuser";
    public static String packagesUrl = AppConfig.baseUrl + "/packages";
    public static String paymentModesUrl = AppConfig.baseUrl + "/paymentmodes";
    public static String addBalanceUrl = AppConfig.baseUrl + "/addbalance";
    public static String reverseBalanceUrl = AppConfig.baseUrl + "/reversebalance";
    public static String usersUrl = AppConfig.baseUrl + "/users";
    public static String searchUserUrl = AppConfig.baseUrl + "/searchuser";
    public static String paymentRequestUrl = AppConfig.baseUrl + "/paymentrequest";
    public static String myPaymentRequestsUrl = AppConfig.baseUrl + "/mypaymentrequests";
    public static String paymentRequestDeleteUrl = AppConfig.baseUrl + "/paymentrequestdelete";
    public static String paymentRequestsUrl = AppConfig.baseUrl + "/paymentrequests";
    public static String updatePaymentRequestStatusUrl = AppConfig.baseUrl + "/updatepaymentrequeststatus";

    public static String myStatementUrl = AppConfig.baseUrl + "/mystatementnew";
    public static String updateProfileUrl = AppConfig.baseUrl + "/updateprofile";
    public static String downlineUsersUrl = AppConfig.baseUrl + "/getdownlineusers";
    public static String downlineTransactionsUrl = AppConfig.baseUrl + "/getdownlinetransactions";
    public static String myStatementDmrUrl = AppConfig.baseUrl + "/mystatementnewdmr";
    public static String notificationsUrl = AppConfig.baseUrl + "/notifications";
    public static String clearNotificationsUrl = AppConfig.baseUrl + "/clearnotifications";
    /**
     * The unqualified baseUrl used from here on would not compile if moved above baseUrl's
     * declaration, because Java rejects such a forward reference in a static initializer.
     */
    public static String todaysReportUrl = baseUrl + "/todaysreport";
    public static String todaysReportDmrUrl = baseUrl + "/todaysreportdmr";
    public static String fundTransferStatementUrl = baseUrl + "/fundtransferstatement";
    public static String fundTransferStatementDmrUrl = baseUrl + "/fundtransferstatementdmr";
    public static String fundReceivedStatementUrl = baseUrl + "/fundreceivedstatement";
    public static String fundReceivedStatementDmrUrl = baseUrl + "/fundreceivedstatementdmr";
    public static String updateKycUrl = baseUrl + "/updatekyc";
    public static String sliderImagesUrl = AppConfig.baseUrl + "/getsliderimages";

    /**
     * Another separate literal base; dthPlansUrl reads it once at initialization, just as the
     * baseUrl group reads baseUrl.
     */
    public static String dthBaseUrl = "https://www.paymentsite.example/ws/dthcon";
    public static String dthPlansUrl = dthBaseUrl + "/getplans";

    /**
     * Base for the endpoint group below; each URL is this value plus a path starting with "/".
     */
    public static String spaisaBaseUrl = "https://www.paymentsite.example/ws/dmrSPaisa";
    public static String spaisaRegisterCustomerUrl = spaisaBaseUrl + "/registerCustomer";
    public static String spaisaAddBeneficiaryUrl = spaisaBaseUrl + "/addBeneficiary";
    public static String spaisaAddBeneficiaryOtcUrl = spaisaBaseUrl + "/addBeneficiaryOTC";
    public static String spaisaAddBeneficiaryOtcResendUrl = spaisaBaseUrl + "/addBeneficiaryOTCResend";
    public static String spaisaGetBeneficiariesUrl = spaisaBaseUrl + "/getBeneficiaries";
    public static String spaisaRemitUrl = spaisaBaseUrl + "/remit";
    public static String spaisaDeleteBeneficiaryUrl = spaisaBaseUrl + "/deleteBeneficiary";
    public static String spaisaReInitializeUrl = spaisaBaseUrl + "/reInitialize";
    public static String spaisaGetBanksUrl = spaisaBaseUrl + "/getbanks";
    public static String spaisaTransactionHistoryUrl = spaisaBaseUrl + "/getTransactionHistory";
    public static String spaisaValidateBeneficiaryUrl = spaisaBaseUrl + "/validateBeneficiary";

    public static String siteUrl = "https://www.paymentsite.example";
    /**
     * Built from siteUrl, so it holds siteUrl followed by "/ws" and is computed once at class
     * initialization.
     */
    public static String wsBaseUrl = siteUrl + "/ws";

    // Service Labels

    public static String prepaidLabel = "Prepaid";
    public static String postpaidLabel = "Postpaid";
    public static String dataCardLabel = "Data Card";
    public static String dthLabel = "DTH";
    public static String broadbandLabel = "Broadband";
    public static String electricityLabel = "Electricity";
    public static String gasLabel = "Gas";
    public static String dthConnectionLabel = "DTH CONNECTION";
    public static String waterBillLabel = "Water Bill";
    public static String insurancePaymentLabel = "Insurance Payment API";
    public static String landlineLabel = "Landline";
    public static String tollfreeLabel = "Tollfree Numbers";
    /**
     * The embedded newline makes the label display on two lines.
     */
    public static String premiumPaymentsLabel = "Premium\nPayments";

    //  Param Keys
    public static String mobileKey = "mobile";
    public static String emailKey = "email";
    public static String nameKey = "name";
    public static String locationKey = "location";
    public static String ipKey = "ip";
    public static String regIdKey = "regid";
    public static String uidKey = "uid";
    public static String pwdKey = "pwd";
    public static String otpKey = "otp";
    public static String titleKey = "title";
    public static String messageKey = "message";
    public static String jsonKey = "json";
    public static String firstNameKey = "fname";
    public static String lastNameKey = "lname";
    public static String dobKey = "dob";
    public static String aadhaarNumberKey = "aadhaarnumber";
    public static String panCardKey = "pancard";
    public static String gstinKey = "gstin";
    public static String aadhaarCopyKey = "aadhaarcopy";
    public static String panCopyKey = "pancopy";
    public static String apiTokenKey = "apiToken";
    public static String offsetKey = "offset";
    public static String rowsKey = "rows";
    public static String dt1Key = "dt1";
    public static String dt2Key = "dt2";
    /**
     * A string "50", separate from the int pageSize of 20 below; changing one does not change the
     * other.
     */
    public static String pageSizeText = "50";
    public static String zeroText = "0";
    /**
     * Three ints in one declaration; currentPage is mutable shared state that starts at 0 like
     * initialPage, and it goes back to that value only when something assigns it.
     */
    public static int initialPage = 0, pageSize = 20, currentPage = 0;
    public static String mnKey = "mn";
    public static String formatKey = "format";
    public static String opKey = "op";
    public static String amtKey = "amt";
    public static String field1Key = "field1";
    public static String field2Key = "field2";
    public static String reqIdKey = "reqid";
    public static String oldPasswordKey = "oldpassword";
    public static String newPasswordKey = "newpassword";
    public static boolean enabledFlag = true;
    public static boolean disabledFlag = false;
    public static int maxLimit = 5000;
    public static boolean strictMode = true;

    /**
     * Null until assigned; the same holds for the other cachedLoader and cached store slots below.
     */
    public static ActionCallback cachedLoader;

    // Titles

    public static String reportsTitle = "Reports";
    public static String rechargeHistoryTitle = "Recharge History";
    public static String downlineTransactionTitle = "DownLine Transaction History";
    public static String transactionSearchTitle = "Transaction Search";
    public static String bankDetailsTitle = "Bank Details";
    public static String accountFillsTitle = "Account Fills";
    public static String dmrAccountFillsTitle = "DMR Account Fills";
    public static String viewBillTitle = "View Bill";
    public static String changePasswordTitle = "Change Password";
    public static String notificationsTitle = "Notifications";
    public static String contactUsTitle = "Contact Us";
    public static String aboutUsTitle = "About Us";
    public static String feedbackTitle = "Share Your Feedback";
    public static String fundTransferStatementTitle = "Fund Transfer Statement";
    public static String dmrFundTransferStatementTitle = "DMR Fund Transfer Statement";
    public static String fundReceivedStatementTitle = "Fund Received Statement";
    public static String dmrFundReceivedStatementTitle = "DMR Fund Received Statement";

    /**
     * Trailing space in the prefix and leading space in the suffixes keep amounts readable:
     * rupeePrefix + "100" + crSuffix gives "₹ 100 CR".
     */
    public static String rupeePrefix = "₹ ";
    public static String mainPrefix = "Main ";
    public static String dmrPrefix = "DMR ";
    public static String crSuffix = " CR";
    public static String drSuffix = " DR";

    /**
     * Starts with a private-use Unicode code point, which shows the intended glyph only in a
     * typeface that maps that code point.
     */
    public static String cardBalanceLabel = "\uf0d6 Card Balance ₹ ";
    public static String transferLimitLabel = "\uf283 Transfer Limit Available ₹ ";

    /**
     * The charges appear only as text here; nothing in this class computes them from these
     * figures.
     */
    public static String beneficiaryValidateWarning = "This will deduct ₹ 5 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    public static String sessionKey = "session";
    public static String numberKey = "number";
    /**
     * Value "firstname", unlike firstNameKey's "fname"; the two fields are not interchangeable.
     */
    public static String firstNameKey2 = "firstname";
    public static String lastNameKey2 = "lastname";
    public static String benAccountNumberKey = "benAccountNumber";
    public static String benNickKey = "benNick";
    public static String benIfscKey = "benIFSC";
    public static String benNameKey = "benName";
    public static String benMobileKey = "benMobile";
    public static String otcKey = "otc";
    public static String otcRefCodeKey = "otcrefcode";
    /**
     * Value "benecode", one letter longer than the "bencode" held by beneCodeKey2, beneCodeKey3
     * and beneCodeKey4.
     */
    public static String beneCodeKey = "benecode";
    public static String beneIfscKey = "beneifsc";
    public static String amountKey = "amount";
    public static String transRefIdKey = "transRefId";
    public static String impsTypeKey = "impstype";

    public static String otcLabel = "OTC";
    public static String custLabel = "CUST";
    public static String ifscLabel = "IFSC";

    public static String roleKey = "role";
    public static String packageIdKey = "packageid";
    public static String usernameKey = "username";

    public static String addressLabel = "Address";
    public static String addressKey = "address";
    /**
     * Lower-case "user", unlike the capitalized role labels after it, which matters for
     * case-sensitive equals comparisons.
     */
    public static String userLabel = "user";
    public static String vendorLabel = "Vendor";
    public static String dealerLabel = "Dealer";
    public static String mDealerLabel = "MDealer";
    public static String sDealerLabel = "SDealer";

    /**
     * Both flags start true and are mutable, so any assignment changes them for every reader.
     */
    public static boolean showBalance = true;
    public static boolean showLimit = true;

    public static String paymentModeIdKey = "paymentmodeid";
    public static String paymentInfoKey = "paymentinfo";
    public static String bankIdKey = "bankid";
    public static String inputKey = "input";
    /**
     * Holds "type", the same value as bankTypeKey and vendorTypeKey.
     */
    public static String transferTypeKey = "type";
    public static String prIdKey = "prid";
    public static String statusKey = "status";
    /**
     * Holds "id", the same value as beneficiaryIdKey.
     */
    public static String idKey = "id";

    /**
     * Explicit null has the same effect as Java's default for an object field.
     */
    public static ActionCallback cachedLoader2 = null;

    public static CacheStore cachedStore2 = null;

    /**
     * The same text as beneficiaryValidateWarning, but a separate field, so editing one leaves the
     * other unchanged.
     */
    public static String beneValidateWarning = "This will deduct ₹ 5 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    public static String beneCodeKey2 = "bencode";
    public static String orgAckNoKey = "orgackno";
    public static String accountNameKey = "acname";
    public static String bankKey = "bank";
    public static String ifscKey = "ifsc";
    public static String accountNoKey = "acno";
    public static String bankTypeKey = "type";

    /**
     * Holds "amount", the same value as amountKey.
     */
    public static String transAmountKey = "amount";
    public static String tranIdKey = "tranid";
    public static int zeroCount = 0;

    public static CacheStore cachedAccountStore;

    /**
     * Ends with "/", and rblDmrPath and wsMobilePath also end with "/", so rblBaseUrl + rblDmrPath
     * + "KeepAlive" ends in "/ws/rbldmr/KeepAlive" with single slashes; dropping either trailing
     * slash would fuse two path segments.
     */
    public static String rblBaseUrl = "https://www.paymentsite.example/";
    public static String wsMobilePath = "ws/mobile/v5/";
    public static String rblDmrPath = "ws/rbldmr/";

    /**
     * final here only stops the composed string being reassigned. Its parts are non-final fields,
     * so the value is not a compile-time constant and is computed at initialization from whatever
     * the parts hold then.
     */
    public static final String rblKeepAliveUrl = rblBaseUrl + rblDmrPath + "KeepAlive";
    public static final String rblQueryRegistrationUrl = rblBaseUrl + rblDmrPath + "QueryRegistration";
    public static final String rblSenderRegistrationUrl = rblBaseUrl + rblDmrPath + "SenderRegistration";
    public static final String rblQueryBeneficiaryListUrl = rblBaseUrl + rblDmrPath + "QueryBeneficiaryList";
    public static final String rblBeneficiaryRegistrationUrl = rblBaseUrl + rblDmrPath + "BeneficiaryRegistration";
    public static final String rblResendBeneficiaryOtpUrl = rblBaseUrl + rblDmrPath + "ReSendBeneficiaryRegistrationOTP";
    public static final String rblValidateBeneficiaryRegistrationUrl = rblBaseUrl + rblDmrPath + "ValidateBeneficiaryRegistration";
    public static final String rblDeactivateBeneficiaryUrl = rblBaseUrl + rblDmrPath + "DeactivateBeneficiary";
    public static final String rblValidateDeactivateBeneficiaryUrl = rblBaseUrl + rblDmrPath + "ValidateDeactivateBeneficiary";
    public static final String rblHistoryUrl = rblBaseUrl + rblDmrPath + "gethistory";
    public static final String rblValidateRefundAcVerifyUrl = rblBaseUrl + rblDmrPath + "ValidateRefundTransactionAcVerify";
    public static final String rblRefundTransactionUrl = rblBaseUrl + rblDmrPath + "RefundTransaction";
    public static final String rblValidateRefundTransactionUrl = rblBaseUrl + rblDmrPath + "ValidateRefundTransaction";

    /**
     * Uses wsMobilePath instead of baseUrl, so it follows changes to neither baseUrl nor
     * wsMobilePath2.
     */
    public static final String rblRechargeRblUrl = rblBaseUrl + wsMobilePath + "Rechargerbl";
    public static final String rblRechargeUrl = rblBaseUrl + wsMobilePath + "Recharge";

    public static String bankNameLabel = "Bank Name : ";
    public static String bankAccountNumberLabel = "Bank Account Number : ";
    public static String bankIfscLabel = "Bank IFSC Code : ";
    public static String transferTypeLabel = "Transfer Type : ";
    public static String statusLabel = "Status : ";
    public static String amountLabel = "Amount : ";
    public static String transIdLabel = "Trans ID : ";
    public static String timestampLabel = "Timestamp : ";

    public static ActionCallback cachedLoader3 = null;

    /**
     * Same leading code point as transferLimitLabel, but without the trailing " ₹ ", so no amount
     * is meant to be appended.
     */
    public static String transferLimitAvailableLabel = "\uf283 Transfer Limit Available";

    /**
     * States a 3 rupee charge where beneficiaryValidateWarning and beneValidateWarning4 state 5.
     */
    public static String beneValidateWarning3 = "This will deduct ₹ 3 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    // Eko DMR URLs

    public static String ekoDmrBaseUrl = "https://www.paymentsite.example/ws/ekodmr";

    public static String ekoGetCustomersUrl = ekoDmrBaseUrl + "/GetCustomers";
    public static String ekoCreateCustomerUrl = ekoDmrBaseUrl + "/CreateCustomer";
    public static String ekoVerificationUrl = ekoDmrBaseUrl + "/Verification";
    public static String ekoAddReceipentUrl = ekoDmrBaseUrl + "/AddReceipent";
    public static String ekoGetAllReceipentsUrl = ekoDmrBaseUrl + "/GetAllReceipents";
    public static String ekoDeleteReceipentUrl = ekoDmrBaseUrl + "/DeleteReceipent";
    public static String ekoHistoryUrl = ekoDmrBaseUrl + "/gethistory";
    public static String ekoResendRefundOtpUrl = ekoDmrBaseUrl + "/ResendRefundOtp";
    public static String ekoRefundUrl = ekoDmrBaseUrl + "/Refund";

    /**
     * Built from baseUrl, not ekoDmrBaseUrl, so it sits under the main endpoint path.
     */
    public static String ekoRechargeUrl = baseUrl + "/rechargeeko";

    // Eko DMR Param Keys

    public static String custIdKey = "cust_id";
    public static String recipientNameKey = "recipient_name";
    public static String recipientMobileKey = "recipient_mobile";
    public static String recipientIdKey = "recipient_id";
    public static String bankIdKey2 = "bank_id";
    public static String stateKey = "state";
    public static String tIdKey = "t_id";
    /**
     * Holds "id", the same string as idKey.
     */
    public static String beneficiaryIdKey = "id";
    public static String beneCodeKey3 = "bencode";
    public static String bankKey2 = "bank";
    public static String accountNameKey2 = "acname";
    public static String accountNoKey2 = "acno";
    public static String ifscKey2 = "ifsc";
    public static String impsScheduledKey = "is_imps_scheduled";
    /**
     * An empty string, usable where a non-null blank value is needed.
     */
    public static String emptyString = "";
    public static String agentKey = "agent";
    public static String amtKey2 = "amt";
    public static String tidKey = "tid";
    public static String txnKey = "txn";

    /**
     * Two more callback slots, both null until assigned.
     */
    public static ActionCallback cachedLoader4, cachedLoader5;

    public static RefreshListener cachedHelper;

    // IPay DMR URLs

    public static String ipayBaseUrl = "https://www.paymentsite.example/";
    /**
     * Same text as wsMobilePath but a separate field; the URLs below read only this one.
     */
    public static String wsMobilePath2 = "ws/mobile/v5/";
    public static String ipayDmrPath = "ws/ipaydmr/";

    public static String ipayBankDetailsUrl = ipayBaseUrl + ipayDmrPath + "bank_details";
    public static String ipayKycRemitterUrl = ipayBaseUrl + ipayDmrPath + "kyc_remitter";
    public static String ipayKycRemitterValidateUrl = ipayBaseUrl + ipayDmrPath + "kyc_remitter_validate";

    public static String kycLimitMessage = "Upload KYC to increase limit";
    public static String kycPendingMessage = "Your KYC details Pending For Approval.....";

    public static String ipayRemitterDetailsUrl = ipayBaseUrl + ipayDmrPath + "remitter_details";
    /**
     * final applies to this and several later URLs, while ipayRemitterDetailsUrl and
     * ipayHistoryUrl above stay reassignable.
     */
    public static final String ipayRemitterResendOtpUrl = ipayBaseUrl + ipayDmrPath + "remitter_resendotp";
    public static final String ipayRemitterValidateUrl = ipayBaseUrl + ipayDmrPath + "remitter_validate";
    public static String ipayHistoryUrl = ipayBaseUrl + ipayDmrPath + "gethistoryipaydmr";

    public static final String ipayBeneficiaryRegisterUrl = ipayBaseUrl + ipayDmrPath + "beneficiary_register";
    public static final String ipayBeneficiaryResendOtpUrl = ipayBaseUrl + ipayDmrPath + "beneficiary_resend_otp";
    public static final String ipayBeneficiaryRegisterValidateUrl = ipayBaseUrl + ipayDmrPath + "beneficiary_register_validate";
    /**
     * Composes the same string as rblRechargeUrl while the two bases and path fields hold equal
     * values, but each reads its own fields.
     */
    public static final String ipayRechargeUrl = ipayBaseUrl + wsMobilePath2 + "Recharge";
    public static final String ipayRechargeIpayUrl = ipayBaseUrl + wsMobilePath2 + "rechargeipay";
    public static final String ipayBeneficiaryRemoveUrl = ipayBaseUrl + ipayDmrPath + "beneficiary_remove";
    public static final String ipayBeneficiaryRemoveValidateUrl = ipayBaseUrl + ipayDmrPath + "beneficiary_remove_validate";

    public static String beneValidateWarning4 = "This will deduct ₹ 5 from your wallet and ₹ 1 will be credited to beneficiary's account. Are you sure to validate this beneficiary account?";

    public static String beneCodeKey4 = "bencode";
    public static String accountNameKey3 = "acname";
    public static String bankKey3 = "bank";
    public static String ifscKey3 = "ifsc";
    public static String accountNoKey3 = "acno";

    /**
     * The trailing space separates the prefix from the number appended after it.
     */
    public static String phonePrefix = "+91 ";
    public static String otpVerifyingText = "Otp verification...";

    /**
     * Each label ends with a newline and the currency sign, so "Total Limit\n₹ " + "2500" shows
     * the title on one line and "₹ 2500" on the next.
     */
    public static String totalLimitLabel = "Total Limit\n₹ ";
    public static String consumedLabel = "Consumed\n₹ ";
    public static String remainingLabel = "Remaining\n₹ ";

    public static String mobileNumberKey = "mobile_number";
    public static String aadhaarNumberKey2 = "aadhaar_number";
    public static String aadhaarCardKey = "aadhaar_card";
    public static String accountKey = "account";
    public static String fileNameKey = "filename";

    /**
     * Starts false, Java's default, until assigned.
     */
    public static boolean extraFlag;

    /**
     * A second literal with the same text as siteUrl; wsBaseUrl reads only siteUrl.
     */
    public static String siteUrl2 = "https://www.paymentsite.example";

    // MPlan Keys

    public static String mplanUrlKey = "MPLAN_URL";
    /**
     * Same value as mplanCircleKey2, and mplanOpKey matches mplanOpKey2, so a value stored under
     * one name can be read back under the other.
     */
    public static String mplanCircleKey = "MPLAN_CIRCLE";
    public static String mplanDthOpKey = "MPLAN_DTH_OP";
    public static String mplanOpKey = "MPLAN_OP";

    /**
     * Two callback slots, both null until assigned.
     */
    public static PlanCallback planCallback, dthPlanCallback;

    public static String inputNumberKey = "INPUTNUMBER";
    public static String mobileKey2 = "MOBILE";

    /**
     * Holds "DTH", the same text as dthLabel.
     */
    public static String dthType = "DTH";

    public static String mplanTokenKey = "MPLAN_TOKEN";
    public static String mplanCircleKey2 = "MPLAN_CIRCLE";
    public static String mplanOpKey2 = "MPLAN_OP";
    public static String mplanNoKey = "MPLAN_NO";

    public static String simpleRofferKey = "SIMPLE_ROFFER";
    public static String simpleKey = "SIMPLE";
    public static String rofferKey = "ROFFER";

    public static String vendorTypeKey = "type";

    public static String opCodeKey = "OPCODE";
    public static String opIconKey = "OPICON";
    public static String opNameKey = "OPNAME";

    /**
     * 3600 seconds is one hour; an API taking milliseconds would need 3600 × 1000 = 3,600,000.
     */
    public static long cacheDurationSeconds = 3600;

    // KYC

    public static String aadhaarNumberKey3 = "aadhaarnumber";
    /**
     * Front and back copies are sent under separate keys, unlike the single aadhaarCopyKey above.
     */
    public static String aadhaarCopyFrontKey = "aadhaarcopyfront";
    public static String aadhaarCopyBackKey = "aadhaarcopyback";
    public static String profileImageKey = "profileimage";
    public static String shopImageKey = "shopimage";
    /**
     * Holds "pancard", the same value as panCardKey.
     */
    public static String panCardKey2 = "pancard";

}

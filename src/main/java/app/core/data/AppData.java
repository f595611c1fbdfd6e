/*
 * Serves as a process-wide store of the latest server data in public static fields. The API
 * clients assign these fields after parsing, for other code to read. Each field is replaced by a
 * new list rather than appended to, so it holds the most recent successful load. Only
 * beneficiaries, paymentRequests and transactions start as empty lists. Every other field is null
 * until its first assignment, so readers must allow for null before a load.
 */
package app.core.data;

import app.core.model.BillDetail;
import app.core.model.FieldOneOption;
import app.core.model.FundTransferItem;
import app.core.model.Notice;
import app.core.model.Operator;
import app.core.model.OtpHolder;
import app.core.model.ServiceMode;
import app.core.model.SpinnerItem;
import app.core.model.TransactionItem2;
import app.core.model.TransferRecord;
import app.main.model.PaymentRequest2;
import app.main.model.Transaction;
import app.messages.model.MessageItem;
import app.model.AccountFill;
import app.model.AccountItem;
import app.model.Banner;
import app.model.ProviderGroup;
import app.model.UserItem;
import app.payment.model.BankInfo;
import app.payment.model.RemittanceDetails;
import app.plan.model.PlanItem;
import app.transfer.model.Beneficiary;
import app.transfer.model.TransactionDetail;
import com.app.model.BalanceDetails;
import com.app.model.BankAccount;
import com.melvania.model.RequestQueueModel;
import core.app.model.PaymentRequest;
import core.app.model.TransactionItem;

import java.util.ArrayList;
import java.util.List;

public class AppData {

    public static List<AccountFill> accountFills;

    public static List<AccountItem> accounts;

    public static List<UserItem> users;

    public static BalanceDetails mainReport;

    public static BalanceDetails dmrReport;

    public static List<BankAccount> bankList;

    public static List<BankInfo> banks;

    public static List<Banner> sliderImages;

    public static List<Beneficiary> beneficiaries = new ArrayList<>();

    public static RemittanceDetails bankDetails;

    /**
     * Set by BillRequestSender to a list holding exactly one BillDetail.
     */
    public static List<BillDetail> billDetails;

    public static List<ProviderGroup> commissionList;

    public static List<PlanItem> dthPlanList;

    public static List<Operator> operatorFields;

    public static List<FieldOneOption> fieldOneOptions;

    public static List<FieldOneOption> fieldTwoOptions;

    /**
     * Set by PaymentModeApi only when it receives a non-empty answer.
     */
    public static List<ServiceMode> modes;

    public static List<Notice> notices;

    /**
     * Set by NotificationApi; a "[]" answer makes it an empty list, not null.
     */
    public static List<MessageItem> notificationList;

    public static OtpHolder otpHolder;

    public static List<SpinnerItem> roles;

    public static List<SpinnerItem> packages;

    public static List<PaymentRequest2> paymentRequests = new ArrayList<>();

    public static List<PaymentRequest> requests;

    public static List<TransactionItem> transactionList;

    /**
     * Written by ApiClient. historyItems below is written by TransactionListApi, so the two kinds
     * of history page are kept apart.
     */
    public static List<Transaction> historyList;

    public static List<Transaction> historyItems;

    public static List<TransactionItem2> downlineTransactions;

    public static List<TransactionDetail> transactions = new ArrayList<>();

    /**
     * FundTransferApiClient assigns the same list object to this field and to paymentItems.
     */
    public static List<FundTransferItem> fundReceivedStatements;

    public static List<FundTransferItem> paymentItems;

    /**
     * Set by TransferApi after a complete, non-empty page.
     */
    public static List<TransferRecord> transferItems;

    public static RequestQueueModel requestQueueModel;

}

package app.network.handler;

import android.content.Context;

/**
 * Eko DeleteReceipent: answers "DEL" when the recipient is deleted, else the reply's status, with its message.
 */
public class BeneficiaryDeleteService extends PaymentRequestManager {

    public static BeneficiaryDeleteService instance;

    public static final String LOG_TAG = "f";


    public BeneficiaryDeleteService(Context context) {
        super(context);
    }

    public static BeneficiaryDeleteService getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryDeleteService(context);
        }

        return instance;
    }

    @Override
    protected String resultCode(String status) {
        return status.equals("0") ? "DEL" : status;
    }

    @Override
    protected String logTag() {
        return LOG_TAG;
    }
}

/*
 * Stores the three string values of an acknowledgement through setters only; any value passed,
 * including null, is kept as is.
 */
package app.core.api.model;

public class BeneficiaryAck {

    private String transactionRefNo;

    private String ackNo;

    private String beneficiaryCode;

    public void setTransactionRefNo(String transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }
}

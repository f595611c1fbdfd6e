/*
 * Holds one record's eleven values as private strings, filled through setters only. Amount, status
 * and timestamp stay in raw text form, so nothing is parsed or validated when they are set.
 */
package app.core.api.model;

public class ProviderItem {

    private String bankAccountNumber;

    private String bankIfscode;

    private String bankName;

    private String utr;

    private String status;

    private String amount;

    private String timestamp;

    private String tranId;

    private String ackNo;

    private String transferType;

    private String beneficiaryCode;

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccountNumber = bankAccountNumber;
    }

    public void setBankIfscode(String bankIfscode) {
        this.bankIfscode = bankIfscode;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setUtr(String utr) {
        this.utr = utr;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Kept as text exactly as given; any arithmetic needs a conversion by the caller.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setAckNo(String ackNo) {
        this.ackNo = ackNo;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public void setBeneficiaryCode(String beneficiaryCode) {
        this.beneficiaryCode = beneficiaryCode;
    }
}

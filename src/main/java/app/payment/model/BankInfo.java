package app.payment.model;

public class BankInfo {

    private String bankName;

    private String ifsc;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }
}

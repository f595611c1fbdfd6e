/*
 * Describes one transfer: its id, type, date, amount, currency, fee and recipient, all as strings.
 * Each stored field starts as an empty string, so its getter returns "" rather than null until a
 * setter assigns a value, or assigns null.
 */
package app.model.transfer;

import com.app.model.BaseModel;

public class TransferDetails extends BaseModel {
    public String id = "";
    public String type = "";
    public String date = "";
    /**
     * Amount and fee are kept as text, so no numeric parsing, rounding or currency handling
     * happens in this class; callers must interpret them.
     */
    public String amount = "";
    public String currency = "";
    public String fee = "";
    public String recipient = "";

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setReference(String reference) {
    }


    public String getRecipient() {
        return recipient;
    }

    public void setStatus(String reference) {
    }


    public String getFee() {
        return fee;
    }

    public void setNote(String note) {
    }


    public String getId() {
        return id;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public String getType() {
        return type;
    }

    public void setCreatedAt(String createdAt) {
    }


    public String getDate() {
        return date;
    }


    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setLabel(String label) {
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setOwner(String owner) {
    }

    public void setBranch(String branch) {
    }

    public void setChannel(String channel) {
    }

    public void setReason(String reason) {

    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The constructor does no work, so a new instance holds only the empty-string defaults above.
     */
    public TransferDetails() {
    }

    public void setTag(String currency) {
    }


    public void setType(String type) {
        this.type = type;
    }


    public void setDate(String date) {
        this.date = date;
    }

}

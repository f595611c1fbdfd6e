/*
 * Describes one provider and the input form used for it. It covers the number's label, type and
 * length limits, up to two extra fields with their own label, types and flags, the amount's label,
 * type, content and limits, and whether a bill can be fetched. Values go in one setter at a time
 * and come back unchanged, and no check ties the values together. Each extra field has two getter
 * spellings, Field1… and FieldOne… (likewise for field 2), and both read the same stored value.
 */
package app.core.model;

public class Operator {

    private String operatorCode;

    private String providerName;

    private String imageUrl;

    private String providerSmsCode;

    /**
     * A string rather than a boolean. The class gives no meaning to its content.
     */
    private String enabled;

    private String providerType;

    private String numberLabel;

    /**
     * When never set, this int reads as 0, like numberMaxLength. Nothing here keeps the minimum at
     * or below the maximum.
     */
    private int numberMinLength;

    private int numberMaxLength;

    private String numberType;

    /**
     * Stored apart from field1Required, so the active text and the required flag can be set
     * independently.
     */
    private String field1Active;

    private String field1Label;

    private String field1Type;

    private String field1InputType;

    /**
     * False until setField1Required(true) is called.
     */
    private boolean field1Required;

    private String field2Active;

    private String field2Label;

    private String field2Type;

    private String field2InputType;

    private boolean field2Required;

    private String amountLabel;

    private String amtType;

    private String amtContent;

    /**
     * Whole numbers that read as 0 when unset. As with the length limits, nothing here enforces
     * amountMin <= amountMax.
     */
    private int amountMin;

    private int amountMax;

    /**
     * False by default, so bill fetching is off unless a setter turns it on.
     */
    private boolean enableFetchBill;

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProviderSmsCode() {
        return providerSmsCode;
    }

    public void setProviderSmsCode(String providerSmsCode) {
        this.providerSmsCode = providerSmsCode;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getProviderType() {
        return providerType;
    }

    public void setProviderType(String providerType) {
        this.providerType = providerType;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public int getNumberMinLength() {
        return numberMinLength;
    }

    public void setNumberMinLength(int numberMinLength) {
        this.numberMinLength = numberMinLength;
    }

    public int getNumberMaxLength() {
        return numberMaxLength;
    }

    public void setNumberMaxLength(int numberMaxLength) {
        this.numberMaxLength = numberMaxLength;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public String getField1Active() {
        return field1Active;
    }

    /**
     * Reads field1Active, the same value as getField1Active.
     */
    public String getFieldOneEnabled() {
        return field1Active;
    }

    public void setField1Active(String field1Active) {
        this.field1Active = field1Active;
    }

    public String getField1Label() {
        return field1Label;
    }

    public String getFieldOneLabel() {
        return field1Label;
    }

    public void setField1Label(String field1Label) {
        this.field1Label = field1Label;
    }

    public String getField1Type() {
        return field1Type;
    }

    public String getFieldOneType() {
        return field1Type;
    }

    public void setField1Type(String field1Type) {
        this.field1Type = field1Type;
    }

    public String getField1InputType() {
        return field1InputType;
    }

    public String getFieldOneInputType() {
        return field1InputType;
    }

    public void setField1InputType(String field1InputType) {
        this.field1InputType = field1InputType;
    }

    public boolean isField1Required() {
        return field1Required;
    }

    /**
     * Returns the same boolean as isField1Required.
     */
    public boolean isFieldOneRequired() {
        return field1Required;
    }

    public void setField1Required(boolean field1Required) {
        this.field1Required = field1Required;
    }

    public String getField2Active() {
        return field2Active;
    }

    /**
     * Reads field2Active, the same value as getField2Active.
     */
    public String getFieldTwoEnabled() {
        return field2Active;
    }

    public void setField2Active(String field2Active) {
        this.field2Active = field2Active;
    }

    public String getField2Label() {
        return field2Label;
    }

    public String getFieldTwoLabel() {
        return field2Label;
    }

    public void setField2Label(String field2Label) {
        this.field2Label = field2Label;
    }

    public String getField2Type() {
        return field2Type;
    }

    public String getFieldTwoType() {
        return field2Type;
    }

    public void setField2Type(String field2Type) {
        this.field2Type = field2Type;
    }

    public String getField2InputType() {
        return field2InputType;
    }

    public String getFieldTwoInputType() {
        return field2InputType;
    }

    public void setField2InputType(String field2InputType) {
        this.field2InputType = field2InputType;
    }

    public boolean isField2Required() {
        return field2Required;
    }

    public boolean isFieldTwoRequired() {
        return field2Required;
    }

    public void setField2Required(boolean field2Required) {
        this.field2Required = field2Required;
    }

    public String getAmountLabel() {
        return amountLabel;
    }

    public void setAmountLabel(String amountLabel) {
        this.amountLabel = amountLabel;
    }

    public void setAmtType(String amtType) {
        this.amtType = amtType;
    }

    public String getAmtContent() {
        return amtContent;
    }

    public void setAmtContent(String amtContent) {
        this.amtContent = amtContent;
    }

    public int getAmountMin() {
        return amountMin;
    }

    public void setAmountMin(int amountMin) {
        this.amountMin = amountMin;
    }

    public int getAmountMax() {
        return amountMax;
    }

    public void setAmountMax(int amountMax) {
        this.amountMax = amountMax;
    }

    public boolean isEnableFetchBill() {
        return enableFetchBill;
    }

    public void setEnableFetchBill(boolean enableFetchBill) {
        this.enableFetchBill = enableFetchBill;
    }
}

/*
 * Carries an account holder's profile together with the reference numbers of the request that
 * returned it: the name and its parts, gender, contact and address details, birth date, status and
 * available limit. Every field is public and has a setter but no getter, so readers use the fields
 * directly.
 */
package app.main.account.model;

public class AccountInfo {

    public String transactionRefNo;

    public String queryRefNo;

    public String productCode;

    /**
     * The full name is stored apart from firstName, middleName and lastName. Nothing here derives
     * one from the others, so each must be set on its own.
     */
    public String name;

    public String firstName;

    public String middleName;

    public String lastName;

    public String gender;

    public String mobile;

    public String email;

    public String address1;

    public String address2;

    public String motherMaidenName;

    public String city;

    public String state;

    public String pinCode;

    /**
     * Kept as text; no date format is checked here.
     */
    public String dateOfBirth;

    public String transactionStatus;

    /**
     * Held as a string, so any numeric use must parse it first.
     */
    public String availLimit;

    public void setTransactionRefNo(String transactionRefNo) {
        this.transactionRefNo = transactionRefNo;
    }

    public void setQueryRefNo(String queryRefNo) {
        this.queryRefNo = queryRefNo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setMotherMaidenName(String motherMaidenName) {
        this.motherMaidenName = motherMaidenName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setAvailLimit(String availLimit) {
        this.availLimit = availLimit;
    }

}

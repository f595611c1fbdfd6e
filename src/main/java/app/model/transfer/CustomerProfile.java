/*
 * Holds a customer's contact and record details as plain strings. Every field is public, and each
 * getter or setter reads or writes that same field directly with no checks, so code using the
 * field and code using the accessor always see the same value.
 */
package app.model.transfer;

import com.app.model.BaseModel;

public class CustomerProfile extends BaseModel {
    /**
     * No field here has an initializer, so each one reads as null until a setter or a direct field
     * write gives it a value.
     */
    public String code;
    public String name;

    public String email;

    public String city;

    public String address;

    /**
     * createdAt and updatedAt are kept as unparsed text, and nothing in this class checks their
     * format or order.
     */
    public String createdAt;

    public String updatedAt;

    public String phone;


    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String value) {

        this.phone = value;
    }


    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String value) {
        this.updatedAt = value;
    }


    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


}

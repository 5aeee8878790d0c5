/*
 * Holds the values a user enters on the cart checkout form, all as strings, with a plain getter
 * and setter for each and no validation. Some fields start as empty strings and others (names,
 * email, eatMethod, regencyId, villageId, isDeliveryNow, product) start null, so readers of the
 * second group must handle null. getFullMobileNumber builds the full phone number from its own
 * "+62" literal and mobileNumber, and toString prints every field except product.
 */
package seltavio.seltavio.data;

public class CartMenuForm {
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Only getMobilePrefix and setMobilePrefix use this value; getFullMobileNumber does not read
     * it.
     */
    private String mobilePrefix = "+62";
    /**
     * Starts empty rather than null, so getFullMobileNumber on a fresh form returns "+62" instead
     * of "+62null".
     */
    private String mobileNumber = "";
    private String eatMethod;
    private String address = "";
    private String regencyId;
    private String villageId;
    private String addressNotes = "";
    /**
     * Kept as a String, not a boolean, and null until set; nothing in this class limits which
     * values it may hold.
     */
    private String isDeliveryNow;
    /**
     * The three date-time fields each start empty, so an unused one reads as "" rather than null;
     * the class does not parse or check their format.
     */
    private String deliveryDateTime = "";
    private String dineInDateTime = "";
    private String pickUpDateTime = "";
    private String notes = "";
    private String product;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePrefix() {
        return mobilePrefix;
    }

    public void setMobilePrefix(String mobilePrefix) {
        this.mobilePrefix = mobilePrefix;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    /**
     * Concatenates the literal with mobileNumber as stored, with no trimming. For example,
     * "81234567" gives "+6281234567", and a number set to null gives "+62null".
     */
    public String getFullMobileNumber() {
        return "+62" + mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEatMethod() {
        return eatMethod;
    }

    public void setEatMethod(String eatMethod) {
        this.eatMethod = eatMethod;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNotes() {
        return addressNotes;
    }

    public void setAddressNotes(String addressNotes) {
        this.addressNotes = addressNotes;
    }

    public String getIsDeliveryNow() {
        return isDeliveryNow;
    }

    public void setIsDeliveryNow(String isDeliveryNow) {
        this.isDeliveryNow = isDeliveryNow;
    }

    public String getDeliveryDateTime() {
        return deliveryDateTime;
    }

    public void setDeliveryDateTime(String deliveryDateTime) {
        this.deliveryDateTime = deliveryDateTime;
    }

    public String getDineInDateTime() {
        return dineInDateTime;
    }

    public void setDineInDateTime(String dineInDateTime) {
        this.dineInDateTime = dineInDateTime;
    }

    public String getPickUpDateTime() {
        return pickUpDateTime;
    }

    public void setPickUpDateTime(String pickUpDateTime) {
        this.pickUpDateTime = pickUpDateTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getRegencyId() {
        return regencyId;
    }

    public void setRegencyId(String regencyId) {
        this.regencyId = regencyId;
    }

    public String getVillageId() {
        return villageId;
    }

    public void setVillageId(String villageId) {
        this.villageId = villageId;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so null fields print as the text null inside the quotes.
        return "CartMenuForm{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", mobilePrefix='" + mobilePrefix + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", eatMethod='" + eatMethod + '\'' +
                ", address='" + address + '\'' +
                ", regencyId='" + regencyId + '\'' +
                ", villageId='" + villageId + '\'' +
                ", addressNotes='" + addressNotes + '\'' +
                ", isDeliveryNow='" + isDeliveryNow + '\'' +
                ", deliveryDateTime='" + deliveryDateTime + '\'' +
                ", dineInDateTime='" + dineInDateTime + '\'' +
                ", pickUpDateTime='" + pickUpDateTime + '\'' +
                ", notes='" + notes + '\'' +
                '}';
    }
}

/*
 * A menu item or voucher, with every server value kept as text except the quantity. getSellPrice
 * parses price and disc as integers and returns their difference as text, which the cart
 * multiplies by qty.
 */
package seltavio.seltavio.data;

/**
 * A menu item or voucher of a restaurant. Prices are integer text.
 */
public class RestaurantMenu {
    private String id;
    private String name;
    private String price;
    private String disc;
    private String restaurantId;
    private String image;
    private String startDate;
    private String endDate;
    private String percentDiscount;
    private String description;
    private String termCond;
    /**
     * Stored and returned as given; this class does not interpret it.
     */
    private String statusValidate;
    /**
     * Starts at 0 until a caller sets it.
     */
    private int qty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The start date has no getter, unlike the end date.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPercentDiscount() {
        return percentDiscount;
    }

    public void setPercentDiscount(String percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTermCond() {
        return termCond;
    }

    public void setTermCond(String termCond) {
        this.termCond = termCond;
    }

    public String getStatusValidate() {
        return statusValidate;
    }

    public void setStatusValidate(String statusValidate) {
        this.statusValidate = statusValidate;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * The price less the discount, as integer text.
     */
    public String getSellPrice() {
        // For example price "25000" and disc "5000" give "20000". Either field being null, empty
        // or non-integer such as "25000.00" makes parseInt throw NumberFormatException, and a
        // discount above the price gives a negative value.
        return String.valueOf(Integer.parseInt(price) - Integer.parseInt(disc));
    }
}

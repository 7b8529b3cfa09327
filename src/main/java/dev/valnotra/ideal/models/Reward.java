/*
 * Plain holder whose eight String fields are filled through setters. No field is parsed or
 * checked, so prices and values keep whatever form they are set in.
 */
package dev.valnotra.ideal.models;

/**
 * A reward of the catalogue, or one the user redeemed (then with its code and expiry). Every
 * field is a String, as the server sends it.
 */
public class Reward {
    private String value;
    private String country;
    private String price;
    private String supplier;
    private String badge;
    /**
     * Like every field here, this is null until its setter is called.
     */
    private String code;
    private String expire;
    /**
     * Has a setter but no getter in this class.
     */
    private String info;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

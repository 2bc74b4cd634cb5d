/*
 * A plain mutable holder: each of the five purchase fields has a getter and a setter with no
 * checking, so whoever fills it decides what each value means.
 */
package com.yp.mutilbase;

/**
 * Purchase data reported to the multi-channel SDK once an order is confirmed paid.
 */
public class PayReportInfo {
    /**
     * Kept as a float, so an amount such as 0.1 is stored only approximately.
     */
    private float money;
    private String productId;
    private String productName;
    private String payType;
    private String productType;

    /**
     * Leaves the strings null and money at 0 until the setters are called.
     */
    public PayReportInfo() {
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}

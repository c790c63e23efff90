/*
 * Holds one sale record as six strings. It is built either from a key-value map through the Map
 * constructor or by Firebase's bean mapping, which goes by the @PropertyName names on the getters
 * and setters. Both routes use the same snake_case keys, so a sale that Firebase writes can be
 * read back by the constructor. A key that is missing or holds null leaves its field null.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.Map;

public class ChildJournalSale implements Serializable {

    private String saleBadgeImage;
    private String saleDesc;
    private String saleId;
    private String saleMonthlyPercentage;
    private String salePercentage;
    private String status;

    public ChildJournalSale() {
    }

    /**
     * Copies each known key only when its value is non-null, converting it with toString, so a
     * numeric sale_percentage of 15 is stored as "15". Unknown keys are ignored, and a null map
     * leaves every field null.
     */
    public ChildJournalSale(Map<String, Object> map) {

        if (map != null) {

            if (map.get("sale_id") != null) {
                this.saleId = toString(map.get("sale_id"));
            }
            if (map.get("sale_badge_image") != null) {
                this.saleBadgeImage = toString(map.get("sale_badge_image"));
            }

            if (map.get("sale_desc") != null) {
                this.saleDesc = toString(map.get("sale_desc"));
            }
            if (map.get("status") != null) {
                this.status = toString(map.get("status"));
            }
            if (map.get("sale_percentage") != null) {
                this.salePercentage = toString(map.get("sale_percentage"));
            }

            // The monthly percentage comes from sale_percentage_month, not from a key named after
            // the field.
            if (map.get("sale_percentage_month") != null) {
                this.saleMonthlyPercentage = toString(map.get("sale_percentage_month"));
            }

        }

    }

    /**
     * Returns obj.toString() or null; the constructor has already skipped null values, so the null
     * branch is not reached from there.
     */
    private String toString(Object obj) {

        if (obj != null)
            return obj.toString();

        return null;
    }

    @PropertyName("sale_badge_image")
    public String getSaleBadgeImage() {
        return saleBadgeImage;
    }

    @PropertyName("sale_desc")
    public String getSaleDesc() {
        return saleDesc;
    }

    @PropertyName("sale_id")
    public String getSaleId() {
        return saleId;
    }

    @PropertyName("sale_percentage_month")
    public String getSaleMonthlyPercentage() {
        return saleMonthlyPercentage;
    }

    @PropertyName("sale_percentage")
    public String getSalePercentage() {
        return salePercentage;
    }

    @PropertyName("status")
    public String getStatus() {
        return status;
    }

    @PropertyName("sale_badge_image")
    public void setSaleBadgeImage(String saleBadgeImage) {
        this.saleBadgeImage = saleBadgeImage;
    }

    @PropertyName("sale_desc")
    public void setSaleDesc(String saleDesc) {
        this.saleDesc = saleDesc;
    }

    @PropertyName("sale_id")
    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }

    @PropertyName("sale_percentage_month")
    public void setSaleMonthlyPercentage(String saleMonthlyPercentage) {
        this.saleMonthlyPercentage = saleMonthlyPercentage;
    }

    @PropertyName("sale_percentage")
    public void setSalePercentage(String salePercentage) {
        this.salePercentage = salePercentage;
    }

    @PropertyName("status")
    public void setStatus(String status) {
        this.status = status;
    }

}

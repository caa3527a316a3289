package com.youzan.mobile.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One group of the country list (e.g. an initial letter) with its countries and dial codes.
 */
public class CountryCategoryModel {
    @SerializedName("category")
    public String category;
    @SerializedName("countries")
    public List<Country> countries;

    public static class Country {
        @SerializedName("name")
        public String name;
        @SerializedName("code")
        public String code;
    }
}

/*
 * Holds the JSON body returned by the wallet details call, which Gson fills by matching the
 * @SerializedName keys. The top level carries status and message plus two nested objects: one page
 * of wallet uses, and the last valid wallet promo. The nested classes are non-static inner
 * classes, so each exists only as part of an enclosing response.
 */
package com.alravik.captain.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletDetailResponse {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    /**
     * The JSON key wallet_uses holds a page object with paging counters, not a single promo; the
     * individual uses are in Promo.walletDetails.
     */
    @SerializedName("wallet_uses")
    @Expose
    public Promo promo;
    @SerializedName("last_valid_wallet_promo")
    @Expose
    public ValidWalletPromo validWalletPromo;


    public class Promo {

        @SerializedName("current_page")
        @Expose
        public int currentPage;
        @SerializedName("data")
        @Expose
        public ArrayList<WalletDetail> walletDetails = null;
        @SerializedName("from")
        @Expose
        public int from;
        @SerializedName("last_page")
        @Expose
        public int lastPage;
        /**
         * Declared as Object so Gson accepts either null or a string here; a JSON null leaves the
         * field null and a JSON string arrives as a String.
         */
        @SerializedName("next_page_url")
        @Expose
        public Object nextPageUrl;
        @SerializedName("path")
        @Expose
        public String path;
        @SerializedName("per_page")
        @Expose
        public int perPage;
        @SerializedName("prev_page_url")
        @Expose
        public Object prevPageUrl;
        @SerializedName("to")
        @Expose
        public int to;
        @SerializedName("total")
        @Expose
        public int total;

    }


    public class ValidWalletPromo {

        @SerializedName("amount")
        @Expose
        public String amount;
        @SerializedName("balance")
        @Expose
        public String balance;
        @SerializedName("per_transaction")
        @Expose
        public String perTransaction;
        @SerializedName("terms")
        @Expose
        public String terms;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("valid_till")
        @Expose
        public String validTill;


    }


    public class WalletDetail {

        /**
         * Only whole numbers parse into this int, so a fractional JSON amount fails Gson parsing
         * here, while ValidWalletPromo keeps its amounts as strings.
         */
        @SerializedName("amount")
        @Expose
        public int amount;
        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("promo_use_date")
        @Expose
        public String promoUseDate;

    }

}

/*
 * A plain holder for one purchasable product: its id, display name, price and currency, all kept
 * as strings. PayPresenter.createOrder sends the id, amount and currency to the server.
 */
package com.allemex.cygg.bean;

public class ProductInfo {
    private String productId;
    private String productName;
    /**
     * The amount stays a string and goes into the request through String.valueOf, so the client
     * does no number parsing or rounding.
     */
    private String amount;
    private String currency;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}

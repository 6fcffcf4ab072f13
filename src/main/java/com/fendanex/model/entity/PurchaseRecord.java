/*
 * Serializable record that pairs a user name with a product id and a token.
 */
package com.fendanex.model.entity;

public class PurchaseRecord implements IEntity {

    private static final long serialVersionUID = 1L;

    public String username;
    public String productId;
    public String token;

    /**
     * The name argument is stored in the username field.
     */
    public PurchaseRecord(String name, String productId, String token) {
        this.username = name;
        this.productId = productId;
        this.token = token;
    }
}

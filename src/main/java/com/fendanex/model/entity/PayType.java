/*
 * Integer payment-type codes, 0 and 1, kept as int constants.
 */
package com.fendanex.model.entity;

public class PayType {

    public final static int WECHAT = 0;
    public final static int ALIPAY = 1;
}

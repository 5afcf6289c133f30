/*
 * Plain holder of a token pair and a key-upload flag, with no behaviour.
 */
package com.transsion.xuanniao.account.model.data;

/**
 * The stored token config.
 */
public class Config {
    public String token;
    public String refreshToken;
    public boolean isKeyUploaded;
}

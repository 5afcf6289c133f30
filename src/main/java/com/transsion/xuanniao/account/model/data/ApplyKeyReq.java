/*
 * Holds three public string fields and no behaviour; each stays null until a caller fills it in.
 */
package com.transsion.xuanniao.account.model.data;

/**
 * Registers the signature key: the key in Base64, its SHA-256 hash as the key id, and the device.
 */
public class ApplyKeyReq {
    public String publicKey1061;
    public String keyId;
    public String deviceId;
}

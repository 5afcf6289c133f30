/*
 * Plain holder with one field and no behaviour; while unset, the long reads as zero.
 */
package com.transsion.xuanniao.account.model.data;

/**
 * Extra data of an error answer; currentTime is the server clock in epoch millis.
 */
public class ErrorExtend {
    public long currentTime;
}

/*
 * Carries the code, message and optional extra data of an error answer, as handed to showError.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import com.transsion.xuanniao.account.model.data.ErrorExtend;

/**
 * The server's error answer: a code, a message and, for some codes, extra data.
 */
public class BaseData {
    public int code;
    public String message;
    public ErrorExtend errorExtend;
}

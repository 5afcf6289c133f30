/*
 * Plain holder with no behaviour; the token pair sits in the nested SdkToken class, beside the
 * account.
 */
package com.transsion.xuanniao.account.model.data;

/**
 * Answer of a sign-in: the token pair and the account.
 */
public class LoginRes {
    public SdkToken sdkToken;
    public AccountRes account;

    public static class SdkToken {
        public String accessToken;
        public String refreshToken;
    }
}

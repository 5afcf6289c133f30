/*
 * Serializable, so it can travel in intents; the center screens read it back through
 * AccountManager, and existPassword drives the password label.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * The signed-in account as the server describes it.
 */
public class AccountRes implements Serializable {
    public String xuanniaoId;
    public String username;
    public String nickname;
    public String avatarUrl;
    public String base64Avatar;
    public String phone;
    public String email;
    public boolean existPassword;
}

/*
 * Plain holder of three URL strings with no behaviour; each is null until set.
 */
package com.transsion.xuanniao.account.model.data;

/**
 * The legal page URLs.
 */
public class PolicyRes {
    public String usageUrl;
    public String privacyUrl;
    public String faqUrl;
}

/*
 * Plain holder with two fields and no behaviour; the type is a bare int, not an enum.
 */
package com.transsion.xuanniao.account.model.data;

/**
 * An entry of the user center's option menu; type 1 is logout.
 */
public class OptionItem {
    public int optionType;
    public String title;
}

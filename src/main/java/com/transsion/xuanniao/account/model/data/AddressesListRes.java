/*
 * Wraps the address list; Address is Serializable, so single addresses and ArrayLists of them
 * travel as intent extras.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The account's addresses.
 */
public class AddressesListRes {
    public ArrayList<Address> addresses;

    public static class Address implements Serializable {
        public String id;
        public String name;
        public String phone;
        public String address;
    }
}

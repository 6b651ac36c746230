package com.quarero.avn.phone.bean;

import java.util.List;

/**
 * A contact with its numbers; sortKey is the lower-case pinyin of the provider's sort key.
 */
public class ContactsInfo {
    public String personName;
    public String sortKey;
    public List<String> numbers;
}

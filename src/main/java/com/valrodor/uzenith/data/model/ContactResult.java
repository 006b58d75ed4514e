/*
 * Contact search result holding matching contacts and matching organizations, with both lists
 * starting empty.
 */
package com.valrodor.uzenith.data.model;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人Bean
 */
@Keep
public class ContactResult extends BaseData {

    public List<Contact> contacts = new ArrayList<>();
    public List<Org> orgs = new ArrayList<>();
}

/*
 * Response holding contact entries and Org entries, both starting as empty lists.
 */
package com.valrodor.uzenith.logic.data;

import com.valrodor.uzenith.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ContactResult extends BaseData{
    public List<Contact> contacts = new ArrayList<>();
    public List<Org> orgs = new ArrayList<>();
}

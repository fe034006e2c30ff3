/*
 * Wraps a contact parsed from a JSON object with the type string that the adapter maps to the
 * stranger row; a null object leaves both fields null.
 */
package com.tencent.gamehelper.ui.search;

import com.tencent.gamehelper.model.Contact;

import org.json.JSONObject;

public class SearchStrangerBean {
    public String type;
    public Contact contact;

    public SearchStrangerBean(final JSONObject object, final String type) {
        if (object == null) {
            return;
        }
        this.type = type;
        contact = Contact.parseContact(object);
    }

    @Override
    public String toString() {
        return "SearchStrangerBean{" +
                "mContact=" + contact +
                '}';
    }
}

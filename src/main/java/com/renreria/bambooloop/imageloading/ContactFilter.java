/*
 * Filter over Contact objects: a contact passes unless it is my-stack without also being
 * social-networks; any other object type throws ClassCastException.
 */
package com.renreria.bambooloop.imageloading;

import com.renreria.bambooloop.callbacks.Filter;
import com.renreria.bambooloop.data.Contact;

final class ContactFilter implements Filter {
    @Override
    public final boolean canPass(Object obj) {
        final Contact contact = (Contact) obj;
        return !contact.isMyStack() || contact.isSocialNetworks();
    }
}

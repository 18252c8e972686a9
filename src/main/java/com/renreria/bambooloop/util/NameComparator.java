package com.renreria.bambooloop.util;

import com.facebook.model.GraphUser;

import java.util.Locale;

/**
 * A graph user name comparator (invariant to case)
 */
final class NameComparator extends StringRepresentationComparator
{
    @Override
    protected final String getStringRepresentation(Object obj)
    {
        // Expects a GraphUser with a non-null name; lowercasing makes the order case-insensitive.
        return ((GraphUser)obj).getName().toLowerCase(Locale.getDefault());
    }
}

/*
 * Wraps java.util.Date as a distinct type built from epoch milliseconds.
 */
package com.renreria.bambooloop.data.gson;

import java.util.Date;

public class DateTime extends Date {
    private static final long serialVersionUID = 1L;

    public DateTime(long time) {
        super(time);
    }
}

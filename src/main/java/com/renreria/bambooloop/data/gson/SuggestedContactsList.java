/*
 * Wraps the list of suggested contacts under the ResultArray field.
 */
package com.renreria.bambooloop.data.gson;

import java.util.ArrayList;

public class SuggestedContactsList {
    public ArrayList<SuggestedContact> ResultArray;
}

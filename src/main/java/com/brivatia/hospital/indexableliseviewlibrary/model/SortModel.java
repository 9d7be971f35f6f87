/*
 * Holds one indexable row: a single sort letter that drives section grouping, a description, and a
 * map of extra string values looked up by key.
 */
package com.brivatia.hospital.indexableliseviewlibrary.model;

import java.util.HashMap;
import java.util.Map;

public class SortModel {
    private Map<String,String> extra = new HashMap<String, String>();
    private String sortLetters;
    private String discription;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        // Only a one-letter input is kept, upper-cased: "a" becomes "A", while "ab", "1" or ""
        // become "#"; null throws.
        if (sortLetters.matches("[a-zA-Z]")) {
            this.sortLetters = sortLetters.toUpperCase();
        } else {
            this.sortLetters = "#";
        }
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void putStringExtra(String key, String extra){
        this.extra.put(key,extra);
    }

    public String getStringExtra(String key){
        return extra.get(key);
    }

}

/*
 * Holds four string fields of one object from a Graph objects listing, filled in the constructor
 * and afterwards readable and writable through getters and setters.
 */
package com.garmevik.facebook.apprequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strength object item
 * An object read from the current user's objects of a given type
 */
public class StrengthObjectItem {

    static final String KEY_CREATE_TIME 		= "created_time";
    static final String KEY_TITLE 				= "title";
    static final String KEY_TYPE 				= "type";
    static final String KEY_ID 					= "id";

    /**
     * Never null after construction, since every failed read stores an empty string; only the
     * setters can put null in.
     */
    private String created_time                  = "";	// Object created time.
    private String title                 = "";	// Object title
    private String type                 = "";	// Object type
    private String id                       = "";	// Object id

    /**
     * Each key is read in its own try, so a missing key empties only that field: for {"id":"a1"}
     * the id is a1 while created_time, title and type stay empty.
     */
    public StrengthObjectItem(JSONObject j) {
        // created_time
        try {
            created_time = j.getString(KEY_CREATE_TIME);
        } catch (JSONException e) {
            created_time = "";
        }
        // title
        try {
            title = j.getString(KEY_TITLE);
        } catch (JSONException e) {
            title = "";
        }
        // id
        try {
            id = j.getString(KEY_ID);
        } catch (JSONException e1) {
            id = "";
        }
        // type
        try {
            type = j.getString(KEY_TYPE);
        } catch (JSONException e) {
            type = "";
        }
    }

    @Override
    public String toString() {
        return"StrengthObjectItem{" +
                "created_time='" + created_time + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                '}';
    }



    public String getCreated_time() {
        return created_time;
    }

    /**
     * Setters change only this object; getReadObjectArray builds a new list from response_read on
     * each call, so changes made here are not kept there.
     */
    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}

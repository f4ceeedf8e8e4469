/*
 * Holds one friend entry read from a Graph API JSON object: id, name and a picture URL nested
 * under picture.data.url. Each field is read on its own, so a missing key leaves only that field
 * as an empty string and the constructor never throws a JSONException.
 */
package com.garmevik.facebook.appinvite;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInvitableFriendItem {
   private String _id;
   private String _picture;
   private String _name;

   public String getId()
   {
      return _id;
   }
   public String getPicture()
   {
      return _picture;
   }
   public String getName()
   {
      return _name;
   }
   @Override
   public String toString() {
      return "AppInvitableFriendItem{" +
              "_id='" + _id + '\'' +
              ", _picture='" + _picture + '\'' +
              ", _name='" + _name + '\'' +
              '}';
   }

   static final String KEY_PICTURE = "picture";
   static final String KEY_DATA = "data";
   static final String KEY_URL = "url";
   static final String KEY_NAME = "name";
   static final String KEY_ID = "id";

   public AppInvitableFriendItem(JSONObject json)
   {
      try {
         _id = json.getString(KEY_ID);
      } catch (JSONException e) {
         // Unlike the other two fields, a missing id is not logged.
         _id = "";
      }
      try {
         // Needs the whole picture, data, url chain; a break at any level lands in the catch and
         // gives an empty URL.
         _picture = json.getJSONObject(KEY_PICTURE).getJSONObject(KEY_DATA).getString(KEY_URL);
      } catch (JSONException e) {
         e.printStackTrace();
         _picture = "";
      }
      try {
         _name = json.getString(KEY_NAME);
      } catch (JSONException e) {
         e.printStackTrace();
         _name = "";
      }
   }
}

/*
 * Remembers, per Facebook user id, whether that user's invite list was marked uploaded, and
 * persists the flag as a one-key JSON object in an app-private file named after the uid. The
 * singleton reads the file once, at its first GetInstance, for whoever is logged in then.
 * GetIsUploaded looks up the current token's user, and SetIsUploaded marks that user true and
 * rewrites their file. A user who logs in later is never loaded from disk, so they read false
 * until SetIsUploaded runs.
 */
package com.garmevik.facebook.core;

import android.content.Context;

import com.facebook.AccessToken;
import com.garmevik.facebook.Sdk;
import com.garmevik.facebook.login.LoginManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteLocalInfo {
    private static InviteLocalInfo _instance = null;
    private HashMap<String, Boolean> _isUploaded = new HashMap<String, Boolean>();
    /**
     * %s takes the uid; when nobody is logged in it is empty and the name is just the prefix.
     */
    private static final String FILE_NAME = "com.garmevik.facebook%s";
    private static final String KEY_ISUPLOADED = "u";
    private static final boolean DEFAULT_ISUPLOADED = false;
    private InviteLocalInfo() {
        _Decode();
    }

    public static InviteLocalInfo GetInstance() {
        if(_instance == null) {
            _instance = new InviteLocalInfo();
        }
        return _instance;
    }

    public boolean GetIsUploaded() {
        if(LoginManager.GetInstance().IsLogined()) {
            String facebook_uid = AccessToken.getCurrentAccessToken().getUserId();
            // Users with no entry, such as one who logged in after the load, fall through to
            // false.
            if(_isUploaded.containsKey(facebook_uid)) {
                return _isUploaded.get(facebook_uid);
            }
        }

        return DEFAULT_ISUPLOADED;
    }

    public void SetIsUploaded() {
        // Needs a current access token, since the map key is that token's user id.
        _isUploaded.put(AccessToken.getCurrentAccessToken().getUserId(), true);
        _Encode();
    }

    private String _GetFileName() {
        String facebook_uid = LoginManager.GetInstance().GetFacebookUid();
        return String.format(FILE_NAME, facebook_uid);
    }

    private void _Decode(){
        try{
            String facebook_uid = LoginManager.GetInstance().GetFacebookUid();
            FileInputStream fin = Sdk.GetActivity().openFileInput(_GetFileName());
            // The buffer is sized from available() and filled by a single read.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            fin.close();
            String res = new String(buffer, "UTF-8");
            JSONObject j = new JSONObject(res);
            // A file without the "u" key throws JSONException here, leaving the map without an
            // entry.
            _isUploaded.put(facebook_uid, j.getBoolean(KEY_ISUPLOADED));
        }
        catch (FileNotFoundException e){
            // A missing file only means nothing was saved for this uid, so the default false
            // stands.
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }

    private void _Encode(){
        JSONObject j = new JSONObject();
        String facebook_uid = LoginManager.GetInstance().GetFacebookUid();
        try {
            // Only the current uid's flag is written, into that uid's own file; other map entries
            // are not saved here.
            j.put(KEY_ISUPLOADED, _isUploaded.get(facebook_uid));
            String s = j.toString();
            FileOutputStream fout = Sdk.GetActivity().openFileOutput(_GetFileName(), Context.MODE_PRIVATE);
            byte[] buffer = s.getBytes("UTF-8");
            fout.write(buffer);
            fout.flush();
            fout.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}

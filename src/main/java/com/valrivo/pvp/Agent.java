/*
 * Static bridge between a Cocos2d-x activity and the Facebook SDK, plus a few device helpers. Init
 * must run first: it stores the activity, initialises the SDK, and registers login, share and
 * game-request callbacks on one CallbackManager, which onActivityResult feeds. Login results
 * return to native code through OnFacebookLogin, mostly posted onto the GL thread.
 * requestLocationAndIP fills LocationAndIP from a background thread, while private helpers read
 * device identifiers, start login, invites or photo sharing, and consume a stored auto-login
 * string.
 */
package com.valrivo.pvp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Agent {
	
	/**
	 * Shared by the login, share and game-request callbacks; null until Init runs.
	 */
	protected static CallbackManager callbackManager;
	protected static ShareDialog shareDialog;
	protected static GameRequestDialog gameRequestDialog;
	private static Cocos2dxActivity _activity;

	/**
	 * Comma-separated "timezone id, location, service response" value. It is written by the
	 * request thread and read from others, hence volatile.
	 */
	public  static volatile String LocationAndIP;
	public static void Init(Cocos2dxActivity activity ) {
		_activity = activity;
		
		FacebookSdk.sdkInitialize(_activity);
		callbackManager = CallbackManager.Factory.create();

		// 注册登录成功返回到onface
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	Log.i("pvpsdk","----->facebook login onSuccess");		        
		        
		        // The token is read from AccessToken.getCurrentAccessToken, and the expiry is
		        // later sent in milliseconds since the epoch.
		        final AccessToken accessToken = AccessToken.getCurrentAccessToken ();
		        
                final Date expires =  accessToken.getExpires();
		        Log.i("OnFacebookLoginFinished","----->1: getUserId:" + accessToken.getUserId() + " expires.getTime:" + expires.getTime());
				// The native callback runs on the GL thread. A token missing its user id or token
				// string is reported as -1 with empty values.
				_activity.runOnGLThread( new Runnable() {
					@Override
					public void run () {
						if (null != accessToken.getUserId() && null != accessToken.getToken() ) {
							OnFacebookLogin(1, accessToken.getToken(), accessToken.getUserId(),  expires.getTime());
						}else {
							OnFacebookLogin(-1, "", "",  0);
						}
					}
				});
		    }

		    @Override
		    public void onCancel() {
		    	Log.i("pvpsdk", "----->facebook login onCancel");

		    	// A cancel while a token from an earlier login exists still reports success with
		    	// that token. With no token, -1 is reported directly on the calling thread rather
		    	// than on the GL thread.
		    	AccessToken accessToken = AccessToken.getCurrentAccessToken ();
		    	if( accessToken   == null  ){
		    		OnFacebookLogin(-1, "", "",  0);			    		
		    	}else {	    		
		    		final Date expires =  accessToken.getExpires();
			        Log.i("OnFacebookLoginFinished","-1: getToken: getUserId: expires.getTime:0");
					_activity.runOnGLThread( new Runnable() {
		            	@Override
		            	public void run () { 		            		
		            		if (!TextUtils.isEmpty(accessToken.getUserId()) && !TextUtils.isEmpty(accessToken.getToken())) {
								OnFacebookLogin(1, accessToken.getToken(), accessToken.getUserId(), expires.getTime());
							}else {
								OnFacebookLogin(-1, "", "",  0);
							}
		            	}
		            });	    		
		    	}
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	Log.i("pvpsdk", "----->facebook login onError");
		    	Log.i("pvpsdk", exception.toString());
		    	Log.i("pvpsdk", exception.getMessage());
		    	// Each stack frame is logged as file, class, method and line before error code 0
		    	// is sent to native code on the GL thread.
		    	for(StackTraceElement item : exception.getStackTrace()){			    		 
		    		Log.i("pvpsdk",
					        String.format("%s %s %s %d;  ",
					        item.getFileName(),
					        item.getClassName(),
					        item.getMethodName(),
					        item.getLineNumber())
					);
			    }

				_activity.runOnGLThread( new Runnable() {
	            @Override
	            public void run () {                
	            	OnFacebookLogin(0, "", "",  0);
	            	}
	             	});
		    }
		});

		shareDialog = new ShareDialog (_activity);
		
		// Share and game-request results are accepted but ignored; registering them still routes
		// their activity results through callbackManager.
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
		    @Override
		    public void onSuccess(Sharer.Result result) {
		    }

		    @Override
		    public void onCancel() {
		    }

		    @Override
		    public void onError(FacebookException e) {
		    }
		});

        gameRequestDialog = new GameRequestDialog (_activity);

        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

	}
	
	/**
	 * Builds a UUID whose high 64 bits are the Android ID's hash and whose low bits combine the
	 * device id hash, shifted 32 bits, with the SIM serial hash. Any exception, such as a missing
	 * phone permission, yields "".
	 */
	private static String GetDeviceID() {   
		try{
			TelephonyManager tm = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);   

			String tmDevice, tmSerial, androidId;        
			// Concatenating with "" turns a null identifier into the text "null", so the later
			// hashCode calls never run on null.
			tmDevice = "" + tm.getDeviceId();        
			tmSerial = "" + tm.getSimSerialNumber();        
			androidId = "" + android.provider.Settings.Secure.getString(_activity.getContentResolver(),                       android.provider.Settings.Secure.ANDROID_ID);       
			UUID deviceUuid = new UUID((long) androidId.hashCode(),                     (long) tmDevice.hashCode() << 32 | tmSerial.hashCode());      
			String deviceId = deviceUuid.toString();     	
			return deviceId;
		}
		catch(Exception ex)
		{
			return "";
		}
	} 
	
	private static void  facebookLogin()
	{
		Collection<String> permissions = Arrays.asList( "public_profile", "user_friends"  );

		Log.i("facebook", "facebookLogin110" );
		// The outcome reaches the login callback registered in Init once onActivityResult forwards
		// the activity result.
		LoginManager.getInstance().logInWithReadPermissions(_activity, permissions );
	}

	private static  void facebookInviteFriends()
	{
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage("http://game.example");
        // The request is limited to friends who do not use the app yet.
        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        builder.setTitle("Chess Online");
        builder.setData("");

        GameRequestContent requestContent = builder.build();
		gameRequestDialog.show(requestContent);
		
	}

	private static void  facebookShare(String filePath)
	{
		  Log.i("facebook", "facebookShare outside" );

		// When no dialog can show photo content, a toast on the UI thread asks the user to install
		// the Facebook app instead.
		if (ShareDialog.canShow(SharePhotoContent.class)) {
            Bitmap image = BitmapFactory.decodeFile(filePath);
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(image)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();
			shareDialog.show(content);

			Log.i("facebook", "facebookShare" );
		}else{
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(_activity, "Please share it again after installing Facebook apps.", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	
	
	public static CallbackManager getCallbackManager()
	{
		return callbackManager;
	}


	public static void onActivityResult(int requestCode, int resultCode,
										Intent data)
	{
		
		Log.i("pvpsdk", "java agent onActivityResult" ); 
		     	
		// Must be called from the activity's onActivityResult after Init; without it the login,
		// share and request callbacks never fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	
	// 从后台请求基于第三方（互联网）的位置信息
	public static void requestLocationAndIP( ){
        // The request runs on a new thread so the network call stays off the caller's thread.
        final Thread RequestLocationAndIPThread = new Thread(new Runnable() {
            @Override
            public void run() {

                final TimeZone tz = TimeZone.getDefault();
                final String format = "TimeZone：   " + tz.getDisplayName( false, TimeZone.SHORT ) +
                        " Timezon id :: " +tz.getID();
				Log.i("adsdk","requestLocationAndIP onResume()  " + format);

				String latLongInfo = "";

				Log.i("adsdk", "requestLocationAndIP onResume()  "  + latLongInfo);

				// Written before the request so the timezone is available even if the request
				// fails. With zone id Europe/Paris and an empty latLongInfo it becomes
				// "Europe/Paris,".
				LocationAndIP = tz.getID() + "," + latLongInfo;

				Log.i("adsdk", "requestLocationAndIP onResume()  LocationAndIP:" + LocationAndIP );

                HttpURLConnection urlConnection = null;
                InputStream is = null;
                URL url = null;
                try {
                    url = new URL("http://ip-service.example/ip.php");
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
                try {
                    urlConnection = (HttpURLConnection)
                            url.openConnection();
                    is = urlConnection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    StringBuffer sb = new StringBuffer();
                    BufferedReader br = new BufferedReader(isr);
                    String read;
                    // Lines are appended without separators, so a multi-line body is joined into
                    // one string.
                    while((read=br.readLine()) != null) {

                        sb.append(read);
                    }
                    isr.close();
                    br.close();

                 	// On success the body is added as the third field, giving "Europe/Paris,,"
                 	// followed by the body.
                 	LocationAndIP = tz.getID() + "," + latLongInfo + "," + sb.toString();
                  	Log.i("adsdk", "requestLocationAndIP onResume()  LocationAndIP:" + LocationAndIP );
                } catch(java.lang.Exception e) {
                    e.printStackTrace();
                    Log.i("adsdk", "requestLocationAndIP query  catch  exception:" + e.toString()   );
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    Log.i("adsdk", "requestLocationAndIP query  finally" );
                }

            }
        });

        RequestLocationAndIPThread.start();
	}

	/**
	 * Returns the string stored under "info" in the "PVP_Login" preferences, or "" if none, then
	 * overwrites it with "". Each stored value is therefore returned only once, and commit writes
	 * synchronously, so the value is already cleared when this returns.
	 */
	private static String GetAutoLoginInfoAndSetEmpty(){

		String PREFERENCES_NAME_LOGIN = "PVP_Login";
		String KEY_INFO = "info";

		SharedPreferences mySharedPreferences= _activity.getSharedPreferences(PREFERENCES_NAME_LOGIN,
				Context.MODE_PRIVATE);
		String autoLoginStr = mySharedPreferences.getString(KEY_INFO, "");

		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(KEY_INFO, "");
		editor.commit();

		return autoLoginStr;
	}

	/**
	 * Implemented in native code. success is 1 with token, user id and expiry in milliseconds; -1
	 * for a missing token or a cancel without one; 0 for a login error.
	 */
	private static native void OnFacebookLogin(int success, String accessToken, String uid, long expires );
}

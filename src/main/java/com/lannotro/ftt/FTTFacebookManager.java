/*
 * Signs the player in to Facebook, gathers their profile picture and friend list, and reports the
 * outcome to the native side through FTTJNI, with extras for publish permission, photo sharing and
 * app-event logging. Login() either reuses a live token or calls logIn(), and both paths reach
 * onLoginComplete(), which starts a profile request and a friends request. notifySignInComplete()
 * reports success only after three things are set: a non-null pictureURL, friendsLoaded and
 * profileReady. The profile tracker started in Login() sets profileReady and calls it. Callbacks
 * only fire through callbackManager, so initialize() must create it before any callback is
 * registered, and onActivityResult() must forward the activity's results to it.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply GetKeyHash and onReady, and may override the score methods, which here return
 * empty values or do nothing.
 */
public abstract class FTTFacebookManager {

	// Members
	
	protected Activity activity;
	/**
	 * initialize() calls this only for its side effects and ignores the returned string.
	 */
	public abstract String GetKeyHash();
	
	/**
	 * HavePermissions needs every name here to be in the token's permission set; there is only
	 * one.
	 */
	private final List<String> publishPermissions = Arrays.asList("publish_actions");
	/**
	 * publishPending marks the current login flow as a publish-permission request, which sends
	 * onLoginComplete and onCancel down different paths. havePublishPermissions caches a positive
	 * check so the token is not inspected again.
	 */
	private boolean publishPending = false, havePublishPermissions = false;
	
	/**
	 * Set by reauthorizeIfExpired; while it is true, Login's existing-token path does not call
	 * onLoginComplete itself.
	 */
	boolean reauthorizing = false;
	boolean friendsLoaded = false;
	
	ArrayList<FiveStrings>	friends = null;
	/**
	 * Static, so it is shared by all managers. Null means the picture has not been fetched yet,
	 * and notifySignInComplete waits while it is null.
	 */
	static String			pictureURL = "";
	
	protected boolean sdkInitialized = false;
	private boolean loginInProgress = false;
	
	/**
	 * When this is negative, a granted publish permission leads to ReadFriendScores instead of
	 * UpdateScore.
	 */
	private int pendingScoreIndex = -1;
	
	// Utils
	
	private CallbackManager callbackManager = null;
	private ProfileTracker profileTracker = null;
	private boolean profileReady = false;
	
	/**
	 * Every Graph request in onLoginComplete is pinned to this version; SetAPIVersion replaces it.
	 */
	private String apiVersion = "v7.0";
	/**
	 * Indexed by FacebookPredefinedEvent ordinal in logEvent, so the enum's order must match this
	 * array entry for entry.
	 */
	private String [] eventNames = { 
				"fb_mobile_tutorial_completion", "fb_mobile_level_achieved", "fb_mobile_spent_credits", "fb_mobile_achievement_unlocked", "fb_mobile_add_payment_info",
			"fb_mobile_add_to_cart", "fb_mobile_add_to_wishlist", "fb_mobile_complete_registration", "fb_mobile_initiated_checkout", "fb_mobile_rate"
		};	
	
	// Methods
	
	final void logIn()
	{
		// Set before anything else so that repeated Login calls return early and onActivityResult
		// forwards results while the dialog is open.
		this.loginInProgress = true;
		
		// First, initialize our facebook wrapper if needed
		
		if (callbackManager == null) {
			// Clearing the flag lets initialize() get past its guard and create callbackManager,
			// which the registration below needs.
			sdkInitialized = false;
			initialize();
		}
		
		// Log in with read permissions
		
		LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() 
        {
            @Override
            public void onSuccess(LoginResult loginResult) 
            {
            	// A success for either a read login or a publish-permission request comes here;
            	// onLoginComplete tells them apart by publishPending.
            	FTTFacebookManager.onLoginComplete(FTTFacebookManager.this);
            }

            @Override
            public void onCancel() 
            {
            	// A cancelled publish-permission request keeps the session that is signed in.
            	boolean publishRequest = publishPending;
            	// Both flags are cleared before the early return, so a later Login or permission
            	// request is not blocked.
            	loginInProgress = false;
        		publishPending = false;
        		if (publishRequest) return;
            	
            	// A cancelled read login that leaves a token behind is logged out, so LoggedIn()
            	// is false when failure code -3 is reported.
            	if (AccessToken.getCurrentAccessToken() != null)
            	    LoginManager.getInstance().logOut();
            	
            	FTTJNI.failedToConnectToFacebook("Cancelled", -3);
            }

            @Override
            public void onError(FacebookException exception)
            {
            	loginInProgress = false;
        		publishPending = false;
            	
            	if (LoggedIn()) {	// on any error, clear the access token
            		LoginManager.getInstance().logOut();
            	}

            	// Error code -2 is sent when GetInternetConnectivity returns above zero, and -4
            	// otherwise; cancel uses -3.
            	if (FTTDeviceManager.GetInternetConnectivity() > 0) {
            		FTTJNI.failedToConnectToFacebook(exception.toString(), -2);
            	}else{
            		FTTJNI.failedToConnectToFacebook(exception.toString(), -4);
            	}
            }
        });
		
		// The Thread object is never started: runOnUiThread only calls its run(), so the login
		// dialog opens on the UI thread.
		FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				LoginManager.getInstance().logInWithReadPermissions(FTTMainActivity.instance, Arrays.asList("public_profile", "user_friends"));
			}
		}));
	}
	
	/**
	 * Called each time one of the three pieces arrives, and it does nothing until all three are
	 * present. An empty token string at that point logs out and reports failure code -2 instead of
	 * success.
	 */
	static void notifySignInComplete(FTTFacebookManager mgr)
	{
		// If we've finished fetching the information we need, tell the C++ side
		
		if (pictureURL != null && mgr.friendsLoaded && mgr.profileReady)
		{
			String accessToken = mgr.GetAccessToken();
			if (accessToken.length() > 0) {
				FTTJNI.areConnectedToFacebook(accessToken);
				FTTDeviceManager.showToast("Facebook Sign-in Complete", Toast.LENGTH_LONG);
			} else {
				mgr.Logout();
				FTTJNI.failedToConnectToFacebook("Missing token", -2);
			}
		}
	}
	
	public abstract void onReady();
	
	/**
	 * Runs after a read login, after a publish-permission grant, or straight from Login when a
	 * token already exists.
	 */
	static void onLoginComplete(FTTFacebookManager mgr)
	{
		// Either finish a pending publish permission request, or fetch profile and friends
		
		mgr.loginInProgress = false;
		if (mgr.publishPending)
		{
			mgr.publishPending = false;
			// Cleared, so HavePermissions checks the new token's permission set: a publish
			// permission that the user declined is not in it.
			mgr.havePublishPermissions = false;
			// Passing false means a declined permission cannot reopen the dialog and loop.
			if (mgr.HavePermissions(false)) {
				if (mgr.pendingScoreIndex >= 0) {
					mgr.UpdateScore(mgr.pendingScoreIndex);
				} else {
					mgr.ReadFriendScores();
				}
			}
		} else {
			// Reset the cached profile picture and friend list
			pictureURL = null;
    		// Clearing friendsLoaded makes notifySignInComplete wait for the new friends response.
    		mgr.friends = null;
    		mgr.friendsLoaded = false;
			
			// Sign-in complete. Fetch players public profile

            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new FacebookProfileCallback(mgr));
            Bundle params = new Bundle();
            // Requests the player's picture at 100 by 100; FacebookProfileCallback receives the
            // response.
            params.putString("fields", "picture.width(100).height(100)");
            request.setParameters(params);
            request.setVersion(mgr.apiVersion);
            (new GraphRequestAsyncTask(request)).execute();
            
            // Fetch friend list
            
            request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new FacebookFriendsCallback(mgr));
            params = new Bundle();
            params.putString("fields", "id,name,first_name,last_name,picture.width(100).height(100)");
            // Only one request is made, so at most 100 friends are asked for.
            params.putString("limit", "100");
            request.setParameters(params);
            request.setVersion(mgr.apiVersion);
            (new GraphRequestAsyncTask(request)).execute();
		}
	}
	
	/**
	 * Acts only when the token exists but its data access has expired; otherwise nothing changes
	 * and reauthorizing keeps its value.
	 */
	static void reauthorizeIfExpired(FTTFacebookManager mgr)
	{
		// If data access has expired, reauthorize it to keep using the read permissions
		
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null && token.isDataAccessExpired())
		{
            mgr.reauthorizing = true;
            if (mgr.callbackManager == null) {
    			mgr.sdkInitialized = false;
    			mgr.initialize();
    		}
            // The outcome of the reauthorization goes to FacebookLoginCallback, not to
            // onLoginComplete directly.
            LoginManager.getInstance().registerCallback(mgr.callbackManager, new FacebookLoginCallback(mgr));
            LoginManager.getInstance().reauthorizeDataAccess(FTTMainActivity.instance);
		}
	}
	
	/**
	 * Base score accessors report no data: a count of 0, -1 for indexes and values, and null for
	 * strings.
	 */
	public int GetNumOfScores() {
		return 0;
	}
	public int GetScoresValue(int index) {
		return -1;
	}
	public int GetScoresPosition(int index) {
		return -1;
	}
	public String GetScoresName(int index, int limit) {
		return null;
	}
	public String GetScoresFirstName(int index, int limit) {
		return null;
	}
	public String GetScoresID(int index) {
		return null;
	}
	public int GetScoreIndexFromID(String facebookID) {
		return -1;
	}
	
	/**
	 * Returns an empty string, never null, when there is no token; notifySignInComplete relies on
	 * that for its length check.
	 */
	public String GetAccessToken()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			String token = accessToken.getToken();
			if (token != null) {
				return token;
			}
		}
		return "";
	}
	
	/**
	 * The four profile getters below return null until the SDK has a current profile.
	 */
	public String GetFacebookFirstName()
	{
		Profile profile = com.facebook.Profile.getCurrentProfile();
		if (profile != null)
		{
			return profile.getFirstName();
		}else{
			return null;
		}
		
	}
	
	public String GetFacebookID()
	{
		Profile profile = com.facebook.Profile.getCurrentProfile();
		if (profile != null)
		{
			return profile.getId();
		}else{
			return null;
		}
	}
	
	public String GetFacebookLastName()
	{
		Profile profile = com.facebook.Profile.getCurrentProfile();
		if (profile != null)
		{
			return profile.getLastName();
		}else{
			return null;
		}
	}
	
	public String GetFacebookName()
	{
		Profile profile = com.facebook.Profile.getCurrentProfile();
		if (profile != null)
		{
			return profile.getName();
		}else{
			return null;
		}
	}
	
	/**
	 * position must not be negative, because only the upper bound is checked before get(). The
	 * same holds for the friend getters that follow.
	 */
	public String GetFriendFirstName(int position)
	{
		if (friends != null && position < friends.size()) {
			return friends.get(position).firstName;
		}else{
			return null;
		}
	}
	
	public String GetFriendID(int position)
	{
		if (friends != null && position < friends.size()) {
			return friends.get(position).id;
		}else{
			return null;
		}
	}
	
	public String GetFriendLastName(int position)
	{
		if (friends != null && position < friends.size()) {
			return friends.get(position).lastName;
		}else{
			return null;
		}
	}
	
	public String GetFriendName(int position)
	{
		if (friends != null && position < friends.size()) {
			return friends.get(position).name;
		}else{
			return null;
		}
	}
	
	public String GetFriendPictureURL(int position)
	{
		if (friends != null && position < friends.size())
		{
			FiveStrings friend = friends.get(position);
			// A friend entry with an empty picture URL is reported as null.
			if (friend.pictureUrl.length() > 0)
			{
				return friend.pictureUrl;
			}
		}

		return null;
	}
	
	public String GetFriendPictureURLFromID(String id)
	{
		// Needs a current profile, because its id is read without a null check. The player's own
		// id returns GetOurPictureURL().
		if (id.equals(Profile.getCurrentProfile().getId()))
		{
			return GetOurPictureURL();
		} else if (friends != null) {
			for (int i = 0; i < friends.size(); i++) {
				FiveStrings f = friends.get(i);
				if (id.equals(f.id)) {
					if (f.pictureUrl.length() > 0) {
						return f.pictureUrl;
					}
				}
			}
		}

		return null;
	}

	public int GetFriendPosition(String facebookID)
	{
		if (friends != null)
		{
			for (int i = 0; i < friends.size(); i++) {
				// Returns the first matching index, and each friend id must be non-null.
				if (friends.get(i).id.equals(facebookID)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public int GetNumberOfFriends()
	{
		return (friends != null ? friends.size(): 0);
	}
	
	/**
	 * An empty URL and an unfetched one (null) both return null.
	 */
	public String GetOurPictureURL() { return (pictureURL != null && !pictureURL.isEmpty()? pictureURL: null); }

	/**
	 * Returns false at once when there is no token. If the permission is missing and a dialog is
	 * allowed, it starts the publish login and still returns false; the answer arrives later in
	 * onLoginComplete, which then runs UpdateScore or ReadFriendScores.
	 */
	public boolean HavePermissions(boolean allowDialogIfMissing)
	{
		if (!havePublishPermissions) {

			AccessToken token = AccessToken.getCurrentAccessToken();
			if (token != null){

				// Check for required permission
				
				Set<String> permissions = token.getPermissions();
		        if (permissions.containsAll(publishPermissions)) {
		        	
		        	// Have permissions, get on with it!
		        	
		        	havePublishPermissions = true;
		        } else if (allowDialogIfMissing && !havePublishPermissions) {
		        	
		        	// Need to request them
		        	
		        	publishPending = true;
					FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
						public void run() {
					        LoginManager.getInstance().logInWithPublishPermissions(FTTMainActivity.instance, publishPermissions);
						}
					}));
		        }
			}
		}
		
		return havePublishPermissions;
	}
	
	public boolean LoggedIn()
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		// Only the token's own expiry is checked; expired data access is handled separately by
		// reauthorizeIfExpired.
		return token != null && !token.isExpired();
	}

	public void Login()
	{
		if (profileTracker == null) {
			// The tracker stops itself after the first profile change and sets profileReady. That
			// covers the case where the profile arrives after the login flow.
			profileTracker = new ProfileTracker() {
				        @Override
				        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) 
				        {
				        	profileReady = true;
				        	profileTracker.stopTracking();
				        	Profile.setCurrentProfile(currentProfile);
							notifySignInComplete(FTTFacebookManager.this);
				        }
				    };
	        profileTracker.startTracking();
		}
		
		// A login flow is already running, so its callbacks will finish the work.
		if (loginInProgress)
		{
			return;
		}else if (LoggedIn()){
			// Uses the existing token: it reauthorizes data access if that has expired, and
			// otherwise goes through the same completion path as a fresh login.
			FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
				public void run() {
					reauthorizeIfExpired(FTTFacebookManager.this);
					if (!reauthorizing) {
						// A profile that is already cached will not fire the tracker, so readiness
						// is taken from it here.
						profileReady = Profile.getCurrentProfile() != null;
						onLoginComplete(FTTFacebookManager.this);
					}
				}
			}));
		}else{
			logIn();
		}
	}
	
	public void Logout()
	{
		// Clears the session and the cached permission, friend and picture state, so the next
		// Login starts from scratch.
		if (LoggedIn()) {
		    LoginManager.getInstance().logOut();
		}
		
		publishPending = false;
		havePublishPermissions = false;
		
		if (friends != null) {
			friends.clear();
			friends = null;
		}
		
		pictureURL = null;
	}
	
	/**
	 * Only the image file is shared, as a single photo, and only when a token is live and the
	 * share dialog can show photo content. Success is reported to the native side, an error shows
	 * a toast, and a cancel does nothing.
	 */
	public void Post(String text, final String imageFilename, String qualifier) {
		if (LoggedIn()) {
			FTTMainActivity.instance.runOnUiThread(new Thread(new Runnable() {
				public void run() {
					if (ShareDialog.canShow(SharePhotoContent.class))
					{
						if (callbackManager == null) {
							sdkInitialized = false;
							initialize();
						}
						
    					ShareDialog shareDialog = new ShareDialog(FTTMainActivity.instance);
    					shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() 
    			        {
    			            @Override
    			            public void onSuccess(Sharer.Result result) 
    			            {
    			            	FTTJNI.facebookPostSucceeded();
    			            }

    			            @Override
    			            public void onCancel() 
    			            {
    			            }

    			            @Override
    			            public void onError(FacebookException exception)
    			            {
    			            	FTTDeviceManager.showToast("Failed to share to Facebook, error: " + exception.toString(), Toast.LENGTH_LONG);
    			            }
    			        });
    					
    					
    					SharePhoto.Builder builder = new SharePhoto.Builder();
    					// BitmapFactory.decodeFile returns null if the file cannot be decoded.
    					Bitmap bitmap = BitmapFactory.decodeFile(imageFilename);
    					SharePhoto photo = builder.setBitmap(bitmap).build();

    					SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder(); 
    					contentBuilder.addPhoto(photo);
    					SharePhotoContent content = contentBuilder.build();

    					shareDialog.show(content);
					}
					
                }
			}));
		}
	}
	
	public void ReadScore() {}
	public void ReadFriendScore(int index) {}
	public void ReadFriendScores() {}
	public void UpdateScore(int score) {}
	public void DeleteScore() {}
	
	public void SetAPIVersion(String version) {
		this.apiVersion = version;
	}
	
	/**
	 * Guarded by sdkInitialized, so it runs only once. Callers clear the flag when callbackManager
	 * is null to force it to run again.
	 */
	public void initialize() 
	{
		if (this.sdkInitialized) return;
		
		FacebookSdk.setAutoInitEnabled(true);
		FacebookSdk.fullyInitialize();
		
		this.callbackManager = CallbackManager.Factory.create();
		
		GetKeyHash();
        
        sdkInitialized = true;
	}
	
	public boolean isInitialized(){
		return this.sdkInitialized;
	}
	
	/**
	 * Events without a case below are not logged. The event name always comes from eventNames by
	 * the event's ordinal.
	 */
	public void logEvent(FacebookPredefinedEvent event, String eventValue, double valueToSum, String fb_content_type, String fb_content_id){
		AppEventsLogger logger = AppEventsLogger.newLogger(FTTMainActivity.instance);
		
	    switch (event) {

	    	case EFACEBOOK_PREDEFINED_EVENT_TUTORIALCOMPLETE:{
		        // Logs that the user has finished a tutorial.
	    		Bundle params = new Bundle();
	    		// The content id is optional here only; the credit-spend case puts both of its
	    		// strings in without checking them.
	    		if(fb_content_id != null)
	    			params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, fb_content_id);
	    	    params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
	    	    logger.logEvent(eventNames[event.ordinal()], params );
		        break;
		    }
	    	case EFACEBOOK_PREDEFINED_EVENT_LEVELACHIEVED:{
	            // This event signifies that a player has attained a new level within your game.
	    		Bundle params = new Bundle();		
	    		// The level goes in as a string of the double, so a valueToSum of 5 is sent as
	    		// "5.0".
	    		params.putString( AppEventsConstants.EVENT_PARAM_LEVEL, (new Double(valueToSum)).toString() );
	    		logger.logEvent(eventNames[event.ordinal()], params );
	            break;
	        }
	    	case EFACEBOOK_PREDEFINED_EVENT_CREDITSPEND:{
	            // This event logs when user has spent virtual in app currency in your game.
	    		Bundle params = new Bundle();	    		
	    		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, fb_content_type);
	    		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, fb_content_id);
	    		// valueToSum is logged as the event's summed value, for example the credits spent.
	    		logger.logEvent(eventNames[event.ordinal()], valueToSum, params);
	            break;
	        }
	    	case EFACEBOOK_PREDEFINED_EVENT_ACHIEVEMENTUNLOCKED:{
	            // This event signifies that a player has unlocked a new achievement within your game.
	    		Bundle params = new Bundle();		
	    		params.putString( AppEventsConstants.EVENT_PARAM_DESCRIPTION, eventValue );
	    		logger.logEvent(eventNames[event.ordinal()], params );
	            break;
	        }
	    	case EFACEBOOK_PREDEFINED_EVENT_COMPLETEREGISTRATION:{
	            // This event logs when the user has completed a registration within the app, such as signing up for an account.
	    		Bundle params = new Bundle();
	    		params.putString( AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, eventValue );
	    		logger.logEvent(eventNames[event.ordinal()], params );
	            break;
	        }
	    	
	    	default:
	            break;
	    }

	}	
	
	// Forward activity results to the Facebook SDK, initializing it if needed
	public void onActivityResult(int requestCode, int responseCode, Intent data) 
	{
		// Results are forwarded only while a login is in progress or a token is live; at any other
		// time the SDK does not see them.
		if (loginInProgress || LoggedIn()) {
			if (callbackManager == null) {
				sdkInitialized = false;
				initialize();
			}
			callbackManager.onActivityResult(requestCode, responseCode, data);
		}
	}

	// Hook for subclasses; does nothing by default
	public void update() {}
}

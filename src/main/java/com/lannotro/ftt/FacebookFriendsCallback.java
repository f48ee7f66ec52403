/*
 * Receives the Facebook friend list from a Graph request and parses it on a new background thread
 * into FiveStrings records stored on FTTFacebookManager. Native code is told the friend count, and
 * the manager then runs its sign-in completion. A null array only marks the friends as loaded,
 * with no native notice and no sign-in completion.
 */
package com.lannotro.ftt;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookFriendsCallback implements GraphRequest.GraphJSONArrayCallback {

    final FTTFacebookManager manager;

    FacebookFriendsCallback(final FTTFacebookManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompleted(final JSONArray friendsArray, GraphResponse response) {
        if (friendsArray != null) {
            // Parse the friend list on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // getString and getJSONObject throw JSONException for a missing key, which
                    // abandons the whole list rather than a single entry.
                    final int friendCount = friendsArray.length();
                    try {
                        int i = 0;
                        ArrayList<FiveStrings> tempFriendList = new ArrayList<>();
                        while (i < friendCount) {
                            JSONObject friend = friendsArray.getJSONObject(i);

                            if (friend != null) {

                                FiveStrings newFriend = new FiveStrings();
                                newFriend.id = friend.getString("id");
                                newFriend.name = friend.getString("name");
                                newFriend.firstName = friend.getString("first_name");
                                newFriend.lastName = friend.getString("last_name");
                                // The URL defaults to empty, so a friend without picture data
                                // still gets a non-null URL.
                                newFriend.pictureUrl = "";

                                JSONObject data = friend.getJSONObject("picture");
                                if (data != null) {
                                    JSONObject urlObj = data.getJSONObject("data");
                                    if (urlObj != null) {
                                        newFriend.pictureUrl = urlObj.getString("url");
                                    }
                                }
                                tempFriendList.add(i, newFriend);
                            }

                            ++i;
                        }

                        manager.friendsLoaded = true;
                        // An empty result stores null rather than an empty list and reports a
                        // count of 0.
                        if (tempFriendList.size() > 0) {
                            manager.friends = tempFriendList;
                            FTTJNI.getFriendsComplete(manager.friends.size());
                        } else {
                            manager.friends = null;
                            FTTJNI.getFriendsComplete(0);
                        }
                    } catch (final JSONException ex) {
                    }
                    // This also runs after a JSON error, so sign-in completion is signalled even
                    // when the list was neither stored nor reported.
                    manager.friendsLoaded = true;
                    FTTFacebookManager.notifySignInComplete(manager);
                }
            }).start();
        }
        else {
            // Without an array, the manager's friends list keeps its earlier value.
            manager.friendsLoaded = true;
        }
    }

}

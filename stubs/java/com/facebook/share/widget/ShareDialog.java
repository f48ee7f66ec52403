// Stand-in for the Facebook SDK's share dialog: no network. A photo post is kept in the app's
// storage as files/facebook/posts/<post id>-<n>.png and reported to the callback at once; a post
// without a photo, or one that cannot be written, is an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) { this.activity = activity; }

    public static boolean canShow(Class<?> contentType) { return true; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        String postId = Long.toString(System.currentTimeMillis());
        File dir = new File(activity.getFilesDir(), "facebook/posts");
        try {
            if (content.getPhotos().isEmpty()) throw new IOException("No photo to share");
            dir.mkdirs();
            int n = 0;
            for (SharePhoto photo : content.getPhotos()) {
                if (photo.getBitmap() == null) throw new IOException("No photo to share");
                try (OutputStream out = new FileOutputStream(new File(dir, postId + "-" + n++ + ".png"))) {
                    photo.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (IOException e) {
            if (callback != null) callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        if (callback != null) callback.onSuccess(new Sharer.Result(postId));
    }
}

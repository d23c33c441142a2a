/* Stand-in for Facebook SDK 3.x: FacebookDialog; presenting starts the Facebook or Messenger app. */
package com.facebook.widget;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Bundle;
import java.util.*;

public class FacebookDialog {
    public enum ShareDialogFeature { SHARE_DIALOG, PHOTOS }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);
        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    public static class PendingCall {}

    final Activity activity;
    final Intent intent = new Intent(Intent.ACTION_SEND);

    FacebookDialog(Activity activity, String app) {
        this.activity = activity;
        intent.setPackage(app);
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, 64207);
        return new PendingCall();
    }

    /**
     * The features are ignored and only whether the Facebook app is installed is checked, whereas
     * the SDK also checks that the app's version supports them.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return new ShareDialogBuilder((Activity) context).canPresent();
    }

    public static boolean getNativeDialogDidComplete(Bundle result) { return Boolean.parseBoolean("" + result.get("didComplete")); }
    public static String getNativeDialogCompletionGesture(Bundle result) { return result.getString("completionGesture"); }
    public static String getNativeDialogPostId(Bundle result) { return result.getString("postId"); }

    public static class Builder<B extends Builder<B>> extends FacebookDialog {
        Builder(Activity activity, String app) { super(activity, app); }

        private B put(String key, String value) { intent.putExtra(key, value); return (B) this; }
        public B setName(String name) { return put("name", name); }
        public B setCaption(String caption) { return put("caption", caption); }
        public B setDescription(String description) { return put("description", description); }
        public B setLink(String link) { return put("link", link); }
        public B setPicture(String picture) { return put("picture", picture); }
        public FacebookDialog build() { return this; }

        public boolean canPresent() {
            return activity.getPackageManager().getInstalledPackages(0).stream().anyMatch(p -> p.packageName.equals(intent.getPackage()));
        }
    }

    public static class ShareDialogBuilder extends Builder<ShareDialogBuilder> {
        public ShareDialogBuilder(Activity activity) { super(activity, "com.facebook.katana"); }
    }

    public static class PhotoShareDialogBuilder extends Builder<PhotoShareDialogBuilder> {
        public PhotoShareDialogBuilder(Activity activity) { super(activity, "com.facebook.katana"); }

        /**
         * Only the number of photos goes into the intent, not the bitmaps.
         */
        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            intent.putExtra("photos", photos.size());
            return this;
        }
    }

    public static class MessageDialogBuilder extends Builder<MessageDialogBuilder> {
        public MessageDialogBuilder(Activity activity) { super(activity, "com.facebook.orca"); }
    }
}

/*
 * Stand-in for the Facebook SDK's deferred app links (the SDK is not served here). The deferred
 * link is the one that setDeferredAppLink was given, or none.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AppLinkData {
    private static Uri sDeferredTargetUri = null;

    private final Uri mTargetUri;

    private AppLinkData(Uri targetUri) {
        mTargetUri = targetUri;
    }

    public static void setDeferredAppLink(Uri targetUri) {
        sDeferredTargetUri = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        Log.i("Facebook SDK", "fetchDeferredAppLinkData " + sDeferredTargetUri);
        // The handler runs at once on the calling thread; the Facebook SDK calls it later from a
        // background fetch.
        completionHandler.onDeferredAppLinkDataFetched(sDeferredTargetUri == null ? null : new AppLinkData(sDeferredTargetUri));
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}

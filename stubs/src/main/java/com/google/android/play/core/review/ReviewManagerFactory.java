// Stand-in for Play Core's ReviewManagerFactory. No store is reachable here: a request succeeds
// with a ReviewInfo for the caller's package, and the flow completes without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        String pkg = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return new Task<>(new ReviewInfo(pkg), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                boolean ok = activity != null && info != null && pkg.equals(info.packageName);
                return new Task<>(null, ok ? null : new IllegalArgumentException("no activity or foreign ReviewInfo"));
            }
        };
    }
}

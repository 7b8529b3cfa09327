// Stand-in for Firebase Dynamic Links' DynamicLink builder. No shortening service is reachable, so
// the "short" link is the long form built from the inputs: prefix/?link=<link>&apn=<package>.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri link;
        private String prefix;
        private AndroidParameters android;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters android) {
            this.android = android;
            return this;
        }

        /** Completed at once; success listeners run on the main thread (gms Task default). */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (link == null || prefix == null || prefix.isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("link and domain prefix are required"));
            }
            String p = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
            StringBuilder s = new StringBuilder(p).append("/?link=").append(Uri.encode(link.toString()));
            if (android != null && android.packageName != null) {
                s.append("&apn=").append(Uri.encode(android.packageName));
            }
            Uri result = Uri.parse(s.toString());
            return Tasks.forResult(() -> result);
        }
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static final class Builder {
            /** Like the real no-argument builder: the package of the running app. */
            public AndroidParameters build() {
                String pkg = null;
                try {
                    Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                    pkg = app == null ? null : ((Context) app).getPackageName();
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // no running application: the link then carries no apn
                }
                return new AndroidParameters(pkg);
            }
        }
    }
}

package stub;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

import java.util.UUID;

/**
 * Stand-in for the platforms' sign-in services, which are not rebuilt here. SSO always fails, as
 * no platform client is on this device. The web authorization signs in as uid with a new token;
 * a test's own call can set outcome to "cancel" or "error" instead.
 */
public final class PlatformSignIn {
    public static String uid = "1001";
    public static String outcome = "complete";

    public static void authorizeBySso(SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException("no " + platform + " client on this device"), platform);
    }

    public static void authorizeOnWeb(SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if ("cancel".equals(outcome)) {
            listener.onCancel(platform);
        } else if ("error".equals(outcome)) {
            listener.onError(new SocializeException(platform + " web authorization failed"), platform);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putString("access_key", UUID.randomUUID().toString());
            bundle.putString("access_secret", UUID.randomUUID().toString());
            listener.onComplete(bundle, platform);
        }
    }
}

// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): the SDK's holder of the application context.
package cn.jpush.im.android.api.jmrtc;

import android.content.Context;

import cn.jpush.im.android.api.LocalIm;

public class JMRTCInternalUse {
    /** The context given to JMessageClient.init. */
    public static Context getApplicationContext() {
        return LocalIm.context();
    }
}

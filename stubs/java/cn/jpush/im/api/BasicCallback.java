// Stand-in for the Jiguang JMessage IM SDK (cn.jpush.im): result callback of an IM call.
package cn.jpush.im.api;

/** Result of an IM call; the stand-in delivers it on the main thread. Code 0 is success. */
public abstract class BasicCallback {
    public BasicCallback() {
    }

    public abstract void gotResult(int code, String desc);
}

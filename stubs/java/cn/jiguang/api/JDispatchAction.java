/*
 * Stand-in for Jiguang JCore's JDispatchAction (cn.jiguang.api): the base of an SDK's dispatcher.
 */
package cn.jiguang.api;

import android.content.Context;

import java.nio.ByteBuffer;

public abstract class JDispatchAction {
    public abstract void dispatchMessage(Context context, String sdk, int cmd, int ver, long rid, long time, ByteBuffer body);

    public abstract String getSdkVersion(String sdk);

    public abstract String getReportVersionKey(String sdk);

    public abstract boolean isSupportedCMD(String sdk, int cmd);

    public abstract short getRegFlag(String sdk);

    public abstract short getLoginFlag(String sdk);

    public abstract short getUserCtrlProperty(String sdk);

    public abstract short getLogPriority(String sdk);

    public abstract short getRegPriority(String sdk);
}

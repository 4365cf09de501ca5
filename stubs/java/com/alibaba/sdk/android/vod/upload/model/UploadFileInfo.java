// Stand-in for the Aliyun VOD upload SDK's queued file (not served).
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {
    private final String filePath;
    private final VodInfo vodInfo;
    String uploadAuth;
    String uploadAddress;

    public UploadFileInfo(String filePath, VodInfo vodInfo) { this.filePath = filePath; this.vodInfo = vodInfo; }

    public String getFilePath() { return filePath; }
    public VodInfo getVodInfo() { return vodInfo; }
    public String getUploadAuth() { return uploadAuth; }
    public String getUploadAddress() { return uploadAddress; }

    public void setUploadAuthAndAddress(String auth, String address) { uploadAuth = auth; uploadAddress = address; }
}

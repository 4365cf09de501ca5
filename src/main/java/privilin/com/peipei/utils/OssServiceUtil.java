package privilin.com.peipei.utils;

import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privilin.com.peipei.R;
import privilin.com.peipei.model.oss.OSSContent;
import privilin.com.peipei.network.Network;
import privilin.com.peipei.ui.video.uploadVideo.UpImageBean;

/**
 * Uploads files to the app's OSS bucket. Requests are signed by the backend (POST oss/sign) and
 * travel through the proxy that the server_url setting names, so object URLs keep the bucket's
 * own address (http://bucket.endpoint-host/key).
 */
public class OssServiceUtil {

    public static OSS oss;
    public static String bucket;

    private static OssServiceUtil instance;

    private picResultCallback resultCallBack;

    public interface picResultCallback {
        /** Called on a worker thread once an upload is done; newPath is the object's URL. */
        void getPicData(PutObjectResult data, String newPath);
    }

    public static synchronized OssServiceUtil getInstance() {
        if (instance == null) {
            instance = new OssServiceUtil();
        }
        return instance;
    }

    public void init(String bucketName, String endpoint) {
        bucket = bucketName;
        Uri server = Uri.parse(Network.getContext().getString(R.string.server_url));
        ClientConfiguration conf = new ClientConfiguration();
        conf.setHttpDnsEnable(false);
        conf.setProxyHost(server.getHost());
        conf.setProxyPort(server.getPort());
        conf.setMaxErrorRetry(0);
        // The endpoint takes the scheme of the server setting, which the requests go through as a plain proxy.
        oss = new OSSClient(Network.getContext(), endpoint.replaceFirst("^https?:", server.getScheme() + ":"), new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                OSSContent signed = Network.getPeipeiAuthApi().postOSS(content).blockingGet().getData();
                return "OSS " + signed.getAccess_key_id() + ":" + signed.getSignature();
            }
        }, conf);
    }

    public void setResultCallBack(picResultCallback callBack) {
        resultCallBack = callBack;
    }

    /** Puts the local file under objectKey; the callback set last gets the result. */
    public void asyncPutImage(String objectKey, String localPath) {
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, localPath);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (resultCallBack != null) {
                    resultCallBack.getPicData(result, oss.presignPublicObjectURL(bucket, request.getObjectKey()));
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.e("OssServiceUtil", "upload failed: " + request.getObjectKey(),
                        clientException != null ? clientException : serviceException);
            }
        });
    }

    /** Uploads the images one after another: one result per image, then completion. */
    public static Observable<PutObjectResult> upImages(List<UpImageBean> images) {
        return Observable.fromIterable(images)
                .map(image -> oss.putObject(new PutObjectRequest(bucket, image.getName(), image.getPath())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

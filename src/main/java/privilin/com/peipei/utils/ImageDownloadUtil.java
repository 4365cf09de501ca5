package privilin.com.peipei.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import privilin.com.peipei.R;

/**
 * Downloads an image off the main thread and puts it into the gallery. Requests go through the
 * proxy that the server_url setting names, as the OSS uploads do, so object URLs keep their host.
 */
public class ImageDownloadUtil {

    private static ImageDownloadUtil instance;

    private final Context context;
    private final OkHttpClient client;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageDownloadUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Uri server = Uri.parse(this.context.getString(R.string.server_url));
        client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server.getHost(), server.getPort()))).build();
    }

    public static synchronized ImageDownloadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloadUtil(context);
        }
        return instance;
    }

    public void downImageFromUrl(final String url) {
        executor.execute(() -> {
            boolean saved = false;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    String mime = body.contentType() != null ? body.contentType().type() + "/" + body.contentType().subtype() : "image/jpeg";
                    String ext = mime.endsWith("png") ? ".png" : mime.endsWith("gif") ? ".gif" : ".jpg";
                    try (InputStream in = body.byteStream()) {
                        saved = ImageUtils.insertIntoAlbum(context, MD5.encodeKey(url) + ext, mime, in) != null;
                    }
                }
            } catch (Exception e) {
                Log.e("ImageDownloadUtil", "download failed: " + url, e);
            }
            if (!saved) {
                mainHandler.post(() -> Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show());
            }
        });
    }
}

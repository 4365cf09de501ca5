/*
 * Names cache files for the video proxy cache from a URL: if the last dot lies past index 18, the
 * name is the URL tail starting 18 characters before that dot; otherwise it is the URL's MD5 plus
 * any short extension.
 */
package privilin.com.peipei.ui.video.test;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

//自定义缓存文件名生成
public class MyFileNameGenerator implements FileNameGenerator {

  private static final int MAX_EXTENSION_LENGTH = 4;

  @Override
  public String generate(String url) {
    String extension = getExtension(url);
    int lastIndex = url.lastIndexOf('.');
    // E.g. ".../abcdefghijklmnopqrst.mp4" becomes "cdefghijklmnopqrst.mp4".
    if (url.length() > 18 && lastIndex > 18) {
      return url.substring(lastIndex - 18);
    }
    String name = ProxyCacheUtils.computeMD5(url);
    return TextUtils.isEmpty(extension) ? name : name + "." + extension;
  }

  private String getExtension(String url) {
    int dotIndex = url.lastIndexOf('.');
    int slashIndex = url.lastIndexOf('/');
    // Counts as an extension only after the last slash and up to four characters: "a/b.mp4" gives
    // "mp4".
    return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()  ? url.substring(dotIndex + 1, url.length()) : "";
  }
}

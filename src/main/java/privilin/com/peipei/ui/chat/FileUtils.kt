/*
 * Builds paths and shareable URIs for files in a DCIM/Image folder on external storage, and copies
 * one file to another path. getFileUri builds on getFilePath, which creates the folder when it is
 * missing. It then returns a FileProvider content URI on Android N and above, where plain file
 * URIs shared with other apps raise FileUriExposedException, and a file URI below that.
 */
package privilin.com.peipei.ui.chat

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {
    val BASE_PATH = Environment.getExternalStorageDirectory().toString() + "/DCIM/Image"

    fun getFilePath(fileName:String):String{
        val file = File(BASE_PATH)
        if (!file.exists()){
            file.mkdir()
        }
        return BASE_PATH +"/"+fileName
    }

    fun getFileUri(context:Context,fileName:String):Uri{
        val filePath = getFilePath(fileName)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context,
                    "privilin.com.peipei.fileprovider",File(filePath))
        } else {
            Uri.fromFile(File(filePath))
        }
    }
    fun copyFile(oldPath: String, newPath: String){
        try {
            var byteSum=0
            var byteRead:Int = 0
            val oldFile = File(oldPath)
            // If the source file is missing, newPath is left untouched and the method returns
            // without logging anything.
            if(oldFile.exists()){
                val fis=FileInputStream(oldPath)
                val fos=FileOutputStream(newPath)
                val buffer=ByteArray(1444)
                // Kotlin assignments are not expressions, so the inline lambda stores the read
                // count and returns it. The loop stops when read returns -1 at end of stream, and
                // each pass writes only the byteRead bytes filled in the 1444-byte buffer.
                while ({byteRead=fis.read(buffer);byteRead}()!= -1){
                    byteSum+=byteRead
                    println(byteSum)
                    fos.write(buffer,0,byteRead)
                }
                fis.close()
                fos.close()
            }
        }catch (e:Exception){
            Log.e("Main","复制单个文件操作出错")
            e.printStackTrace()
        }
    }
}

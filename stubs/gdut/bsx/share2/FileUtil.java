// Stands in for Share2's FileUtil (not served): a file Uri for the share Intent (targetSdk 28 app).
package gdut.bsx.share2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {
    public static Uri getFileUri(Context context, String contentType, File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}

// Stands in for Share2 (not served): starts the system share Intent.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

public class Share2 {
    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    /** Sends ACTION_SEND straight to the chosen component when it is installed, else through the chooser. */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(builder.contentType);
        if (builder.text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, builder.text);
        }
        if (builder.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, builder.fileUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (builder.pkg != null && builder.cls != null) {
            Intent direct = new Intent(intent).setComponent(new ComponentName(builder.pkg, builder.cls));
            if (builder.activity.getPackageManager().resolveActivity(direct, 0) != null) {
                builder.activity.startActivity(direct);
                return;
            }
        }
        builder.activity.startActivity(Intent.createChooser(intent, builder.title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "*/*", text, title, pkg, cls;
        private Uri fileUri;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String text) {
            this.text = text;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setShareToComponent(String pkg, String cls) {
            this.pkg = pkg;
            this.cls = cls;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}

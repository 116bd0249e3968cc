// Stand-in for com.hyphenate.chat.EMImageMessageBody (EaseMob IM SDK); width and height are read from the local file.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

public class EMImageMessageBody extends EMFileMessageBody {
    private final String thumbnailLocalPath;
    private BitmapFactory.Options bounds;

    EMImageMessageBody(String localUrl, String thumbnailLocalPath) {
        super(localUrl);
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath == null ? "" : thumbnailLocalPath;
    }

    /**
     * Always empty here; the SDK gives the thumbnail's remote address once the image is uploaded
     * or received.
     */
    public String getThumbnailUrl() {
        return "";
    }

    public int getWidth() {
        return bounds().outWidth > 0 ? bounds().outWidth : 0;
    }

    public int getHeight() {
        return bounds().outHeight > 0 ? bounds().outHeight : 0;
    }

    private BitmapFactory.Options bounds() {
        if (bounds == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if (!getLocalUrl().isEmpty()) {
                BitmapFactory.decodeFile(getLocalUrl(), options);
            }
            bounds = options;
        }
        return bounds;
    }
}

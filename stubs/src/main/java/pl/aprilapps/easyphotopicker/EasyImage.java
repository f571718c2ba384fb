// Stand-in for EasyImage (not served here): opens the system image pick and copies the picked images into the cache dir for the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    public static final int REQ_PICK_GALLERY = 7424;
    private final boolean allowMultiple;

    EasyImage(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        activity.startActivityForResult(intent, REQ_PICK_GALLERY);
    }

    /** Acts only on its own request code. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_PICK_GALLERY) return;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        try {
            File dir = new File(activity.getCacheDir(), "EasyImage");
            dir.mkdirs();
            MediaFile[] files = new MediaFile[uris.size()];
            for (int i = 0; i < files.length; i++) {
                File f = new File(dir, "ei_" + System.currentTimeMillis() + "_" + i + ".jpg");
                try (InputStream in = activity.getContentResolver().openInputStream(uris.get(i));
                     OutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                files[i] = new MediaFile(uris.get(i), f);
            }
            callbacks.onMediaFilesPicked(files, MediaSource.GALLERY);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
        }
    }

    public interface Callbacks {
        void onMediaFilesPicked(MediaFile[] mediaFiles, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static class Builder {
        private boolean allowMultiple;

        public Builder(Context context) {
        }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public Builder setFolderName(String folderName) {
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(allowMultiple);
        }
    }
}

// Stand-in for EasyImage: opens the system image pick and copies the picked image into the cache dir for the callbacks.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    public static final int REQ_PICK_GALLERY = 7424;

    public void openGallery(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQ_PICK_GALLERY);
    }

    /** Acts only on its own request code. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_PICK_GALLERY) return;
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        File dir = new File(activity.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File f = new File(dir, "ei_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(f)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
            return;
        }
        callbacks.onMediaFilesPicked(new MediaFile[]{new MediaFile(f)}, MediaSource.GALLERY);
    }

    public interface Callbacks {
        void onMediaFilesPicked(MediaFile[] mediaFiles, MediaSource source);

        void onImagePickerError(Throwable error, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public Builder setFolderName(String folderName) {
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            return this;
        }

        public EasyImage build() {
            return new EasyImage();
        }
    }
}

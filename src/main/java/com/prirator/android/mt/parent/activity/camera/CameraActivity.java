package com.prirator.android.mt.parent.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.prirator.android.mt.parent.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes one photo with the system camera. The picture is written to a file of this app; when the
 * camera returns it, the path goes out as the broadcast ACTION_CAMERA with extra EXTRA_PATH
 * (screens register a CameraFileBroadcast for it), and this screen closes. Nothing comes back
 * through onActivityResult of the caller.
 */
public class CameraActivity extends Activity {

    public static final String ACTION_CAMERA = "com.prirator.android.mt.parent.camera_action";

    public static final String EXTRA_PATH = "camera_path";

    private static final int REQUEST_CAPTURE = 1;

    private static final String STATE_PATH = "photo_path";

    /**
     * The file the camera writes to.
     */
    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera is already open; its result will arrive in onActivityResult.
            mPhotoPath = savedInstanceState.getString(STATE_PATH);
            return;
        }
        openCamera();
    }

    private void openCamera() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        File photo = createPhotoFile();
        if (photo == null) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mPhotoPath = photo.getAbsolutePath();
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    /**
     * A new file under the app's pictures folder, named by the time taken.
     */
    private File createPhotoFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(dir, name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, mPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        File photo = mPhotoPath == null ? null : new File(mPhotoPath);
        if (resultCode == RESULT_OK && photo != null && photo.isFile() && photo.length() > 0) {
            Intent result = new Intent(ACTION_CAMERA);
            result.setPackage(getPackageName());
            result.putExtra(EXTRA_PATH, mPhotoPath);
            sendBroadcast(result);
        } else if (photo != null && photo.exists()) {
            // Cancelled: the empty file is not kept.
            photo.delete();
        }
        finish();
    }
}

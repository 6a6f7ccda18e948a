/*
 * Shows the actionList extra as plain text, launches the system video camera, and on return copies
 * the clip into app-private storage, returning its absolute path in the fileName extra. A cancel,
 * an empty result or a failed copy finishes with RESULT_CANCELED instead.
 */
package com.belretra.esignsdk.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//展示动作并录制视频
public class PreviewActivity extends Activity {

    private static final int REQUEST_CODE_VIDEO = 0x21;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView actionView = new TextView(this);
        actionView.setText(getIntent().getStringExtra("actionList"));
        setContentView(actionView);
        // Only on first creation, so a recreated activity, for example after rotation, does not
        // open the camera a second time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_VIDEO) {
            return;
        }
        // Set first so that every path below reports cancellation unless the copy finishes.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Named record_<millis>.mp4 under getFilesDir(), so successive recordings do not
            // overwrite each other unless they are made in the same millisecond.
            File videoFile = new File(getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4");
            try {
                copy(getContentResolver().openInputStream(data.getData()), videoFile);
                setResult(RESULT_OK, new Intent().putExtra("fileName", videoFile.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Streams in 8 KB chunks until read returns -1, and closes both streams even when an error
     * occurs, so the caller's input stream is owned and closed here.
     */
    private void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

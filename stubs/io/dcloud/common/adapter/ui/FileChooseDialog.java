// Stand-in for the runtime's file chooser dialog (pick a file or take a photo).
package io.dcloud.common.adapter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileChooseDialog extends Dialog {
    /** Photo files handed to the camera (request code 2). */
    public List<File> uris = new ArrayList<File>();

    public FileChooseDialog(Context ctx, final Activity activity, final Intent intent) {
        super(ctx);
        LinearLayout box = new LinearLayout(ctx);
        box.setOrientation(LinearLayout.VERTICAL);
        Button pick = new Button(ctx);
        pick.setText("Choose a file");
        pick.setOnClickListener(v -> activity.startActivityForResult(intent, 1));
        Button photo = new Button(ctx);
        photo.setText("Take a photo");
        photo.setOnClickListener(v -> {
            File f = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            uris.add(f);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".dc.fileprovider", f));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(camera, 2);
        });
        box.addView(pick);
        box.addView(photo);
        setContentView(box);
    }
}

/*
 * Captures the whole window that holds a view as a bitmap, saves it as a JPEG in the external
 * storage root and offers it through the system share chooser. shareScreen drives the chain: the
 * root view is drawn into an ARGB bitmap, the bitmap is compressed into a file named after the
 * current time in milliseconds, and that file's Uri is sent with ACTION_SEND. The view must
 * already be laid out, because a zero width or height makes bitmap creation throw.
 */
package com.midenix.numberschallenge.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;

import com.midenix.numberschallenge.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {
    /**
     * Renders the view at its current size into a new bitmap with 4 bytes per pixel; draw() paints
     * the view and its children onto the canvas backed by that bitmap.
     */
    private static Bitmap takeScreenShot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    private static Bitmap takeScreenShotOfRootView(View v) {
        return takeScreenShot(v.getRootView());
    }

    private static File storeScreenShot(Bitmap bm, String path) {
        File imageFile = new File(path);
        FileOutputStream fos = null;

        // If opening or writing fails, the stack trace is printed and the File is still returned,
        // so the caller gets the path whether or not an image was written there.
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null){
                try {
                    fos.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return imageFile;
    }

    public static void shareScreen(Context context, View rootView) {
        Bitmap bm = takeScreenShotOfRootView(rootView);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        String timestamp = String.valueOf(System.currentTimeMillis());

        File imageFile = ScreenShot.storeScreenShot(bm, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Operation" + timestamp + ".jpg");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Uri uri = Uri.fromFile(imageFile);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_operation)));
    }
}

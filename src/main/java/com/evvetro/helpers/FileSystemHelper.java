/*
 * Manages the app's folders under its external files directory and moves JSON and images between
 * those folders and memory. The images, files and json getters build on getDataFolder, caching
 * each File and recreating the directory whenever it is missing. loadImage shows an image from the
 * images folder when present. Otherwise it downloads a resized copy by public id, saves it under
 * the same name with writeBitmapToPath and displays it, so later calls read the disk copy. Shared
 * state is the lazily created singleton and the cached folder Files.
 */
package com.evvetro.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.evvetro.application.EvvetroApplication;
import com.evvetro.models.platform.MFFile;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class FileSystemHelper {


    private static final String TAG = FileSystemHelper.class.getCanonicalName();
    private static final String FOLDER_IMAGES = "images";
    private static final String FOLDER_FILES = "files";
    private static final String FOLDER_JSON = "json";
    private static FileSystemHelper instance;

    private File dataDir, imagesDir, filesDir, jsonDir;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized FileSystemHelper getInstance() {
        if (instance == null) {
            instance = new FileSystemHelper();
        }
        return instance;
    }

    /**
     * Derived from the application's external files directory for a null type. The exists check
     * runs on every call, so a directory deleted after caching is recreated.
     */
    public File getDataFolder() {
        if (dataDir == null) {
            dataDir = new File(EvvetroApplication.getInstance().getApplicationContext().getExternalFilesDir(null).getPath());
        }
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        return dataDir;
    }

    /**
     * Each subfolder getter resolves the data folder first, so that parent is recreated too when
     * missing.
     */
    public File getImagesFolder() {
        if (imagesDir == null) {
            imagesDir = new File(getDataFolder()+File.separator+FOLDER_IMAGES);
        }
        if (!imagesDir.exists()) {
            imagesDir.mkdirs();
        }
        return imagesDir;
    }

    public File getJsonFolder() {
        if (jsonDir == null) {
            jsonDir = new File(getDataFolder()+File.separator+FOLDER_JSON);
        }
        if (!jsonDir.exists()) {
            jsonDir.mkdirs();
        }
        return jsonDir;
    }

    public File getFilesFolder() {
        if (filesDir == null) {
            filesDir = new File(getDataFolder()+File.separator+FOLDER_FILES);
        }
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir;
    }

    /**
     * Writes the object's compact text in the platform default charset, replacing any existing
     * file at path.
     */
    public void writeJson(JSONObject jsonObject, String path) throws IOException {
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(path));
        os.write(jsonObject.toString().getBytes());
        os.flush();
        os.close();
    }

    /**
     * Reads the whole file into a buffer sized by File.length and filled by readFully, then
     * decodes it in the default charset to match writeJson. Malformed content throws
     * JSONException.
     */
    public JSONObject readJsonObjectFile(String path) throws Exception {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(bytes);
        in.close();
        return new JSONObject(new String(bytes));
    }

    public void loadImage(final ImageView imageView, MFFile file) {
        // The local name comes from the public filename, and the download below saves to this same
        // path, which makes the disk copy act as a cache.
        final String imagePath = getInstance().getImagesFolder()+File.separator+file.getPublicFilename();
        File imageFile = new File(imagePath);
        if (imageFile.exists()) {
            try {
                imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
            } catch (OutOfMemoryError e) {
                Log.e(this.getClass().getName(), "Image is too big: "+imageFile);
            }
        } else {
            // Cache miss: the resized image is requested by public id through the application's
            // shared ImageLoader.
            String url =  "https://api.ledgerapp.example/file/action/resizeimage/"+file.getPublicId();
            EvvetroApplication.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    try {
                        // Responses without a bitmap are skipped; a delivered bitmap is written to
                        // disk before it is shown.
                        if (response.getBitmap() != null) {
                            FileSystemHelper.getInstance().writeBitmapToPath(response.getBitmap().getBitmap(), imagePath);
                            imageView.setImageDrawable(response.getBitmap());
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG, "Image is too big: "+response.getRequestUrl());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * The format follows the text after the last dot: "photo.PNG" is written as PNG, while
     * "photo.jpg" or a name with no dot is written as JPEG, both at quality 90, which PNG ignores
     * since it is lossless. Exceptions are printed, and the close in finally swallows any failure,
     * including out being null after a failed open.
     */
    public void writeBitmapToPath(Bitmap blMap, String outPath) {
        FileOutputStream out = null;
        try {
            String[] fileParts = outPath.split("\\.");
            String extension = fileParts[fileParts.length-1];
            out = new FileOutputStream(outPath);
            if (extension != null && extension.compareToIgnoreCase("png") == 0) {
                blMap.compress(Bitmap.CompressFormat.PNG, 90, out);
            } else {
                blMap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                out.close();
            } catch(Throwable ignore) {}
        }
    }
}

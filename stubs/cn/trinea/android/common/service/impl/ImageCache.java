/*
 * Stand-in written for this project for the library cn.trinea.android.common (ImageCache).
 * It is not the original library; it offers only what this app's code calls.
 */
package cn.trinea.android.common.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.trinea.android.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An image cache in two levels: images in memory (see {@link ImageMemoryCache}) and, for images
 * from an http(s) URL, their downloaded files in the cache folder. A local file path is decoded
 * from where it is. Each image is decoded with the sample size the {@link CompressListener} gives
 * for its file (1 when there is no listener). Which URL is in which file can be saved to and read
 * from a small database, under a tag, so the files serve again after a restart.
 */
public class ImageCache extends ImageMemoryCache {

    /**
     * Gives the BitmapFactory sample size (1, 2, 4...) for an image file before it is decoded;
     * called on a background thread.
     */
    public interface CompressListener {

        int getCompressSize(String imagePath);
    }

    private static final String DB_NAME = "trinea_image_cache.db";
    private static final String TABLE = "image_cache";

    /** URL → file in the cache folder */
    private final Map<String, String> files = new ConcurrentHashMap<String, String>();
    private volatile Context context;
    private volatile String cacheFolder;
    private volatile CompressListener compressListener;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param cacheFolder the folder downloaded images are kept in (made when needed); by default
     *                    a folder under the context's cache directory
     */
    public void setCacheFolder(String cacheFolder) {
        this.cacheFolder = cacheFolder;
    }

    public void setCompressListener(CompressListener compressListener) {
        this.compressListener = compressListener;
    }

    /**
     * Reads which URL is in which file, as saved under tag, keeping the files that still exist.
     */
    public void initData(Context context, String tag) {
        if (this.context == null) {
            this.context = context;
        }
        SQLiteDatabase db = open(context);
        Cursor cursor = db.query(TABLE, new String[] {"url", "path"}, "tag = ?", new String[] {tag},
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                String url = cursor.getString(0);
                String path = cursor.getString(1);
                if (FileUtils.isFileExist(path)) {
                    files.put(url, path);
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Saves which URL is in which file under tag, replacing what was saved under it before.
     *
     * @return true when saved
     */
    public boolean saveDataToDb(Context context, String tag) {
        SQLiteDatabase db = open(context);
        try {
            db.beginTransaction();
            try {
                db.delete(TABLE, "tag = ?", new String[] {tag});
                for (Map.Entry<String, String> file : files.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("tag", tag);
                    values.put("url", file.getKey());
                    values.put("path", file.getValue());
                    db.insert(TABLE, null, values);
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Empties the memory and deletes the downloaded files this cache knows of.
     */
    @Override
    public void clear() {
        super.clear();
        for (String url : files.keySet()) {
            String path = files.remove(url);
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    @Override
    protected Bitmap load(String imageUrl) throws IOException {
        String lower = imageUrl.toLowerCase();
        boolean remote = lower.startsWith("http://") || lower.startsWith("https://");
        String path;
        if (remote) {
            path = files.get(imageUrl);
            if (!FileUtils.isFileExist(path)) {
                path = download(imageUrl);
                files.put(imageUrl, path);
            }
        } else {
            path = lower.startsWith("file:") ? Uri.parse(imageUrl).getPath() : imageUrl;
            if (!FileUtils.isFileExist(path)) {
                throw new FileNotFoundException(path);
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        CompressListener listener = compressListener;
        options.inSampleSize = Math.max(1, listener == null ? 1 : listener.getCompressSize(path));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            if (remote) {
                files.remove(imageUrl);
                new File(path).delete();
            }
            throw new IOException("not an image: " + imageUrl);
        }
        return bitmap;
    }

    private String download(String imageUrl) throws IOException {
        File folder = cacheFolder != null ? new File(cacheFolder)
                : context != null ? new File(context.getCacheDir(), "ImageCache")
                : new File(System.getProperty("java.io.tmpdir"), "ImageCache");
        File file = new File(folder, md5(imageUrl));

        HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + imageUrl);
            }
            InputStream in = conn.getInputStream();
            try {
                if (!FileUtils.writeFile(file.getAbsolutePath(), in)) {
                    throw new IOException("could not write " + file);
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        return file.getAbsolutePath();
    }

    private static SQLiteDatabase open(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (tag TEXT NOT NULL, url TEXT NOT NULL, path TEXT NOT NULL, PRIMARY KEY (tag, url))");
        return db;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

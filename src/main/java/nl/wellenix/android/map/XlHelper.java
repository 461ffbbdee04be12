package nl.wellenix.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helpers on images, files and the network of the map library. Files and folders live in the app's private files:
 * a file holds one Java-serialized object; a folder is a directory of such files, one per name. Reading something
 * that is missing or unreadable gives null; failed writes and deletes are only logged.
 */
public class XlHelper {
    private static final String FOLDERS = "XlFolders";

    /**
     * The largest centred circle of a bitmap, transparent outside it; null stays null.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The MD5 of the UTF-8 text as 32 lower case hex digits.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean fileExist(String name, Context context) {
        return file(context.getFilesDir(), name).isFile();
    }

    public static Object readFromFile(String name, Context context) {
        return read(file(context.getFilesDir(), name));
    }

    public static void writeToFile(String name, Object value, Context context) {
        write(file(context.getFilesDir(), name), value);
    }

    public static void deleteFile(String name, Context context) {
        file(context.getFilesDir(), name).delete();
    }

    public static boolean fileExistsInFolder(String folder, String name, Context context) {
        return file(folder(folder, context), name).isFile();
    }

    public static Object readFromFolder(String folder, String name, Context context) {
        return read(file(folder(folder, context), name));
    }

    public static void writeToFolder(String folder, String name, Object value, Context context) {
        File directory = folder(folder, context);
        directory.mkdirs();
        write(file(directory, name), value);
    }

    public static void deleteFromFolder(String folder, String name, Context context) {
        file(folder(folder, context), name).delete();
    }

    /**
     * Every object of the folder, ordered by name; empty when the folder has none.
     */
    public static ArrayList<Object> getFolderObjects(String folder, Context context) {
        ArrayList<Object> objects = new ArrayList<Object>();
        File[] files = folder(folder, context).listFiles();
        if (files == null)
            return objects;
        Arrays.sort(files);
        for (File file : files) {
            Object value = read(file);
            if (value != null)
                objects.add(value);
        }
        return objects;
    }

    public static void deleteAllObjectsFromFolder(String folder, Context context) {
        File[] files = folder(folder, context).listFiles();
        if (files != null)
            for (File file : files)
                file.delete();
    }

    private static File folder(String folder, Context context) {
        return file(new File(context.getFilesDir(), FOLDERS), folder);
    }

    /** A name holding a path separator still names one file. */
    private static File file(File directory, String name) {
        return new File(directory, String.valueOf(name).replace('/', '_').replace('\\', '_'));
    }

    private static synchronized Object read(File file) {
        if (!file.isFile())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            android.util.Log.w("XL-XlHelper", "Cannot read " + file + ": " + e);
            return null;
        }
    }

    private static synchronized void write(File file, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            android.util.Log.w("XL-XlHelper", "Cannot write " + file + ": " + e);
        }
    }
}

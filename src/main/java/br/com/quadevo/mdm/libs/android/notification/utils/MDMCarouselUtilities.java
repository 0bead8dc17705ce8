package br.com.quadevo.mdm.libs.android.notification.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import br.com.quadevo.mdm.libs.android.notification.MDMCarouselNotification;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;

/**
 * Downloads the images of a push notification and keeps them in the app's private files, under
 * "CarouselImage" + notification id + item id (or "LargeIcon"), until the notification is done.
 */
public final class MDMCarouselUtilities {

    private MDMCarouselUtilities() {
    }

    /**
     * Downloads the large icon of a notification and stores it for later redraws.
     *
     * @return the bitmap, or null when there is no url or the download failed
     */
    public static Bitmap getBitmap(Context context, String url, int notificationId) {
        Bitmap bitmap = download(url);
        if (bitmap != null) {
            saveImageToStorage(context, bitmap, MDMCarouselNotification.CAROUSEL_IMAGE_BEGINNING + notificationId + "LargeIcon");
        }
        return bitmap;
    }

    /**
     * Downloads and stores the image of every gallery item, one after the other.
     */
    public static void downloadImageBitmap(Context context, List<MDMGallery> galleries, int notificationId) {
        for (MDMGallery gallery : galleries) {
            Bitmap bitmap = download(gallery.getImage());
            if (bitmap != null) {
                saveImageToStorage(context, bitmap, MDMCarouselNotification.CAROUSEL_IMAGE_BEGINNING + notificationId + gallery.getId());
            }
        }
    }

    public static Bitmap loadImageFromStorage(Context context, String name) {
        File file = new File(context.getFilesDir(), name + ".png");
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static boolean removeStorageOfImage(Context context, String name) {
        return new File(context.getFilesDir(), name + ".png").delete();
    }

    private static Bitmap download(String url) {
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("HANDS/Carousel", "Error downloading image " + url, e);
            return null;
        }
    }

    private static void saveImageToStorage(Context context, Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("HANDS/Carousel", "Error saving image " + name, e);
        }
    }
}

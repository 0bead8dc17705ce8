package br.com.quadevo.mdm.libs.android.core.database;

import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.MDMCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Database handles how specific data is persisted through the load and save methods.
 */
public class Database {

    /**
     * Save the serialized object into the app's data dir.
     *
     * @param context App context
     * @param object  The Object to be saved
     * @param clazz   The class of the Object
     * @param <T>     Generic Type of the object
     */
    public static synchronized <T> T save(Context context, Object object, Class<T> clazz) {
        // Each class maps to one file named after its simple name. MODE_PRIVATE replaces any
        // previous content rather than appending.
        T ret = null;
        String fileName = clazz.getSimpleName() + ".db";
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // A value of the wrong type throws ClassCastException, which is not caught here.
            os.writeObject(clazz.cast(object));
            os.close();
            fos.close();
            if (MDMCore.isInDebugMode()) {
                Log.i("MDM/" + "Database", String.format("Saved data %s", clazz.cast(object)));
            }
            // Non-null only after a successful write, so null tells the caller the save failed.
            ret = clazz.cast(object);
        } catch (IOException e) {
            Log.e("MDM/" + "Database::save", "Database::save Error storing data", e);
        }
        return ret;
    }

    /**
     * Load the Object.
     *
     * @param context App context.
     * @param clazz   The clas of the Object to be loaded.
     * @param <T>     Generic Type.
     * @return Returns an instance of the loaded Object or null in case of Error.
     */
    public static synchronized <T> T read(Context context, Class<T> clazz) {
        // Every failure, including a missing file, returns null, and callers treat that as "create
        // a fresh one".
        String fileName = clazz.getSimpleName() + ".db";
        T entity = null;
        try {
            try (FileInputStream fis = context.openFileInput(fileName);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                entity = clazz.cast(is.readObject());
            }
        } catch (FileNotFoundException fnfe) {
            if (MDMCore.isInDebugMode()) {
                Log.w("MDM/" + "Database::read", String.format("Database is not initialized for %s", fileName), fnfe);
            }
        } catch (IOException e) {
            Log.e("MDM/" + "Database::read", String.format("Error durign retrieving data for %s: ", fileName), e);
        } catch (ClassNotFoundException e) {
            Log.e("MDM/" + "Database::read", String.format("Cannot initialize because class has not valid reference %s", fileName));
        } catch (ClassCastException cce) {
            Log.e("MDM/" + "Database::read", String.format("Class cannot be cast %s", fileName));
        } catch (Exception e) {
            Log.e("MDM/" + "Database::read", String.format(e.getMessage() + " %s", fileName));
        }
        return entity;
    }


    /**
     * Overwrites the file (append is false). The text is written with the platform default
     * charset.
     */
    public static synchronized <T> void saveJson(Context context, String data, Class<T> clazz) {
        try {
            String fileName = clazz.getSimpleName() + ".json";
            File file = new File(context.getFilesDir(), fileName);
            FileOutputStream outStream = new FileOutputStream(file, false);
            outStream.write(data.getBytes());
            outStream.close();
        } catch (Exception e) {
            Log.e("MDM/" + "Database:saveJson", String.format(e.getMessage() + " %s", clazz.getSimpleName() + ".json"));
        }
    }

    /**
     * Line breaks are dropped when lines are joined. A missing or unreadable file yields an empty
     * string, never null.
     */
    public static synchronized <T> String readJson(Context context, Class<T> clazz) {
        StringBuilder text = new StringBuilder();
        try {
            String fileName = clazz.getSimpleName() + ".json";
            File file = new File(context.getFilesDir(), fileName);

            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            br.close();
        } catch (Exception e) {
            Log.e("MDM/" + "Database:readJson", String.format(e.getMessage() + " %s", clazz.getSimpleName() + ".db"));
        }
        return text.toString();
    }

}

package br.com.quadevo.mdm.libs.android.core;

import android.content.Context;
import android.util.Log;

import br.com.quadevo.mdm.libs.android.core.database.Database;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueue;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueueData;

import java.util.Date;

/**
 * It is responsible for managing and persisting the executing queue to assure item persistence between
 *   executions.
 */
public final class Queue {

    //In memory queue, quicker to execute.
    private static MDMQueue queue = null;

    /**
     * Enqueue a new Item.
     *
     * @param url The destination URL
     * @param data The data to be sent
     * @param method The sending method
     * @param timestamp The timestamp this item was inserted
     * @param priority indicates whether this item has priority
     * @param context Application context
     */
    public static synchronized void enqueue(String url, String data, String method, Date timestamp, boolean priority, Context context) {
        //If queue is null. Tries to load it.
        if (queue == null) {
            // Lazily loads the persisted queue once, so items saved in earlier runs are kept.
            queue = Database.read(context, MDMQueue.class);
            //If it fails to load it. Creates a new one.
            if (queue == null) {
                queue = new MDMQueue();
            }
        }

        // The whole queue is rewritten on every enqueue, so a new item survives a crash right
        // after this call.
        queue.addData(new MDMQueueData(timestamp, data, url, method, priority));
        Database.save(context, queue, MDMQueue.class);
    }


    /**
     * Returns the shared in-memory instance, not a copy, so changes by the caller reach later
     * enqueues.
     */
    public static synchronized MDMQueue getQueue(Context context) {
        if (queue == null) {
            queue = Database.read(context, MDMQueue.class);
            if (queue == null) {
                if (MDMCore.isInDebugMode()) {
                    Log.i( "MDM/getQueue", "Queue is null. Creating new one.");
                }
                queue = new MDMQueue();
            }
        }
        return queue;
    }
    /**
     * Replaces the in-memory queue and persists it. Pass the complete queue, because anything left
     * out is dropped from storage.
     */
    public static synchronized void refreshQueue(MDMQueue q, Context context) {
        queue = q;
        Database.save(context, queue, MDMQueue.class);
    }
}

/*
 * Shows a rich notification whose expanded view displays gallery images from an MDM push payload
 * and lets the user page through them with arrow buttons. buildCarousel downloads the images on a
 * background thread, then picks the visible items, reads their bitmaps back from storage, fills a
 * RemoteViews layout and posts the notification. Each clickable region carries a broadcast
 * PendingIntent holding an event code and the serialized MDMCarousel, and handleClickEvent takes
 * that pair back to act on the click. Arrow events move the start index with wraparound and repost
 * under the same notification ID; item or background clicks report the open, launch the web view
 * activity and then delete the notification and its stored images.
 */
package br.com.quadevo.mdm.libs.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import br.com.quadevo.mdm.libs.android.notification.activities.MDMWebViewActivity;
import br.com.quadevo.mdm.libs.android.notification.models.MDMCarousel;
import br.com.quadevo.mdm.libs.android.notification.models.MDMData;
import br.com.quadevo.mdm.libs.android.notification.models.MDMGallery;
import br.com.quadevo.mdm.libs.android.notification.models.MDMWebView;
import br.com.quadevo.mdm.libs.android.notification.receivers.MDMCarouselReceiver;
import br.com.quadevo.mdm.libs.android.notification.utils.MDMCarouselUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Holds the state of one carousel between building, reposting and click handling; the item fields
 * are filled by prepareVariablesForCarouselAndShow and emptied by clearCarousel.
 */
@SuppressWarnings({"WeakerAccess"})
public class MDMCarouselNotification {
    // Event codes travel in the click intent's extras and also serve as the PendingIntent request
    // codes in getPendingIntent.
    private static final int EVENT_LEFT_ARROW_CLICKED = 1;
    private static final int EVENT_RIGHT_ARROW_CLICKED = 2;
    private static final int EVENT_LEFT_ITEM_CLICKED = 3;
    private static final int EVENT_CENTER_ITEM_CLICKED = 4;
    private static final int EVENT_RIGHT_ITEM_CLICKED = 5;
    private static final int EVENT_OTHER_REGION_CLICKED = 6;
    public static final String EVENT_CAROUSEL_ITEM_CLICKED_KEY = "CarouselItemClicked";
    // Prefix of every stored image key, followed by the notification ID and then an item ID or
    // "LargeIcon".
    public static final String CAROUSEL_IMAGE_BEGINNING = "CarouselImage";

    public static final String CAROUSEL_SET_UP_KEY = "CAROUSEL_SET_UP_KEY";
    // Built once per instance on the first show; later reposts from the same instance only refresh
    // images, texts and intents on it.
    private RemoteViews mBigView;
    private MDMCarousel mCarousel;
    private Context mContext;
    // Each slot keeps an item, its caption and its bitmap; a slot that gets no new item keeps its
    // previous three values.
    private MDMGallery mLeftItem;
    private String mLeftItemTitle;
    private Bitmap mLeftItemBitmap;
    private MDMGallery mCenterItem;
    private String mCenterItemTitle;
    private Bitmap mCenterItemBitmap;
    private MDMGallery mRightItem;
    private String mRightItemTitle;
    private Bitmap mRightItemBitmap;

    private Bitmap mLargeIcon;
    
    private int mNotificationPriority;

    // Returns at once; the notification appears only after the background thread finishes
    // downloading, and nothing is posted when the gallery is empty.
    public void buildCarousel(final MDMData mdmData, Context context) {
        mContext = context;
        // The notification ID read here is reused for every repost, for cancelling and inside each
        // stored-image key.
        mCarousel = new MDMCarousel(mdmData, 0, MDMNotificationID.getID());
        mNotificationPriority = 0;
        final ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mdmData.getContent().getGallery()));
        if (mGalleries.size() > 0) {
            // Downloading and posting run on this thread, so the fields it sets are written off
            // the caller's thread.
            Thread downloadBitmapsThread = new Thread() {
                public void run() {
                    // Download the images in the background, then show the carousel
                    mLargeIcon = MDMCarouselUtilities.getBitmap(mContext, mdmData.getIconLarge(), mCarousel.getNotificationId());
                    MDMCarouselUtilities.downloadImageBitmap(mContext, mGalleries, mCarousel.getNotificationId());
                    // Comes after the download call because the show step reads each item's bitmap
                    // back from storage by key.
                    initiateCarouselTransaction();
                }
            };

            // Start the thread
            downloadBitmapsThread.start();
        }
    }

    private void initiateCarouselTransaction() {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        if (mGalleries.size() > 0) {
            if (mGalleries.size() == 1) {
                prepareVariablesForCarouselAndShow(mGalleries.get(0), null, null);
            } else if (mGalleries.size() == 2) {
                prepareVariablesForCarouselAndShow(mGalleries.get(0), null, mGalleries.get(1));
            } else { // >= 3
                // Left is the last item, so the strip wraps from the first view: with five items
                // and start index 0, left is item 4, center item 0 and right item 1.
                prepareVariablesForCarouselAndShow(mGalleries.get(mGalleries.size() - (mCarousel.getCurrentStartIndex() + 1)), mGalleries.get(mCarousel.getCurrentStartIndex()), mGalleries.get(mCarousel.getCurrentStartIndex() + 1));
            }
        }
    }

    // A null argument leaves that slot as it was; one item fills only the left slot and two items
    // fill left and right.
    private void prepareVariablesForCarouselAndShow(MDMGallery leftItem, MDMGallery centerItem, MDMGallery rightItem) {
        if(mLeftItem == null) {
            mLeftItem = new MDMGallery();
        }
        if(mCenterItem == null) {
            mCenterItem = new MDMGallery();
        }
        if(mRightItem == null) {
            mRightItem = new MDMGallery();
        }
        if (leftItem != null) {
            mLeftItem = leftItem;
            mLeftItemTitle = leftItem.getCaption();
            // The key is prefix plus notification ID plus item ID, the same key clearCarousel
            // deletes.
            mLeftItemBitmap = MDMCarouselUtilities.loadImageFromStorage(mContext, CAROUSEL_IMAGE_BEGINNING + mCarousel.getNotificationId() + leftItem.getId());
        }
        if (centerItem != null) {
            mCenterItem = centerItem;
            mCenterItemTitle = centerItem.getCaption();
            mCenterItemBitmap = MDMCarouselUtilities.loadImageFromStorage(mContext, CAROUSEL_IMAGE_BEGINNING + mCarousel.getNotificationId() + centerItem.getId());
        }
        if (rightItem != null) {
            mRightItem = rightItem;
            mRightItemTitle = rightItem.getCaption();
            mRightItemBitmap = MDMCarouselUtilities.loadImageFromStorage(mContext, CAROUSEL_IMAGE_BEGINNING + mCarousel.getNotificationId() + rightItem.getId());
        }
        showCarousel();
    }

    private void showCarousel() {

        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        if (mGalleries.size() > 0) {
            //show carousel

            if (mBigView == null) {
                // Fewer than three items use the plain item layout and three or more the carousel
                // layout; the header is set only on this first creation.
                if (mGalleries.size() < 3) {
                    mBigView = new RemoteViews(mContext.getApplicationContext().getPackageName(), R.layout.notification_item);
                } else {
                    mBigView = new RemoteViews(mContext.getApplicationContext().getPackageName(), R.layout.carousel_notification_item);
                }

                setUpCarousel(mBigView);
            }

            setUpCarouselVisibilities(mBigView);
            setUpCarouselItems(mBigView);
            setPendingIntents(mBigView);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(mContext, "handsMDM");

            builder.setSmallIcon(R.drawable.ic_notification_small);
            if (mCarousel.getData().getIconLarge() != null) {
                // Set only when the payload names a large icon; mLargeIcon comes from the download
                // thread or, after a click, from storage.
                builder.setLargeIcon(mLargeIcon);
            }
            builder.setContentTitle(mCarousel.getData().getTitle());
            builder.setContentText(mCarousel.getData().getBody());
            builder.setPriority(mNotificationPriority);
            // Arrow clicks repost under the same ID, and this keeps each repost from sounding or
            // vibrating again.
            builder.setOnlyAlertOnce(true);
            builder.setAutoCancel(true);

            // Clicking outside the items opens the notification's web view
            PendingIntent pendingIntent = getPendingIntent(EVENT_OTHER_REGION_CLICKED);
            // Taps outside the wired regions deliver event 6, which opens the payload's own web
            // view.
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            // The custom layout becomes the expanded view through the bigContentView field,
            // replacing the builder's default.
            notification.bigContentView = mBigView;

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;

            // On API 26 and later a notification needs its channel to exist, so the channel is
            // created before notify with the same "handsMDM" ID the builder uses.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel("handsMDM", "Hands MDM", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The same ID on every call makes each arrow click replace the shown notification
            // rather than add another.
            notificationManager.notify(mCarousel.getNotificationId(), notification);
        }
    }

    private void setUpCarouselVisibilities(RemoteViews bigView) {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        // Only the one- and two-item cases are touched; one item hides the right slot, and with
        // three or more the layout's own visibilities stand.
        if (mGalleries.size() == 1) {
            bigView.setViewVisibility(R.id.llLeftItemLayout, View.VISIBLE);
            bigView.setViewVisibility(R.id.llRightItemLayout, View.GONE);
        } else if (mGalleries.size() == 2) {
            bigView.setViewVisibility(R.id.llLeftItemLayout, View.VISIBLE);
            bigView.setViewVisibility(R.id.llRightItemLayout, View.VISIBLE);
        }

    }

    private void setUpCarousel(RemoteViews bigView) {
        // Without a large icon in the payload the header icon view is hidden rather than left
        // empty.
        if (mCarousel.getData().getIconLarge() != null) {
            bigView.setImageViewBitmap(R.id.ivCarouselAppIcon, mLargeIcon);
        } else {
            bigView.setViewVisibility(R.id.ivCarouselAppIcon, View.GONE);
        }
        bigView.setTextViewText(R.id.tvCarouselTitle, mCarousel.getData().getTitle());
        bigView.setTextViewText(R.id.tvCarouselContent, mCarousel.getData().getBody());
    }

    private void setUpCarouselItems(RemoteViews bigView) {
        // A slot whose bitmap could not be loaded keeps its old image and also its old title,
        // since the caption is set only together with the bitmap.
        if (mLeftItemBitmap != null) {
            bigView.setImageViewBitmap(R.id.ivImageLeft, mLeftItemBitmap);
            bigView.setTextViewText(R.id.tvLeftTitleText, mLeftItemTitle);
        }

        if (mCenterItemBitmap != null) {
            bigView.setImageViewBitmap(R.id.ivImageCenter, mCenterItemBitmap);
            bigView.setTextViewText(R.id.tvCenterTitleText, mCenterItemTitle);
        }

        if (mRightItemBitmap != null) {
            bigView.setImageViewBitmap(R.id.ivImageRight, mRightItemBitmap);
            bigView.setTextViewText(R.id.tvRightTitleText, mRightItemTitle);
        }
    }

    private void setPendingIntents(RemoteViews bigView) {
        //setting pending intents
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        // With one or two items there are no arrows, so each visible image opens its item
        // directly.
        if (mGalleries.size() == 1) { //1 image, only display this one and take to webview when clicked
            PendingIntent leftItemPendingIntent = getPendingIntent(EVENT_LEFT_ITEM_CLICKED);
            bigView.setOnClickPendingIntent(R.id.llLeftItemLayout, leftItemPendingIntent);
        } else if (mGalleries.size() == 2) { //2 images, display the two images taking to webview when clicked
            //Left Image
            PendingIntent leftItemPendingIntent = getPendingIntent(EVENT_LEFT_ITEM_CLICKED);
            bigView.setOnClickPendingIntent(R.id.llLeftItemLayout, leftItemPendingIntent);
            //Right Image
            PendingIntent rightItemPendingIntent = getPendingIntent(EVENT_RIGHT_ITEM_CLICKED);
            bigView.setOnClickPendingIntent(R.id.llRightItemLayout, rightItemPendingIntent);
        } else { //3 or more
            //Left Arrow
            PendingIntent leftArrowPendingIntent = getPendingIntent(EVENT_LEFT_ARROW_CLICKED);
            bigView.setOnClickPendingIntent(R.id.ivArrowLeft, leftArrowPendingIntent);
            //Right Arrow
            PendingIntent rightArrowPendingIntent = getPendingIntent(EVENT_RIGHT_ARROW_CLICKED);
            bigView.setOnClickPendingIntent(R.id.ivArrowRight, rightArrowPendingIntent);

            //Left Image
            PendingIntent leftItemPendingIntent = getPendingIntent(EVENT_LEFT_ARROW_CLICKED);
            bigView.setOnClickPendingIntent(R.id.llLeftItemLayout, leftItemPendingIntent);
            //Right Image
            PendingIntent rightItemPendingIntent = getPendingIntent(EVENT_RIGHT_ARROW_CLICKED);
            bigView.setOnClickPendingIntent(R.id.llRightItemLayout, rightItemPendingIntent);
            //Center Image
            PendingIntent centerItemPendingIntent = getPendingIntent(EVENT_CENTER_ITEM_CLICKED);
            bigView.setOnClickPendingIntent(R.id.llCenterItemLayout, centerItemPendingIntent);
        }
    }

    private PendingIntent getPendingIntent(int eventClicked) {
        Intent carouselIntent = new Intent(mContext, MDMCarouselReceiver.class);
        // A random action makes each Intent distinct, so each call yields its own PendingIntent;
        // the left image and left arrow, both request code 1, would otherwise map to one
        // PendingIntent.
        carouselIntent.setAction(Integer.toString((new Random()).nextInt(Integer.MAX_VALUE)));
        //put the clicked event and the carousel state
        Bundle bundle = new Bundle();
        bundle.putInt(EVENT_CAROUSEL_ITEM_CLICKED_KEY, eventClicked);
        // The serialized carousel, including its current start index, is what handleClickEvent
        // works from when the click comes back.
        bundle.putSerializable(CAROUSEL_SET_UP_KEY, mCarousel);
        carouselIntent.putExtras(bundle);

        return PendingIntent.getBroadcast(mContext, eventClicked, carouselIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    // Cancels the notification, deletes every item image and the large icon by key, then empties
    // the fields; it nulls mCarousel, so callers run it last.
    private void clearCarousel() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        notificationManager.cancel(mCarousel.getNotificationId());

        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        for (MDMGallery gallery :mGalleries
                ) {
            MDMCarouselUtilities.removeStorageOfImage(mContext, CAROUSEL_IMAGE_BEGINNING + mCarousel.getNotificationId() + gallery.getId());
        }

        MDMCarouselUtilities.removeStorageOfImage(mContext, CAROUSEL_IMAGE_BEGINNING + mCarousel.getNotificationId() + "LargeIcon");

        mCarousel = null;
        mLeftItem = null;
        mLeftItemTitle = null;
        mLeftItemBitmap = null;
        mCenterItem = null;
        mCenterItemTitle = null;
        mCenterItemBitmap = null;
        mRightItem = null;
        mRightItemTitle = null;
        mRightItemBitmap = null;
        mBigView = null;
        mLargeIcon = null;

        // -1 marks a cleared carousel, while buildCarousel starts with 0.
        mNotificationPriority = -1;
    }

    // Takes the event code and carousel from the click intent; mLargeIcon is only set by
    // buildCarousel's thread, so the icon is read back from storage here before any repost.
    public void handleClickEvent(int clickEvent, MDMCarousel carousel, Context context) {
        mContext = context;
        mCarousel = carousel;

        mLargeIcon = MDMCarouselUtilities.loadImageFromStorage(mContext, CAROUSEL_IMAGE_BEGINNING + mCarousel.getNotificationId() + "LargeIcon");

        switch (clickEvent) {
            case EVENT_LEFT_ARROW_CLICKED:
                onLeftArrowClicked();
                break;
            case EVENT_RIGHT_ARROW_CLICKED:
                onRightArrowClicked();
                break;
            case EVENT_LEFT_ITEM_CLICKED:
                onLeftItemClicked();
                break;
            case EVENT_CENTER_ITEM_CLICKED:
                onCenterItemClicked();
                break;
            case EVENT_RIGHT_ITEM_CLICKED:
                onRightItemClicked();
                break;
            case EVENT_OTHER_REGION_CLICKED:
                onOtherRegionClicked();
                break;
            // Unknown event codes are ignored.
            default:
        }
    }

    private void onLeftItemClicked() {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        // Left and right item events are wired only for one or two items, where no arrow moves the
        // start index; left opens the item at that index, and right opens the next one, item 1 for
        // a two-item carousel starting at 0.
        mLeftItem = mGalleries.get(mCarousel.getCurrentStartIndex());
        sendItemClickedBroadcast(mLeftItem);
    }

    private void onCenterItemClicked() {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        // The center slot always shows the item at the start index, so this opens the image shown
        // in the middle.
        mCenterItem = mGalleries.get(mCarousel.getCurrentStartIndex());
        sendItemClickedBroadcast(mCenterItem);
    }

    private void onRightItemClicked() {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        mRightItem = mGalleries.get((mCarousel.getCurrentStartIndex() + 1));
        sendItemClickedBroadcast(mRightItem);
    }

    private void sendItemClickedBroadcast(MDMGallery gallery) {
        // Reports the open with the clicked item's ID before the web view is launched.
        MDMNotification.processOpen(mCarousel.getData(), gallery.getId(), mContext);

        MDMWebView webView = new MDMWebView(gallery.getCaption(), gallery.getUrl());

        Intent goToWebViewIntent = new Intent(mContext, MDMWebViewActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        goToWebViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToWebViewIntent.putExtra("webview_intent_key", webView);
        mContext.startActivity(goToWebViewIntent);

        // Runs after the launch because it nulls mCarousel; it also removes the notification and
        // its stored images.
        clearCarousel();
    }

    private void onOtherRegionClicked() {
        // A null item ID marks a tap on the notification body rather than on a gallery item.
        MDMNotification.processOpen(mCarousel.getData(), null, mContext);

        Intent goToWebViewIntent = new Intent(mContext, MDMWebViewActivity.class);
        goToWebViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goToWebViewIntent.putExtra("webview_intent_key", mCarousel.getData().getContent().getWebView());
        mContext.startActivity(goToWebViewIntent);

        clearCarousel();
    }

    private void onLeftArrowClicked() {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        // The start index from the click intent must index the gallery; otherwise the click does
        // nothing.
        if (mGalleries.size() > mCarousel.getCurrentStartIndex()) {
            switch (mCarousel.getCurrentStartIndex()) {
                // From the first item, the strip wraps to the end: with five items, start becomes
                // 4, showing items 3, 4 and 0.
                case 0: //go to previous page last 3 items
                    mCarousel.setCurrentStartIndex(mGalleries.size() - 1);
                    prepareVariablesForCarouselAndShow(mGalleries.get(mCarousel.getCurrentStartIndex() - 1), mGalleries.get(mCarousel.getCurrentStartIndex()), mGalleries.get(0));
                    break;
                // From index 1, start becomes 0 and the last item fills the left slot: with five
                // items, items 4, 0 and 1.
                case 1: //go to first page
                    mCarousel.setCurrentStartIndex(0);
                    prepareVariablesForCarouselAndShow(mGalleries.get(mGalleries.size() - 1), mGalleries.get(mCarousel.getCurrentStartIndex()), mGalleries.get(mCarousel.getCurrentStartIndex() + 1));
                    break;
                // Plain step back: start 3 becomes 2, showing items 1, 2 and 3.
                default: //right size fits the new
                    mCarousel.setCurrentStartIndex(mCarousel.getCurrentStartIndex() - 1);
                    prepareVariablesForCarouselAndShow(mGalleries.get(mCarousel.getCurrentStartIndex() - 1), mGalleries.get(mCarousel.getCurrentStartIndex()), mGalleries.get(mCarousel.getCurrentStartIndex() + 1));
            }
            // The interaction is reported with the ID of the item now in the center.
            MDMNotification.processInteract(mCarousel.getData(), mGalleries.get(mCarousel.getCurrentStartIndex()).getId(), mContext);
        }
    }

    private void onRightArrowClicked() {
        ArrayList<MDMGallery> mGalleries = new ArrayList<>(Arrays.asList(mCarousel.getData().getContent().getGallery()));
        if (mGalleries.size() > mCarousel.getCurrentStartIndex()) {
            // Counts the items from the start index to the end; 1 means the center shows the last
            // item.
            int difference = mGalleries.size() - mCarousel.getCurrentStartIndex();
            switch (difference) {
                // At the last item, start wraps to 0: with five items, start 4 becomes 0, showing
                // items 4, 0 and 1.
                case 1: //will go back to the first item
                    mCarousel.setCurrentStartIndex(0);
                    prepareVariablesForCarouselAndShow(mGalleries.get(mGalleries.size() - 1), mGalleries.get(0), mGalleries.get(1));
                    break;
                // One before the last, start advances and the first item fills the right slot:
                // start 3 of five becomes 4, showing items 3, 4 and 0.
                case 2: //will complete current page with first one
                    mCarousel.setCurrentStartIndex(mCarousel.getCurrentStartIndex() + 1);
                    prepareVariablesForCarouselAndShow(mGalleries.get(mCarousel.getCurrentStartIndex() - 1), mGalleries.get(mCarousel.getCurrentStartIndex()), mGalleries.get(0));
                    break;
                // Plain step forward: start 0 of five becomes 1, showing items 0, 1 and 2.
                default: //fits the right size
                    mCarousel.setCurrentStartIndex(mCarousel.getCurrentStartIndex() + 1);
                    prepareVariablesForCarouselAndShow(mGalleries.get(mCarousel.getCurrentStartIndex() - 1), mGalleries.get(mCarousel.getCurrentStartIndex()), mGalleries.get(mCarousel.getCurrentStartIndex() + 1));
            }
            MDMNotification.processInteract(mCarousel.getData(), mGalleries.get(mCarousel.getCurrentStartIndex()).getId(), mContext);
        }
    }

}

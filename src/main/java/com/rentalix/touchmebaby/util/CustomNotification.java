/*
 * Posts an ongoing status-bar notification for each baby, drawn with a custom RemoteViews layout
 * that shows a photo, a title and a subtitle on a chosen background. showWidget drives the steps:
 * it cancels the old notification, loads the profile photo from the app's data directory, then
 * calls setContents to build contentView and setCustomNoti to post it. setCustomNoti reads
 * contentView, so setContents must run first. The notification id and PendingIntent request code
 * are both DEFID minus the baby id, giving each baby its own notification that releaseNotification
 * can cancel. The icon and background come from stored preference codes mapped to resources.
 */
package com.rentalix.touchmebaby.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spanned;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.facebook.FacebookSdk;
import com.rentalix.touchmebaby.MainActivity2;
import com.rentalix.touchmebaby.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CustomNotification {
    /**
     * Replaced by the context passed to showWidget.
     */
    Context mCtx = null;
    int NotiID = 0;
    /**
     * Base for per-baby ids: id = 300 - baby id, so baby 0 gets 300 and baby 2 gets 298.
     */
    int DEFID = 300;

    String channelId = "allBabyTopBar";
    String channelName = "아기의 모든것 위젯 정보창";

    RemoteViews contentView = null;
    /**
     * Low importance shows the notification without sound.
     */
    int importance = android.app.NotificationManager.IMPORTANCE_LOW;
    public CustomNotification(Context ctx) {
        mCtx = ctx;

    }

    public void setContents(Bitmap bitmap, Spanned Head, Spanned Contents, int bgResourceID) {

        // A negative id, such as the -1 getPrefBGColor returns for an unknown code, falls back to
        // colorTopBar_1.
        if (bgResourceID < 0)
            bgResourceID = R.color.colorTopBar_1;//예비

        contentView = new RemoteViews(mCtx.getPackageName(), R.layout.custom_notification);

        // With no photo file, or when no bitmap was produced, the default drawable is shown
        // instead.
        if (bitmap == null)
            contentView.setImageViewResource(R.id.ivCustomNoti, R.drawable.noti_icon_1_toimg);

        else
            contentView.setImageViewBitmap(R.id.ivCustomNoti, bitmap);

        // Calls setBackgroundResource on the layout's background view with a color resource id.
        contentView.setInt(R.id.ll_customBackground, "setBackgroundResource", bgResourceID);
        contentView.setTextViewText(R.id.tvCustomNotiTitle, Head);
        contentView.setTextViewText(R.id.tvCustomNotiContents, Contents);

    }


    public void setCustomNoti(int R_drawable_icon, int iBabyID)
    {
        // -1 from getPrefIcon for an unknown code falls back to noti_icon_1.
        if(R_drawable_icon <0 )
            R_drawable_icon = R.drawable.noti_icon_1;//예비용

        Intent intent = new Intent(mCtx, MainActivity2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras tell MainActivity2 which baby was tapped and mark the launch with "fromTop".
        intent.putExtra("babyId", iBabyID);
        intent.putExtra("fromTop", "OK");

        // A per-baby request code keeps each baby's PendingIntent separate; intents that differ
        // only in extras would otherwise match the same PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(mCtx, DEFID-iBabyID, intent, 0);

        // This builder has no channel and is posted only on the pre-O path.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx)
                .setSmallIcon(R_drawable_icon)
                .setContent(contentView)
                .setContentIntent(pIntent);

        NotificationManager mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);


        // From Android O the channel must exist before posting; re-creating an existing id adds no
        // duplicate, and lights, vibration, badge and sound are turned off on the channel itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationChannel channel = new NotificationChannel(channelId, channelName,  importance);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                mNotificationManager.createNotificationChannel(channel);

                NotificationCompat.Builder N_builder = new NotificationCompat.Builder(FacebookSdk.getApplicationContext(), channelId);

                // The placeholder title and text sit under the custom layout; ongoing with no
                // auto-cancel keeps the notification from being swiped away or removed on tap.
                N_builder.setContentTitle("Topbar")
                        .setContentText("TopbarContent")
                        .setOngoing(true)
                        .setDefaults(Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(false)
                        .setContent(contentView)
                        .setSound(null)
                        .setSmallIcon(R_drawable_icon)
                        .setContentIntent(pIntent);
                mNotificationManager.notify(DEFID-iBabyID, N_builder.build());

            }
            else
            {
                Notification notification = mBuilder.build();
                // FLAG_NO_CLEAR keeps the notification through a clear-all on older versions.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                mNotificationManager.notify(DEFID - iBabyID, notification);
            }


    }

    public void showWidget(Context ctx, int iBabyID, Spanned title, Spanned subTitle){

        mCtx = ctx;
        // The previous notification with the same id is cancelled before the new one is built.
        releaseNotification(ctx, iBabyID);

        String photoPath = "/profile_photo.jpg";
        // Baby 0 uses /profile_photo.jpg and any other id adds the number, so baby 2 reads
        // /profile_photo2.jpg in the app's data directory.
        if(iBabyID !=0)
            photoPath = "/profile_photo" + iBabyID + ".jpg";

        File f = new File(ctx.getApplicationInfo().dataDir
                + photoPath);

        boolean photo = f.exists();

        Bitmap bp = null;
        Bitmap bitmap = null;
        if (photo) {
            // The stream is closed automatically; on IOException the bitmap stays null and the
            // default image is used.
            try (FileInputStream fis = new FileInputStream(f)) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                bp = BitmapFactory.decodeStream(fis, null, options);
                bitmap = Util.getRoundedCornerBitmap(bp, 120);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        setContents(bitmap, title, subTitle, getPrefBGColor(ctx));
        setCustomNoti(getPrefIcon(ctx), iBabyID);

    }

    /**
     * Maps the stored icon code ("1" to "11", "1_1" to "1_3") to a drawable; any other code
     * returns -1.
     */
    private int getPrefIcon(Context ctx) {
        int    R_drawable_icon = -1;

        String IconCD =  Util.getBabyTopBarIcon(ctx);

        switch(IconCD)
        {
            case "1" :
                R_drawable_icon = R.drawable.noti_icon_1;
                break;
            case "2" :
                R_drawable_icon = R.drawable.noti_icon_2;
                break;
            case "3" :
                R_drawable_icon = R.drawable.noti_icon_3;
                break;
            case "4" :
                R_drawable_icon = R.drawable.noti_icon_4;
                break;
            case "5" :
                R_drawable_icon = R.drawable.noti_icon_5;
                break;
            case "6" :
                R_drawable_icon = R.drawable.noti_icon_6;
                break;
            case "7" :
                R_drawable_icon = R.drawable.noti_icon_7;
                break;
            case "8" :
                R_drawable_icon = R.drawable.noti_icon_8;
                break;
            case "9" :
                R_drawable_icon = R.drawable.noti_icon_9;
                break;
            case "10" :
                R_drawable_icon = R.drawable.noti_icon_10;
                break;
            case "11" :
                R_drawable_icon = R.drawable.noti_icon_11;
                break;
            case "1_1" :
                R_drawable_icon = R.drawable.noti_icon_1_1;
                break;
            case "1_2" :
                R_drawable_icon = R.drawable.noti_icon_1_2;
                break;
            case "1_3" :
                R_drawable_icon = R.drawable.noti_icon_1_3;
                break;

        }


        return R_drawable_icon;
    }

    /**
     * Maps background codes "1" to "7" to colors; any other code returns -1, which setContents
     * replaces.
     */
    private int getPrefBGColor(Context ctx)
    {
        int    R_Color = -1;

        String colorCD =  Util.getBabyTopBarBg(ctx);


        switch(colorCD)
        {
            case "1" :
                R_Color = R.color.colorTopBar_1;
                break;
            case "2" :
                R_Color = R.color.colorTopBar_2;
                break;
            case "3" :
                R_Color = R.color.colorTopBar_3;
                break;
            case "4" :
                R_Color = R.color.colorTopBar_4;
                break;
            case "5" :
                R_Color = R.color.colorTopBar_5;
                break;
            case "6" :
                R_Color = R.color.colorTopBar_6;
                break;
            case "7" :
                R_Color = R.color.colorTopBar_7;
                break;

        }
        return R_Color;
    }
    public void releaseNotification(Context ctx, int iBabyID){
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id with nothing posted has no effect.
        mNotificationManager.cancel(DEFID-iBabyID);
    }

}

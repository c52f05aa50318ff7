/*
 * Starts share flows for an app link text, a free text message or a bitmap image. The text flows
 * ask PackageManager for ACTION_SEND text/plain handlers and keep those whose package name
 * contains one of a fixed set of substrings. They then build an intent pinned to each kept
 * activity and show a chooser whose main target is the first intent and whose extra targets are
 * the rest. The image flow writes the bitmap through getFileUri and attaches the returned file
 * Uri. Methods that use startActivityForResult cast ctx to Activity and report back under
 * SHARE_APP_RESULT_CODE or CODE_FOR_SHARE_RESULT.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import com.rentalix.touchmebaby.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareUtil {

    public static int SHARE_APP_RESULT_CODE = 4060;
    public static int CODE_FOR_SHARE_RESULT = 9883;
    public static String STORE_URL = "https://store.example/app";

    /**
     * Returns without showing anything when no handler or no listed app is found; ctx must be an
     * Activity.
     */
    public static void ShareApp(Context ctx) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String packageName = ctx.getPackageName();

        String storeUrl = STORE_URL;
        String subject = ctx.getResources().getString(R.string.txt_share_app_txt_suggestion);
        String body = ctx.getResources().getString(R.string.txt_share_app_txt) + "\n " + storeUrl;

        PackageManager pManager = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, unlike the
        // other methods, which pass 0.
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfos.isEmpty()) return;

        List<Intent> sharingIntents = new ArrayList<>();
        for (ResolveInfo rInfo : resolveInfos) {
            String res_pn = rInfo.activityInfo.packageName;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // A plain substring test, so any package name containing e.g. band or mail anywhere is
            // kept.
            if (res_pn.contains("com.kakao")
                    || res_pn.contains("com.daum")
                    || res_pn.contains("mms")
                    || res_pn.contains("messag")
                    || res_pn.contains("whatsapp")
                    || res_pn.contains("facebook")
                    || res_pn.contains("naver")
                    || res_pn.contains("band")
                    || res_pn.contains("twitter")
                    || res_pn.contains("gmail")
                    || res_pn.contains("mail")
                    ) {
                ComponentName comp = new ComponentName(res_pn, rInfo.activityInfo.name);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                // Setting both component and package pins each intent to that single activity.
                sharingIntent.setComponent(comp);
                sharingIntent.setPackage(res_pn);
                sharingIntents.add(sharingIntent);
            }
        }

        if(sharingIntents.isEmpty()) return;

        // The first kept intent becomes the chooser's main target and the rest go into
        // EXTRA_INITIAL_INTENTS, so each kept app appears once. With a single match, that list is
        // empty.
        Intent extraIntent = sharingIntents.remove(0);
        Intent chooserIntent = Intent.createChooser(extraIntent, ctx.getResources().getString(R.string.txt_share_app_txt_suggestion));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharingIntents.toArray(new Parcelable[sharingIntents.size()]));

        ((Activity)ctx).startActivityForResult(chooserIntent,SHARE_APP_RESULT_CODE );
    }

    /**
     * Records an event with AnalyticsUtil, then shares the app text with a narrower app list than
     * ShareApp (no mail apps) and starts the chooser without waiting for a result.
     */
    public static void shareApp(Context ctx){
        AnalyticsUtil au = new AnalyticsUtil(ctx);
        au.setEvent("공유하기-앱공유");
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = ctx.getResources().getString(R.string.txt_share_app_txt_suggestion);
        String body = "";
        body += ctx.getResources().getString(R.string.txt_share_app_txt);
        body += "\n" + "https://app.example/share";
        PackageManager pManager = ctx.getPackageManager();
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        if(resolveInfos.isEmpty()) return;

        List<Intent> sharingIntents = new ArrayList<>();
        for (ResolveInfo rInfo : resolveInfos) {
            String res_pn = rInfo.activityInfo.packageName;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            if (res_pn.contains("com.kakao") || res_pn.contains("com.daum") || res_pn.contains("mms")
                    || res_pn.contains("messag") || res_pn.contains("whatsapp") || res_pn.contains("facebook")
                    || res_pn.contains("naver") || res_pn.contains("band") || res_pn.contains("twitter")) {
                ComponentName comp = new ComponentName(res_pn, rInfo.activityInfo.name);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                sharingIntent.setComponent(comp);
                sharingIntent.setPackage(res_pn);
                sharingIntents.add(sharingIntent);
            }
        }
        if(sharingIntents.isEmpty()){
            L.d("###", "공유할 수 있는 앱 없음");
            return;
        }
        Intent extraIntent = sharingIntents.remove(0);
        Intent chooserIntent = Intent.createChooser(extraIntent, ctx.getResources().getString(R.string.txt_share));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharingIntents.toArray(new Parcelable[sharingIntents.size()]));
        ctx.startActivity(chooserIntent);
    }


    public static void shareMessage(Context ctx, Bitmap imgToShare, String alertTitle, String msgSubject) {
        AnalyticsUtil au = new AnalyticsUtil(ctx);
        au.setEvent("공유하기", "공유 목록 열기");

        List<Intent> sharingIntents = new ArrayList<>();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");

        PackageManager pManager = ctx.getPackageManager();
        // Queried before the extras are added; the resolved list depends only on the action and
        // the type.
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        if(resolveInfos.isEmpty()) return;

        ///memo title설정
        intent.putExtra(Intent.EXTRA_TITLE, alertTitle + " " + msgSubject);
        intent.putExtra(Intent.EXTRA_SUBJECT, alertTitle + " " + msgSubject);
        intent.putExtra(Intent.EXTRA_TEXT, "\n아기의 모든것 어플에서 공유되었습니다.\n" + "https://app.example/share");
        // The file name base is alertTitle_msgSubject. Without a Uri, the intent is sent with no
        // stream.
        Uri imgUri = getFileUri(ctx, imgToShare, alertTitle + "_" + msgSubject);
        if(imgUri != null) intent.putExtra(Intent.EXTRA_STREAM, imgUri);
        intent.setType("image/*");
        // Lets the picked app read the attached Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        for (ResolveInfo resolveInfo : resolveInfos) {
            Intent dedicatedShareIntent = new Intent(Intent.ACTION_SEND);
            dedicatedShareIntent.setType("image/*");
            // These intents hold only the type and the lowercased package, with no extras or
            // stream.
            dedicatedShareIntent.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
            sharingIntents.add(dedicatedShareIntent);
        }

        Intent chooserIntent = new Intent();
        chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, alertTitle + " " + msgSubject);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharingIntents.toArray(new Parcelable[sharingIntents.size()]));
        ((Activity)ctx).startActivityForResult(Intent.createChooser(chooserIntent, msgSubject), CODE_FOR_SHARE_RESULT);
    }

    /**
     * alertTitle becomes the subject and msgSubject the body text. The app list matches
     * shareApp's, plus any package containing mail.
     */
    public static void shareWithMessage(Context ctx, String alertTitle, String msgSubject){
        AnalyticsUtil au = new AnalyticsUtil(ctx);
        au.setEvent("공유하기-메지시 공유");

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        PackageManager pManager = ctx.getPackageManager();
        List<ResolveInfo> resolveInfos = pManager.queryIntentActivities(intent, 0);
        if(resolveInfos.isEmpty()) return;

        List<Intent> sharingIntents2 = new ArrayList<>();
        for (ResolveInfo rInfo : resolveInfos) {
            String res_pn = rInfo.activityInfo.packageName;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            if (res_pn.contains("com.kakao") || res_pn.contains("com.daum") || res_pn.contains("mms")
                    || res_pn.contains("messag") || res_pn.contains("whatsapp") || res_pn.contains("facebook")
                    || res_pn.contains("naver") || res_pn.contains("band") || res_pn.contains("twitter")
                    || res_pn.contains("mail")) {
                ComponentName comp = new ComponentName(res_pn, rInfo.activityInfo.name);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, alertTitle);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, msgSubject);
                sharingIntent.setComponent(comp);
                sharingIntent.setPackage(res_pn);
                sharingIntents2.add(sharingIntent);
            }
        }
        if(sharingIntents2.isEmpty()){
            L.d("###", "공유할 수 있는 앱 없음");
            return;
        }
        Intent extraIntent = sharingIntents2.remove(0);
        Intent chooserIntent = Intent.createChooser(extraIntent, "SHARE");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharingIntents2.toArray(new Parcelable[sharingIntents2.size()]));
        ctx.startActivity(chooserIntent);
    }

    public static Uri getFileUri(Context mCtx, Bitmap bm, String fileName) {
        Uri contentUri = null;
        String root = mCtx.getExternalFilesDir(null).toString();
        File myDir = new File(root + "/" + mCtx.getResources().getString(R.string.screenshot_foler));
        if (!myDir.exists()) {
            // mkdir creates only this last level; its parent comes from getExternalFilesDir.
            myDir.mkdir();
        }
        // nextInt(99999) gives 0..99998, e.g. A_B becomes A_B_4821.jpg. A repeated number
        // overwrites the older file.
        fileName += "_" + String.valueOf(new Random().nextInt(99999)) + ".jpg";
        File file = new File(myDir.getAbsolutePath(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The Uri is assigned before the broadcast, so it is still returned even if sending
            // throws a SecurityException.
            contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            mCtx.sendBroadcast(mediaScanIntent);
        }catch(SecurityException se){
            se.printStackTrace();
        }
        return contentUri;
    }
}

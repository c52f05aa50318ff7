/*
 * Sends requests to a remote service and hands each reply to a MyResponse callback. Most public
 * methods put their arguments into a string map and pass it to one of three private senders, which
 * post it as a url-encoded or multipart form to mBaseUrl with apiType and osType fields added,
 * then enqueue it on a shared short-timeout OkHttp client. The PDF upload is different: it posts a
 * zip to mBaseUrl2 on a separate client with a long connect timeout and blocks until the server
 * answers, returning the Response itself.
 */
package com.rentalix.common;

import com.rentalix.touchmebaby.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Api {
    private final static String TAG = Api.class.getSimpleName();

    /**
     * Sent as the osType field on every request that goes through the three private senders.
     */
    private static final String OSTYPE = "D002";

    /**
     * One endpoint serves every apiType request; the server tells calls apart by the apiType form
     * field, not by the path.
     */
    private static final String mBaseUrl = "http://service.example/api/request.php";
    private static final String mBaseUrl2 = "http://upload.example:8080";

    private static OkHttpClient client;
    /**
     * Built on first use and reused by every later call. Retry on connection failure is off, so a
     * dropped connection is reported to the callback's onFailure and the request is not re-sent.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.retryOnConnectionFailure(false);
            b.connectTimeout(3, TimeUnit.SECONDS);
            b.readTimeout(3, TimeUnit.SECONDS);
            b.writeTimeout(5, TimeUnit.SECONDS);
            client = b.build();
        }
        return client;
    }
    private static OkHttpClient clientLong;
    /**
     * Only the PDF upload uses this client. It sets just a 60 second connect timeout, so read and
     * write keep OkHttp's defaults.
     */
    private static OkHttpClient getLongClient() {
        if (clientLong == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.retryOnConnectionFailure(false);
            b.connectTimeout(60, TimeUnit.SECONDS);
            clientLong = b.build();
        }
        return clientLong;
    }

    /**
     * Copies each map entry into a url-encoded form and enqueues it. enqueue returns at once; the
     * reply arrives on an OkHttp thread, and MyResponse passes it to the main thread.
     */
    private static void makeCall(String apiType, Map<String, String> params, MyResponse response) {
        ArrayList<String> optList = new ArrayList<>();

        FormBody.Builder b = new FormBody.Builder();

        for (Map.Entry<String, String> entry: params.entrySet()) {
            b.add(entry.getKey(), entry.getValue());
            // optList mirrors the entries as "key:value" strings and is used only for the debug
            // log below.
            optList.add(entry.getKey() + ":" + entry.getValue());
        }
        // These are appended after the caller's entries, so a caller key named apiType or osType
        // is sent twice rather than replaced.
        b.add("apiType", apiType);
        b.add("osType", OSTYPE);

        Request.Builder rb = new Request.Builder();
        rb.url(mBaseUrl).post(b.build());
        getClient().newCall(rb.build()).enqueue(response);

        L.d(TAG, apiType + " => " + optList.toString());
    }

    /**
     * Multipart version of makeCall. A null photoFile sends the text fields only. It still uses
     * the short client, so a large photo must finish uploading within the 5 second write timeout.
     */
    private static void makeCallUpload(String apiType, File photoFile, Map<String, String> params, MyResponse response) {
        ArrayList<String> optList = new ArrayList<>();

        MultipartBody.Builder b = new MultipartBody.Builder();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            b.addFormDataPart(entry.getKey(), entry.getValue());
            optList.add(entry.getKey() + ":" + entry.getValue());
        }
        b.addFormDataPart("apiType", apiType);
        b.addFormDataPart("osType", OSTYPE);


        if (photoFile != null) {
            b.addFormDataPart("photo", "photo.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), photoFile));
        }

        Request.Builder rb = new Request.Builder();
        // FORM makes the body multipart/form-data instead of the builder's default
        // multipart/mixed.
        rb.url(mBaseUrl).post(b.setType(MultipartBody.FORM).build());
        getClient().newCall(rb.build()).enqueue(response);

        L.d(TAG, apiType + " => " + optList.toString());
    }

    public static void appVersionCheck(MyResponse response) {
        Map<String, String> params = new HashMap<>();
        // The version string is a literal, so it must be kept in step with the app's real version
        // by hand.
        params.put("version", "2.8.6");
        makeCall("app_version_check", params, response);
    }

    public static void boardNotice(MyResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "0");
        makeCall("board_notice", params, response);
    }

    public static void certCode(String certCode, MyResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("certCode", certCode);
        params.put("isNew", "2017");
        makeCall("cert_code", params, response);
    }

    /**
     * age is sent as its decimal text, for example 7 becomes "7".
     */
    public static void certCodeRegister(int age, String code, MyResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("age", String.valueOf(age));
        params.put("certCode", code);
        makeCall("cert_code_register", params, response);
    }

    public static void pushRegister(String pushKey, String deviceId, MyResponse response) {
        // Any exception thrown while building or enqueueing is logged and dropped, so response
        // then never gets a callback.
        try{
            Map<String, String> params = new HashMap<>();
            params.put("device", deviceId);
            params.put("pushKey", pushKey);
            makeCall("push_register", params, response);
        } catch (Exception e) {
            L.d("API", e.getMessage());
        }
    }

    public static void suggestRegister(String mem, String type, String contents, MyResponse response) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("mem", mem);
            params.put("type", type);
            params.put("contents", contents);
            makeCall("suggest_register", params, response);
        } catch (Exception e) {
            L.d("API", e.getMessage());
        }
    }

    /**
     * Sends only the apiType and osType fields.
     */
    public static void checkBanner(MyResponse response) {
        Map<String, String> params = new HashMap<>();
        makeCall("check_banner", params, response);
    }

    public static void sendTermData(String lang, String deviceId, String username,
                                    String provider_id, String useremail, String target_date, String baby_idx,
                                    String baby_gender, String baby_birth, String term_data, MyResponse response) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("lang", lang);
            params.put("device", deviceId);

            params.put("username", username);
            params.put("provider_id", provider_id);
            params.put("useremail", useremail);
            params.put("target_date", target_date);
            params.put("baby_idx", baby_idx);
            params.put("baby_gender", baby_gender);
            params.put("baby_birth", baby_birth);
            params.put("term_data", term_data);

            makeCall("gather_term", params, response);
        } catch (Exception e) {
            L.d("API", e.getMessage());
        }
    }

    /**
     * photo is sent as a plain text field, not as an uploaded file.
     */
    public static void userRegisterLogin(String user_name, String user_email, String device, String lang,
                                         String provider_id, String fb_uid, String fb_id, String pushKey, String photo,
                                         MyResponse response) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("user_name", user_name);
            params.put("user_email", user_email);
            params.put("device", device);

            params.put("lang", lang);
            params.put("provider_id", provider_id);
            params.put("fb_uid", fb_uid);
            params.put("fb_id", fb_id);
            params.put("pushKey", pushKey);
            params.put("photo", photo);

            makeCall ("user_register_login", params, response);
        } catch (Exception e) {
            L.d("API", e.getMessage());
        }
    }

    public static void submitMyProfile(String lang, int useridx, String username, String provider_id,
                                       String useremail, File photoFile, MyResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("lang", lang);
        // Prefixing with "" turns the int into decimal text and turns a null String into the text
        // "null". useremail has no prefix, so its null passes through as is.
        params.put("useridx", "" + useridx);
        params.put("user_name", "" + username);
        params.put("provider_id", "" + provider_id);
        params.put("user_email", useremail);

        makeCallUpload("user_update_profile", photoFile, params, response);
    }

    /**
     * useridx and category are fixed literals rather than arguments. Every element of photoArray
     * must be a File, because makeCallUploadDiary casts each one.
     */
    public static void submitMyDiary(String provider_id, String username, String useremail,
                                     String userphoto, ArrayList photoArray, String lang,
                                     String diary_contents, String babymonth, MyResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("provider_id", provider_id);
        params.put("useridx", "0909");
        params.put("username", username);
        params.put("useremail", useremail);
        params.put("userphoto", userphoto);
        params.put("lang", lang);
        params.put("diary_contents", diary_contents);
        params.put("category", "9");
        params.put("babymonth", babymonth);

        makeCallUploadDiary("friends_write_diary", photoArray, params, response);

    }

    /**
     * Each file becomes its own "photos[]" part, all named photo.jpg. An empty list sends only the
     * text fields.
     */
    private static void makeCallUploadDiary(String apiType, ArrayList photoFiles, Map<String, String> params, MyResponse response) {
        ArrayList<String> optList = new ArrayList<>();

        MultipartBody.Builder b = new MultipartBody.Builder();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            b.addFormDataPart(entry.getKey(), entry.getValue());
            optList.add(entry.getKey() + ":" + entry.getValue());
        }
        b.addFormDataPart("apiType", apiType);
        b.addFormDataPart("osType", OSTYPE);

        for (int i=0; i<photoFiles.size(); i++) {
            File f = (File) photoFiles.get(i);
            b.addFormDataPart( "photos[]","photo.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), f));
        }

        Request.Builder rb = new Request.Builder();
        rb.url(mBaseUrl).post(b.setType(MultipartBody.FORM).build());
        getClient().newCall(rb.build()).enqueue(response);

        L.d(TAG, apiType + " => " + optList.toString());
    }

    public static void checkMomsLastIdx(String lang, String lastIdx, MyResponse response) {
        Map<String, String> params = new HashMap<>();
        params.put("lang", lang);
        // The "" prefix sends a null lastIdx as the text "null".
        params.put("lastIdx", "" + lastIdx);

        makeCall("friends_get_new_count", params, response);
    }

    public static Response make2CallPdfPub(File srcFile, Map<String, String> params) {
        // Same upload with a null callback.
        return make2CallPdfPub(srcFile, params, null);
    }

    /**
     * Synchronous: execute() blocks the calling thread, so on Android this must run off the main
     * thread. No apiType or osType is added here. On success the caller owns the returned Response
     * and must close it.
     */
    public static Response make2CallPdfPub(File srcFile, Map<String, String> params, MyResponse cb) {
        ArrayList<String> optList = new ArrayList<>();

        MultipartBody.Builder b = new MultipartBody.Builder();
        for (Map.Entry<String, String> entry: params.entrySet()) {
            b.addFormDataPart(entry.getKey(), entry.getValue());
        }

        // Without a file the body keeps the default multipart/mixed type. If params is also empty,
        // build() has no parts and throws before the try block is reached.
        if (srcFile != null) {
            b.setType(MultipartBody.FORM);
            b.addFormDataPart("file", "PDFPUBDATA.zip", RequestBody.create(MediaType.parse("application/zip"), srcFile));
        }

        Request.Builder rb = new Request.Builder();
        rb.url(mBaseUrl2 + "/GEN/uploadForPDF.do").post(b.build());

        try {
            // Any exception, including a connect timeout after 60 seconds, is logged and turned
            // into a null return.
            Response response = getLongClient().newCall(rb.build()).execute();
            return response;
        } catch (Exception e) {
            L.d(TAG, e.getMessage());
        }
        return null;
    }
}

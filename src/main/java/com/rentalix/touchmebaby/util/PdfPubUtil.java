/*
 * Packages the app's databases and its BabyTouch folder into one zip, uploads it with request
 * parameters, and reports each stage in dialogs. doApplyPDF does the work on the caller's thread
 * and posts ProcessControl stages to mProgressHandler. The handler runs on the main looper and
 * turns each stage into a progress dialog, an alert or a toast. Creating an instance posts a
 * PREPARE stage from a short-lived thread, so the preparing dialog is queued as soon as the helper
 * exists. Temporary archives are deleted once the upload attempt ends.
 */
package com.rentalix.touchmebaby.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.rentalix.common.Api;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * PDF변환
 */

public class PdfPubUtil {

    String TAG = "PdfPubUtil";
    Activity mCtx;
    WebView mWebView;


    /**
     * The context must be an Activity, since the cast throws otherwise and the dialogs are built
     * on it. mProgressHandler is already set here because field initializers run before the
     * constructor body.
     */
    public PdfPubUtil(Context ctx, WebView wv) {
        mCtx = (Activity) ctx;
        mWebView = wv;

        new Thread() {
            @Override
            public void run() {
                mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.PREPARE));
            }
        }.start();

    }

    private enum ProcessControl {

        HIDE, //중지
        PREPARE, //준비중임을 표시
        PREPARECOMPLETE, //준비 완료
        UPLOADFAIL, //전송실패 표시
        UPLOAD, //전송중임을 표시
        COMPLETE,   //작업 완료
        ERRORSERVER, //서비형 연결 문제가 있을 경우
        CANCEL
    };



    /**
     * Name fragments passed to ZipUtil.zip along with the databases folder; how they filter
     * entries is decided there.
     */
    String[] exFiles = new String[] {
            "-journal",
            "_analytics_",
            "google_app_measurement_local",
            "crash_reports",
            "backup_log"
    };

    /**
     * Zips the databases and the BabyTouch folder into one upload. It reads the response body on
     * the calling thread, and dialogs are reached only through mProgressHandler. The return value
     * is false when the databases cannot be zipped and true otherwise; the outcome is shown only
     * through the alerts.
     */
    public boolean doApplyPDF(String reqparam, String lastdate) {


        String backupFile = "babybackup";

        boolean ret = false;

        // getDatabasePath returns a path inside the databases folder, e.g.
        // "/data/data/app/databases/name". Cutting at the last slash leaves
        // "/data/data/app/databases", the folder that is zipped, and the file "name" need not
        // exist.
        String datebases = mCtx.getDatabasePath("name").getAbsolutePath();
        datebases = datebases.substring(0 , datebases.lastIndexOf("/"));


        // Staging folder for the inner archives. The final archive is written beside it, not
        // inside, so zipping the folder never takes in its own output.
        File destSource = new File(mCtx.getExternalFilesDir(null), "/" + backupFile + "/");
        if (!destSource.exists()){
            destSource.mkdirs();
        }


        File file = new File(datebases);
        // A databases zip error stops the backup; other zip errors are only printed, so the
        // upload goes ahead with whatever archives exist.
        File file2 = new File(destSource, "db.zip");
        try {
            ZipUtil.zip(file, file2, exFiles);
        } catch (Exception e) {
            e.printStackTrace();
            file2.delete();
            destSource.delete();
            mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.HIDE));
            mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.UPLOADFAIL));
            return ret;
        }


        File file3 = new File(mCtx.getExternalFilesDir(null), "BabyTouch");
        File file4 = new File(destSource, "diary.zip");
        try {
            ZipUtil.zip(file3, file4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The current time in milliseconds keeps each upload name distinct, as in
        // PDFPUB_<milliseconds>.zip.
        String name = "PDFPUB_" + new Date().getTime() + ".zip";
        File file5 = new File(mCtx.getExternalFilesDir(null), name);
        try {
            ZipUtil.zip(destSource, file5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.PREPARECOMPLETE));


        // A null or empty lastdate is sent as an empty string; reqparam is sent as given.
        String REQ_LASTDATE = TextUtils.isEmpty(lastdate) ? "" : lastdate;
        Map<String, String> param = new HashMap<>();
        param.put("RST_TYPE", "json");
        param.put("REQ_PARAMS", reqparam);
        param.put("REQ_LASTDATE", REQ_LASTDATE);


        mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.UPLOAD));
        // A null response makes res.body() throw below, which the catch reports as an upload
        // failure.
        Response res = Api.make2CallPdfPub(file5, param);


        try {
            String body = res.body().string();
            L.d(TAG, body);
            JSONObject jo = new JSONObject(body);
            String rst = jo.getString("result_cd");
            // Only result_cd "00" counts as success. A success reply must also hold an integer
            // result_code, or getInt throws and the catch reports failure.
            if (TextUtils.equals(rst, "00")) {
                jo.getInt("result_code");
                // 성공
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the WebView so the JavaScript page refresh runs on the UI
                        // thread rather than the upload thread.
                        mWebView.loadUrl("javascript:mainView.router.refreshPage();");
                    }
                });

                // HIDE is queued before the outcome alert; the handler processes them in order,
                // and showAlert hides the progress dialog again anyway.
                mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.HIDE));
                mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.COMPLETE));


            } else {
                // 실패
                mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.HIDE));
                mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.UPLOADFAIL));
            }
        } catch (Exception e){
            mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.HIDE));
            mProgressHandler.sendMessage(mProgressHandler.obtainMessage(0, ProcessControl.UPLOADFAIL));
        } finally {
            // Files go before the staging folder because File.delete removes a directory only when
            // it is empty.
            file5.delete();
            file2.delete();
            file4.delete();
            destSource.delete();
        }

        Log.d(TAG, "\ubc31\uc5c5 \ud30c\uc77c \uc0dd\uc131 \uc644\ub8cc.");
        ret = true;

        return ret;
    }

    /**
     * Each message's obj must be a ProcessControl, since it is cast and switched on; a null obj
     * throws at the log line.
     */
    private Handler mProgressHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            L.d(TAG, "HANDLE_MSG:" + msg.obj.toString());
            ProcessControl obj = (ProcessControl) msg.obj;
            switch (obj) {

                case PREPARE:{
                    showProgress("출판 자료 준비중");
                    break;
                }
                case PREPARECOMPLETE:{
                    showProgress("출판 자료 준비 완료");
                    break;
                }
                case UPLOADFAIL: {
                    showAlert("서버 전송중 에러가 발생 하였습니다.");
                    break;
                }

                case UPLOAD: {
                    showProgress("자료를 서버로 전송중입니다.");
                    break;
                }

                case COMPLETE: {
                    showAlert("모든 준비가 완료 되었습니다.");
                    break;
                }

                case ERRORSERVER: {
                    showAlert("서버 연결이 원할하지 않습니다. 네트워크 상태를 확인 하신 후 다시 시도해 주세요.");
                    break;
                }

                case CANCEL: {
                    hideProgress();
                    new HAToast(mCtx).makeShow(mCtx, "취소되었습니다.", Toast.LENGTH_SHORT);
                    break;
                }

                case HIDE: {
                    hideProgress();
                    break;
                }
            }
        }
    };


    private ProgressDialog mProgress = null;

    /**
     * Each call dismisses and drops any existing dialog and opens a new one, so successive stages
     * replace the dialog instead of updating its text. The dialog cannot be dismissed with back.
     */
    private void showProgress(String msg) {

        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
            mProgress = null;
        }

        if (mProgress == null) {
            mProgress = new ProgressDialog(mCtx);
            mProgress.setCancelable(false);
            // The title feature has to be requested before the dialog is shown, which is why this
            // step comes before show().
            mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (!mProgress.isShowing()) {
            mProgress.show();
        }

        mProgress.setMessage(msg);
    }


    /**
     * The progress dialog is hidden first so the alert is not left under a spinner; the OK button
     * only closes the alert.
     */
    private void showAlert(String msg) {
        hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle("Notice")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void showAlert(String msg, DialogInterface.OnClickListener ok) {
        hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
        builder.setTitle("Notice")
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, ok)
                .show();
    }

    /**
     * Dismisses but keeps the reference; showProgress discards it on its next call.
     */
    private void hideProgress() {
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
        }
    }

}

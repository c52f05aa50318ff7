/*
 * Runs the settings screen for the baby being shown. Weight, length and fluid unit choices are
 * stored through Util when a radio button is pressed, and they are read back into the buttons on
 * every onResume. A push-notification checkbox is kept as "Y" or "N" under BBS_PUSH in a
 * SharedPreferences file named after the baby ID. checkAuth runs in onCreate and each onResume to
 * switch the login and logout views to match UserAuth and to point lvLogAction at login or
 * sign-out. Clicks on other buttons arrive through btnClickHandler and mmClickHandler, which
 * dispatch on view ID. A one-time dialog can also import data from the free version.
 */
package com.rentalix.touchmebaby;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rentalix.touchmebaby.database.ImportFreeDBHelper;
import com.rentalix.touchmebaby.member.MyInfoActivity;
import com.rentalix.touchmebaby.member.SignInActivity;
import com.rentalix.touchmebaby.util.AnalyticsUtil;
import com.rentalix.touchmebaby.util.Common;
import com.rentalix.touchmebaby.util.HAToast;
import com.rentalix.touchmebaby.util.ShareUtil;
import com.rentalix.touchmebaby.util.UserAuth;
import com.rentalix.touchmebaby.util.Util;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ConfigActivity extends AppCompatActivity {

    /**
     * The field initializer runs during construction, so this is the activity itself. The
     * anonymous listeners use it as their Context.
     */
    Context context = this;
    UserAuth auth;

    ImportFreeDBHelper importDBHelper;

    ImageButton freeDataImportImgBtn;

    String mUsername;
    String mPhotoUrl;
    LinearLayout lvLogAction;

    String push_txt = "";

    RadioButton rb_kg;
    RadioButton rb_lb;
    RadioButton rb_cm;
    RadioButton rb_inch;
    RadioButton rb_ml;
    RadioButton rb_oz;
    CheckBox push_Cb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);

        ActionBar actionBar = getSupportActionBar();
        // Shows only the custom view, so the default title is hidden and the toolbar layout
        // supplies both the screen title and the baby name.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.toolbar);

        TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.tbTitle);
        tv.setText(getResources().getString(R.string.scr_title_config));

        tv = (TextView) actionBar.getCustomView().findViewById(R.id.tbBabyName);
        tv.setText(Util.getBabyname(this) + getResources().getString(R.string.scr_title_name_addstr));

        AnalyticsUtil ga = new AnalyticsUtil(this);
        ga.setScreen();

        auth = new UserAuth(this);

        lvLogAction = (LinearLayout) findViewById(R.id.lvLogAction);

        String appVersion = getResources().getString(R.string.app_name) + " v" + Util.getAppVersionName(this);
        TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        tvAppVersion.setText(appVersion);

        importDBHelper = new ImportFreeDBHelper(getApplicationContext(), this);

        rb_kg = (RadioButton) findViewById(R.id.rb_kg);
        rb_lb = (RadioButton) findViewById(R.id.rb_lb);
        rb_cm = (RadioButton) findViewById(R.id.rb_cm);
        rb_inch = (RadioButton) findViewById(R.id.rb_inch);
        rb_ml = (RadioButton) findViewById(R.id.rb_ml);
        rb_oz = (RadioButton) findViewById(R.id.rb_oz);
        push_Cb = (CheckBox) findViewById(R.id.chkPush);

        freeDataImportImgBtn = (ImageButton) findViewById(R.id.free_data_import_btn);

        // Each unit button saves its value on ACTION_DOWN: 0 for kg, cm and ml, and 1 for lb, inch
        // and oz. Returning false leaves the touch unconsumed, so the radio button still handles
        // it and checks itself.
        rb_kg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Util.setWeightUnitSystem(context, 0);
                }
                return false;
            }
        });
        rb_lb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Util.setWeightUnitSystem(context, 1);
                }
                return false;
            }
        });
        rb_cm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Util.setLengthUnitSystem(context, 0);
                }
                return false;
            }
        });
        rb_inch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Util.setLengthUnitSystem(context, 1);
                }
                return false;
            }
        });
        rb_ml.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Util.setFluidUnitSystem(context, 0);
                }
                return false;
            }
        });
        rb_oz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Util.setFluidUnitSystem(context, 1);
                }
                return false;
            }
        });
        // The import button starts hidden. importFreeVersionData may offer the import in a dialog
        // instead.
        freeDataImportImgBtn.setVisibility(View.GONE);
        importFreeVersionData();

        // The preference file name joins the prefix with the baby ID. For example, ID 3 gives
        // "BabyTouch_BabyInfo3", so each baby keeps its own push setting. Mode 0 is private to the
        // app.
        String push_txt_key = "BabyTouch_BabyInfo" + Common.giShowBabyID;

        SharedPreferences prefsPush = getApplicationContext().getSharedPreferences(push_txt_key, 0);
        push_txt = prefsPush.getString("BBS_PUSH", "");
        // Only a stored value of exactly "N" unchecks the box. A missing key returns the ""
        // default, which checks it, so push is on until the user turns it off.
        if(push_txt != null){
            if(TextUtils.equals(push_txt,"N"))
                push_Cb.setChecked(false);
            else
                push_Cb.setChecked(true);
        }else{
            push_Cb.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state
        // neither writes preferences nor shows a toast.
        push_Cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.chkPush) {
                    String push_txt_key = "BabyTouch_BabyInfo" + Util.getShowBabyID(context);
                    SharedPreferences.Editor prefsPush = context.getSharedPreferences(push_txt_key, 0).edit();
                    if (isChecked) {
                        prefsPush.putString("BBS_PUSH","Y");
                        // commit writes synchronously, so the value is stored before the toast
                        // appears.
                        prefsPush.commit();
                        new HAToast(context).makeShow(context, R.string.push_msg_Y, Toast.LENGTH_LONG);
                    }else {
                        prefsPush.putString("BBS_PUSH","N");
                        prefsPush.commit();
                        new HAToast(context).makeShow(context, R.string.push_msg_N, Toast.LENGTH_LONG);
                    }
                }
            }
        });

        checkAuth();
    }

    /**
     * Dispatches on the clicked view's ID. Views with any other ID are ignored.
     */
    public void btnClickHandler(View v) {
        if(v.getId()==R.id.info_btn_sendmail) {
            Intent intent = new Intent(this, SuggestActivity.class);
            startActivity(intent);
        } else if (v.getId()==R.id.info_btn_rateapp) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens this app's store page by package name. If no app can handle the market URI,
            // the exception is caught and nothing opens.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no store app installed; nothing to open
            }
        } else if (v.getId()==R.id.info_btn_shareapp) {
            ShareUtil.shareApp(this);
        } else if (v.getId()==R.id.info_btn_openblog) {
            Intent openWebPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.open_blog_uri)));
            startActivity(openWebPageIntent);
        } else if(v.getId()==R.id.info_btn_backup) {
            Intent intent = new Intent(this, BackupActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkAuth();
        // The radio buttons are set from the stored values on each resume. A value of 0 selects
        // kg, cm or ml, and any other value selects lb, inch or oz.
        if (Util.getWeightUnitSystem(context) == 0) {
            rb_kg.setChecked(true);
        } else {
            rb_lb.setChecked(true);
        }
        if (Util.getLengthUnitSystem(context) == 0) {
            rb_cm.setChecked(true);
        } else {
            rb_inch.setChecked(true);
        }
        if (Util.getFluidUnitSystem(context) == 0) {
            rb_ml.setChecked(true);
        } else {
            rb_oz.setChecked(true);
        }
    }

    public void mmClickHandler(View v) {
        if(v.getId()==R.id.down_navi_home_btn) {
            this.finish();
        } else if(v.getId()==R.id.free_data_import_btn) {
            // A manual import from the button also sets the config import count to 1 and hides the
            // button again.
            importDBHelper.importFreeVersionFullData();
            Util.setConfigFreeDataImportCount(getApplicationContext(), 1);
            freeDataImportImgBtn.setVisibility(View.GONE);
        } else if(v.getId()==R.id.tvLogin) {
            doLogin();
        } else if(v.getId()==R.id.tvLogout) {
            signOut();
        }
    }

    private void importFreeVersionData() {
        // The offer appears only when all four conditions hold: the main import count is 1, the
        // config import count is 0, the free version is installed, and its data import is enabled.
        if (Util.getMainFreeDataImportCount(getApplicationContext()) == 1 && Util.getConfigDataImportCount(getApplicationContext()) == 0
                && importDBHelper.isFreeVersionInstalled() && importDBHelper.isEableFreeVersionDataImport()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.free_ver_data_import_msg)
                    .setPositiveButton(R.string.free_ver_import_yes_msg,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    importDBHelper.importFreeVersionFullData();
                                    freeDataImportImgBtn.setVisibility(View.GONE);
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false)
                    .show();
            // show() returns immediately, so the count becomes 2 while the dialog is still open.
            // The check at the top then fails on later onCreate calls for as long as it stays 2.
            Util.setMainFreeDataImportCount(getApplicationContext(), 2);
        }
    }

    private void doLogin() {
        // Refreshes the login views first. The sign-in screen opens only if the user is still not
        // logged in.
        checkAuth();
        if(!auth.isLogin()) {
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Brings the header in line with the current login state. Logged out, it shows Login and makes
     * lvLogAction start sign-in. Logged in, it shows Logout and the user name and makes
     * lvLogAction ask to sign out.
     */
    private void checkAuth() {
        TextView tvMyName = (TextView) findViewById(R.id.tvMyName);
        ImageView ivMyPhoto = (ImageView) findViewById(R.id.ivMyPhoto);
        TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
        TextView tvLogout = (TextView) findViewById(R.id.tvLogout);

        if(!auth.isLogin()) {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogout.setVisibility(View.GONE);
            tvMyName.setVisibility(View.GONE);
            lvLogAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doLogin();
                }
            });
        } else {
            tvLogin.setVisibility(View.GONE);
            tvLogout.setVisibility(View.VISIBLE);
            tvMyName.setVisibility(View.VISIBLE);
            lvLogAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    signOut();
                }
            });

            mUsername = auth.getUsername();

            // The profile photo loads only when the URL is non-null. It is cached on disk, shows
            // the anonymous placeholder while loading, and is cropped to a circle. Otherwise the
            // view keeps its current image.
            if(auth.getUserphoto()!=null) {
                mPhotoUrl = auth.getUserphoto();
                Glide.with(context).load(mPhotoUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.profile_anonymous)
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(ivMyPhoto);
            }

            tvMyName.setText(mUsername);

            ivMyPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login is rechecked at click time because signOut can log the user out
                    // without removing these listeners, and then the click goes to doLogin
                    // instead.
                    if(!auth.isLogin()) {
                        doLogin();
                    } else {
                        Intent intent = new Intent(ConfigActivity.this, MyInfoActivity.class);
                        startActivity(intent);
                    }
                }
            });
            tvMyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!auth.isLogin()) {
                        doLogin();
                    } else {
                        Intent intent = new Intent(ConfigActivity.this, MyInfoActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed without a choice. OK logs out
     * through UserAuth, resets the header to the logged-out state with the anonymous photo, shows
     * a toast, and points lvLogAction back at doLogin. Cancel leaves everything unchanged.
     */
    private void signOut() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.prompt_signout_message));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if(auth!=null) {
                    auth.logout();
                }

                TextView tvMyName = (TextView) findViewById(R.id.tvMyName);
                ImageView ivMyPhoto = (ImageView) findViewById(R.id.ivMyPhoto);
                TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
                TextView tvLogout = (TextView) findViewById(R.id.tvLogout);

                tvLogin.setVisibility(View.VISIBLE);
                tvLogout.setVisibility(View.GONE);
                tvMyName.setVisibility(View.GONE);

                ivMyPhoto.setImageResource(R.drawable.profile_anonymous);

                new HAToast(context).makeShow(context, getResources().getString(R.string.prompt_signout_result), Toast.LENGTH_SHORT);

                lvLogAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doLogin();
                    }
                });
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

}

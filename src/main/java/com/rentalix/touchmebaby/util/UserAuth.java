/*
 * Reads the signed-in Firebase user and fills fields for the uid, provider, email, display name
 * and photo. It prefers a name and photo saved in preferences when they were saved for the same
 * uid. The constructor and isLogin both call getAuthStatus, so each refreshes the fields from
 * FirebaseAuth, while the installation id arrives later through an async listener.
 * setLocalNamePhoto writes a local profile to preferences and to the fields, and logout clears the
 * fields and signs out of Firebase and the Facebook LoginManager.
 */
package com.rentalix.touchmebaby.util;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.installations.FirebaseInstallations;

public class UserAuth {
    Context context;

    String fb_id, fb_uid, provider_id;
    String userphoto;
    String useremail;
    String username;
    FirebaseUser user;
    FirebaseAuth mFirebaseAuth;
    /**
     * Stays -1 until setmIsPremiumUser is called, because nothing else here changes it, and logout
     * leaves it unchanged.
     */
    int mIsPremiumUser=-1;
    Boolean isLocalProfile = false;

    public UserAuth(Context con){
        this.context = con;
        getAuthStatus();
    }

    /**
     * When there is no current user, only the user field is set to null, and the other fields keep
     * the values they already had.
     */
    public void getAuthStatus(){
        mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mFirebaseAuth.getCurrentUser();
        this.user = user;

        if (user != null) {
            this.provider_id = user.getProviderId();
            this.useremail = user.getEmail();

            // provider_id ends as the last entry's provider. A later entry replaces the email only
            // while it is still empty or the text "null".
            for (UserInfo userInfo : user.getProviderData()) {
                String provider = userInfo.getProviderId();
                String email = userInfo.getEmail();

                this.provider_id = provider;
                if(TextUtils.isEmpty(this.useremail) || TextUtils.equals(this.useremail, "null")) this.useremail = email;
            }

            //check local profile
            isLocalProfile = Util.getPrefBoolean(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_LOCALINFO);
            String fuid = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_FIREBASEUID);

            // Falls back to the uid so the email field holds an identifier even for an account
            // that has no email.
            if(TextUtils.isEmpty(this.useremail) || TextUtils.equals(this.useremail, "null" ) ){
                this.useremail = user.getUid();
            }

            // The saved name and photo apply only when they were stored for this same uid, so a
            // profile saved under another account is ignored after a switch.
            if(isLocalProfile && TextUtils.equals(fuid, user.getUid())) {
                this.username = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERNAME);
                this.userphoto = Util.getPrefString(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERPHOTO);
            }else{
                this.username = user.getDisplayName();
                this.userphoto = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
            }

            this.fb_uid = user.getUid();

            // Runs asynchronously, so fb_id keeps its earlier value, null on a new object or after
            // logout, until this completes. A failed task leaves it unchanged.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    // Firebase installation ID
                    String fb_id = task.getResult();
                    setFb_id(fb_id);
                }
            });
        }
    }

    /**
     * Preferences are not cleared, so the saved local name and photo return if the same uid signs
     * in again.
     */
    public void logout(){
        this.fb_id = null;
        this.fb_uid = null;
        this.provider_id = null;
        this.userphoto = null;
        this.useremail = null;
        this.username = null;
        this.user = null;
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    /**
     * A photo of "NO_CHANGE" keeps the stored photo. An opt of "UPDATE" records the current uid,
     * which needs user to be non-null; without it the stored uid stays as it is, and getAuthStatus
     * uses the saved name only if that uid already matches.
     */
    public void setLocalNamePhoto(String name, String photo, String opt){
        if(!TextUtils.equals(photo, "NO_CHANGE")) Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERPHOTO, photo);
        Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_LOCALINFO, Boolean.valueOf(true));

        if(TextUtils.equals(opt, "UPDATE")) Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_FIREBASEUID, this.user.getUid());

        Util.setPref(context, Util.PREF_USERAUTH.FILE_KEY, Util.PREF_USERAUTH.KEY_USERNAME, name);
        this.isLocalProfile = true;
        this.username = name;
        if(!TextUtils.equals(photo, "NO_CHANGE")) this.userphoto = photo;
    }

    public void setLocalProfile(Boolean localProfile){
        this.isLocalProfile = localProfile;
    }

    /**
     * Refreshes from FirebaseAuth on every call, which overwrites any values the setters changed.
     */
    public boolean isLogin(){
        getAuthStatus();
        return user == null ? false : true;
    }

    public String getFb_uid() {
        return fb_uid;
    }

    public void setFb_uid(String fb_uid) {
        this.fb_uid = fb_uid;
    }

    public String getFb_id() {
        return fb_id;
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns fb_uid instead when the email is null or empty.
     */
    public String getUseremail() {
        if(this.useremail != null && !TextUtils.isEmpty(this.useremail))
            return this.useremail;
        return fb_uid;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public String getUserphoto() {
        return userphoto;
    }

    public void setUserphoto(String userphoto) {
        this.userphoto = userphoto;
    }


    public int getmIsPremiumUser() {
        return mIsPremiumUser;
    }

    public void setmIsPremiumUser(int mIsPremiumUser) {
        this.mIsPremiumUser = mIsPremiumUser;
    }
}

// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here): hears how a login
// ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

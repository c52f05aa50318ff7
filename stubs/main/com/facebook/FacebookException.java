// Stand-in for the Facebook SDK (needs Facebook's servers, so not used here): an SDK error.
package com.facebook;

public class FacebookException extends RuntimeException {
}

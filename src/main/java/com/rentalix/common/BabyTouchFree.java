/*
 * Holds the content URIs of three content providers, one each for baby info, vaccine and record
 * data, for use with a ContentResolver.
 */
package com.rentalix.common;

import android.net.Uri;

public final class BabyTouchFree {

    public static final class BabyTouchFreeBabyInfo {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.rentalix.touchmebaby_free.babytouchfreebabyinfoprovider");
    }

    public static final class BabyTouchFreeVaccine {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.rentalix.touchmebaby_free.babytouchfreevaccineprovider");
    }

    public static final class BabyTouchFreeRecord {
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.rentalix.touchmebaby_free.babytouchfreerecordprovider");
    }

}

/*
 * Provides eight reference growth tables, one for each combination of kor or who, boy or girl, and
 * weight or height, each as a list of GrowthItem pairs. Every method builds a new Vector on each
 * call and returns it, so the methods share no state and need no call order, and a caller that
 * edits its copy does not affect later calls. All eight tables use the same 28 first values, 0 to
 * 810 in steps of 30, added in ascending order, so one index points at the same first value in
 * every table: index i holds 30 × i, and index 12 holds 360.
 */
package com.rentalix.touchmebaby.util;

import java.util.Vector;

/**
 * Has only static factory methods and no fields, so nothing needs to be created or set up before
 * the tables are requested.
 */
public class StandardGrowthGraph {
    /**
     * Returns the kor boy weight table, whose second values rise at every step from 3.4 at 0 to
     * 13.0 at 810. Only these 28 points are stored: the entry at 360 gives 9.9 and the next one at
     * 390 gives 10.1, with nothing held for the values between them.
     */
    public static Vector<GrowthItem> std_kor_boy_weight(){
        // A fresh Vector is made on each call, and Vector's methods are synchronized, so one
        // returned copy can be read from several threads.
        Vector<GrowthItem> std_kor_boy_weight = new Vector<GrowthItem>();
        // The Vector keeps insertion order, so adding in ascending order of the first value puts
        // the smallest, 0, at index 0.
        std_kor_boy_weight.add(new GrowthItem(0, 3.4f));
        std_kor_boy_weight.add(new GrowthItem(30, 4.4f));
        std_kor_boy_weight.add(new GrowthItem(60, 5.6f));
        std_kor_boy_weight.add(new GrowthItem(90, 6.4f));
        std_kor_boy_weight.add(new GrowthItem(120, 7.0f));
        std_kor_boy_weight.add(new GrowthItem(150, 7.5f));
        std_kor_boy_weight.add(new GrowthItem(180, 7.9f));
        std_kor_boy_weight.add(new GrowthItem(210, 8.3f));
        std_kor_boy_weight.add(new GrowthItem(240, 8.7f));
        std_kor_boy_weight.add(new GrowthItem(270, 9.0f));
        std_kor_boy_weight.add(new GrowthItem(300, 9.3f));
        std_kor_boy_weight.add(new GrowthItem(330, 9.6f));
        std_kor_boy_weight.add(new GrowthItem(360, 9.9f));
        std_kor_boy_weight.add(new GrowthItem(390, 10.1f));
        std_kor_boy_weight.add(new GrowthItem(420, 10.4f));
        std_kor_boy_weight.add(new GrowthItem(450, 10.6f));
        std_kor_boy_weight.add(new GrowthItem(480, 10.8f));
        std_kor_boy_weight.add(new GrowthItem(510, 11.1f));
        std_kor_boy_weight.add(new GrowthItem(540, 11.3f));
        std_kor_boy_weight.add(new GrowthItem(570, 11.5f));
        std_kor_boy_weight.add(new GrowthItem(600, 11.7f));
        std_kor_boy_weight.add(new GrowthItem(630, 11.9f));
        std_kor_boy_weight.add(new GrowthItem(660, 12.1f));
        std_kor_boy_weight.add(new GrowthItem(690, 12.3f));
        std_kor_boy_weight.add(new GrowthItem(720, 12.5f));
        std_kor_boy_weight.add(new GrowthItem(750, 12.6f));
        std_kor_boy_weight.add(new GrowthItem(780, 12.8f));
        // 810 is the largest first value, at index 27, and the table holds nothing beyond it.
        std_kor_boy_weight.add(new GrowthItem(810, 13.0f));

        // Nothing else keeps a reference to this Vector, so the caller alone owns it.
        return std_kor_boy_weight;
    }

    /**
     * Returns the kor girl weight table, with the same 28 first values as the kor boy table and
     * lower second values at every index.
     */
    public static Vector<GrowthItem> std_kor_girl_weight(){
        Vector<GrowthItem> std_kor_girl_weight = new Vector<GrowthItem>();
        // These literals carry four decimals, but a float keeps only about seven significant
        // digits and each literal is rounded to the nearest float. Trailing zeros change nothing,
        // so 9.3500f and 9.35f are the same value.
        std_kor_girl_weight.add(new GrowthItem(0, 3.2929f));
        std_kor_girl_weight.add(new GrowthItem(30, 4.2745f));
        std_kor_girl_weight.add(new GrowthItem(60, 5.3665f));
        std_kor_girl_weight.add(new GrowthItem(90, 6.0823f));
        std_kor_girl_weight.add(new GrowthItem(120, 6.6384f));
        std_kor_girl_weight.add(new GrowthItem(150, 7.1043f));
        std_kor_girl_weight.add(new GrowthItem(180, 7.5116f));
        std_kor_girl_weight.add(new GrowthItem(210, 7.8774f));
        std_kor_girl_weight.add(new GrowthItem(240, 8.2120f));
        std_kor_girl_weight.add(new GrowthItem(270, 8.5229f));
        std_kor_girl_weight.add(new GrowthItem(300, 8.8141f));
        std_kor_girl_weight.add(new GrowthItem(330, 9.0890f));
        std_kor_girl_weight.add(new GrowthItem(360, 9.3500f));
        std_kor_girl_weight.add(new GrowthItem(390, 9.6000f));
        std_kor_girl_weight.add(new GrowthItem(420, 9.8400f));
        std_kor_girl_weight.add(new GrowthItem(450, 10.0700f));
        std_kor_girl_weight.add(new GrowthItem(480, 10.2900f));
        std_kor_girl_weight.add(new GrowthItem(510, 10.5100f));
        std_kor_girl_weight.add(new GrowthItem(540, 10.7200f));
        std_kor_girl_weight.add(new GrowthItem(570, 10.9200f));
        std_kor_girl_weight.add(new GrowthItem(600, 11.1200f));
        std_kor_girl_weight.add(new GrowthItem(630, 11.3200f));
        std_kor_girl_weight.add(new GrowthItem(660, 11.5100f));
        std_kor_girl_weight.add(new GrowthItem(690, 11.7000f));
        std_kor_girl_weight.add(new GrowthItem(720, 11.8800f));
        std_kor_girl_weight.add(new GrowthItem(750, 12.0600f));
        std_kor_girl_weight.add(new GrowthItem(780, 12.2400f));
        std_kor_girl_weight.add(new GrowthItem(810, 12.4100f));


        // The table ends at 810 with 12.41, below the 13.0 that the kor boy weight table gives at
        // the same index 27.
        return std_kor_girl_weight;
    }

    /**
     * Returns the kor boy height table, rising from 50.11 at 0 to 89.04 at 810. The first step is
     * 3.19, from 50.11 to 53.3, and the last is 0.70, from 88.34 to 89.04.
     */
    public static Vector<GrowthItem> std_kor_boy_height(){
        Vector<GrowthItem> std_kor_boy_height = new Vector<GrowthItem>();
        std_kor_boy_height.add(new GrowthItem(0, 50.11f));
        std_kor_boy_height.add(new GrowthItem(30, 53.3f));
        std_kor_boy_height.add(new GrowthItem(60, 57.7f));
        std_kor_boy_height.add(new GrowthItem(90, 60.89f));
        std_kor_boy_height.add(new GrowthItem(120, 63.46f));
        std_kor_boy_height.add(new GrowthItem(150, 65.64f));
        std_kor_boy_height.add(new GrowthItem(180, 67.55f));
        std_kor_boy_height.add(new GrowthItem(210, 69.26f));
        std_kor_boy_height.add(new GrowthItem(240, 70.82f));
        std_kor_boy_height.add(new GrowthItem(270, 72.26f));
        std_kor_boy_height.add(new GrowthItem(300, 73.60f));
        std_kor_boy_height.add(new GrowthItem(330, 74.85f));
        std_kor_boy_height.add(new GrowthItem(360, 76.03f));
        std_kor_boy_height.add(new GrowthItem(390, 77.15f));
        std_kor_boy_height.add(new GrowthItem(420, 78.21f));
        std_kor_boy_height.add(new GrowthItem(450, 79.23f));
        std_kor_boy_height.add(new GrowthItem(480, 80.21f));
        std_kor_boy_height.add(new GrowthItem(510, 81.14f));
        std_kor_boy_height.add(new GrowthItem(540, 82.05f));
        std_kor_boy_height.add(new GrowthItem(570, 82.92f));
        std_kor_boy_height.add(new GrowthItem(600, 83.76f));
        std_kor_boy_height.add(new GrowthItem(630, 84.58f));
        std_kor_boy_height.add(new GrowthItem(660, 85.37f));
        std_kor_boy_height.add(new GrowthItem(690, 86.14f));
        std_kor_boy_height.add(new GrowthItem(720, 86.89f));
        std_kor_boy_height.add(new GrowthItem(750, 87.62f));
        std_kor_boy_height.add(new GrowthItem(780, 88.34f));
        std_kor_boy_height.add(new GrowthItem(810, 89.04f));

        // Each call rebuilds the whole 28-entry list, so a caller that needs it often can keep its
        // own reference instead of calling again.
        return std_kor_boy_height;
    }

    /**
     * Returns the kor girl height table, from 49.35 at 0 to 87.87 at 810. Each entry is below the
     * kor boy height at the same index; at 360, for example, it gives 74.76 against 76.03.
     */
    public static Vector<GrowthItem> std_kor_girl_height(){
        Vector<GrowthItem> std_kor_girl_height = new Vector<GrowthItem>();
        std_kor_girl_height.add(new GrowthItem(0, 49.35f));
        std_kor_girl_height.add(new GrowthItem(30, 52.39f));
        std_kor_girl_height.add(new GrowthItem(60, 56.64f));
        std_kor_girl_height.add(new GrowthItem(90, 59.75f));
        std_kor_girl_height.add(new GrowthItem(120, 62.27f));
        std_kor_girl_height.add(new GrowthItem(150, 64.42f));
        std_kor_girl_height.add(new GrowthItem(180, 66.31f));
        std_kor_girl_height.add(new GrowthItem(210, 68.01f));
        std_kor_girl_height.add(new GrowthItem(240, 69.56f));
        std_kor_girl_height.add(new GrowthItem(270, 70.99f));
        std_kor_girl_height.add(new GrowthItem(300, 72.32f));
        std_kor_girl_height.add(new GrowthItem(330, 73.58f));
        std_kor_girl_height.add(new GrowthItem(360, 74.76f));
        std_kor_girl_height.add(new GrowthItem(390, 75.88f));
        std_kor_girl_height.add(new GrowthItem(420, 76.95f));
        std_kor_girl_height.add(new GrowthItem(450, 77.98f));
        std_kor_girl_height.add(new GrowthItem(480, 78.96f));
        std_kor_girl_height.add(new GrowthItem(510, 79.90f));
        std_kor_girl_height.add(new GrowthItem(540, 80.81f));
        std_kor_girl_height.add(new GrowthItem(570, 81.69f));
        std_kor_girl_height.add(new GrowthItem(600, 82.55f));
        std_kor_girl_height.add(new GrowthItem(630, 83.37f));
        std_kor_girl_height.add(new GrowthItem(660, 84.18f));
        std_kor_girl_height.add(new GrowthItem(690, 84.96f));
        std_kor_girl_height.add(new GrowthItem(720, 85.72f));
        std_kor_girl_height.add(new GrowthItem(750, 86.47f));
        std_kor_girl_height.add(new GrowthItem(780, 87.18f));
        std_kor_girl_height.add(new GrowthItem(810, 87.87f));

        // The returned list is independent of the one built by std_kor_boy_height, even though
        // both use the same first values.
        return std_kor_girl_height;
    }


    /**
     * Returns the who boy weight table, with the same layout as the kor tables. At the same index
     * the two boy weight tables differ slightly, for example 3.34 here against 3.4 at 0 and 12.74
     * against 13.0 at 810, so the method a caller picks changes the curve it gets.
     */
    public static Vector<GrowthItem> std_who_boy_weight(){
        Vector<GrowthItem> std_who_boy_weight = new Vector<GrowthItem>();
        std_who_boy_weight.add(new GrowthItem(0, 3.34f));
        std_who_boy_weight.add(new GrowthItem(30, 4.47f));
        std_who_boy_weight.add(new GrowthItem(60, 5.56f));
        std_who_boy_weight.add(new GrowthItem(90, 6.37f));
        std_who_boy_weight.add(new GrowthItem(120, 7.00f));
        std_who_boy_weight.add(new GrowthItem(150, 7.51f));
        std_who_boy_weight.add(new GrowthItem(180, 7.93f));
        std_who_boy_weight.add(new GrowthItem(210, 8.29f));
        std_who_boy_weight.add(new GrowthItem(240, 8.61f));
        std_who_boy_weight.add(new GrowthItem(270, 8.90f));
        std_who_boy_weight.add(new GrowthItem(300, 9.16f));
        std_who_boy_weight.add(new GrowthItem(330, 9.41f));
        std_who_boy_weight.add(new GrowthItem(360, 9.64f));
        std_who_boy_weight.add(new GrowthItem(390, 9.87f));
        std_who_boy_weight.add(new GrowthItem(420, 10.09f));
        std_who_boy_weight.add(new GrowthItem(450, 10.31f));
        std_who_boy_weight.add(new GrowthItem(480, 10.52f));
        std_who_boy_weight.add(new GrowthItem(510, 10.73f));
        std_who_boy_weight.add(new GrowthItem(540, 10.93f));
        std_who_boy_weight.add(new GrowthItem(570, 11.14f));
        std_who_boy_weight.add(new GrowthItem(600, 11.34f));
        std_who_boy_weight.add(new GrowthItem(630, 11.54f));
        std_who_boy_weight.add(new GrowthItem(660, 11.75f));
        std_who_boy_weight.add(new GrowthItem(690, 11.95f));
        std_who_boy_weight.add(new GrowthItem(720, 12.15f));
        std_who_boy_weight.add(new GrowthItem(750, 12.35f));
        std_who_boy_weight.add(new GrowthItem(780, 12.54f));
        std_who_boy_weight.add(new GrowthItem(810, 12.74f));

        // Like every method here, this returns a new list, so edits to it never reach the kor
        // tables or later calls.
        return std_who_boy_weight;
    }

    /**
     * Returns the who girl weight table, from 3.23 at 0 to 12.1 at 810. From 360 onward each step
     * is about 0.2; for example, it goes from 8.94 to 9.16 between 360 and 390.
     */
    public static Vector<GrowthItem> std_who_girl_weight(){
        Vector<GrowthItem> std_who_girl_weight = new Vector<GrowthItem>();
        std_who_girl_weight.add(new GrowthItem(0, 3.23f));
        std_who_girl_weight.add(new GrowthItem(30, 4.18f));
        std_who_girl_weight.add(new GrowthItem(60, 5.12f));
        std_who_girl_weight.add(new GrowthItem(90, 5.84f));
        std_who_girl_weight.add(new GrowthItem(120, 6.42f));
        std_who_girl_weight.add(new GrowthItem(150, 6.89f));
        std_who_girl_weight.add(new GrowthItem(180, 7.29f));
        std_who_girl_weight.add(new GrowthItem(210, 7.64f));
        std_who_girl_weight.add(new GrowthItem(240, 7.94f));
        std_who_girl_weight.add(new GrowthItem(270, 8.22f));
        std_who_girl_weight.add(new GrowthItem(300, 8.48f));
        std_who_girl_weight.add(new GrowthItem(330, 8.71f));
        std_who_girl_weight.add(new GrowthItem(360, 8.94f));
        std_who_girl_weight.add(new GrowthItem(390, 9.16f));
        std_who_girl_weight.add(new GrowthItem(420, 9.38f));
        std_who_girl_weight.add(new GrowthItem(450, 9.60f));
        std_who_girl_weight.add(new GrowthItem(480, 9.81f));
        std_who_girl_weight.add(new GrowthItem(510, 10.02f));
        std_who_girl_weight.add(new GrowthItem(540, 10.23f));
        std_who_girl_weight.add(new GrowthItem(570, 10.43f));
        std_who_girl_weight.add(new GrowthItem(600, 10.64f));
        std_who_girl_weight.add(new GrowthItem(630, 10.85f));
        std_who_girl_weight.add(new GrowthItem(660, 11.06f));
        std_who_girl_weight.add(new GrowthItem(690, 11.26f));
        std_who_girl_weight.add(new GrowthItem(720, 11.47f));
        std_who_girl_weight.add(new GrowthItem(750, 11.68f));
        std_who_girl_weight.add(new GrowthItem(780, 11.89f));
        std_who_girl_weight.add(new GrowthItem(810, 12.1f));

        // The last entry, 12.1 at 810, is below the 12.74 that the who boy weight table gives at
        // the same index.
        return std_who_girl_weight;
    }

    /**
     * Returns the who boy height table, from 49.88 at 0 to 89.60 at 810, with a rise at every
     * step. The first step is 4.84, from 49.88 to 54.72.
     */
    public static Vector<GrowthItem> std_who_boy_height(){
        Vector<GrowthItem> std_who_boy_height = new Vector<GrowthItem>();
        std_who_boy_height.add(new GrowthItem(0, 49.88f));
        std_who_boy_height.add(new GrowthItem(30, 54.72f));
        std_who_boy_height.add(new GrowthItem(60, 58.42f));
        std_who_boy_height.add(new GrowthItem(90, 61.42f));
        std_who_boy_height.add(new GrowthItem(120, 63.88f));
        std_who_boy_height.add(new GrowthItem(150, 65.90f));
        std_who_boy_height.add(new GrowthItem(180, 67.62f));
        std_who_boy_height.add(new GrowthItem(210, 69.16f));
        std_who_boy_height.add(new GrowthItem(240, 70.59f));
        std_who_boy_height.add(new GrowthItem(270, 71.96f));
        std_who_boy_height.add(new GrowthItem(300, 73.28f));
        std_who_boy_height.add(new GrowthItem(330, 74.53f));
        std_who_boy_height.add(new GrowthItem(360, 75.74f));
        std_who_boy_height.add(new GrowthItem(390, 76.91f));
        std_who_boy_height.add(new GrowthItem(420, 78.04f));
        std_who_boy_height.add(new GrowthItem(450, 79.14f));
        std_who_boy_height.add(new GrowthItem(480, 80.21f));
        std_who_boy_height.add(new GrowthItem(510, 81.24f));
        std_who_boy_height.add(new GrowthItem(540, 82.25f));
        std_who_boy_height.add(new GrowthItem(570, 83.24f));
        std_who_boy_height.add(new GrowthItem(600, 84.19f));
        std_who_boy_height.add(new GrowthItem(630, 85.13f));
        std_who_boy_height.add(new GrowthItem(660, 86.04f));
        std_who_boy_height.add(new GrowthItem(690, 86.94f));
        std_who_boy_height.add(new GrowthItem(720, 87.81f));
        std_who_boy_height.add(new GrowthItem(750, 87.97f));
        std_who_boy_height.add(new GrowthItem(780, 88.80f));
        std_who_boy_height.add(new GrowthItem(810, 89.60f));

        // Index 12 of this list pairs 360 with 75.74, against 76.03 in the kor boy height table.
        return std_who_boy_height;
    }


    /**
     * Returns the who girl height table, from 49.14 at 0 to 88.28 at 810. At 360 it gives 74.01,
     * against 74.76 in the kor girl height table.
     */
    public static Vector<GrowthItem> std_who_girl_height() {
        Vector<GrowthItem> std_who_girl_height = new Vector<GrowthItem>();
        std_who_girl_height.add(new GrowthItem(0, 49.14f));
        std_who_girl_height.add(new GrowthItem(30, 53.68f));
        std_who_girl_height.add(new GrowthItem(60,57.06f));
        std_who_girl_height.add(new GrowthItem(90, 59.80f));
        std_who_girl_height.add(new GrowthItem(120, 62.08f));
        std_who_girl_height.add(new GrowthItem(150, 64.03f));
        std_who_girl_height.add(new GrowthItem(180, 65.73f));
        std_who_girl_height.add(new GrowthItem(210, 67.28f));
        std_who_girl_height.add(new GrowthItem(240, 68.74f));
        std_who_girl_height.add(new GrowthItem(270, 70.14f));
        std_who_girl_height.add(new GrowthItem(300, 71.48f));
        std_who_girl_height.add(new GrowthItem(330, 72.77f));
        std_who_girl_height.add(new GrowthItem(360, 74.01f));
        std_who_girl_height.add(new GrowthItem(390, 75.21f));
        std_who_girl_height.add(new GrowthItem(420, 76.38f));
        std_who_girl_height.add(new GrowthItem(450, 77.50f));
        std_who_girl_height.add(new GrowthItem(480, 78.60f));
        std_who_girl_height.add(new GrowthItem(510, 79.67f));
        std_who_girl_height.add(new GrowthItem(540, 80.70f));
        std_who_girl_height.add(new GrowthItem(570, 81.71f));
        std_who_girl_height.add(new GrowthItem(600, 82.70f));
        std_who_girl_height.add(new GrowthItem(630, 83.66f));
        std_who_girl_height.add(new GrowthItem(660, 84.60f));
        std_who_girl_height.add(new GrowthItem(690, 85.52f));
        std_who_girl_height.add(new GrowthItem(720, 86.41f));
        std_who_girl_height.add(new GrowthItem(750, 86.59f));
        std_who_girl_height.add(new GrowthItem(780, 87.44f));
        std_who_girl_height.add(new GrowthItem(810, 88.28f));

        // Like the other seven, this list has exactly 28 entries, so index 27 is its last valid
        // index.
        return std_who_girl_height;
    }

}

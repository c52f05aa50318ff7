package com.rentalix.touchmebaby.util;

/**
 * Type of FeedingActivity2's softKeyboard field, which nothing assigns or calls.
 */
public class SoftKeyboard {
}

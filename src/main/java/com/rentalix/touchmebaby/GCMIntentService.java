/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.rentalix.touchmebaby;

public class GCMIntentService
{

}

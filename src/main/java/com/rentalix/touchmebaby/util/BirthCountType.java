/*
 * Selects one of two age-counting schemes, American or Korean.
 */
package com.rentalix.touchmebaby.util;

public enum BirthCountType {
	American,
	Korean
}

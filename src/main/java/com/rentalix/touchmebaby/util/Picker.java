/*
 * Opens modal pickers for a number, a date or a time and hands the chosen value to a caller's
 * listener. The number dialog inflates a layout with a NumberPicker and two buttons: the first
 * button reads the picker and calls the listener, and the second only closes the dialog. Its start
 * value comes from the static mDefaultValue, which only the six-argument overload sets. Old and
 * new values pass through the static NUMVALUE holder, so both values survive between dialogs. The
 * date and time helpers preset the dialog from now or from a given Calendar and pick a themed
 * context. The nested TimePickerDialog subclass uses reflection after construction to swap the
 * picker's internal delegate for the spinner one.
 */
package com.rentalix.touchmebaby.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.rentalix.touchmebaby.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;

public class Picker {
    /**
     * Stores defaultValue before delegating, so this dialog and any later five-argument call both
     * start from it.
     */
    public static void numberPickerDialog(Context ctx, final NumberPicker.OnValueChangeListener lsnr, int minVal, int maxVal, String[] dispVal, int defaultValue) {
        mDefaultValue = defaultValue;
        numberPickerDialog(ctx, lsnr, minVal, maxVal, dispVal);
    }
    /**
     * Shared start value, which stays 0 until the six-argument overload first runs.
     */
    static int mDefaultValue;
    /**
     * The five-argument form starts at mDefaultValue as the last setting call left it, e.g. 3
     * after an earlier call with defaultValue 3, or 0 if no such call was made.
     */
    public static void numberPickerDialog(Context ctx, final NumberPicker.OnValueChangeListener lsnr, int minVal, int maxVal, String[] dispVal) {
        // Seeds the old value so that confirming without scrolling reports old equal to the start
        // value, e.g. (3, 3).
        NUMVALUE.npOldVal = mDefaultValue;
        final Dialog d = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        d.setContentView(R.layout.numberpicker_dialog);

        Button b1 = d.findViewById(R.id.button1);
        Button b2 = d.findViewById(R.id.button2);
        final NumberPicker np = d.findViewById(R.id.numberPicker1);
        // Blocks focus on the picker's inner text field, so the value can be changed only by
        // scrolling and cannot be typed.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // This fires once per step, so after scrolling 3 to 4 to 5, npOldVal is 4, not the
                // start value 3.
                NUMVALUE.npOldVal = oldVal;
                NUMVALUE.npNewVal = newVal;
            }
        });
        np.setMinValue(minVal);
        np.setMaxValue(maxVal);
        // set after the range, otherwise the value is clamped to the default 0..0 range
        np.setValue(mDefaultValue);
        // dispVal may be null, and only a NullPointerException is swallowed here. When labels are
        // given, NumberPicker needs at least maxVal - minVal + 1 of them, or it throws.
        try {
            np.setDisplayedValues(dispVal);
        }catch(NullPointerException e){}
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the picker itself instead of trusting npNewVal, so the confirmed value is
                // current even when no change event fired.
                NUMVALUE.npNewVal = np.getValue();
                lsnr.onValueChange(np,NUMVALUE.npOldVal,NUMVALUE.npNewVal);
                d.dismiss();
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without calling the listener. NUMVALUE keeps any values set by
                // scrolling until the next dialog reseeds npOldVal.
                d.dismiss();
            }
        });

        d.show();
    }
    /**
     * Static holder shared by every number dialog; Integer.MIN_VALUE marks a value that was never
     * set.
     */
    private static class NUMVALUE{
        static int npNewVal = Integer.MIN_VALUE, npOldVal = Integer.MIN_VALUE;
    }
    public static void datePickerDialog(Context ctx, DatePickerDialog.OnDateSetListener lsnr) {
        // Presets today's date. Calendar.MONTH is 0-based, which DatePickerDialog also expects, so
        // it passes unchanged (March is 2).
        Calendar now = Calendar.getInstance();
        final int year = now.get(Calendar.YEAR);
        final int month = now.get(Calendar.MONTH);
        final int day = now.get(Calendar.DAY_OF_MONTH);
        ContextThemeWrapper ctw = null;
        Context sctx = ctx;
        // From Nougat onward the caller's context and theme are used as they are; older versions
        // wrap the context in the Holo light dialog theme.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sctx = ctx;
        }else {
            ctw = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog);
            sctx = ctw;
        }
        new DatePickerDialog(sctx,lsnr,year,month,day).show();
    }
    /**
     * Same as the overload above, but preset from calendar, which must be non-null.
     */
    public static void datePickerDialog(Context ctx, DatePickerDialog.OnDateSetListener lsnr, Calendar calendar) {
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        ContextThemeWrapper ctw = null;
        Context sctx = ctx;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sctx = ctx;
        }else {
            ctw = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog);
            sctx = ctw;
        }
        new DatePickerDialog(sctx,lsnr,year,month,day).show();
    }

    public static void timePickerDialog(Context ctx, TimePickerDialog.OnTimeSetListener lsnr) {
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY runs 0..23; with is24HourView false below, 14:05 shows as 2:05 PM.
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        final int minute = now.get(Calendar.MINUTE);

        ContextThemeWrapper ctw = null;
        Context sctx = ctx;
        // Unlike in the date dialog, the Holo wrap applies on every API level.
        ctw = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog);
        sctx = ctw;
        new TimePickerDialog(sctx, lsnr, hour, minute, false).show();
    }
    /**
     * Presets hour and minute from calendar instead of from now; calendar must be non-null.
     */
    public static void timePickerDialog(Context ctx, TimePickerDialog.OnTimeSetListener lsnr, Calendar calendar) {
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        ContextThemeWrapper ctw = null;
        Context sctx = ctx;
        ctw = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light_Dialog);
        sctx = ctw;
        new TimePickerDialog(sctx, lsnr, hour, minute, false).show();
    }
    /**
     * A TimePickerDialog that forces its TimePicker onto the spinner delegate when the theme
     * resolves to spinner mode.
     */
    public static class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {

        public TimePickerDialogFixedNougatSpinner(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            // fixSpinner runs after super so that the dialog's TimePicker already exists to be
            // altered.
            super(context, listener, hourOfDay, minute, is24HourView);
            TimePickerDialogFixedNougatSpinner.this.fixSpinner(context, hourOfDay, minute, is24HourView);
        }

        public TimePickerDialogFixedNougatSpinner(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, themeResId, listener, hourOfDay, minute, is24HourView);

            TimePickerDialogFixedNougatSpinner.this.fixSpinner(context, hourOfDay, minute, is24HourView);
        }

        /**
         * Reads timePickerMode through the internal TimePicker styleable. When it resolves to
         * spinner and the picker's delegate has a different class, this drops that delegate and
         * its views, builds a new one by reflection, and restores the 24-hour mode, time and
         * listener. Any reflection failure, including a null field returned by findField, is
         * rethrown as a RuntimeException, so the constructor throws.
         */
        private void fixSpinner(Context context, int hourOfDay, int minute, boolean is24HourView) {
            // android:timePickerMode spinner and clock began in Lollipop
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Reflection code starts.
                    // 1 is the spinner mode of android:timePickerMode
                    int mode = 1;
                    Class<?> stylableClass = Class.forName("com.android.internal.R$styleable");
                    Field timePickerStyleableField = stylableClass.getField("TimePicker");
                    // The styleable array is a static field, hence get(null).
                    int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
                    final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable,
                            android.R.attr.timePickerStyle, 0);
                    Field timePickerModeStyleableField = stylableClass.getField("TimePicker_timePickerMode");
                    int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
                    // An unset attribute falls back to mode 1, so it is treated as spinner.
                    int attr_mode = a.getInt(timePickerModeStyleable, mode);
                    // Recycled at once, since only this one int is needed from it.
                    a.recycle();
                    if (attr_mode == 1) {
                        // The dialog's own picker, found by name or else by type through
                        // findField.
                        TimePicker mTimePicker = (TimePicker) findField(TimePickerDialog.class,
                                TimePicker.class, "mTimePicker").get(this);
                        Class<?> delegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
                        Field delegateField = findField(TimePicker.class, delegateClass, "mDelegate");
                        Object delegate = delegateField.get(mTimePicker);
                        Class<?> spinnerDelegateClass = null;
                        // On API 21 the class that is compared and instantiated is the clock
                        // delegate instead.
                        if (Build.VERSION.SDK_INT != 21) {
                            // android.widget.TimePicker.TimePickerSpinnerDelegate
                            spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                        } else {
                            // android.widget.TimePicker.TimePickerClockDelegate
                            spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                        }

                        // Skips the swap when the delegate already has exactly that class.
                        if (delegate.getClass() != spinnerDelegateClass) {
                            delegateField.set(mTimePicker, null); // throw out the current delegate
                            mTimePicker.removeAllViews(); // remove the current delegate's views
                            // getConstructor finds only a public constructor with exactly these
                            // five parameter types; otherwise NoSuchMethodException goes to the
                            // catch below.
                            Constructor spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                            spinnerDelegateConstructor.setAccessible(true);
                            // Instantiate the replacement delegate
                            delegate = spinnerDelegateConstructor.newInstance(mTimePicker, context, null,
                                    android.R.attr.timePickerStyle, 0);
                            delegateField.set(mTimePicker, delegate);
                            // Set up the TimePicker again with the new delegate
                            mTimePicker.setIs24HourView(is24HourView);
                            mTimePicker.setCurrentHour(hourOfDay);
                            mTimePicker.setCurrentMinute(minute);
                            // Registers the dialog again as the picker's time-change listener
                            // after the swap.
                            mTimePicker.setOnTimeChangedListener(TimePickerDialogFixedNougatSpinner.this);
                        }
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Returns the field named expectedName from objectClass's own declared fields, or else the
         * first declared field whose type is exactly fieldClass, or else null. Superclass fields
         * are not searched, and the returned field is made accessible.
         */
        private Field findField(Class objectClass, Class fieldClass, String expectedName) {
            try {
                Field field = objectClass.getDeclaredField(expectedName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) { // ignore
            }
            // search for it if it wasn't found under the expected ivar name
            for (Field searchField : objectClass.getDeclaredFields()) {
                if (searchField.getType() == fieldClass) {
                    searchField.setAccessible(true);
                    return searchField;
                }
            }
            return null;
        }
    }
}

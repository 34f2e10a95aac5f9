package com.cyroza.ecp.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date and time (to the minute) with the platform's DatePicker and TimePicker dialogs:
 * the date first, then the time; the listener gets the chosen moment.
 * Use: {@code DatePickerFactory.get(ctx, listener).setTitleText("开始日期").build().show()}.
 */
public class DatePickerFactory {

    /**
     * Receives the chosen date and time. The view is the one the picker was shown for; these
     * dialogs are not tied to a view, so it is null.
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static Builder get(Context context, OnTimeSelectListener listener) {
        return new Builder(context, listener);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private String title;

        Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Picker build() {
            return new Picker(context, title, listener);
        }
    }

    public static class Picker {
        private final Context context;
        private final String title;
        private final OnTimeSelectListener listener;

        Picker(Context context, String title, OnTimeSelectListener listener) {
            this.context = context;
            this.title = title;
            this.listener = listener;
        }

        /**
         * Opens the date dialog (starting at now); setting a date opens the time dialog, and
         * setting the time hands the combined moment to the listener.
         */
        public void show() {
            // One Calendar serves both dialogs, so both start at the current moment and the chosen
            // date carries into the time step.
            final Calendar calendar = Calendar.getInstance();
            DatePickerDialog dateDialog = new DatePickerDialog(context, (view, year, month, day) -> {
                // month is 0-based as DatePicker delivers it, which is also what Calendar.set
                // expects. This set leaves the time of day unchanged.
                calendar.set(year, month, day);
                TimePickerDialog timeDialog = new TimePickerDialog(context, (timeView, hour, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    // Seconds and milliseconds are zeroed, so the moment is exactly on the minute
                    // (e.g. 14:05:00.000) instead of carrying the seconds of when the picker
                    // opened.
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The listener is called only once both dialogs are confirmed. Cancelling
                    // either one gives no callback.
                    if (listener != null) {
                        listener.onTimeSelect(calendar.getTime(), null);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                timeDialog.setTitle(title);
                timeDialog.show();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.setTitle(title);
            dateDialog.show();
        }
    }
}

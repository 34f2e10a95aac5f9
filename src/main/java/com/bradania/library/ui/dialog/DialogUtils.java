package com.bradania.library.ui.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Common dialogs.
 */
public class DialogUtils {

    /**
     * Date picker that writes the picked date into target, formatted with pattern. It opens on the
     * date already in target when that parses with pattern, otherwise on today.
     */
    public static void showDatePickerDialog(Context context, final String pattern, final TextView target) {
        // The same default-locale format parses the current text and formats the pick, so the two
        // agree.
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        CharSequence current = target.getText();
        if (!TextUtils.isEmpty(current)) {
            try {
                // parse reads from the start and may ignore trailing text, so "2024-01-05 extra"
                // still opens on that date.
                calendar.setTime(format.parse(current.toString()));
            } catch (ParseException ignored) {
                // keeps today
            }
        }
        // Calendar.MONTH is 0-based, as the picker expects, so it is passed unchanged.
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            // The picker's month is 0-based too; the time of day already in calendar is kept.
            calendar.set(year, month, dayOfMonth);
            target.setText(format.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Message with a positive and a negative button; a null listener just closes the dialog.
     */
    public static void showPositiveOrNegativeDialog(Context context, String message, String positiveText, String negativeText,
                                                    DialogInterface.OnClickListener positiveListener,
                                                    DialogInterface.OnClickListener negativeListener) {
        // A null or empty button text leaves that button out.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}

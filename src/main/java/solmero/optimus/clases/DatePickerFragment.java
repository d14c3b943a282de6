/*
 * The caller sets _ctx, year, month and day before showing the dialog, and onCreateDialog builds
 * the picker from them. onDateSet packs the chosen date into an Intent and passes it through
 * DialogFragmentResultable.setResult to the target fragment's onDialogResult.
 */
package solmero.optimus.clases;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A date picker that starts on year/month/day (month 0-11, as Calendar) and hands the chosen
 * date to the target as RESULT_OK with the int extras "Year", "Month" and "Day".
 */
public class DatePickerFragment extends DialogFragmentResultable implements DatePickerDialog.OnDateSetListener {

    /**
     * _ctx must be set before the dialog is created; year, month and day default to 0 if left
     * unset.
     */
    public Context _ctx;
    public int year;
    public int month;
    public int day;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new DatePickerDialog(_ctx, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Intent data = new Intent();
        data.putExtra("Year", year);
        data.putExtra("Month", month);
        data.putExtra("Day", dayOfMonth);
        // A result is sent only when a date is picked; cancelling the picker sends none.
        setResult(Activity.RESULT_OK, data);
    }
}

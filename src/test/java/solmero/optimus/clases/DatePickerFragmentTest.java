package solmero.optimus.clases;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {

    public static class Destino extends Fragment implements DialogFragmentResultable.Callback {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public void onDialogResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Test
    public void entregaLaFechaElegidaAlDestino() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Destino destino = new Destino();
        activity.getSupportFragmentManager().beginTransaction().add(destino, "destino").commitNow();

        DatePickerFragment dlg = new DatePickerFragment();
        dlg._ctx = activity;
        dlg.year = 2024;
        dlg.month = 1;
        dlg.day = 10;
        dlg.showForResult(destino, 77);
        shadowOf(Looper.getMainLooper()).idle();

        DatePickerDialog dialog = (DatePickerDialog) dlg.getDialog();
        assertEquals(10, dialog.getDatePicker().getDayOfMonth());
        dialog.updateDate(2023, 11, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(77, destino.requestCode);
        assertEquals(Activity.RESULT_OK, destino.resultCode);
        assertEquals(2023, destino.data.getIntExtra("Year", 0));
        assertEquals(11, destino.data.getIntExtra("Month", 0));
        assertEquals(31, destino.data.getIntExtra("Day", 0));
    }
}

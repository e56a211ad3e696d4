/*
 * Shows a date picker that opens on the date in a "date" argument, or on today when none is given,
 * and sends the chosen date to the listener given at construction.
 */
package cyvalor.msgeditor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cyvalor.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The listener comes only through the second constructor, and the fragment is then retained, so
 * it keeps the listener when its screen is recreated, as on rotation.
 */
@SuppressLint("ValidFragment")
public class DatePickerDialogFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener mDateSetListener ;
    private Bundle mBundle;

    /**
     * With this constructor the listener stays null, so the dialog still opens but reports no
     * choice.
     */
    public DatePickerDialogFragment() {
    }

    public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener dateSetListener) {
        mDateSetListener = dateSetListener;
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBundle = getArguments();

        final Calendar c = Calendar.getInstance();

        // The argument is parsed with the pattern "yyyy-MM-dd hh:mm:ss", and only its year, month
        // and day are read below.
        if(mBundle != null && !StringUtils.isNullOrEmpty(mBundle.getString("date"))) {
            Date date = StringUtils.convertToDate(mBundle.getString("date"), "yyyy-MM-dd hh:mm:ss");
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed without
        // adjustment.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener, year, month, day);
        dialog.setTitle("날짜를 선택하세요. 앞 날짜보다 미래를 선택해야 좋아요!");

        return dialog;


    }

}

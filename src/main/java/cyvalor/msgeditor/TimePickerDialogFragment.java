package cyvalor.msgeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cyvalor.util.StringUtils;

import java.util.Calendar;

/**
 * The time twin of DatePickerDialogFragment. The listener comes only through the second
 * constructor, and the fragment is then retained, so it keeps the listener across recreation.
 */
@SuppressLint("ValidFragment")
public class TimePickerDialogFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;

    public TimePickerDialogFragment() {
    }

    public TimePickerDialogFragment(TimePickerDialog.OnTimeSetListener timeSetListener) {
        mTimeSetListener = timeSetListener;
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        final Calendar c = Calendar.getInstance();

        // The "date" argument is parsed as "yyyy-MM-dd HH:mm:ss". If it is missing or empty, the
        // picker opens on now.
        if (bundle != null && !StringUtils.isNullOrEmpty(bundle.getString("date"))) {
            c.setTime(StringUtils.convertToDate(bundle.getString("date"), "yyyy-MM-dd HH:mm:ss"));
        }

        TimePickerDialog dialog = new TimePickerDialog(getActivity(), mTimeSetListener,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        if (bundle != null && !StringUtils.isNullOrEmpty(bundle.getString("title"))) {
            dialog.setTitle(bundle.getString("title"));
        }

        return dialog;
    }

}

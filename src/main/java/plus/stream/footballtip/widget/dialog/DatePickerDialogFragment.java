/*
 * Shows the platform date picker opened at a given date, or at today when none is given, and
 * reports the chosen date as a yyyy-MM-dd string to a DateSelectListener. The picker's latest
 * selectable date is set 16 years back from now. On Samsung devices running API 21 or 22 the
 * dialog gets a context whose Resources retry string formatting when a format conversion fails.
 */
package plus.stream.footballtip.widget.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.IllegalFormatConversionException;

import plus.stream.footballtip.util.DateUtils;

public class DatePickerDialogFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {


    /**
     * -1 in all three fields marks that no date was given; month is zero-based, as Calendar and
     * DatePickerDialog use it.
     */
    private int year = -1, month = -1, day = -1;
    private DateSelectListener dateListener;

    public static DatePickerDialogFragment newInstance(int year, int month, int day) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("Year", year);
        args.putInt("Month", month);
        args.putInt("Day", day);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isSamsungBuggyApi() {
        // The manufacturer matches case-insensitively, and the API range is inclusive, so only 21
        // and 22 match.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isSdkVersionInRange(21, 22);
    }

    private boolean isSdkVersionInRange(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    public void setDateListener(DateSelectListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            year = getArguments().getInt("Year");
            month = getArguments().getInt("Month");
            day = getArguments().getInt("Day");
        }
        // Today is used only when all three are -1; a single -1 reaches the picker unchanged.
        if (year == -1 && month == -1 && day == -1) {
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        }
        Context context = getActivity();

        if (isSamsungBuggyApi()) {
            // In this block, the context variable is wrapped in a dummy ContextWrapper
            // that redefines the result of the getResources() function.
            context = new ContextWrapper(getActivity()) {

                private Resources compatResources;

                private Resources wrapResources(Resources resources) {

                    // The copy shares the original's assets, metrics and configuration; only
                    // getString with format arguments behaves differently.
                    return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {

                        @Override
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            try {
                                // Try the original implementation
                                return super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException ifce) {
                                // There was a problem with the original implementation so try the workaround
                                String original = super.getString(id);
                                // Every use of the failed conversion becomes %s, and formatting is
                                // retried with the configuration locale; if conversion 'd' was
                                // given a String, each %d turns into %s.
                                String corrected = original.replaceAll("%" + ifce.getConversion(), "%s");
                                return String.format(getConfiguration().locale, corrected, formatArgs);
                            }
                        }
                    };
                }

                @Override
                public Resources getResources() {
                    // Wrapped once on the first request and reused afterwards.
                    if (compatResources == null) {
                        compatResources = wrapResources(super.getResources());
                    }
                    return compatResources;
                }
            };
        }

        // Despite its name, this date becomes the picker's maximum, so no date later than 16 years
        // before today can be chosen.
        final Date minDate = DateUtils.addYearsToStartOfDay(new Date(), -16);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(minDate.getTime());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Acts only while the picker is shown. Month is zero-based, so year 2000, month 0, day 5
        // formats as 2000-01-05.
        if (view.isShown()) {
            this.year = year;
            this.month = month;
            this.day = day;
            final Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            String dateSelected = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            if (dateListener != null) {
                dateListener.onDateSelected(dateSelected);
            }

        }
    }

    public interface DateSelectListener {
        void onDateSelected(String date);
    }
}

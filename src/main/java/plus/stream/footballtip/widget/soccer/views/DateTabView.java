/*
 * A single day cell in a horizontal date strip. It shows the weekday abbreviation and a day/month
 * label for its date, and colours Saturday and Sunday differently from other days. A click reports
 * the cell and its position to the listener. The constructor stores the date, position and
 * listener before initViews runs, because inflation, the labels and the click wiring all read
 * them. Each cell is one seventh of the screen wide, so seven cells fill the width.
 */
package plus.stream.footballtip.widget.soccer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soccer.gfb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.widget.TextView;

public class DateTabView extends LinearLayout{
    TextView weekdayText, dateText;
    public Date date;
    int position;
    /**
     * Weekend detection compares these against the weekday text on screen, so they must match the
     * strings getDayOfWeek returns.
     */
    final String sunLabel = "Sun", satLabel = "Sat";

    public interface OnDateClickListener {
        void onDateClick(DateTabView dateTabView, int pos);
    }

    OnDateClickListener listener;

    /**
     * date must be non-null, because both label helpers format it during initViews.
     */
    public DateTabView(Context context, int pos, Date date, OnDateClickListener listener) {
        super(context);

        this.date = date;
        position = pos;
        this.listener = listener;

        initViews();
    }

    private void updateLayoutParams() {
        try {
            // Width is screenWidth / 7, so a 1080 px screen gives 154 px cells. A height of -1
            // means MATCH_PARENT. Any exception is swallowed, and the view keeps whatever layout
            // params it already had.
            setLayoutParams(new ViewGroup.LayoutParams(AppUtils.screenWidth / 7, -1));
        } catch (Exception ex) {
        }
    }

    void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.soccer_tabdate_item, this, true);

        weekdayText = (TextView) v.findViewById(R.id.tvThu);
        weekdayText.setText(getDayOfWeek());
        dateText = (TextView) v.findViewById(R.id.tvNumber);
        dateText.setText(getDayofMonth());

        // Without a listener no click handler is set.
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDateClick(DateTabView.this, position);
                }
            });
        }

        applyColors();
        updateLayoutParams();
    }

    /**
     * Weekend cells keep the weekend colour even when active, and other days switch to the active
     * colour. applyColors puts the inactive colours back.
     */
    public void setActiveColor() {
        int apply = 0;
        String day = "" + weekdayText.getText();
        if (sunLabel.equalsIgnoreCase(day) || satLabel.equalsIgnoreCase(day)) {
            apply = R.color.app_tv_color;
        } else {
            apply = R.color.soccer_tab_date_active;
        }

        weekdayText.setColorTextResource(apply);
        dateText.setColorTextResource(apply);
    }

    public void applyColors() {
        String day = "" + weekdayText.getText();
        if (sunLabel.equalsIgnoreCase(day) || satLabel.equalsIgnoreCase(day)) {
            weekdayText.setColorTextResource(R.color.app_tv_color);
            dateText.setColorTextResource(R.color.app_tv_color);
        } else {
            weekdayText.setColorText(0);
            dateText.setColorText(0);
        }
    }

    String getDayOfWeek() {
        //Sun, Mon, Tue, Wed, Thu, Fri, Sat
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String thu = "";
        // Calendar.DAY_OF_WEEK is always SUNDAY through SATURDAY, so one case always matches. The
        // labels are English whatever the device locale is.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case Calendar.SUNDAY:
                thu = "Sun";
                break;
            case Calendar.MONDAY:
                thu = "Mon";
                break;
            case Calendar.TUESDAY:
                thu = "Tue";
                break;
            case Calendar.WEDNESDAY:
                thu = "Wed";
                break;
            case Calendar.THURSDAY:
                thu = "Thu";
                break;
            case Calendar.FRIDAY:
                thu = "Fri";
                break;
            case Calendar.SATURDAY:
                thu = "Sat";
                break;
        }

        return thu;
    }

    String getDayofMonth() {
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
        String date1 = sdf1.format(date);
        String date2 = sdf2.format(date);
        try {
            // Parsing drops leading zeros and puts the day first, so 5 March gives "5/3". If
            // parsing fails, the zero-padded "05/03" form is returned.
            return Integer.parseInt(date1) + "/" + Integer.parseInt(date2);
        } catch (Exception ex) {
            return date1 + "/" + date2;
        }
    }
}

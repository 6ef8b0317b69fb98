/*
 * Keeps a clock set from the server that advances itself once a second and notifies listeners.
 * updateFromJson reads a datetime string, setTime loads it into the shared static Calendar and the
 * int fields, and startTicking schedules tick every second on one background thread. Each tick
 * adds a second to the Calendar, copies it into the fields, calls onDayChanged on all listeners
 * when the day of month changes, and then calls onTimeChanged with the new values. stop clears the
 * listeners and halts the scheduler, while getCurrentDate builds a Date from the fields.
 */
package plus.stream.footballtip.services;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import plus.stream.footballtip.util.DateUtils;
import plus.stream.footballtip.util.Logger;

public class TimeSync {
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static TimeSync instance;
    /**
     * Shared by all ticks. It holds device time from class load until setTime replaces it.
     */
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Static, so only one ticker exists. startTicking shuts down the previous one before creating
     * another.
     */
    private static ScheduledExecutorService scheduler;
    //Current Time
    private int year;
    private int month;
    private int day;
    private int hour;



    private int minute;
    private int second;
    private ArrayList<TimeListener> listeners = new ArrayList<>();

    /**
     * Copies the static Calendar's time into the fields, adding 1 to the month.
     */
    private TimeSync() {
        if(year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0 && second == 0){
            year = TimeSync.calendar.get(Calendar.YEAR);
            month = TimeSync.calendar.get(Calendar.MONTH) + 1;
            day = TimeSync.calendar.get(Calendar.DAY_OF_MONTH);
            hour = TimeSync.calendar.get(Calendar.HOUR_OF_DAY);
            minute = TimeSync.calendar.get(Calendar.MINUTE);
            second = TimeSync.calendar.get(Calendar.SECOND);
        }
    }

    public synchronized static TimeSync getInstance() {
        if (TimeSync.instance == null) {
            TimeSync.instance = new TimeSync();
        }
        return TimeSync.instance;
    }

    /**
     * Runs on the scheduler thread, so listeners are called from that thread. The exception is
     * caught because scheduleAtFixedRate cancels all later runs once a run throws, and one failing
     * listener would otherwise stop the clock.
     */
    private void tick() {
        try {
            calendar.add(Calendar.SECOND, 1);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            int newDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The new day is compared with the old one before day is overwritten. At 23:59:59 on
            // the 31st, a tick gives day 1, so onDayChanged fires and then onTimeChanged reports
            // 0:0:0.
            if(newDay != day) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDayChanged();
                }
            }
            day = newDay;
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            for(int i = 0; i < listeners.size(); i++){
                listeners.get(i).onTimeChanged(year, month, day, hour, minute, second);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTime(int year, int month, int day, int hour, int minute, int second){
        // Callers pass a 1-based month, so month 3 is stored in the Calendar as 2. This does not
        // start ticking; updateFromJson does.
        TimeSync.calendar.set(year, month - 1, day, hour, minute, second);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public void updateFromJson(JSONObject jsonObject) throws JSONException {
        // data.datetime must be a date and a time separated by one space, with the date split by
        // "-" into year, month and day and the time split by ":" into hour, minute and second. A
        // missing key throws JSONException, a non-number throws NumberFormatException, and a
        // missing part throws ArrayIndexOutOfBoundsException.
        String time = jsonObject.getJSONObject("data").getString("datetime");
        setTime(Integer.parseInt(time.split(" ")[0].split("-")[0]),
                Integer.parseInt(time.split(" ")[0].split("-")[1]),
                Integer.parseInt(time.split(" ")[0].split("-")[2]),
                Integer.parseInt(time.split(" ")[1].split(":")[0]),
                Integer.parseInt(time.split(" ")[1].split(":")[1]),
                Integer.parseInt(time.split(" ")[1].split(":")[2]));
        startTicking();
    }

    public void addListener(TimeListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is called once per tick.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void startTicking() {
        if (TimeSync.scheduler != null) {
            TimeSync.scheduler.shutdown();
        }
        // The first run has zero delay, so starting after setTime to 10:00:00 reports 10:00:01 at
        // once.
        TimeSync.scheduler = Executors.newSingleThreadScheduledExecutor();
        TimeSync.scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                TimeSync.this.tick();
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    public void removeListener(TimeListener listener) {
        // Removing a listener that was never added does nothing.
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    void stop() {
        // The instance and its fields stay, so a later startTicking resumes from the last time
        // reached. Listeners must register again.
        listeners.clear();
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    public interface TimeListener {
        public void onTimeChanged(int year, int month, int day, int hour, int minute, int second);
        public void onDayChanged();
    }

    public Date getCurrentDate(){
        Logger.log("TimeServerService",  year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
        // Reads the fields, not the Calendar, so the value is the one written by the last setTime
        // or tick.
        return DateUtils.parseDate(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second, "yyyy-MM-dd HH:mm:ss");
    }
}

/*
 * Decides when to show a rating dialog, using counters and flags kept in the "FootballTipPref"
 * shared preferences. recordAppStart() increments a start counter. resume() shows the dialog when
 * the global switch is on, the user has not opted out, and the current counter is still in a
 * stored list of allowed counts; that list starts as 1 to 100 and loses each count once it has
 * triggered. The rate and no buttons set the opt-out flag, while later only clears the feature
 * flags.
 */
package plus.stream.footballtip.widget.rating;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import plus.stream.footballtip.widget.dialog.RatingDialog;

public class RatingPrompt {

    /**
     * Global switch; resume does nothing while this is false.
     */
    public static boolean enabled;

    private AppCompatActivity activity;
    private SharedPreferences prefs;
    private Handler handler;
    private String packageName;

    public RatingPrompt(AppCompatActivity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    /**
     * Reads the stored list, defaulting to 1..100 when absent. If startCount is in it, that entry
     * is removed, the shorter list is saved when consume is true, and the method returns true. An
     * empty list, no match, or any parse or storage error returns false. For example, with count 3
     * the list loses 3, so a later resume at the same count finds no match.
     */
    private boolean removeStartCount(int startCount, boolean consume) {
        try {
            String prefWhatIsAvailable = prefs.getString("prefListStartAvailable", buildStartList());
            JSONArray arrStartAvailable = new JSONArray(prefWhatIsAvailable);

            if(arrStartAvailable.length() == 0) {
                return false;
            }
            ArrayList<Integer> startAvailable = new ArrayList<Integer>();
            for(int i = 0; i < arrStartAvailable.length(); i++) {
                startAvailable.add(arrStartAvailable.getInt(i));
            }

            for(int i = 0; i < startAvailable.size(); i++) {
                if(startCount == startAvailable.get(i)) {
                    startAvailable.remove(i);
                    if(consume) {
                        JSONArray arrSave = new JSONArray(startAvailable);
                        prefs.edit().putString("prefListStartAvailable", arrSave.toString()).apply();
                    }
                    return true; //This start count matches one of the preference
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs prefs and a handler from ensurePrefs(); the dialog appears only when the current start
     * count consumes a list entry.
     */
    private void showRateDialog() {
        if(!ensurePrefs()) return;

        if(hasStartCountMatch()) {
            RatingDialog ratingDialog = RatingDialog.newInstance();
            ratingDialog.setListener(new RatingDialog.RatingListener() {
                @Override
                public void onRate() {
                    try {
                        // Opens the store app's market link; if starting it throws, the web store
                        // page is tried instead, and either way the user is marked as not to be
                        // asked again.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch(Exception e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    } finally {
                        prefs.edit().putBoolean("prefDontShowAgain", true).apply();
                        if(handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                    }
                }

                @Override
                public void onLater() {
                    // Choosing later does not set the opt-out flag, so the dialog can return at a
                    // future start count still in the list.
                    clearFeatureFlags();

                    if(handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                }

                @Override
                public void onNo() {
                    // Declining sets the same opt-out flag as rating does.
                    prefs.edit().putBoolean("prefDontShowAgain", true).apply();

                    if(handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                }
            });

            ratingDialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Returns false with no activity. It loads prefs on first use and returns false on that call
     * if the user opted out. Once prefs is loaded the flag is not checked here, so resume() does
     * that check itself. Also creates the handler that pause() and the dialog buttons clear.
     */
    private boolean ensurePrefs() {
        if(activity == null) {
            return false;
        }

        if(prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = activity.getApplicationContext().getSharedPreferences("FootballTipPref", 0);
            if(prefs.getBoolean("prefDontShowAgain", false)) {
                return false;
            }
        }

        if(handler == null) {
            handler = new Handler();
        }

        return true;
    }

    private boolean hasStartCountMatch() {
        // The counter defaults to 0 when never recorded, which is not in the 1..100 list, so no
        // dialog can show before the first recordAppStart().
        int startCount = prefs.getInt("prefStartUseCount", 0);
        if(removeStartCount(startCount, true)) {
            return true;
        }

        return false;
    }

    private void clearFeatureFlags() {
        if(!ensurePrefs()) return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("prefUseTrucTiep");
        editor.remove("prefUseKetQua");
        editor.remove("prefUseThongKe");
        editor.remove("prefUseGiaiTri");
        editor.remove("prefUseTuVanSo");
        editor.remove("prefNapNganLuong");
        editor.remove("prefMuaTheCao");
        editor.remove("prefMuaVip");
        editor.apply();
    }

    /**
     * Produces the JSON text "[1,2,...,100]", the default set of start counts at which the dialog
     * may show.
     */
    private String buildStartList() throws JSONException {
        ArrayList<Integer> startCounts = new ArrayList<Integer>();
        for(int i = 1; i <= 100; i++) {
            startCounts.add(i);
        }

        JSONArray arrResult = new JSONArray(startCounts);

        return arrResult.toString();
    }

    public void recordAppStart() {
        if(!ensurePrefs()) {
            return;
        }

        // Feature flags are cleared on every recorded start before the counter moves; for example,
        // a stored count of 4 becomes 5.
        clearFeatureFlags();

        int startCount = prefs.getInt("prefStartUseCount", 0) + 1;
        prefs.edit().putInt("prefStartUseCount", startCount).apply();
    }

    /**
     * Cancels anything queued on the handler and drops it; ensurePrefs() makes a new one on the
     * next use.
     */
    public void pause() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void resume() {
        if(activity == null) {
            return;
        }

        // Loading prefs here, before calling showRateDialog(), means the opt-out check below runs
        // on every resume, unlike in ensurePrefs().
        if(prefs == null) {
            prefs = activity.getApplicationContext().getSharedPreferences("FootballTipPref", 0);
        }

        if(!enabled || prefs.getBoolean("prefDontShowAgain", false)) {
            return;
        }

        showRateDialog();
    }
}

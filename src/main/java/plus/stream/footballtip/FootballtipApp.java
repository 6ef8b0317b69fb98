/*
 * Application object that watches the lifecycle of every activity and keeps app-wide state. It
 * registers itself for lifecycle callbacks in attachBaseContext and records the latest
 * BaseActivity on create and resume. It keeps a foreground flag tied to StreamActivity2. On each
 * activity start it makes sure FootballTipService is running, or that the WebSocketManager
 * connection is up when the service already runs. Start, stop, pause and resume events are passed
 * to one optional ActivityListener. A force-restart preference saved on TRIM_MEMORY_COMPLETE, just
 * before the process exits, is consumed on the next resume, which then restarts through Navigator.
 */
package plus.stream.footballtip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;

import plus.stream.footballtip.activities.BaseActivity;
import plus.stream.footballtip.activities.StreamActivity2;
import plus.stream.footballtip.network.WebSocketManager;
import plus.stream.footballtip.services.FootballTipService;
import plus.stream.footballtip.support.AppUtils;
import plus.stream.footballtip.util.Logger;
import plus.stream.footballtip.util.Navigator;
import plus.stream.footballtip.util.PreferenceStore;

public class FootballtipApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Log tag passed to Logger for the lifecycle messages below.
     */
    private static final String TAG = "KQLApplication";
    
    /**
     * Assigned at the end of onCreate; until then getInstance triggers Navigator.restartApp.
     */
    private static FootballtipApp      instance;
    /**
     * Last BaseActivity seen in onActivityCreated or onActivityResumed; onActivityDestroyed does
     * not clear it.
     */
    private        BaseActivity        currentActivity;
    /**
     * At most one listener; setListener replaces the previous one, and null disables forwarding.
     */
    private        ActivityListener    listener;
    /**
     * Set when a StreamActivity2 starts and cleared when a StreamActivity2 is destroyed, or
     * changed through setForeground.
     */
    private        boolean             foreground = false;
    /**
     * Reused to start and stop FootballTipService; stopFootballService resets it to null, so the
     * next start builds a new one.
     */
    private        Intent   serviceIntent;
    /**
     * True after any activity pauses; false again after a resume that does not trigger a forced
     * restart.
     */
    public         boolean  paused;
    
    /**
     * While instance is still null, Navigator.restartApp is called first, then the field is
     * returned as it stands.
     */
    public static FootballtipApp getInstance() {
        if ( null == instance ) {
            Navigator.restartApp();
        }
        
        return instance;
    }
    
    public FootballtipApp() {
        paused = false;
    }
    
    @Override
    protected void attachBaseContext( Context base ) {
        super.attachBaseContext( base );
        
        // Registration happens here, before onCreate, so the callbacks are in place before any
        // activity is created.
        registerActivityLifecycleCallbacks( this );
    }
    
    public boolean isForeground() {
        return foreground;
    }
    
    /**
     * Stops FootballTipService. When no intent is held, a new explicit intent for the same service
     * class is built, because stopService matches by component. The field is cleared afterwards,
     * so onActivityStarted creates a fresh intent next time.
     */
    public void stopFootballService() {
        if ( null != serviceIntent ) {
            Logger.log( TAG, "intent service not null => Stop service" );
        } else {
            Logger.log( TAG, "intent service null => recreate intent and stop service" );
            serviceIntent = new Intent( getApplicationContext(), FootballTipService.class );
        }
        
        stopService( serviceIntent );
        serviceIntent = null;
    }
    
    /**
     * Same pattern as getInstance: restartApp is called when no BaseActivity has been recorded
     * yet, then the field is returned.
     */
    public BaseActivity getCurrentActivity() {
        if ( null == currentActivity ) {
            Navigator.restartApp();
        }
        
        return currentActivity;
    }
    
    @Override
    public void onActivityCreated( Activity activity, Bundle bundle ) {
        // Only BaseActivity subclasses replace currentActivity; other activity types leave the
        // previous value.
        if ( null != activity && activity instanceof BaseActivity )
            currentActivity = ( BaseActivity ) activity;
    
        assert activity != null;
        // Screen size is re-read for every activity that is created.
        AppUtils.readScreenSize( activity.getWindowManager() );
    }
    
    @Override
    public void onActivityDestroyed( Activity activity ) {
        Logger.log( TAG, activity.getClass().getSimpleName() + " destroyed" );
        
        // Only the destruction of a StreamActivity2 clears foreground; other activities do not
        // touch it.
        if ( activity instanceof StreamActivity2 ) {
            this.foreground = false;
        }
    }
    
    @Override
    public void onActivityPaused( Activity activity ) {
        // paused is set before the keyboard is handled and before the listener is told.
        paused = true;
        Logger.log( TAG, activity.getClass().getSimpleName() + " pause" );
        
        // An activity whose keyboard is shown has it toggled away on pause.
        if ( activity instanceof BaseActivity && ( ( BaseActivity ) activity ).keyboardShown ) {
            AppUtils.toggleKeyboard( activity );
        }
        
        if ( null != listener )
            listener.onPaused( activity );
    }
    
    @Override
    public void onActivityResumed( Activity activity ) {
        try {
            // This check runs before anything else. The flag is cleared before restarting, so the
            // restart happens only once. The early return skips updating paused and
            // currentActivity and skips the listener.
            if ( PreferenceStore.getBoolean( "pref_fbtapp_force_restart" , false ) ) {
                PreferenceStore.saveBoolean( "pref_fbtapp_force_restart" , false );
                Navigator.restartApp();
                return;
            }
    
            paused = false;
            assert activity != null;
            if ( activity instanceof BaseActivity )
                currentActivity = ( BaseActivity ) activity;
        
            if ( null != listener )
                listener.onResumed( activity );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivitySaveInstanceState( Activity activity , Bundle bundle ) {
        Logger.log( TAG, activity.getClass().getSimpleName() + " save instance state" );
    }
    
    @Override
    public void onActivityStarted( Activity activity ) {
        Logger.log( TAG, activity.getClass().getSimpleName() + " start" );

        // Runs on every activity start, not just the first. If the service is not running it is
        // started, reusing serviceIntent or building one from the activity's application context.
        // If it is running, the socket is reconnected when WebSocketManager reports it as
        // disconnected.
        if ( !isServiceRunning( FootballTipService.class ) ) {
            Logger.log( TAG, activity.getClass().getSimpleName() + ": service not running => start service" );
    
            if ( null == serviceIntent )
                serviceIntent = new Intent( activity.getApplicationContext(), FootballTipService.class );

            getApplicationContext().startService( serviceIntent );
        } else {
            Logger.log( TAG, activity.getClass().getSimpleName() + ": service already running => check socket connection..." );
    
            if ( !WebSocketManager.getInstance().isConnected() ) {
                Logger.log( TAG, activity.getClass().getSimpleName() + ": service running but socket not connected" );
                WebSocketManager.getInstance().connect();
            } else {
                Logger.log( TAG, activity.getClass().getSimpleName() + ": service and socket work fine" );
            }
        }
    
        // foreground is set after the service check and before the listener hears about the start.
        if ( activity instanceof StreamActivity2 )
            foreground = true;
    
        if ( null != listener )
            listener.onStarted( activity );
    }
    
    @Override
    public void onActivityStopped( Activity activity ) {
        Logger.log( TAG, activity.getClass().getSimpleName() + " stop" );
        
        if ( null != listener )
            listener.onStopped( activity );
    }
    
    @Override
    @SuppressLint( "HardwareIds" )
    public void onCreate() {
        super.onCreate();
        
        // Fresco is initialized here, before any activity inflates the drawee views used in the
        // adapters.
        Fresco.initialize( getApplicationContext() );
        AppUtils.initFacebook( this );
        
        // A failure to activate Facebook app events is printed and ignored, so startup goes on to
        // set instance.
        try {
            AppEventsLogger.activateApp( this );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        
        // instance is assigned last, so any getInstance call made during the steps above still
        // sees null.
        instance = this;
    }
    
    @Override
    public void onTrimMemory( int level ) {
        Logger.log( "onTrimMemory" , "" + level );
        
        // Every level except TRIM_MEMORY_COMPLETE is only logged, then handed to the superclass.
        switch ( level ) {
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                break;
            
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                // mark for a restart on the next resume, then kill the process
                PreferenceStore.saveBoolean( "pref_fbtapp_force_restart" , true );
                // System.exit does not return, so for this level the break and the super call
                // below are never reached.
                System.exit( 0 );
                break;
            
            default:
                break;
        }
        
        super.onTrimMemory( level );
    }
    
    /**
     * Looks for the class name in ActivityManager's running-services list, asking for up to
     * Integer.MAX_VALUE entries. Returns false when no ActivityManager is available or no entry
     * matches. The method is synchronized on the application instance.
     */
    private synchronized boolean isServiceRunning( Class<?> serviceClass ) {
        ActivityManager activityManager = ( ActivityManager ) getSystemService( Context.ACTIVITY_SERVICE );
        if ( null != activityManager ) {
            for ( ActivityManager.RunningServiceInfo service : activityManager.getRunningServices( Integer.MAX_VALUE ) ) {
                if ( serviceClass.getName().equals( service.service.getClassName() ) ) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void setListener( ActivityListener listener ) {
        this.listener = listener;
    }
    
    public void setForeground( boolean foreground ) {
        this.foreground = foreground;
    }
    
    /**
     * Receives events from the lifecycle callbacks above. onResumed is skipped when a forced
     * restart is taken or when an exception is caught before it.
     */
    public interface ActivityListener {
        void onStarted( Activity activity );
    
        void onStopped( Activity activity );
    
        void onPaused( Activity activity );
    
        void onResumed( Activity activity );
    }
}

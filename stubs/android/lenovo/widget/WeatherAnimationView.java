/*
 * Stand-in for the system's animated weather view, which the widget layouts name and the device
 * supplies. It runs only under Robolectric: it keeps the values the widgets set and draws nothing.
 */
package android.lenovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.RemoteViews;

@RemoteViews.RemoteView
public class WeatherAnimationView extends View {
    private int weatherDelay;
    private int weatherInterval;
    private int weatherType = -1;
    private boolean running;

    public WeatherAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RemotableViewMethod
    public void setWeatherDelay(int delay) {
        weatherDelay = delay;
    }

    @RemotableViewMethod
    public void setWeatherInterval(int interval) {
        weatherInterval = interval;
    }

    @RemotableViewMethod
    public void setWeatherType(int type) {
        weatherType = type;
    }

    @RemotableViewMethod
    public void startRun(boolean run) {
        running = run;
    }

    /** -1 until a widget sets a type. */
    public int getWeatherType() {
        return weatherType;
    }

    public boolean isRunning() {
        return running;
    }
}

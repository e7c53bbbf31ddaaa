/*
 * Stand-in for the home screen that hosts the widgets: it runs only under Robolectric, where it
 * extends Robolectric's AppWidgetManager shadow so that an update for a whole provider reaches
 * every placed widget of that provider, as a launcher's host does.
 */
package home;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}

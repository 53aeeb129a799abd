/*
 * Keeps one shared manager that forwards destroy, refresh and hide to the current FloatingView.
 * Each call runs only when both the view and the activity are set, and refresh and hide also skip
 * a finishing activity.
 */
package com.ixvilia.floating;

import android.app.Activity;

import com.ixvilia.floating.view.FloatingView;

public class FloatingViewManager
{
    /**
     * The JVM builds the instance when getInstance first touches this holder class, so creation is
     * lazy and thread-safe without locking.
     */
    private static class InstanceHolder
    {
        private static final FloatingViewManager instance = new FloatingViewManager();
    }

    public static FloatingViewManager getInstance()
    {
        return InstanceHolder.instance;
    }

    private FloatingViewManager()
    {
    }

    private static FloatingView currentView;

    private Activity activity;

    public void destroy()
    {
        if (currentView == null || activity == null)
            return;
        // The view is refreshed one last time before it is destroyed, and the static reference is
        // cleared so later calls return early.
        currentView.refresh();
        currentView.destroy();
        currentView = null;
    }

    public void refresh()
    {
        if (currentView == null) return;
        if (!currentView.isShown()) return;
        if (activity == null|| activity.isFinishing()) return;
        currentView.refresh();
    }

    public void hide()
    {
        if (currentView == null) return;
        if (activity == null|| activity.isFinishing()) return;
        currentView.hide();
    }

}

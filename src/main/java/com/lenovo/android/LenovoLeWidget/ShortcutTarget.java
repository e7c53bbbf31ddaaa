package com.lenovo.android.LenovoLeWidget;

/**
 * The Component which identifies an Activity.
 */
public final class ShortcutTarget {

    /**
     * The identifier of the application package containing the required Activity.
     */
    public String packageName = null;
    /**
     * The identifier of the Activity to call.
     */
    public String className = null;

    /**
     * Both names null means no target, which is what loadShortcut returns for a "--" slot.
     */
    ShortcutTarget() {
        this.packageName = null;
        this.className = null;
    }

    ShortcutTarget(String pn, String cn) {
        this.packageName = pn;
        this.className = cn;
    }
}

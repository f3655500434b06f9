package android.databinding;

/**
 * Written by hand in place of the class that the data binding compiler generates into the app;
 * ViewDataBinding reads the app's minimum SDK from it.
 */
class DataBinderMapper {
    /**
     * API level 14 is Android 4.0; this is the lowest SDK the app supports.
     */
    public static final int TARGET_MIN_SDK = 14;
}

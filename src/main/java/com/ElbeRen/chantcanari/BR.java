package com.ElbeRen.chantcanari;

/** The ids of the bindable variables, as the data binding compiler would generate them. */
public class BR {
    /**
     * Id 0 stands for all variables at once in data binding. The ids must stay distinct.
     */
    public static final int _all = 0;
    public static final int title = 1;
    public static final int toolbarColor = 2;
}

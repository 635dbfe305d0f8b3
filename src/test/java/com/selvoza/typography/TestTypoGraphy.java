package com.selvoza.typography;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests run it (robolectric.properties): each test starts with ButterKnife's click
 * debounce open, since the runnable that reopens it dies with the previous test's main looper.
 */
public class TestTypoGraphy extends TypoGraphy {

    @Override
    public void onCreate() {
        super.onCreate();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }
}

package com.selvoza.typography;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests run it (robolectric.properties): each test starts with ButterKnife's click
 * debounce open, since the runnable that reopens it dies with the previous test's main looper, and
 * with a new EventBus, so that the activities of earlier tests receive none of its events.
 */
public class TestTypoGraphy extends TypoGraphy {

    @Override
    public void onCreate() {
        super.onCreate();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // With the field null, EventBus.getDefault() builds a new instance on its next call.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}

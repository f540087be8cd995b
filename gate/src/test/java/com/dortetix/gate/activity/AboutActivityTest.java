package com.dortetix.gate.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dortetix.gate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionName() {
        // setup() runs the full create, start and resume, so the version text is filled in as on a
        // real launch.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.versionname)).getText().toString());
    }
}

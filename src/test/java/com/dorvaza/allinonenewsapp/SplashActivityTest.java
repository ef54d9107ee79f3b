package com.dorvaza.allinonenewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.dorvaza.utils.AppConfig;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstLaunchFetchesDetailsAndOpensLogin() {
        SplashActivity a = start(SplashActivity.class);
        Intent i = next(a);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("", i.getStringExtra("from"));
        assertNotNull(AppConfig.itemAbout);
    }
}

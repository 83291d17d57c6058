package com.velvivan.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velvivan.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ClinicServer server;

    @Before
    public void startService() throws Exception {
        server = TestSupport.startService();
    }

    @After
    public void stopService() {
        server.stop();
    }

    @Test
    public void signInOpensClinicDetail() {
        Intent next = TestSupport.signIn(TestSupport.OWNER, TestSupport.OWNER_PASSWORD);
        assertEquals(ClinicDetail.class.getName(), next.getComponent().getClassName());
    }
}

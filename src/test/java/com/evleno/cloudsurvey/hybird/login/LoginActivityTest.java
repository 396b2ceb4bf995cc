package com.evleno.cloudsurvey.hybird.login;

import static org.junit.Assert.assertEquals;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginOpensMainScreen() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        assertEquals("zhangsan", EvlenoApplication.getUserInfo().getLoginName());
        assertEquals(1, main.getIntent().getIntExtra("index", 0));
    }
}

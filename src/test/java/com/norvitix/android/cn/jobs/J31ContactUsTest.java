/*
 * Drives the contact form end to end. Each test reaches ContactUsActivity by clicking the contact
 * tile on SettingsActivity, then types into the form's fields and presses submit. The first test
 * fills every field and expects the thank-you message and the activity finishing. The second
 * presses submit after each field in turn and expects the message for the first field still
 * missing or malformed, in the order name, email, type, content.
 */
package com.norvitix.android.cn.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.Screens;
import com.norvitix.android.cn.TestApp;
import com.norvitix.android.cn.activity.setting.ContactUsActivity;
import com.norvitix.android.cn.activity.setting.SettingsActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J31: contact us, from the settings page; question types from the asset contact_us.properties. */
@RunWith(RobolectricTestRunner.class)
public class J31ContactUsTest {
    /**
     * Set afresh by openForm before each test, so neither test sees the other's input.
     */
    private Activity form;

    @Before
    public void openForm() throws Exception {
        TestApp.ready();
        Activity settings = Screens.start(SettingsActivity.class);
        settings.findViewById(R.id.contact_us_grid).performClick();
        form = Screens.follow(settings, 300);
        // Guards the rest, because every later lookup by id on form would otherwise run against
        // another screen's layout.
        assertTrue(form instanceof ContactUsActivity);
    }

    @Test
    public void sendsAnEnquiry() throws Exception {
        Screens.type(form, R.id.name, "李雷");
        Screens.type(form, R.id.email, "lilei@example.com");
        Screens.pick(form, R.id.type, 1);
        Screens.type(form, R.id.content, "鼎香小笼的电话号码已更改。");
        assertEquals(Arrays.asList("联系我们", "姓名", "李雷", "电邮地址", "lilei@example.com", "查询类别", "餐厅资料更正"),
                Screens.texts(form).subList(0, 7));
        // Exactly one text on the screen carries the picked type's label.
        assertEquals(1, Collections.frequency(Screens.texts(form), "餐厅资料更正"));
        assertEquals("谢谢！你的查询已送出，我们会尽快回复。", Screens.ok(form, R.id.submit_btn).get(0));
        // A successful send closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void checksEachFieldInTurn() throws Exception {
        assertEquals("请输入姓名", Screens.ok(form, R.id.submit_btn).get(0));
        Screens.type(form, R.id.name, "李雷");
        assertEquals("请输入电邮地址", Screens.ok(form, R.id.submit_btn).get(0));
        // A value without an @ passes the empty check but fails the format check, so the email
        // message changes rather than moving on to the type.
        Screens.type(form, R.id.email, "lilei.example.com");
        assertEquals("电邮地址格式不正确", Screens.ok(form, R.id.submit_btn).get(0));
        Screens.type(form, R.id.email, "lilei@example.com");
        assertEquals("请选择查询类别", Screens.ok(form, R.id.submit_btn).get(0));
        // Any picked position clears the type check; position 0 is enough to move on to the
        // content message.
        Screens.pick(form, R.id.type, 0);
        assertEquals("请输入查询内容", Screens.ok(form, R.id.submit_btn).get(0));
        // Every failed check leaves the form open.
        assertTrue(!form.isFinishing());
    }
}

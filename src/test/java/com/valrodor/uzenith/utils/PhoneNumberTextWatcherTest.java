package com.valrodor.uzenith.utils;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login dialog's phone field: digits grouped 3-4-rest, a trailing space trimmed on delete. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTextWatcherTest {

    @Test
    public void groupsDigitsAndTrimsTrailingSpaceOnDelete() {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        View clear = new View(RuntimeEnvironment.getApplication());
        phone.addTextChangedListener(new PhoneNumberTextWatcher(phone, clear));

        phone.setText("13812345678");
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());

        phone.setText("1381");
        assertEquals("138 1", phone.getText().toString());

        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("138", phone.getText().toString());

        phone.setText("");
        assertEquals(View.GONE, clear.getVisibility());
    }
}

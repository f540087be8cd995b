package com.dortetix.gate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.R;
import com.dortetix.gate.entity.CardInfo;
import com.dortetix.gate.entity.CardUnclockInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    /**
     * Saves a card valid from yesterday to tomorrow, so today always falls inside its validity; a
     * failed save stops the test here.
     */
    private static void card(String number, String lastName, String status) {
        CardInfo card = new CardInfo();
        card.setCardNumber(number);
        card.setRoomNumber("0101");
        card.setLastName(lastName);
        card.setCardStatus(status);
        // One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, kept in long by the L.
        long day = 24L * 3600 * 1000;
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        card.setValid_start(ymd.format(new Date(System.currentTimeMillis() - day)));
        card.setValid_end(ymd.format(new Date(System.currentTimeMillis() + day)));
        assertTrue(card.save());
    }

    @Test
    public void listsSearchesAndUnlocksByLongPress() {
        card("A001", "Li", "1");
        card("A002", "Wang", "0");
        card("A003", "Zhao", "1");
        GateApplication.getInstance().recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "1230101");
        CardActivity cards = Robolectric.buildActivity(CardActivity.class).setup().get();
        TextView count = cards.findViewById(R.id.listcount);
        ListView list = cards.findViewById(R.id.cardlist);
        EditText search = cards.findViewById(R.id.search_edit);
        // The count reads matching/total: an empty search matches all three saved cards.
        assertEquals("3/3", count.getText().toString());

        // Searching "Li" leaves one of the three, the total stays 3, and the clear icon appears
        // once the field has text.
        search.setText("Li");
        assertEquals("1/3", count.getText().toString());
        assertNotNull("clear icon shown", search.getCompoundDrawables()[2]);

        // Lets the list lay out its rows first; until then getChildAt(0) has no row to press.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.card_layout).performLongClick();
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());
        // Keeps the last broadcast with this action, which must ask to open.
        Intent last = null;
        for (Intent intent : shadowOf(cards.getApplication()).getBroadcastIntents()) {
            if ("com.menmo.gate.UNLOCK_PLAYER".equals(intent.getAction())) {
                last = intent;
            }
        }
        assertTrue(last.getBooleanExtra("open", false));
        // The long-pressed row, A001, is logged exactly once as a passed unlock.
        List<CardUnclockInfo> logs = DataSupport.findAll(CardUnclockInfo.class);
        assertEquals(1, logs.size());
        assertEquals("A001", logs.get(0).getSponsor());
        assertEquals("pass", logs.get(0).getUnlock());

        // Gives the field a size so the touch at x=399 of a 400-wide field lands on the right-hand
        // drawable, where the clear icon sits.
        search.layout(0, 0, 400, 60);
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 399, 30, 0));
        assertEquals("clear icon empties the search", "", search.getText().toString());
        assertEquals("3/3", count.getText().toString());
        assertNull(search.getCompoundDrawables()[2]);
    }
}

package com.dortetix.gate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.entity.CardInfo;
import com.dortetix.gate.entity.CardUnclockInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card rules and unlock logs of CardManagerUtil over the LitePal replacement. */
@RunWith(RobolectricTestRunner.class)
public class CardManagerUtilTest {

    private GateApplication app;
    private final CardManagerUtil cards = CardManagerUtil.getInstance();

    @Before
    public void setUp() {
        app = (GateApplication) RuntimeEnvironment.getApplication();
        cards.creatCardDB();
    }

    /** A card valid from today+from to today+to (days). */
    public static CardInfo card(String number, String status, int from, int to) {
        CardInfo card = new CardInfo();
        card.setCardNumber(number);
        card.setCardStatus(status);
        // Days become milliseconds in long: from * 86400000L for from = -10 is -864,000,000 ms.
        card.setValid_start(TimeUtil.ms2Date(System.currentTimeMillis() + from * 86400000L, "yyyyMMdd"));
        card.setValid_end(TimeUtil.ms2Date(System.currentTimeMillis() + to * 86400000L, "yyyyMMdd"));
        return card;
    }

    @Test
    public void savingKeepsOneRowPerCardNumber() {
        cards.saveOrUpdateCardsInfoToDB(new ArrayList<>(Arrays.asList(card("A", "0", -1, 1), card("B", "1", -1, 1))));
        // Saving card A again must not add a row: two rows remain, the A row now after B and with
        // status "1".
        cards.saveCardsInfoToDB(new ArrayList<>(Arrays.asList(card("A", "1", -1, 1))));
        List<CardInfo> all = DataSupport.findAll(CardInfo.class);
        assertEquals(2, all.size());
        assertEquals("B", all.get(0).getCardNumber());
        assertEquals("1", all.get(1).getCardStatus());
        assertTrue(cards.isCardExist("A"));
        assertFalse(cards.isCardExist("C"));
    }

    @Test
    public void opensOnlyInsideTheValidityWithStatusOne() {
        cards.saveCardsInfoToDB(new ArrayList<>(Arrays.asList(card("OK", "1", -1, 1), card("OFF", "0", -1, 1),
                card("OLD", "1", -10, -1), card("NEW", "1", 1, 10))));
        // A card opens only with status "1" and today inside its validity; ended yesterday,
        // starting tomorrow or unknown all fail.
        assertTrue(cards.isCardValid("OK"));
        assertFalse(cards.isCardValid("OFF"));
        assertFalse(cards.isCardValid("OLD"));
        assertFalse(cards.isCardValid("NEW"));
        assertFalse(cards.isCardValid("NONE"));
    }

    @Test
    public void logsEachKindOfUnlock() {
        cards.saveCardsInfoToDB(new ArrayList<>(Arrays.asList(card("OK", "1", -1, 1), card("OFF", "0", -1, 1))));
        // Commid 801 comes from the number 801100; the OFF card fails on its status 0, and the tel
        // unlock is logged as failed because false is passed.
        assertTrue(cards.saveUnclockInfo("face", "OK", "801100", "/p/face.jpg"));
        assertFalse(cards.saveUnclockInfo("OFF", "801100", "/p/card.jpg"));
        assertTrue(cards.saveSerialCardUnclockInfo("OK", "802100", "0", "/p/serial.jpg"));
        assertFalse(cards.saveTelUnclockInfo("1001", "801100", "1", false, ""));

        List<String> logs = new ArrayList<>();
        for (CardUnclockInfo log : DataSupport.findAll(CardUnclockInfo.class)) {
            logs.add(log.getType() + " " + log.getSponsor() + " " + log.getIn_out() + " " + log.getUnlock() + " "
                    + log.getCommid() + " " + log.getPhoto_path() + " " + log.getStatus());
        }
        // Each row reads type, sponsor, in_out, unlock, commid, photo path and status; new rows
        // have status 0.
        assertEquals(Arrays.asList("face OK 1 pass 801 /p/face.jpg 0", "card OFF 1 fail 801 /p/card.jpg 0",
                "card OK 0 pass 802 /p/serial.jpg 0", "tel 1001 1 fail 801  0"), logs);

        // Each card swipe asks for a photo.
        List<String> photos = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (GateApplication.ACTION_UNLOCK_TAKEPICTURE.equals(intent.getAction())) {
                photos.add(intent.getStringExtra("commid"));
            }
        }
        // Only the two card logs ask for a photo, with the card number in the commid extra, in the
        // order they were logged.
        assertEquals(Arrays.asList("OFF", "OK"), photos);
    }

    @Test
    public void commidIsTheNumberPrefix() {
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "803100");
        // The commid is the first three characters of a number longer than three; if they are not
        // digits the local number's prefix is used, and 0 when that fails too, as for a short or
        // null number.
        assertEquals(801, cards.getCommid("801100"));
        assertEquals(803, cards.getCommid("ab1100"));
        assertEquals(0, cards.getCommid("801"));
        assertEquals(0, cards.getCommid(null));
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "abc100");
        assertEquals(0, cards.getCommid("ab1100"));
    }

    private static void log(String time, int status) {
        CardUnclockInfo log = new CardUnclockInfo();
        log.setUnlock_time(time);
        log.setStatus(status);
        // The sponsor carries time/status so each row can be told apart in the asserts.
        log.setSponsor(time + "/" + status);
        assertTrue(log.save());
    }

    @Test
    public void uploadListIsNewerOrNotUploaded() {
        log("2020-01-01 10:00:00", 1);
        log("2020-01-01 10:00:00", 0);
        log("2030-01-01 10:00:00", 1);
        // An empty time returns every log.
        assertEquals(3, cards.getUnclockList("").size());
        // With a time, only logs newer than it or with status 0 are returned: the old row with
        // status 1 is left out.
        List<CardUnclockInfo> list = cards.getUnclockList("2024-01-01 00:00:00");
        assertEquals(2, list.size());
        assertEquals("2020-01-01 10:00:00/0", list.get(0).getSponsor());
        assertEquals("2030-01-01 10:00:00/1", list.get(1).getSponsor());
    }
}

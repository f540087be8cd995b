package com.dortetix.gate;

import static org.junit.Assert.assertEquals;

import com.dortetix.gate.entity.CardUnclockInfo;
import com.dortetix.gate.util.CardManagerUtil;
import com.dortetix.gate.util.CardManagerUtilTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card swipe: GateCardManager answers by the card rules and logs a serial card unlock. */
@RunWith(RobolectricTestRunner.class)
public class GateCardManagerTest {

    @Test
    public void swipeIsCheckedAndLogged() {
        GateApplication app = (GateApplication) RuntimeEnvironment.getApplication();
        // The stored number becomes gate_tel in every unlock log.
        app.recordUserinfo(GateApplication.LOCALNAMESAVEKEY, "801100");
        CardManagerUtil.getInstance().saveCardsInfoToDB(new ArrayList<>(Arrays.asList(
                CardManagerUtilTest.card("OK", "1", -1, 1), CardManagerUtilTest.card("OFF", "0", -1, 1))));
        final List<String> answers = new ArrayList<>();
        GateCardManager.CardResult result = new GateCardManager.CardResult() {
            @Override
            public void result(String id, boolean open, boolean known) {
                answers.add(id + " " + open + " " + known);
            }
        };
        GateCardManager manager = new GateCardManager(app, null);
        manager.checkCardInfos("1", "OK", result);
        manager.checkCardInfos("0", "OFF", result);
        // An unknown card is answered as neither open nor known, and is still logged as a failed
        // unlock.
        manager.checkCardInfos("1", "NONE", result);
        assertEquals(Arrays.asList("OK true true", "OFF false true", "NONE false false"), answers);

        List<String> logs = new ArrayList<>();
        for (CardUnclockInfo log : DataSupport.findAll(CardUnclockInfo.class)) {
            logs.add(log.getType() + " " + log.getSponsor() + " " + log.getIn_out() + " " + log.getUnlock() + " "
                    + log.getGate_tel());
        }
        // Logs follow the swipe order; in_out is the first argument of checkCardInfos.
        assertEquals(Arrays.asList("card OK 1 pass 801100", "card OFF 0 fail 801100", "card NONE 1 fail 801100"), logs);
    }
}

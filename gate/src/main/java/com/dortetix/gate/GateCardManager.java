package com.dortetix.gate;

import android.content.Context;

import com.dortetix.gate.util.CardManagerUtil;

/**
 * Checks a card swiped on a serial keypad by CardManagerUtil's rules and records it as a serial
 * card unlock.
 */
public class GateCardManager {

    private String photoPath;

    public GateCardManager(Context context, String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * @param cid    in/out mark of the swipe ("1" in, "0" out)
     * @param cardId the card number read
     * @param result told the card number, whether the door opens and whether the card is known
     */
    public void checkCardInfos(String cid, String cardId, CardResult result) {
        CardManagerUtil util = CardManagerUtil.getInstance();
        boolean known = util.isCardExist(cardId);
        String gateTel = GateApplication.getInstance().getUserInfo(GateApplication.LOCALNAMESAVEKEY);
        boolean open = util.saveSerialCardUnclockInfo(cardId, gateTel, cid, photoPath);
        if (result != null) {
            result.result(cardId, open, known);
        }
    }

    public interface CardResult {
        void result(String id, boolean open, boolean known);
    }
}

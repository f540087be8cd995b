/*
 * Keeps the card table and the unlock log in a LitePal database behind one shared instance. Card
 * checks look up rows by a_cardnumber: isCardExist only tests presence, while isCardValid also
 * checks the validity window and the status. The public save methods end in the String-result
 * SaveUnlockLogs. It stamps the current time, derives commid from the gate phone, broadcasts a
 * picture request for card records and inserts the row. getUnclockList reads the log back by date.
 */
package com.dortetix.gate.util;

import android.content.Intent;

import com.dortetix.gate.GateApplication;
import com.dortetix.gate.entity.CardInfo;
import com.dortetix.gate.entity.CardUnclockInfo;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class CardManagerUtil {

    private CardManagerUtil() {
    }


    /**
     * Holder idiom: ClassHolder is loaded on the first call, so the single instance is created
     * lazily, and class loading makes that creation thread-safe.
     */
    public static CardManagerUtil getInstance() {
        return ClassHolder.instance;
    }

    /**
     * 初始化数据库 并把相关表创建出来
     */
    public void creatCardDB() {
        // LitePal creates the mapped tables when the database is first opened here.
        Connector.getDatabase();
    }

    /**
     * 保存卡信息到数据库
     *
     * @param cardInfoArray 传递的卡信息列表
     */
    public void saveCardsInfoToDB(ArrayList<CardInfo> cardInfoArray) {
        // Inserts each card as given, without looking for an existing row with the same number.
        for (CardInfo cardInfo : cardInfoArray) {
            cardInfo.save();
        }
    }
    public void saveOrUpdateCardsInfoToDB(ArrayList<CardInfo> cardInfoArray){
        for(CardInfo cardInfo:cardInfoArray){
            List<CardInfo> cardInfos = DataSupport.where("a_cardnumber = ?",cardInfo.getCardNumber()).
                    find(CardInfo.class);
            cardInfo.save();

        }
    }

    /**
     * 卡是否在卡信息列表中
     *
     * @return true:输入的卡在卡信息列表表中 false:输入的卡不在卡信息列表表中
     */
    public boolean isCardExist(String card) {
        // Exact match on a_cardnumber; one or more matching rows count as present.
        List<CardInfo> cardInfos = DataSupport.where("a_cardnumber = ?", card).find(CardInfo.class);
        return !cardInfos.isEmpty();
    }

    /**
     * 卡是否有效
     * 1.在卡信息列表中
     * 2.当前时间在有效期(开始时间至结束时间)内
     * 3.卡状态为"1"
     *
     * @return true:有效,开锁  false:无效,不开锁
     */
    public boolean isCardValid(String cardnum) {
        boolean valid = false;
        List<CardInfo> cardInfos = DataSupport.where("a_cardnumber = ?", cardnum).find(CardInfo.class);

        boolean isCardExist = !cardInfos.isEmpty();
        if (isCardExist) {
            //如果在卡信息表中  判断开锁时间是否在范围内
            CardInfo cardInfo = cardInfos.get(0);

            long currentTime = System.currentTimeMillis();
            long startTime = TimeUtil.TransLongTimeYMD(cardInfo.getValid_start());
            long endTime = TimeUtil.TransLongTimeYMD(cardInfo.getValid_end());
            // Both bounds are inclusive, and the converted start and end are compared directly
            // with System.currentTimeMillis(); the card also needs status "1" to pass.
            if (currentTime >= startTime && currentTime <= endTime) {
                //如果当前时间在有效时间段内
                valid = cardInfos.get(0).getCardStatus().equals("1");
            } else {
                valid = false;
            }

        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * 保存开锁记录
     * @param  type          开锁方式
     * @param  sponsor       临老人关卡名字(也可以是其他任意标识符,如设备的序列号,MAC地址等等)
     * @param  gate_tel      关卡电话
     * @param  photoPath     拍摄的现场照片路径
     * @return 是否成功保存开锁记录
     */
    public boolean saveUnclockInfo(String type, String sponsor, String gate_tel, String photoPath) {
        /*in_out 当前开关门状态，true：进, false:出（仅对串口模块）*/
        return SaveUnlockLogs(type, sponsor, gate_tel, "1", isCardValid(sponsor), photoPath);
    }

    /**
     * 简化[刷卡]开锁记录保存
     * @param  sponsor       临老人关卡名字(也可以是其他任意标识符,如设备的序列号,MAC地址等等)
     * @param  gate_tel      关卡电话
     * @param  photoPath     拍摄的现场照片路径
     * @return 是否成功保存开锁记录
     */
    public boolean saveUnclockInfo(String sponsor, String gate_tel, String photoPath) {
        // Card swipes go through the four-argument overload, so the record is "pass" only when
        // isCardValid(sponsor) holds, and in_out is fixed at "1".
        return saveUnclockInfo("card", sponsor, gate_tel, photoPath);
    }

    /**
     * 保存 [刷卡进出]开锁记录
     * @param  sponsor   临老人关卡名字(也可以是其他任意标识符,如设备的序列号,MAC地址等等)
     * @param  gate_tel  关卡电话
     * @param  in_out    是 1 进 还是 0 出
     * @param  photoPath 拍摄的现场照片路径
     * @return 是否成功保存开锁记录
     */
    public boolean saveSerialCardUnclockInfo( String sponsor, String gate_tel, String in_out, String photoPath) {
        // Same validity rule as a plain swipe, but in_out comes from the caller ("1" in, "0" out).
        return SaveUnlockLogs("card", sponsor, gate_tel, in_out, isCardValid(sponsor), photoPath);
    }

    /**
     * 保存[电话]开锁记录
     * @param  sponsor   临老人关卡名字(也可以是其他任意标识符,如设备的序列号,MAC地址等等)
     * @param  gate_tel  电话
     * @param  unclock   是否开锁
     * @param  photoPath 拍摄的现场照片路径
     * @return 是否成功保存开锁记录
     */
    public boolean saveTelUnclockInfo( String sponsor, String gate_tel, String in_out, boolean unclock, String photoPath) {
        // Phone unlocks skip the card lookup; the caller decides pass or fail through unclock.
        return SaveUnlockLogs("tel", sponsor, gate_tel, in_out, unclock, photoPath);
    }

    /**
     * @param  type      "tel":电话 "card":卡
     * @param  sponsor   临老人关卡名字(也可以是其他任意标识符,如设备的序列号,MAC地址等等)
     * @param  unclock   是否开锁
     * @param  photoPath 拍摄的现场照片路径
     * @return 是否成功保存开锁记录
     */
    private boolean SaveUnlockLogs(String type,
                                   String sponsor,
                                   String gate_tel,
                                   String in_out,
                                   boolean unclock,
                                   String photoPath) {
        // The result is true only when the row was saved and unclock was true. A stored "fail"
        // record therefore still returns false, and LockerServer relies on this to decide whether
        // to open the door.
        boolean issave = false;
        if (unclock) {
            issave = SaveUnlockLogs(type, sponsor, gate_tel, in_out, "pass", photoPath);
            issave = issave && unclock;
        } else {
            issave = SaveUnlockLogs(type, sponsor, gate_tel, in_out, "fail", photoPath);
            issave = issave && unclock;
        }
        return issave;
    }

    /**
     *
     * @param  type       "tel":电话   "card":卡
     * @param  sponsor    临老人关卡名字(也可以是其他任意标识符,如设备的序列号,MAC地址等等)
     * @param  gate_tel   关卡电话
     * @param  in_out     是 1 进 还是 0 出
     * @param  unlock     开锁状态 "pass" 通过  "fail"不通过
     * @param  photoPath  拍照保存路径
     * @return 是否成功保存
     */
    public boolean SaveUnlockLogs(String type,
                                   String sponsor,
                                   String gate_tel,
                                   String in_out,
                                   String unlock,
                                   String photoPath) {
        // Builds one log row; the time string uses yyyy-MM-dd HH:mm:ss, which getUnclockList
        // depends on for ordering.
        CardUnclockInfo cardUnclockInfo = new CardUnclockInfo();
        cardUnclockInfo.setUnlock_time(TimeUtil.getCurrentTimeFormatStr("yyyy-MM-dd HH:mm:ss"));
        cardUnclockInfo.setSponsor(sponsor);
        cardUnclockInfo.setCommid(getCommid(gate_tel));
        cardUnclockInfo.setGate_tel(gate_tel);
        cardUnclockInfo.setIn_out(in_out);
        cardUnclockInfo.setType(type);
        cardUnclockInfo.setPhoto_path(photoPath);
        cardUnclockInfo.setUnlock(unlock);

        //[刷卡] 发送拍照广播
        if (type.equals("card")) {
            Intent intent = new Intent(GateApplication.ACTION_UNLOCK_TAKEPICTURE);

            //保存开锁时间(yyyy-MM-dd HH:mm:ss)
            intent.putExtra("time", cardUnclockInfo.getUnlock_time());

            //关卡编号
            intent.putExtra("commid", cardUnclockInfo.getSponsor());

            //发送(接收端用registerReceiver监听GateApplication.ACTION_UNLOCK_TAKEPICTURE)
            GateApplication.getContext().sendBroadcast(intent);
        }

        //保存到数据库
        return cardUnclockInfo.save();
    }

    /**
     * Parses the first three characters of gate_tel as the id, e.g. "0571234" gives "057" and so
     * 57. Null input, or input of three characters or fewer, gives 0. A non-numeric prefix falls
     * back to the local name saved under LOCALNAMESAVEKEY. The recursion ends there, because in
     * the second call gate_tel equals localName and the result is 0.
     */
    public int getCommid(String gate_tel) {
        int commid = 0;
        if (gate_tel != null && gate_tel.length() > 3) {

            String strCommId = gate_tel.substring(0, 3);

            try {
                commid = Integer.parseInt(strCommId);
            } catch (NumberFormatException e) {
                // 本机号码的前缀也不是数字时为0
                String localName = GateApplication.getInstance().getUserInfo(GateApplication.LOCALNAMESAVEKEY);
                commid = gate_tel.equals(localName) ? 0 : getCommid(localName);
                return commid;
            }
        }
        return commid;
    }

    /**
     *
     * @return 所有的开锁信息列表
     *
     * @param lastUnlockDate
     */
    public List<CardUnclockInfo> getUnclockList(String lastUnlockDate) {
        // An empty date returns the whole log; null throws NullPointerException. Otherwise it
        // returns rows newer than lastUnlockDate or still with status "0". unlock_time is text in
        // yyyy-MM-dd HH:mm:ss form, which orders correctly under string comparison, so
        // lastUnlockDate must use the same form.
        if (lastUnlockDate.isEmpty())
            return DataSupport.findAll(CardUnclockInfo.class);
        else {
            return DataSupport.where("unlock_time > ? or status = ?",lastUnlockDate,"0").find(CardUnclockInfo.class);
        }
    }


    private static class ClassHolder {
        private static CardManagerUtil instance = new CardManagerUtil();
    }
}

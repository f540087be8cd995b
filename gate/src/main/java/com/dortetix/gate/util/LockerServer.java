/*
 * Answers JSON requests that arrive over UDP on the given port, and drives face-recognition
 * unlocks. doService logs the sender and returns the JSON string that handle builds. Requests with
 * a tranCode are group-id queries or camera messages shown as toasts. Requests without one are
 * unlock requests from the local face module. They are checked against the card table through
 * CardManagerUtil, logged with a photo copied through FileManagerUtil, and reported through
 * unclockStatus.
 */
package com.dortetix.gate.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.Toast;

import com.dortetix.gate.GateApplication;
import com.nortator.comm.AbstractUdpServer;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对局域网中本机指定端口供接入的udp服务进行维护
 */
public class LockerServer extends AbstractUdpServer {
    public LockerServer(int port, int bufferSizeOfByte) {
        super(port,bufferSizeOfByte);
    }

    @Override
    protected String doService(String strReceived) {
        // serverPacket is inherited from AbstractUdpServer and holds the datagram being served.
        InetAddress clientIP = serverPacket.getAddress();
        int port=serverPacket.getPort();
        System.out.println("客户端地址："+clientIP.toString()+":"+port);
        try {
            JSONObject reqjsonObject = new JSONObject(strReceived);
            reqjsonObject.optString("userID", "");
        } catch (Exception e) {
            System.out.println("解析\"" + strReceived + "\"数据失败！" + e.toString());
        }

        System.out.println("udp收到处理数据："+strReceived);
        return handle(strReceived);
    }

    private String handle(String strReceived) {
        JSONObject response = new JSONObject();
        JSONObject jo = null;
        // Null, empty or unparseable input yields the empty object "{}".
        if(strReceived!=null && !strReceived.isEmpty()){
            try {
                jo = new JSONObject(strReceived);
                String tranCode=getJsonStr(jo,"tranCode");
                switch (tranCode){
                    case "L_GRPID":
                        String userInfoStr = GateApplication.getInstance().getUserInfo(GateApplication.LOCALNAMESAVEKEY);
                        response.put("tranCode","L_GRPID");
                        // groupID is the first three characters of the local name, or empty when
                        // no name is saved.
                        response.put("groupID",userInfoStr.isEmpty()?"":userInfoStr.substring(0,3));
                        break;
                    // The two camera codes only toast rtnMsg and echo tranCode; an unknown
                    // tranCode leaves the response empty.
                    case "L_OPCAM":
                        String rtnMsg=getJsonStr(jo,"rtnMsg");
                        toast(rtnMsg);
                        response.put("tranCode",tranCode);
                        break;
                    case "L_STCAM":
                        response.put("tranCode",tranCode);
                        String workingStatu=getJsonStr(jo,"rtnMsg");
                        toast(workingStatu);
                        break;
                }
                // getJsonStr returns "" for a missing key, so a request without tranCode is
                // treated as an unlock request.
                if(tranCode.isEmpty()){
                    String userID = getJsonStr(jo, "userID");
                    String recType = getJsonStr(jo, "recType");
                    //只受理本机人脸模块(回环地址)发来的开锁请求
                    if(!userID.isEmpty() && serverPacket.getAddress().isLoopbackAddress()){
                        boolean isExist = CardManagerUtil.getInstance().isCardExist(userID);
                        if(isExist){
                            //userID与卡信息表中某行的卡号相符
                            String imgUri=getJsonStr(jo, "imgUri");
                            // The face module's image name x.png is mapped to x_c.png before
                            // copying.
                            imgUri=imgUri.replace(".png","_c.png");
                            String copyPhotoPath = FileManagerUtil.getInstance().getPhotoPath();
                            // Copies, then shrinks in place: getimage rewrites copyPhotoPath as a
                            // JPEG of about 100 KB.
                            FileManagerUtil.getInstance().copyFile(imgUri, copyPhotoPath);
                            FileManagerUtil.getInstance().getimage(copyPhotoPath);
                            //保存开锁记录
                            boolean issave=CardManagerUtil.getInstance().saveUnclockInfo("face",userID, GateApplication.getInstance().getUserInfo(GateApplication.LOCALNAMESAVEKEY), !copyPhotoPath.isEmpty() ? copyPhotoPath : imgUri);
                            // issave is true only when the log row saved and isCardValid(userID)
                            // passed, because saveUnclockInfo routes through the boolean
                            // SaveUnlockLogs. The unlock broadcast is sent only then.
                            if(issave) {
                                //开锁
                                GateApplication.getInstance().sendBroadcast(new Intent("com.dortetix.geservice.action.unlock_action").putExtra("fromface", true));
                            }
                            // Reports the outcome to the remote service and the serial broadcast
                            // whether or not the door opened.
                            unclockStatus(issave);
                            try {
                                response.put("userID",userID);
                                // rtnCode "01" depends only on the card existing; issave does not
                                // change the reply.
                                response.put("rtnCode","01");
                                response.put("rtnMsg", "authorized");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            unclockStatus(isExist);
                            try {
                                response.put("userID",userID);
                                response.put("rtnCode","00");
                                response.put("rtnMsg", "unauthorized");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        System.out.println("udp实时返回的数据："+response.toString());
        return response.toString();
    }


    /** Shows the text on the main thread: handle runs on the UDP server's thread, which has no looper. */
    private void toast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GateApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns "" for a null object, a missing key or a failed read, so callers can test isEmpty
     * instead of null.
     */
    public String getJsonStr(JSONObject jo,String key){
        if(jo==null)
            return "";
        if(jo.has(key)){
            try {
                return jo.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Sets the status on the remote service first; if that throws RemoteException, the broadcast
     * is skipped too.
     */
    public void unclockStatus(boolean unlocked){
        try {
            GateApplication.getInstance().remoteService.setUnlockStatus(unlocked);
            Intent intent = new Intent(GateApplication.ACTION_SERIAL_BYTE_CLOCK);
            intent.putExtra("clock", unlocked);
            GateApplication.getContext().sendBroadcast(intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

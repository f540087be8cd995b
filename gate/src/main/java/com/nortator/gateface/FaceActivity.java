/*
 * Runs a camera-driven face-recognition gate as an Android fragment. On creation it loads
 * parameters, starts a UDP command server with a self-pinging heartbeat monitor, trains an LBPH
 * recognizer from face images on storage and opens the OpenCV camera view. Each camera frame goes
 * through detectAndRecFace, which finds faces with a cascade classifier, scores each one against
 * the local model, draws the result and, on a local match, sends an unlock message to a lock
 * server over UDP. After more than LOCAL_REJECT_MAX_TIMES local misses, the face is sent to a
 * cloud identification service group by group, and the lock server's reply to a cloud unlock can
 * add the face to the training set. The unlockToken and isCloudRecPermit flags are cleared after
 * each unlock or cloud attempt and set again by sleeping threads, which limits how often either
 * path fires.
 */
package com.nortator.gateface;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.face.cloud.CloudFaceManagement;
import com.nortator.face.cloud.utils.AuthService;
import com.nortator.face.cloud.utils.FileUtil;
import com.nortator.utils.ConfigBuilder;
import com.nortator.utils.HttpHelper;
import com.nortator.utils.JsonParser;
import com.nortator.utils.MathUtil;
import com.nortator.utils.ParasLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.client.config.RequestConfig;
import org.dom4j.DocumentException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.JavaCameraView;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.face.LBPHFaceRecognizer;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.Objdetect;
import org.opencv.videoio.VideoCapture;

import altevex.utils.config.XmlParser;

public class FaceActivity extends Fragment
{
    private static final String TAG = "FaceActivity";

    /**
     * Static and filled from the "identifyUri" parameter by setCloudParasByConfig; cloudFaceRec
     * passes it to CloudFaceManagement.identifyFace as the service address.
     */
    private static String CLOUD_IDENTIFY_URI = "";
    /**
     * Written from a background thread in setCloudParasByConfig, so a cloud request made before
     * that thread finishes still carries the initial value.
     */
    private static String ACCESS_TOKEN = "";

    /**
     * Set to true in initParas only when isAutoModel reads "true" (any case), and nothing shown
     * sets it back; when true, a cloud-identified face that does not trigger an unlock is written
     * into the training set.
     */
    private static boolean IS_CLOUD_IMAGE_AUTO_MODEL = false;

    /**
     * Set twice: first from the XML config in initParas, then overwritten in init from the
     * "facecameratype" preference (default 0), so the preference wins. In startScan, 0 and unknown
     * values select one camera and 1 or 2 select the other.
     */
    private int CAMERA_INDEX;

    /**
     * Upper bound on training images per user ID; addUserImg2Model picks the new file's index in
     * the range this allows.
     */
    private int MAX_IMAGE_NUM_PER_ID =5;
    private String TRAINED_MODEL_FILE;
    private String CASCADE_CLASSIFIER_FILE;
    private String TRAINED_PIC_DIR;
    private String FR_FILE_FILTER;
    /**
     * Comma-separated file suffixes; trainModel accepts files ending in any of them, and
     * addUserImg2Model appends the whole value as the suffix of a new training file.
     */
    private String MODEL_FILE_FILTER;

    /**
     * The local match limit is THRESHOLD_BASE_VAL * THRESHOLD_LOCAL_CRITICALPOINT_VAL; for example
     * 100 and 0.6 accept distances in (0, 60]. The cloud critical point is compared directly with
     * the cloud score (>=).
     */
    private int THRESHOLD_BASE_VAL;
    private double THRESHOLD_LOCAL_CRITICALPOINT_VAL;
    private double THRESHOLD_CLOUD_CRITICALPOINT_VAL;

    /**
     * Every face crop is resized to this width and height before local prediction and before being
     * stored for training, so training and probe images match in size.
     */
    private double TRAINED_PIC_SIZE_HEIGHT;
    private double TRAINED_PIC_SIZE_WIDTH;
    /**
     * Only read when absoluteFaceSize is still 0 as a frame arrives; the camera listener normally
     * sets that size to 30% of the frame height first.
     */
    private Float MINIMAL_CAPTURED_FACE_SIZE_RATIO;

    private String LOCKSERVER_IP = "localhost";
    private int LOCKSERVER_PORT = 81;
    /**
     * Receive timeout in milliseconds for MsgSender.sendMsg; a reply that arrives later ends in a
     * SocketTimeoutException.
     */
    private int MAX_WAIT_TIME_OF_LOCKSERVER = 500;
    /**
     * UDP port of MsgReceiver; MsgReceiverMonitor also sends its heartbeats here through
     * localhost.
     */
    private int MY_SERVER_PORT = 9001;
    private int PULSE_INTERVAL = 50;
    /**
     * Number of heartbeats that may go unanswered; missedPulseCount must exceed it before the
     * receiver is restarted.
     */
    private int MAX_PERMIT_MISSED_MSG_COUNT = 5;
    /**
     * judgeLocalScore sends a face to the cloud only once currentRejectedTimes is greater than
     * this.
     */
    private int LOCAL_REJECT_MAX_TIMES = 100;

    /**
     * Delays in milliseconds after the XML unit is applied. LOCAL_ACCEPT_DELAY_TIME takes only a
     * unit from the config, so its 5 becomes 5000 with "ss", 300000 with "mm", and stays 5 when no
     * unit is given.
     */
    private int CLOUD_ACCEPT_DELAY_TIME = 5;
    private int LOCAL_ACCEPT_DELAY_TIME = 5;
    private int CLOUD_REJECT_DELAY_TIME = 1;

    /**
     * Cloud group IDs tried in order; index 0 is replaced by the gate code when an L_GRPCHG
     * message arrives or syncGroupID learns one.
     */
    private String[] GROUPS = null;
    private String CLOUD_GATE_URI = "";
    /**
     * Folder, suffix and pixel size of the temporary image uploaded for cloud identification.
     */
    private String CLOUD_IMAGE_DIR = "";
    private String CLOUD_IMAGE_SUFFIX = "";
    private int CLOUD_IMAGE_WIDTH = 0;
    private int CLOUD_IMAGE_HEIGHT = 0;

    private boolean IS_CLOUD_RECOGNITION_ON = false;
    private boolean IS_LOCAL_RECOGNITION_ON = false;
    private boolean DEBUG = false;


    /**
     * Filled from the "username" in Dortetix.json (minus its last 7 characters), or later from an
     * L_GRPCHG message or syncGroupID when still empty.
     */
    private String GATE_CODE = "";
    /**
     * Local misses since the last cloud attempt or local unlock. displayScore increments it and
     * judgeLocalScore compares it with LOCAL_REJECT_MAX_TIMES.
     */
    private int currentRejectedTimes = 0;

    /**
     * Toggled from the options menu; while false, matches are still drawn but no unlock message is
     * sent.
     */
    private volatile boolean autoUnlock = true;
    /**
     * Set only by the camera listener callbacks, so startScan and stopScan report the state those
     * callbacks have reached.
     */
    private volatile boolean cameraActive = false;
    /**
     * Face count from the most recent frame; stopScan(true) refuses to close the camera while it
     * is above 0.
     */
    private volatile int curDetectedFaceCount=0;
    private String lastOpenedDir = "";
    /**
     * False while trainModel runs and when no training file was found; localFaceRecognition
     * returns {-1, 0} instead of predicting while it is false.
     */
    boolean isModelReady = false;
    private Mat loadedImg = null;
    /**
     * Copy of the last resized grayscale face, overwritten for every face in every frame.
     */
    private Mat capturedImg = null;
    /**
     * Minimum face side in pixels passed to detectMultiScale; 0 makes detectAndRecFace derive it
     * from MINIMAL_CAPTURED_FACE_SIZE_RATIO.
     */
    private  int absoluteFaceSize;
    /**
     * Incremented once per heartbeat the monitor sends and reset to 0 when parseMessage receives
     * L_SVRPS, so it counts heartbeats that went unanswered.
     */
    private volatile int missedPulseCount =0;

    /**
     * Maps each recognizer label to its training file name, such as 3 -> "u01_2.png"; the
     * displayed name is the part before the last "_".
     */
    private HashMap<Integer, String> names = new HashMap<Integer, String>();
    /**
     * Maps a user ID to the image indexes already used in its training file names;
     * addUserImg2Model reads it to choose the next index.
     */
    private HashMap<String, ArrayList<Integer>> label2imageIndexes = new HashMap<String, ArrayList<Integer>>();

    private ArrayList<String> modelFileNames = new ArrayList<String>();
    /**
     * Cleared by delayAfterCloudRec and set again by its sleeping thread, so only one cloud
     * attempt runs per delay window.
     */
    private volatile boolean isCloudRecPermit = true;

    /**
     * Inflated in onCreateView; startScan looks up the camera view inside it, so it must be set
     * before init runs.
     */
    private View contentView = null;
    private CascadeClassifier faceCascade;
    private VideoCapture capture;
    private LBPHFaceRecognizer faceRecognizer = null;
    ScheduledExecutorService delFileService = null;
    ConfigBuilder configBuilder = null;
    /**
     * Cleared by unlockGate and restored by UnlockTokenController after LOCAL_ACCEPT_DELAY_TIME,
     * so one unlock is sent per window however many frames match.
     */
    private volatile boolean unlockToken = true;
    /**
     * Folder for the images published with each unlock; deleteExpiredFiles purges it every
     * PUBLISH_FILE_RESERVE_TIME minutes.
     */
    private String PUBLISH_LOCATION = "";
    private int PUBLISH_FILE_RESERVE_TIME = 5;


    static {
        // Loads the bundled OpenCV native libraries when the class loads, before any Mat or
        // classifier is created; a failure is only logged.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "OpenCV not loaded");
        }
        else
        {
            Log.d(TAG, "OpenCV loaded");
        }
    }

    /**
     * Appends val to the index list for label, creating the list on first use; duplicate indexes
     * are kept.
     */
    private void addImageIndex(String label, Integer val) {

        if (label2imageIndexes.containsKey(label)) {
            ArrayList<Integer> arr = label2imageIndexes.get(label);
            arr.add(val);
            label2imageIndexes.put(label, arr);

        } else {
            ArrayList<Integer> arr = new ArrayList<Integer>();
            arr.add(val);
            label2imageIndexes.put(label, arr);
        }
    }

    /**
     * Keeps the files whose name has an "_" before the first "." with a numeric part between them:
     * "u01_3.png" is kept, while "u01.png" and "u01_a.png" are dropped.
     */
    private ArrayList<File> filterModelFiles(File[] candidateList) {
        ArrayList<File> list = new ArrayList<File>();

        for (File f : candidateList) {
            String temp = f.getName();

            // Both indexOf calls find the first occurrence, so the checked part runs from the
            // first "_" to the first ".".
            if (temp.contains("_") && temp.contains(".") && temp.indexOf("_") < temp.indexOf("."))

            {
                String tempStr = temp.substring(temp.indexOf("_") + 1, temp.indexOf("."));
                tempStr = tempStr == null ? "" : tempStr;

                if (MathUtil.isNumeric(tempStr)) {
                    list.add(f);
                }
            }

        }

        return list;
    }

    /**
     * Order matters: config resources and parameters come first because every later step reads the
     * ports, paths and thresholds initParas sets. The recognizer must exist before trainModel, and
     * training runs before the camera delivers frames. Exceptions propagate to onActivityCreated.
     */
    public void init() throws Exception {

        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        configBuilder = new ConfigBuilder(getActivity(), rootPath);
        configBuilder.buildAppResources();
        initParas(rootPath);

        // The receiver gets its own single-thread executor; MsgReceiverMonitor may later replace
        // it with a new receiver on a plain thread.
        msgReceiverService = Executors.newSingleThreadExecutor();
        msgReceiverService.execute(msgReceiver = new MsgReceiver(MY_SERVER_PORT));

        monitorService = Executors.newSingleThreadExecutor();
        monitorService.execute(msgReceiverMonitor =
                new MsgReceiverMonitor(MAX_PERMIT_MISSED_MSG_COUNT, PULSE_INTERVAL));
        setCloudParasByConfig();

        // The preference value replaces the camera index just read from the XML config.
        SharedPreferences preferences = getActivity().getSharedPreferences("gate_data", Context.MODE_PRIVATE);
        CAMERA_INDEX = preferences.getInt("facecameratype", 0);
        faceRecognizer = LBPHFaceRecognizer.create();


        // Training happens before startCamera, so the first frames already see isModelReady.
        trainModel();
        startCamera();

        // First run is immediate, then once every PUBLISH_FILE_RESERVE_TIME minutes, which is also
        // the age limit passed to the purge.
        delFileService = Executors.newSingleThreadScheduledExecutor();
        delFileService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                deleteExpiredFiles();

            }
        }, 0, PUBLISH_FILE_RESERVE_TIME, TimeUnit.MINUTES);

    }

    /**
     * Passes the age limit in milliseconds: a reserve time of 5 minutes becomes 5 * 60 * 1000 =
     * 300000.
     */
    public void deleteExpiredFiles() {
        Log.d(TAG, "定时删除推送文件");
        FileUtil.deleteExpiredFiles(PUBLISH_LOCATION, PUBLISH_FILE_RESERVE_TIME * 60 * 1000);

    }

    /**
     * Static, so the token and URI are shared by every instance. The URI is set at once; the token
     * is fetched on a one-shot thread, and shutdown lets that task finish before the thread ends.
     * Also called by handleCloudError when the cloud reports a token problem.
     */
    private static void setCloudParasByConfig() {
        Log.d(TAG, "获取云token开始...");

        CLOUD_IDENTIFY_URI = ParasLoader.getParameter("identifyUri");
        ExecutorService tempExecutor = Executors.newSingleThreadExecutor();
        tempExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ACCESS_TOKEN = AuthService.getAuth(
                        ParasLoader.getParameter("defaultAk").trim(),
                        ParasLoader.getParameter("defaultSk").trim());

                Log.d(TAG, "获取token：" + (ACCESS_TOKEN != null && !ACCESS_TOKEN.isEmpty() ? "成功" : "失败"));
            }
        });
        tempExecutor.shutdown();
    }

    /**
     * Asks the server for a token and identify URI with a C_APS request; if HttpHelper.test() is
     * true it returns without sending. Listed crypto and I/O errors are only logged and leave both
     * statics unchanged.
     */
    private static void setCloudParasByHttp() throws JSONException {

        String msg =
                "{" +
                        "\"tranCode\":\"C_APS\"" + "," +
                        "\"rtnUri\":\"\"" + "," +
                        "\"clientID\":\"gateClient\"" + "," +
                        "\"data\":{}" +
                        "}";

        try {
            Log.d(TAG, "向云服务器发送报文请求token：" + msg);

            if(HttpHelper.test()) return;

            String rtnStr = HttpHelper.sendDataByHttps(msg);
            JsonParser.parse(rtnStr );
            // JsonParser keeps the parsed reply, so the two getKeyValue calls read from the
            // document parsed just above.
            ACCESS_TOKEN = (String) JsonParser.getKeyValue("accessToken");
            CLOUD_IDENTIFY_URI = (String) JsonParser.getKeyValue("identifyUri");

        } catch (UnrecoverableKeyException | InvalidKeyException | KeyManagementException
                | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | CertificateException
                | SignatureException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException
                | IOException e) {

            Log.e(TAG, "设置云参数失败：" + e.toString());
        }
    }

    /**
     * One UDP request and reply to a target address. As a Runnable it sends from its own thread;
     * sendMsg can also be called directly to wait for the reply.
     */
    class MsgSender implements Runnable {
        private String targetAddr;
        private int targetPort;
        private String msg;
        private Mat curFace;

        public MsgSender(String targetAddr, int targetPort, String msg, Mat curFace) {
            this.targetAddr = targetAddr;
            this.targetPort = targetPort;
            this.msg = msg;
            this.curFace = curFace;
        }

        /**
         * Sends msg as one datagram and blocks for a single reply of at most 1024 bytes or until
         * MAX_WAIT_TIME_OF_LOCKSERVER elapses. A timeout surfaces as an IOException, and the
         * socket is closed in every case.
         */
        public String sendMsg() throws IOException {
            InetAddress addre = InetAddress.getByName(targetAddr);
            byte[] buffer = msg.getBytes();
            byte[] receiveData = new byte[1024];
            DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, addre, targetPort);
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);

            DatagramSocket datagramSocket = null;
            try {
                datagramSocket = new DatagramSocket();
                datagramSocket.setSoTimeout(MAX_WAIT_TIME_OF_LOCKSERVER);
                datagramSocket.send(sendPacket);
                datagramSocket.receive(receivePacket);
                return new String(receivePacket.getData(), 0, receivePacket.getLength());
            } finally {
                if (datagramSocket != null && !datagramSocket.isClosed()) {
                    datagramSocket.close();
                }
            }

        }

        /**
         * Only messages containing "cloud" have their reply checked for user validation;
         * heartbeat, camera and local unlock messages discard it.
         */
        @Override
        public void run() {
            String rtnStr = null;
            try {
                rtnStr = sendMsg();
            } catch (IOException ioe) {
                System.out.println("接收锁服务信息报错:" + ioe.toString());
            }

            if (rtnStr != null && rtnStr.length() > 0 && msg.contains("cloud")) {
                checkValidateOfUser(rtnStr, curFace);
            }

        }
    }

    /**
     * A reply adds the face to the model only when it is wrapped in braces, parses as JSON, has
     * rtnCode "01" after trimming and carries a non-empty userID. An empty string from a failed
     * send fails the brace check and does nothing.
     */
    public void checkValidateOfUser(String rtnString, Mat curFace) {
        Log.d(TAG, "用户合法性校验：" + rtnString);

        if (rtnString.startsWith("{") && rtnString.endsWith("}")) {
            JSONObject rtnJson = null;

            try {
                rtnJson = new JSONObject(rtnString);
            } catch (JSONException jsonex) {
                Log.e(TAG, "解析开锁返回信息错误：" + jsonex.toString());

                return;
            }

            String resultCode = rtnJson.optString("rtnCode", "").trim();

            if (resultCode.equals("01"))
            {
                String userID = rtnJson.optString("userID", "");

                if (!userID.equals("")) {
                    addUserImg2Model(userID, curFace);

                }
            }

        }
    }

    /**
     * Stores curFace as a training image named userID_index plus MODEL_FILE_FILTER. The index
     * comes from MathUtil.getMinLackNum over the indexes already used, or from
     * MathUtil.getRandomInt(1, MAX_IMAGE_NUM_PER_ID) when that returns -1, which overwrites an
     * existing image. Failures are logged, never thrown.
     */
    public void addUserImg2Model(String userID, Mat curFace) {
        String newFileNamePattern = "";
        String faceFileName = "";
        Mat smallerFace = null;
        int newIndex = -1;

        try {

            smallerFace = new Mat();
            // Resized to the training size so it matches the images trainModel loads.
            Imgproc.resize(curFace, smallerFace, new Size(TRAINED_PIC_SIZE_WIDTH, TRAINED_PIC_SIZE_HEIGHT));

            newIndex = MathUtil.getMinLackNum(label2imageIndexes.get(userID), MAX_IMAGE_NUM_PER_ID);

            if (newIndex == -1) {
                newIndex = MathUtil.getRandomInt(1, MAX_IMAGE_NUM_PER_ID);
            }

            // With userID "u01", index 2 and filter ".png", the file is TRAINED_PIC_DIR/u01_2.png.
            newFileNamePattern = "_" + newIndex + MODEL_FILE_FILTER;
            faceFileName = TRAINED_PIC_DIR.trim() + "/" + userID + newFileNamePattern;

            // The resolved file must sit directly in TRAINED_PIC_DIR; an ID such as "a/b" or
            // "../x" moves its parent and the image is refused.
            if (!isFileInDir(TRAINED_PIC_DIR.trim(), faceFileName)) {
                Log.e(TAG, "模型更新失败，非法用户ID：" + userID);
                return;
            }

            Log.i(TAG, userID + newFileNamePattern + "建模");
            Imgcodecs.imwrite(faceFileName, smallerFace);

            // A ready model is updated in place with one new label; otherwise a full retrain reads
            // the file just written, together with the rest of the folder.
            if (isModelReady) {
                Log.i(TAG, "模型更新，添加用户:" + userID);
                updateModel(smallerFace, userID + newFileNamePattern);
                addImageIndex(userID, newIndex);

            } else {
                Log.i(TAG, "模型重建");
                trainModel();

            }

        } catch (Exception e) {
            Log.e(TAG, "模型更新失败：" + e.toString());
        }

    }

    /**
     * Read by stopScan to decide whether closing the camera is allowed.
     */
    public int getCurDetectedFaces() {
        return curDetectedFaceCount;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments, so the result is true only
     * when filePath is a direct child of dir. An IOException counts as false.
     */
    private boolean isFileInDir(String dir, String filePath) {
        try {
            File parent = new File(filePath).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(dir).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Handles one received datagram and returns the reply text. Anything not wrapped in braces
     * gets "error syntax". A tranCode starting with "C" is forwarded over HTTPS and the server's
     * answer is returned; other codes are handled locally, and unparsable JSON ends in the default
     * branch because tranCode stays empty.
     */
    private String parseMessage(String msg) {
        JSONObject rtnJson =null;
        String retStr = "error syntax";
        String curTranCode = "";

        if (msg.startsWith("{") && msg.endsWith("}")) {
            try {
                rtnJson = new JSONObject(msg);
                curTranCode = rtnJson.optString("tranCode", "");
            } catch (Exception e) {
                Log.e(TAG,"解析收到的报文\""+msg+"\"数据失败："+e.toString());
            }

            // If forwarding fails, the reply stays "error syntax".
            if (curTranCode.startsWith("C")) {
                try {
                    retStr = HttpHelper.sendDataByHttps(msg);
                } catch (UnrecoverableKeyException | InvalidKeyException | KeyManagementException
                        | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | CertificateException
                        | SignatureException | IOException | NoSuchPaddingException | IllegalBlockSizeException
                        | BadPaddingException e) {

                    Log.e(TAG, "信息\"" + msg + "\"送云失败！" + e.toString());
                }
            } else {
                switch (curTranCode) {
                    case "L_OPCAM":

                        Log.d(TAG, "收到打开视频头报文：" + msg);
                        // When the camera is already active no start is attempted and the reply
                        // stays "error syntax". Otherwise the reply reflects cameraActive at the
                        // moment startScan returns.
                        if (!cameraActive) {
                            retStr = startScan() ? "{\"tranCode\":\"L_OPCAM\",\"rtnCode\":\"AAAAAAA\",\"rtnMsg\":\"camera opened\"}" :
                                    "{\"tranCode\":\"L_OPCAM\",\"rtnCode\":\"ERR0101\",\"rtnMsg\":\"camera open failed\"}";
                        }
                        break;
                    case "L_STCAM":
                        Log.d(TAG, "收到关闭视频头报文：" + msg);

                        // mode "0" forces the close: stopScan(false) skips the check for visible
                        // faces. Without mode, a close is refused while a face is in view.
                        boolean isForceClose =rtnJson.optString("mode","").equals("0");
                        if (cameraActive) {
                            retStr = stopScan(!isForceClose) ? "{\"tranCode\":\"L_STCAM\",\"rtnCode\":\"AAAAAAA\",\"rtnMsg\":\"camera shutdown\"}" :
                                    "{\"tranCode\":\"L_STCAM\",\"rtnCode\":\"ERR0102\",\"rtnMsg\":\"camera shutdown failed\"}";

                        }

                        break;
                    case "L_SVRPS":
                        // Resetting the counter here is what keeps MsgReceiverMonitor from
                        // restarting this receiver.
                        missedPulseCount =0;
                        Log.d(TAG, "收到脉搏检测消息："+msg+"脉搏丢失计时器清零");
                        retStr = "pulse info received";
                        break;

                    case "L_GRPCHG":
                        // An empty or missing groupID leaves GROUPS[0] unchanged, but GATE_CODE is
                        // still overwritten with the empty value.
                        GATE_CODE = rtnJson.optString("groupID", "");

                        if (!GATE_CODE.equals("")) {

                            GROUPS[0] = GATE_CODE;
                        }

                        Log.i(TAG, "更新当前人脸识别组ID为：" + GROUPS[0]);
                        retStr = "groupID changed to " + GATE_CODE;
                        break;
                    default:
                        Log.i(TAG, "收到错误交易码：" + curTranCode);
                        retStr = "invalid tranCode";
                        break;
                }
            }

        }

        return retStr;
    }

    /**
     * Same close logic as L_STCAM, but mode is passed straight to stopScan, so true means refuse
     * while faces are visible. When the camera is inactive, remark is returned as given; tranID is
     * only logged.
     */
    public String closeFaceCamera(String tranID, String remark, boolean mode) {
        Log.d(TAG, "收到关闭视频头报文：" + tranID);

        if (cameraActive) {
            remark = stopScan(mode) ? "{\"tranCode\":\"L_STCAM\",\"rtnCode\":\"AAAAAAA\",\"rtnMsg\":\"camera shutdown\"}" :
                    "{\"tranCode\":\"L_STCAM\",\"rtnCode\":\"ERR0102\",\"rtnMsg\":\"camera shutdown failed\"}";

        }
        return remark;
    }

    /**
     * Test driver that, while running, sends itself an open or close camera message every 15
     * seconds, choosing whichever reverses the current camera state.
     */
    class CameraTest implements Runnable {
        private int pulseInterval = 15000;

        String openCameraMsg = "{\"tranCode\":\"L_OPCAM\"}";
        String closeCameraMsg = "{\"tranCode\":\"L_STCAM\"}";
        String curStr = openCameraMsg;

        @Override
        public void run() {
            while (true) {
                if (cameraActive) {
                    curStr = closeCameraMsg;
                } else {
                    curStr = openCameraMsg;
                }
                System.out.println("发送摄像头测试消息：" + curStr);
                new Thread(new MsgSender("localhost", MY_SERVER_PORT, curStr, null)).start();

                try {
                    Thread.sleep(pulseInterval);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }

        }
    }

    /**
     * Loads every tunable from two sources: the raw "paras" resource into ParasLoader, then the
     * XML config into XmlParser. If the XML cannot be parsed, the method returns early and the
     * fields keep their defaults. A missing key makes the trim call throw, and a non-numeric value
     * throws NumberFormatException; either ends init.
     */
    private void initParas(String rootPath) {
        InputStream is = getResources().openRawResource(R.raw.paras);
        ParasLoader.loadParameters(is);
        // The raw resource is copied into app-private folders named "ts" and "gc", and the
        // resulting paths are stored as parameters under those names; an empty path means the copy
        // failed.
        ParasLoader.putParameter("ts",buildResouceFile(R.raw.ts, "ts", "ts"));
        ParasLoader.putParameter("gc",buildResouceFile(R.raw.ts, "gc", "gc"));

        Log.d(TAG,"云参数个数："+ParasLoader.getAllParas().size());
        Log.d(TAG,"云参数个数："+ParasLoader.getParameter("gc"));
        Log.d(TAG,"云参数个数："+ParasLoader.getParameter("ts"));
        try {
            XmlParser.parse(configBuilder.getConfigPath());
        } catch (DocumentException docEx) {
            Log.e(TAG, "解析配置文件出错：" + docEx.toString());
            return;
        }
        Map<String, String> paraMap = XmlParser.getParas();
        // All file settings below are relative to this folder under external storage.
        String faceDir = rootPath + "/" + getString(R.string.faceRoot) + "/";

        TRAINED_MODEL_FILE = faceDir + paraMap.get("fr-cfg.model.trainedModel").trim();
        Log.d(TAG, "建模文件：" + TRAINED_MODEL_FILE);

        MAX_IMAGE_NUM_PER_ID = Integer.parseInt(paraMap.get("fr-cfg.model.trainedModel->maxImageNumPerID").
                trim());
        Log.d(TAG, "单人建模图片最高限制：" + MAX_IMAGE_NUM_PER_ID + "张");

        CASCADE_CLASSIFIER_FILE = faceDir + paraMap.get("fr-cfg.model.cascadeClassifier").trim();
        Log.d(TAG, "建模模型文件类型：" + CASCADE_CLASSIFIER_FILE);
        // Built here so detectAndRecFace can use it on every frame.
        faceCascade = new CascadeClassifier(CASCADE_CLASSIFIER_FILE);

        TRAINED_PIC_DIR = faceDir + paraMap.get("fr-cfg.model.trainedPicDir").trim();
        Log.d(TAG, "建模源文件目录：" + TRAINED_PIC_DIR);

        FR_FILE_FILTER = paraMap.get("fr-cfg.model.fileFilter.frFileFilter").trim();
        Log.d(TAG, "检测文件类型：" + FR_FILE_FILTER);

        MODEL_FILE_FILTER = paraMap.get("fr-cfg.model.fileFilter.modelFileFilter").trim();
        Log.d(TAG, "建模文件类型：" + MODEL_FILE_FILTER);

        THRESHOLD_BASE_VAL = Integer.parseInt(paraMap.get("fr-cfg.model.threshold->baseValue").trim());
        THRESHOLD_LOCAL_CRITICALPOINT_VAL = Double.parseDouble(
                paraMap.get("fr-cfg.model.threshold->localCriticalPoint").trim());

        THRESHOLD_CLOUD_CRITICALPOINT_VAL = Double.parseDouble(
                paraMap.get("fr-cfg.model.threshold->cloudCriticalPoint").trim());

        Log.d(TAG, "识别阈值：" + THRESHOLD_BASE_VAL + ":" + THRESHOLD_CLOUD_CRITICALPOINT_VAL + ":" + THRESHOLD_LOCAL_CRITICALPOINT_VAL);

        MINIMAL_CAPTURED_FACE_SIZE_RATIO = Float.parseFloat(
                paraMap.get("fr-cfg.model.threshold->minCapturedFaceSizeRatio").trim());
        Log.d(TAG, "人脸采集比例：" + MINIMAL_CAPTURED_FACE_SIZE_RATIO);

        TRAINED_PIC_SIZE_HEIGHT = Double.parseDouble(paraMap.get("fr-cfg.model.trainedPicSize->height").trim());
        TRAINED_PIC_SIZE_WIDTH = Double.parseDouble(paraMap.get("fr-cfg.model.trainedPicSize->width").trim());
        Log.d(TAG, "建模图片尺寸：长" + TRAINED_PIC_SIZE_HEIGHT + ":宽" + TRAINED_PIC_SIZE_WIDTH);

        CLOUD_IMAGE_DIR = faceDir + paraMap.get("fr-cfg.cloud.image->imgDir").trim();
        Log.d(TAG, "云识别图片目录：" + CLOUD_IMAGE_DIR);

        CLOUD_IMAGE_SUFFIX = paraMap.get("fr-cfg.cloud.image->imgSuffix").trim();
        Log.d(TAG, "云识别图片类型：" + CLOUD_IMAGE_SUFFIX);

        CLOUD_IMAGE_HEIGHT = Integer.parseInt(paraMap.get("fr-cfg.cloud.image->height").trim());
        CLOUD_IMAGE_WIDTH = Integer.parseInt(paraMap.get("fr-cfg.cloud.image->width").trim());
        Log.d(TAG, "云识别图片尺寸-》长：" + CLOUD_IMAGE_HEIGHT + "宽：" + CLOUD_IMAGE_WIDTH);

        CLOUD_ACCEPT_DELAY_TIME = Integer.parseInt(paraMap.get("fr-cfg.cloud.acceptedDelayTime").trim());

        String cloudDelayAcceptTimeUnit = paraMap.get("fr-cfg.cloud.acceptedDelayTime->timeUnit");

        // Unit conversion: a value of 3 with "ss" becomes 3000 ms and with "mm" 180000 ms. An
        // unknown unit is logged and leaves the raw number; a missing unit leaves it without a
        // log.
        if (cloudDelayAcceptTimeUnit != null) {
            switch (cloudDelayAcceptTimeUnit.trim()) {
                case "ss":
                    CLOUD_ACCEPT_DELAY_TIME *= 1000;
                    break;
                case "mm":
                    CLOUD_ACCEPT_DELAY_TIME *= 1000 * 60;
                    break;
                default:
                    Log.e(TAG, "错误时间单位for CLOUD_ACCEPT_DELAY_TIME");
                    break;
            }
        }

        Log.d(TAG, "云识别通过后，延迟时间为：" + CLOUD_ACCEPT_DELAY_TIME + "毫秒");

        CLOUD_REJECT_DELAY_TIME = Integer.parseInt(paraMap.get("fr-cfg.cloud.rejectedDelayTime").trim());
        String cloudDelayRejectTimeUnit = paraMap.get("fr-cfg.cloud.rejectedDelayTime->timeUnit");


        if (cloudDelayRejectTimeUnit != null) {
            switch (cloudDelayRejectTimeUnit.trim()) {
                case "ss":
                    CLOUD_REJECT_DELAY_TIME *= 1000;
                    break;
                case "mm":
                    CLOUD_REJECT_DELAY_TIME *= 1000 * 60;
                    break;
                default:
                    Log.e(TAG, "错误时间单位for CLOUD_REJECT_DELAY_TIME");
                    break;
            }
        }

        Log.d(TAG, "云识别失败延迟时间为：" + CLOUD_REJECT_DELAY_TIME + "毫秒");

        String cloudModelFlag = paraMap.get("fr-cfg.cloud->isAutoModel");

        if (cloudModelFlag != null && cloudModelFlag.trim().equalsIgnoreCase("true")) {
            IS_CLOUD_IMAGE_AUTO_MODEL = true;
            Log.d(TAG, "云识别通过后自动建模");
        }

        // Any case of "ON" turns cloud recognition on; any other value turns it off.
        IS_CLOUD_RECOGNITION_ON = paraMap.get("fr-cfg.cloud->cloudPermit").trim().equalsIgnoreCase("ON");

        if (IS_CLOUD_RECOGNITION_ON) {
            Log.d(TAG, "云识别打开");
        } else {
            Log.d(TAG, "云识别关闭");
        }

        LOCAL_REJECT_MAX_TIMES = Integer.parseInt(paraMap.get("fr-cfg.local.localRejectTimes").trim());
        Log.d(TAG, "本地识别不通过的上限为：" + LOCAL_REJECT_MAX_TIMES + "次");

        String timeUnitForlocal = paraMap.get("fr-cfg.local.acceptedDelayTime->timeUnit");

        if (timeUnitForlocal != null) {
            switch (timeUnitForlocal.trim()) {
                case "ss":
                    LOCAL_ACCEPT_DELAY_TIME *= 1000;
                    break;
                case "mm":
                    LOCAL_ACCEPT_DELAY_TIME *= 1000 * 60;
                    break;
                default:
                    Log.e(TAG, "错误时间单位for LOCAL_ACCEPT_DELAY_TIME");
                    break;
            }
        }

        Log.d(TAG, "本地识别通过后，延迟时间为：" + LOCAL_ACCEPT_DELAY_TIME + "毫秒");



        IS_LOCAL_RECOGNITION_ON = paraMap.get("fr-cfg.local->localPermit").trim().equalsIgnoreCase("ON");

        if (!IS_LOCAL_RECOGNITION_ON) {
            // Starting the counter above the limit makes the first face scored after startup go to
            // the cloud when cloud recognition is on.
            currentRejectedTimes = LOCAL_REJECT_MAX_TIMES + 1;
            Log.d(TAG, "本地识别关闭");

        } else {
            Log.d(TAG, "本地识别打开");
        }

        // Unlike the other paths, this value is not trimmed.
        PUBLISH_LOCATION = faceDir + paraMap.get("fr-cfg.publish->location");
        PUBLISH_FILE_RESERVE_TIME = Integer.parseInt(paraMap.get("fr-cfg.publish->reserveTime").trim());
        Log.d(TAG, "本地推送目录为：" + PUBLISH_LOCATION + "->保留时间为:" + PUBLISH_FILE_RESERVE_TIME + "分钟");

        // The gate code comes from the main program's JSON config; a missing file leaves GATE_CODE
        // empty, and syncGroupID can fill it in later.
        try {
            File f = new File(findMainExeConfig());
            Log.d(TAG, "当前门口机配置文件：" + f.getAbsolutePath());

            if (f.exists() && f.isFile()) {
                JsonParser.parse(f);
                GATE_CODE = JsonParser.getKeyValue("username").toString();
                System.out.println(GATE_CODE);
                // the last 7 characters of the username are not part of the gate code
                GATE_CODE = GATE_CODE.substring(0, GATE_CODE.length() - 7);
                System.out.println(GATE_CODE);
            }

        } catch (IOException ioex) {
            System.out.println("解析门口机编码出错：" + ioex.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // A list such as "g1,g2" becomes {"g1", "g2"} and is tried in that order. Without it, the
        // only group is the gate code read just above.
        if (paraMap.get("fr-cfg.client.groupID") != null) {
            GROUPS = paraMap.get("fr-cfg.client.groupID").trim().split(",");
        } else {
            GROUPS = new String[1];
            GROUPS[0] = GATE_CODE;
        }
        Log.d(TAG, "门口机所属编组：" + GROUPS[0]);

        LOCKSERVER_IP = paraMap.get("fr-cfg.client.lockserver->ip").trim();
        Log.d(TAG, "调用方通知IP：" + LOCKSERVER_IP);

        LOCKSERVER_PORT = Integer.parseInt(paraMap.get("fr-cfg.client.lockserver->port").trim());
        Log.d(TAG, "调用方通知端口：" + LOCKSERVER_PORT);

        MAX_WAIT_TIME_OF_LOCKSERVER = Integer.parseInt(
                paraMap.get("fr-cfg.client.lockserver->maxWaitTime").trim());
        Log.d(TAG, "等待调用方反馈最大时延：" + MAX_WAIT_TIME_OF_LOCKSERVER + "毫秒");

        // This value is replaced in init by the saved preference.
        CAMERA_INDEX = Integer.parseInt(paraMap.get("fr-cfg.client.camera->index").trim());
        Log.d(TAG, "人脸采集摄像头编号：" + CAMERA_INDEX);

        MY_SERVER_PORT = Integer.parseInt(paraMap.get("fr-cfg.client.myserver->port").trim());
        Log.d(TAG, "face服务接收调用方报文端口：" + MY_SERVER_PORT);

        MAX_PERMIT_MISSED_MSG_COUNT =
                Integer.parseInt(paraMap.get("fr-cfg.client.myserver->maxPermitMissedMsgCount").trim());
        Log.d(TAG, "face方允许自检报文连续丢失的最大数量：" + MAX_PERMIT_MISSED_MSG_COUNT);

        PULSE_INTERVAL = Integer.parseInt(paraMap.get("fr-cfg.client.myserver->pulseInterval").trim());
        Log.d(TAG, "自检报文发送频率：" + PULSE_INTERVAL + "毫秒");

        // When on, detectAndRecFace writes intermediate images into a "debug" folder under
        // TRAINED_PIC_DIR.
        DEBUG = paraMap.get("fr-cfg->debug").trim().equalsIgnoreCase("ON");

    }

    // Dortetix.json lies three directory levels above the training picture directory
    private String findMainExeConfig() {
        // Cuts the path at its last "/" three times: "/s/face/a/b/pics" becomes "/s/face/a/b",
        // then "/s/face/a", then "/s/face".
        File f = new File(this.TRAINED_PIC_DIR);
        String trainPicDirPath = f.getAbsolutePath();
        System.out.println("图片路径：" + trainPicDirPath);

        int pos = trainPicDirPath.lastIndexOf("/");
        trainPicDirPath = trainPicDirPath.substring(0, pos);
        System.out.println("图片路径：" + trainPicDirPath);
        pos = trainPicDirPath.lastIndexOf("/");
        trainPicDirPath = trainPicDirPath.substring(0, pos);
        System.out.println("图片路径：" + trainPicDirPath);
        pos = trainPicDirPath.lastIndexOf("/");
        trainPicDirPath = trainPicDirPath.substring(0, pos);
        System.out.println("图片路径：" + trainPicDirPath);

        return trainPicDirPath + "/Dortetix.json";
    }

    /**
     * Copies a raw resource into the app-private folder fileLocation under the file name
     * fileFilter, overwriting any earlier copy. Returns the file's absolute path, or an empty
     * string if copying fails.
     */
    public String buildResouceFile(int fileKey, String fileLocation, String fileFilter) {
        InputStream inputStream = getResources().openRawResource(fileKey);
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(inputStream);
            File targetFileLocation = getActivity().getDir(fileLocation, Context.MODE_PRIVATE);

            File tempFile = new File(targetFileLocation, fileFilter);
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            int length = -1;
            byte[] buff = new byte[1024 * 4];

            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((length = in.read(buff)) != -1) {
                out.write(buff, 0, length);
            }

            Log.i(TAG, "拷贝资源文件" + fileFilter + "成功");
            return tempFile.getAbsolutePath();


        } catch (IOException ie) {
            Log.e(TAG, "拷贝资源文件出错" + ie.toString());
            return "";

        } finally {
            try {
                out.close();
                in.close();

            } catch (IOException ie) {
                Log.e(TAG, "关闭资源文件出错" + ie.toString());
            }
        }
    }

    /**
     * Same work as cvCameraViewListener2.onCameraViewStarted, which is the listener startScan
     * gives the camera view. A 480-pixel-high preview gives a minimum face size of 144 pixels.
     */
    public void onCameraViewStarted(int width, int height) {
        Log.d(TAG, "onCameraViewStarted_摄像头启动成功");
        faceImg = new Mat();
        absoluteFaceSize = (int) (height * 0.3);
        cameraActive = true;
    }

    public void onCameraViewStopped() {
        Log.d(TAG, "onCameraViewStopped_摄像头关闭成功。");
        faceImg.release();
        cameraActive = false;
    }

    /**
     * Runs detection on the RGBA frame, which is drawn on in place, and returns it for display.
     */
    public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
        Mat curFrame = inputFrame.rgba();
        detectAndRecFace(curFrame);
        return curFrame;
    }

    /**
     * Field faceImg is allocated and released by the listener; detectAndRecFace declares its own
     * local of the same name.
     */
    private Mat faceImg,faceImgT,faceImgF;

    /**
     * Listener given to the camera view by startScan: it sets cameraActive when the preview starts
     * or stops and sends each frame through detectAndRecFace.
     */
    private CvCameraViewListener2 cvCameraViewListener2 = new CvCameraViewListener2() {

        @Override
        public void onCameraViewStarted(int width, int height) {
            Log.d(TAG, "onCameraViewStarted_摄像头启动成功");
            // Preallocates an RGBA Mat of the preview size, filled with a constant colour.
            faceImg = new Mat(height, width, CvType.CV_8UC4, new Scalar(0, 0, 255));

            // Minimum face side of 30% of the preview height, so faces further from the camera are
            // not detected.
            absoluteFaceSize = (int) (height * 0.3);
            cameraActive = true;
        }

        @Override
        public void onCameraViewStopped() {
            System.out.println("onCameraViewStopped_摄像头关闭成功。");
            faceImg.release();
            cameraActive = false;

        }

        @Override
        public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
            // The returned Mat is what the view displays, so boxes and text drawn during detection
            // appear on screen.
            Mat curFrame = inputFrame.rgba();
            detectAndRecFace(curFrame);
            return curFrame;
        }

    };

    /**
     * Per-frame pipeline: grayscale and equalize, detect faces, then for each face crop from an
     * unmarked copy, normalise, score locally, draw, and decide on unlock or cloud lookup. Called
     * on the camera frame thread, so every blocking call below delays the preview.
     */
    private void detectAndRecFace(Mat mat) {
        if (DEBUG) {
            Imgcodecs.imwrite(TRAINED_PIC_DIR + "/debug/cameraImg.png", mat);
        }

        MatOfRect faces = new MatOfRect();
        Mat grayFrame = new Mat();

        // The cascade runs on an equalized gray image, which evens out lighting differences
        // between frames.
        Imgproc.cvtColor(mat, grayFrame, Imgproc.COLOR_RGBA2GRAY);
        Imgproc.equalizeHist(grayFrame, grayFrame);

        // Fallback when no minimum size is set yet: a 480-row frame with ratio 0.2 gives 96. A
        // result that rounds to 0 leaves the size at 0.
        if (absoluteFaceSize == 0) {
            int height = grayFrame.rows();

            if (Math.round(height * MINIMAL_CAPTURED_FACE_SIZE_RATIO) > 0) {
                absoluteFaceSize = Math.round(height * MINIMAL_CAPTURED_FACE_SIZE_RATIO);
            }
        }

        // Scale step 1.1 between pyramid levels, at least 2 neighbouring hits per face, a square
        // minimum of absoluteFaceSize and no maximum.
        faceCascade.detectMultiScale(grayFrame, faces, 1.1, 2, Objdetect.CASCADE_SCALE_IMAGE, new Size(absoluteFaceSize, absoluteFaceSize),
                new Size());

        Rect[] facesArray = faces.toArray();
        curDetectedFaceCount = facesArray.length;

        Mat faceImg = new Mat();
        // Cloned before any rectangle is drawn, so face crops and the published original image
        // carry no boxes.
        Mat originalFrame = mat.clone();
        for (int i = 0; i < facesArray.length; i++) {
            Imgproc.rectangle(mat, facesArray[i].tl(), facesArray[i].br(), new Scalar(0, 255, 0), 5);

            Rect faceRectangle = new Rect(facesArray[i].tl(), facesArray[i].br());
            // A view into originalFrame covering one detected face.
            faceImg = new Mat(originalFrame, faceRectangle);
            double[] faceScoreArr = new double[0];

            if (DEBUG) {
                Imgcodecs.imwrite(TRAINED_PIC_DIR + "/debug/faceImg.png", faceImg);
            }

            Imgproc.cvtColor(faceImg, faceImg, Imgproc.COLOR_RGBA2GRAY);
            Imgproc.equalizeHist(faceImg, faceImg);

            // OpenCV's Size takes width first, then height.
            Size size = new Size(TRAINED_PIC_SIZE_WIDTH, TRAINED_PIC_SIZE_HEIGHT);
            Mat resizeImage = new Mat();
            Imgproc.resize(faceImg, resizeImage, size);
            capturedImg = resizeImage.clone();
            if (DEBUG) {
                Imgcodecs.imwrite(TRAINED_PIC_DIR + "/debug/faceGrayImg.png", resizeImage);

            }

            // With local recognition off, label -1 is never in names, so each face counts as a
            // local miss and pushes the counter toward the cloud threshold.
            if (!IS_LOCAL_RECOGNITION_ON) {
                faceScoreArr = new double[]{-1, 0};

            } else {
                faceScoreArr = localFaceRecognition(resizeImage);
            }

            // The two frames are passed under fixed keys that displayScore, judgeLocalScore and
            // unlockGate read back.
            HashMap<String, Mat> frameMap = new HashMap<String, Mat>();
            frameMap.put("originalFrame", originalFrame);
            frameMap.put("rectFrame", mat);
            // displayScore must run first: it increments or resets currentRejectedTimes, which
            // judgeLocalScore then compares with the cloud threshold.
            displayScore(frameMap, facesArray[i], faceScoreArr, faceImg, "localScore");

            judgeLocalScore(frameMap, facesArray[i], faceScoreArr, faceImg);

        }
    }

    /**
     * Single-frame variant of the map-based displayScore below: same match rule and overlay, but
     * the unlock publishes just the given Mat as a .jpg.
     */
    private Mat displayScore(Mat mat, Rect curRect, double[] faceScoreArr, Mat resizeImage,String scoreType) {

        if (faceScoreArr.length == 0) {
            return resizeImage;
        }

        double label = faceScoreArr[0];
        double score = faceScoreArr[1];

        String name = "Unknown";

        // A match needs a known label and a distance in (0, base * local critical point].
        if (names.containsKey((int) label) && score > 0 && score <= this.THRESHOLD_BASE_VAL * THRESHOLD_LOCAL_CRITICALPOINT_VAL) {

            String fullName = names.get((int) label);
            name = fullName.substring(0, fullName.lastIndexOf("_"));

            if (autoUnlock && unlockToken) {

                this.unlockGate(name, 0, null, mat);

                this.currentRejectedTimes = 0;
            }

        } else {
            this.currentRejectedTimes++;
        }

        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        String[] infoStrArr = {
                "Name = " + name, scoreType + " = " + decimalFormat.format(score)
        };

        double tempX = Math.max(curRect.tl().x - 10, 0);
        double tempY = Math.max(curRect.tl().y - 10, 0);
        Scalar scalar = new Scalar(0, 255, 64, 2.0);
        Imgproc.putText(mat, infoStrArr[0], new Point(tempX, tempY - 30), Imgproc.FONT_HERSHEY_DUPLEX, 1, scalar);

        scalar = new Scalar(111, 255, 33, 2.0);
        Imgproc.putText(mat, infoStrArr[1], new Point(tempX, tempY), Imgproc.FONT_HERSHEY_DUPLEX, 1, scalar);

        return mat;
    }

    /**
     * Decides a local match and draws the name and score above the face rectangle. A match with
     * autoUnlock on and the token free triggers a local unlock and resets the miss counter; a miss
     * increments it; a match while unlocking is blocked changes neither. An empty score array
     * draws nothing.
     */
    private Mat displayScore(HashMap<String, Mat> frames, Rect curRect, double[] faceScoreArr, Mat resizeImage,String scoreType) {
        if (faceScoreArr.length == 0) {
            return resizeImage;
        }

        Mat mat = frames.get("rectFrame");
        double label = faceScoreArr[0];
        double score = faceScoreArr[1];

        String name = "Unknown";

        // With base 100 and local point 0.7, a distance of 65 is accepted while 75 or 0 is not;
        // lower LBPH distances mean closer faces.
        if (names.containsKey((int) label) && score > 0 && score <= this.THRESHOLD_BASE_VAL * THRESHOLD_LOCAL_CRITICALPOINT_VAL) {

            String fullName = names.get((int) label);
            // File "u01_3.png" gives the display name "u01".
            name = fullName.substring(0, fullName.lastIndexOf("_"));

            if (autoUnlock && unlockToken) {
                this.unlockGate(name, 0, null, frames);

                this.currentRejectedTimes = 0;
            }

        } else {
            this.currentRejectedTimes++;
        }

        // Scores are shown with two decimals, so 42.5 is drawn as "42.50".
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        String[] infoStrArr = {
                "Name = " + name, scoreType + " = " + decimalFormat.format(score)
        };

        // For a face whose top-left corner is (100, 200), the name is drawn at (90, 160) and the
        // score at (90, 190); each coordinate is clamped at 0 before the offsets.
        double tempX = Math.max(curRect.tl().x - 10, 0);
        double tempY = Math.max(curRect.tl().y - 10, 0);
        Scalar scalar = new Scalar(0, 255, 64, 2.0);
        Imgproc.putText(mat, infoStrArr[0], new Point(tempX, tempY - 30), Imgproc.FONT_HERSHEY_DUPLEX, 1, scalar);

        scalar = new Scalar(111, 255, 33, 2.0);
        Imgproc.putText(mat, infoStrArr[1], new Point(tempX, tempY), Imgproc.FONT_HERSHEY_DUPLEX, 1, scalar);

        return mat;
    }

    /**
     * Single-frame variant of the map-based judgeLocalScore below. Here a reply without
     * "error_code" gets the placeholder "error_code", which marks success, and a cloud unlock
     * publishes just the given Mat.
     */
    public void judgeLocalScore(Mat mat, Rect curRect, double[] faceScoreArr, Mat resizeImage) {
        if (faceScoreArr.length == 0) {
            return;
        }

        Log.d(TAG, "当前本地score: " + faceScoreArr[1]);

        if (IS_CLOUD_RECOGNITION_ON) {
            // Cloud lookup needs both more misses than the limit and an expired delay window from
            // the previous attempt.
            if (this.currentRejectedTimes > LOCAL_REJECT_MAX_TIMES && isCloudRecPermit) {
                JSONObject rtnObject = null;
                JSONArray results = null;
                String scoreStr = "";
                double maxScore = 0;
                String retStr = "";
                String errorCode = "";

                syncGroupID();

                currentRejectedTimes = 0;
                Log.d(TAG, "开始云识别");
                String cloudImageFile = CLOUD_IMAGE_DIR.trim() + "/cloud" + CLOUD_IMAGE_SUFFIX;
                Log.d(TAG, "存放临时云图：" + cloudImageFile);

                Mat tempMat = resizeImage.clone();
                Imgproc.resize(tempMat, tempMat, new Size(CLOUD_IMAGE_WIDTH, CLOUD_IMAGE_HEIGHT));

                Imgcodecs.imwrite(cloudImageFile, tempMat);
                JSONObject topResult = null;

                for(int index=0;index<GROUPS.length;index++) {
                    retStr = cloudFaceRec(GROUPS[index], cloudImageFile);

                    try {
                        rtnObject = new JSONObject(retStr);

                    } catch (JSONException jsonex) {
                        Log.e(TAG, "解析云识别返回结果错误：" + jsonex.toString());

                        return;
                    }

                    errorCode = rtnObject.optString("error_code", "error_code");

                    Log.d(TAG, "云错误码：" + errorCode + "，错误原因:"
                            + rtnObject.optString("error_msg", "未知错误"));

                    if(!errorCode.equals("error_code")) {
                        handleCloudError(errorCode);

                    }else {
                        results = rtnObject.optJSONArray("result");

                        if (results != null) {
                            try {
                                topResult = results.getJSONObject(0);

                            } catch (JSONException je) {
                                Log.e(TAG, "解析云识别返回结果错误：" + je.toString());

                                return;
                            }

                            try {
                                scoreStr = topResult.get("scores").toString().trim();

                            } catch (JSONException je1) {
                                Log.e(TAG, "解析云识别返回结果错误：" + je1.toString());
                                return;

                            }
                            maxScore = Double.parseDouble(scoreStr.replace("[", "").replace("]", ""));
                            Log.d(TAG, "云得分：" + maxScore);
                            if(maxScore>=THRESHOLD_CLOUD_CRITICALPOINT_VAL) break;

                        }
                    }
                }

                if (maxScore >= THRESHOLD_CLOUD_CRITICALPOINT_VAL)
                {
                    String userID = "";
                    try {
                        userID = topResult.getString("uid");

                    } catch (JSONException je) {
                        Log.e(TAG, "解析云识别返回结果错误：" + je.toString());
                        return;
                    }

                    if (autoUnlock && unlockToken) {
                        this.unlockGate(userID, 1, resizeImage.clone(), mat);


                    } else {

                        if (IS_CLOUD_IMAGE_AUTO_MODEL) {
                            addUserImg2Model(userID, resizeImage);
                        }
                    }

                    delayAfterCloudRec(CLOUD_ACCEPT_DELAY_TIME);


                } else {
                    Log.d(TAG, "云识别失败");
                    delayAfterCloudRec(CLOUD_REJECT_DELAY_TIME);

                }
            }
        }

    }

    /**
     * Sends a face to the cloud once local recognition has missed often enough. It uploads one
     * image, queries each group in GROUPS until one scores at or above the cloud threshold, then
     * unlocks or optionally trains on success, and opens a delay window in both cases. A parse
     * error in any reply returns at once, skipping the delay.
     */
    public void judgeLocalScore(HashMap<String, Mat> frames, Rect curRect, double[] faceScoreArr, Mat resizeImage) {
        if (faceScoreArr.length == 0) {
            return;
        }
        Mat mat = frames.get("rectFrame");
        Log.d(TAG, "当前本地score: " + faceScoreArr[1]);

        if (IS_CLOUD_RECOGNITION_ON) {
            // Cloud is tried only when it is enabled, the miss counter is past
            // LOCAL_REJECT_MAX_TIMES and no delay window is open.
            if (this.currentRejectedTimes > LOCAL_REJECT_MAX_TIMES && isCloudRecPermit) {
                JSONObject rtnObject = null;
                JSONArray results = null;
                String scoreStr = "";
                double maxScore = 0;
                String retStr = "";
                String errorCode = "";

                // Fetches the gate code from the lock server first when it is still empty, so
                // GROUPS[0] names a real group before the query.
                syncGroupID();

                // Resetting here means another LOCAL_REJECT_MAX_TIMES + 1 misses are needed before
                // the next cloud attempt.
                currentRejectedTimes = 0;
                Log.d(TAG, "开始云识别");
                // A single file name is reused, so each attempt overwrites the previous upload
                // image.
                String cloudImageFile = CLOUD_IMAGE_DIR.trim() + "/cloud" + CLOUD_IMAGE_SUFFIX;
                Log.d(TAG, "存放临时云图：" + cloudImageFile);

                // The source is the equalized gray crop at detection size, resized here to the
                // cloud image size.
                Mat tempMat = resizeImage.clone();
                Imgproc.resize(tempMat, tempMat, new Size(CLOUD_IMAGE_WIDTH, CLOUD_IMAGE_HEIGHT));

                Imgcodecs.imwrite(cloudImageFile, tempMat);
                JSONObject topResult = null;

                // maxScore holds the score of the last group parsed, not a maximum over groups.
                // Because the loop breaks on the first score at or above the threshold, the check
                // after the loop passes exactly when some group reached it, and topResult is that
                // group's first result.
                for(int index=0;index<GROUPS.length;index++) {
                    retStr = cloudFaceRec(GROUPS[index], cloudImageFile);

                    try {
                        rtnObject = new JSONObject(retStr);

                    } catch (JSONException jsonex) {
                        Log.e(TAG, "解析云识别返回结果错误：" + jsonex.toString());

                        return;
                    }

                    // A reply without error_code gets the placeholder "normal", which selects the
                    // result-parsing branch; any real code goes to handleCloudError and the next
                    // group is tried.
                    errorCode = rtnObject.optString("error_code", "normal");

                    Log.d(TAG, "云返回码：" + errorCode + "，原因:"
                            + rtnObject.optString("error_msg", "正常"));

                    if(!errorCode.equals("normal")) {
                        handleCloudError(errorCode);

                    }else {
                        results = rtnObject.optJSONArray("result");

                        if (results != null) {
                            try {
                                topResult = results.getJSONObject(0);

                            } catch (JSONException je) {
                                Log.e(TAG, "解析云识别返回结果错误：" + je.toString());

                                return;
                            }

                            try {
                                scoreStr = topResult.get("scores").toString().trim();

                            } catch (JSONException je1) {
                                Log.e(TAG, "解析云识别返回结果错误：" + je1.toString());
                                return;

                            }
                            // "scores" such as [87.5] has its brackets stripped and parses as
                            // 87.5.
                            maxScore = Double.parseDouble(scoreStr.replace("[", "").replace("]", ""));
                            Log.d(TAG, "云得分：" + maxScore);
                            if(maxScore>=THRESHOLD_CLOUD_CRITICALPOINT_VAL) break;

                        }
                    }
                }

                if (maxScore >= THRESHOLD_CLOUD_CRITICALPOINT_VAL)
                {
                    String userID = "";
                    try {
                        userID = topResult.getString("uid");

                    } catch (JSONException je) {
                        Log.e(TAG, "解析云识别返回结果错误：" + je.toString());
                        return;
                    }

                    // The cloud unlock waits for the lock server's reply, whose validation may add
                    // resizeImage to the training set. When no unlock is sent, the auto-model flag
                    // decides whether the face is stored anyway.
                    if (autoUnlock && unlockToken) {
                        this.unlockGate(userID, 1, resizeImage.clone(), frames);


                    } else {

                        if (IS_CLOUD_IMAGE_AUTO_MODEL) {
                            addUserImg2Model(userID, resizeImage);
                        }
                    }

                    // Both outcomes open a delay window: a 5-second accept delay with unit "ss"
                    // blocks further cloud lookups for 5000 ms.
                    delayAfterCloudRec(CLOUD_ACCEPT_DELAY_TIME);


                } else {
                    Log.d(TAG, "云识别失败");
                    delayAfterCloudRec(CLOUD_REJECT_DELAY_TIME);

                }
            }
        }

    }

    /**
     * Works only while GATE_CODE is null or empty. It asks the lock server with L_GRPID and, if
     * the reply holds a non-empty groupID, stores it in GATE_CODE and GROUPS[0]. A timeout or bad
     * JSON is logged and the groups stay unchanged.
     */
    private void syncGroupID() {
        Log.d(TAG, "云识别前同步组ID");
        if (GATE_CODE == null || GATE_CODE.equals("")) {
            Log.d(TAG, "同步组ID开始,当前真实ID=" + GATE_CODE);
            String groupIdRequest = "{\"tranCode\":\"L_GRPID\"}";

            try {
                String rtnStr = new MsgSender(this.LOCKSERVER_IP, this.LOCKSERVER_PORT, groupIdRequest, null).sendMsg();
                JSONObject rtnObject = null;

                if (rtnStr != null) {
                    rtnObject = new JSONObject(rtnStr);
                    GATE_CODE = rtnObject.optString("groupID", "");

                    if (!GATE_CODE.equals("")) {
                        this.GROUPS[0] = GATE_CODE;
                        Log.i(TAG, "组ID更新：" + this.GROUPS[0]);
                    }
                }
            } catch (IOException | JSONException ie) {
                Log.e(TAG, "同步groupID报错：" + ie.toString());
            }

        }

    }

    /**
     * Blocking call to the cloud identify service with the current static URI and token; returns
     * the raw reply string for the caller to parse.
     */
    public String cloudFaceRec(String groupID, String pFileName) {
        Log.d(TAG, "向" + groupID + "云识别开始...");

        String retString = CloudFaceManagement.identifyFace(CLOUD_IDENTIFY_URI, groupID, pFileName, ACCESS_TOKEN);
        Log.d(TAG, "云识别结果：" + retString);

        return retString;
    }

    /**
     * Codes "100", "110" and "111" (after trimming) trigger a fresh token fetch in the background;
     * the reply that reported them is dropped, and the new token is used once the fetch completes.
     * Other codes are only logged.
     */
    private void handleCloudError(String errorCode) {

        Log.d(TAG, "处理云识别错误：" + errorCode);

        final String TOKEN_TIME_OUT_CODE = "100";
        final String TOKEN_FORMAT_ERROR_CODE_1 = "110";
        final String TOKEN_FORMAT_ERROR_CODE_2 = "111";

        switch (errorCode.trim()) {
            case TOKEN_TIME_OUT_CODE:
            case TOKEN_FORMAT_ERROR_CODE_1:
            case TOKEN_FORMAT_ERROR_CODE_2:
                Log.d(TAG, "token失效，重置token");
                setCloudParasByConfig();
                break;
            default:
                Log.d(TAG, "未知的错误码：" + errorCode);
                break;
        }

    }


    /**
     * Requests a replacement token, sending the current one as oldToken, and returns the reply's
     * access_token, or an empty string on any listed failure. ACCESS_TOKEN itself is not changed
     * here. The timeouts of 500000 ms are 500 seconds.
     */
    private static String updateAccessToken() {
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(500000)
                .setConnectionRequestTimeout(500000).setSocketTimeout(500000).build();
        String rtnAccessToken = "";
        String jsonParas = "";

        jsonParas = "\"data\":{\"oldToken\":\"" + ACCESS_TOKEN + "\"}";

        try {
            String rtnStr = HttpHelper.sendDataByHttps(jsonParas, requestConfig);
            JSONObject accessTokenJson = new JSONObject(rtnStr);

            rtnAccessToken = accessTokenJson.getString("access_token");

        } catch (UnrecoverableKeyException | InvalidKeyException | KeyManagementException
                | NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException | CertificateException
                | SignatureException | IOException | JSONException
                | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {

            e.printStackTrace();
        }

        return rtnAccessToken;
    }

    /**
     * Heartbeat loop: every pulseInterval ms it sends L_SVRPS to its own receiver and counts it as
     * missed until parseMessage resets the counter. When more than maxCountOfMissedMsg beats go
     * unanswered, for example 6 with a limit of 5, which takes about 300 ms at 50 ms intervals,
     * the receiver is closed and replaced.
     */
    class MsgReceiverMonitor implements Runnable {
        private int maxCountOfMissedMsg = 5;
        private int pulseInterval = 300;

        String pulseMsg = "{\"tranCode\":\"L_SVRPS\"}";

        public MsgReceiverMonitor(int maxCountOfMissedMsg, int pulseInterval) {
            this.maxCountOfMissedMsg = maxCountOfMissedMsg;
            this.pulseInterval = pulseInterval;
        }

        @Override
        public void run() {
            // Stops once onDestroy shuts monitorService down, after the current sleep ends.
            while (!monitorService.isShutdown()) {
                if (missedPulseCount > maxCountOfMissedMsg) {
                    // Closing the socket makes the blocked receive fail, and the old receiver's
                    // loop then exits because isServerOpened is false.
                    msgReceiver.closeServer();
                    // The replacement runs on a plain thread and is stored in the volatile field,
                    // so onDestroy closes whichever receiver is current.
                    new Thread(msgReceiver = new MsgReceiver(MY_SERVER_PORT)).start();
                    missedPulseCount=0;

                }
                Log.d("Pulse","发送心跳消息："+pulseMsg);
                new Thread(new MsgSender("localhost", MY_SERVER_PORT, pulseMsg, null)).start();
                missedPulseCount++;
                try {
                    Thread.sleep(pulseInterval);
                } catch (InterruptedException ie) {
                    Log.e("Pulse","心跳休眠报错："+ie.toString());
                }
            }
        }

    }


    /**
     * UDP command server on one port: each datagram is decoded, passed to parseMessage, and the
     * reply is sent back to the sender's address and port. Datagrams over 1024 bytes are cut to
     * the buffer size.
     */
    class MsgReceiver implements Runnable {
        private byte[] buffer = new byte[1024];
        private DatagramSocket serverSocket = null;
        private DatagramPacket serverPacket = new DatagramPacket(buffer, buffer.length);
        private DatagramPacket clientPacket = null;
        private boolean isServerOpened = false;
        private int port;

        public MsgReceiver(int port) {
            this.port = port;
        }

        @Override
        public void run() {
            openServer();
            while (isServerOpened) {
                try {
                    // A receive error, including the one caused by closeServer, skips to the loop
                    // test, which ends the loop once the server is marked closed.
                    serverSocket.receive(serverPacket);

                } catch (IOException ie) {
                    Log.e("MsgReceiver", "接收报文失败：" + ie.toString());
                    continue;
                }

                // Only the received length is decoded, so leftover bytes from a longer earlier
                // message are ignored.
                String msg = new String(buffer, 0, serverPacket.getLength());
                Log.d(TAG, "收到消息：" + msg);
                String remark = parseMessage(msg);
                InetAddress receiverAddr = serverPacket.getAddress();
                int receiverPort = serverPacket.getPort();
                byte[] sendBuffer = remark.getBytes();
                clientPacket = new DatagramPacket(sendBuffer, sendBuffer.length, receiverAddr, receiverPort);
                try {
                    Log.d(TAG, "返回消息：" + remark);
                    serverSocket.send(clientPacket);
                } catch (IOException ie) {
                    Log.e("MsgReceiver", "返回报文失败：" + ie.toString());
                }

            }

            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        }

        /**
         * Closes the socket first so a thread blocked in receive wakes up, then marks the server
         * closed so its loop ends.
         */
        public void closeServer() {
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }

            isServerOpened = false;
        }

        /**
         * SO_REUSEADDR must be set before bind, which lets a replacement receiver bind the same
         * port right after the old socket closes. On failure isServerOpened stays false and run
         * returns at once; the monitor will then restart it after missed heartbeats.
         */
        private void openServer() {
            try {
                if (serverSocket == null) {
                    serverSocket = new DatagramSocket(null);
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(port));

                }
                serverPacket = new DatagramPacket(buffer, buffer.length);
                isServerOpened = true;
                System.out.println("打开UDP端口:" + port + "成功。");

            } catch (IOException ie) {
                System.out.println("打开UDP端口：" + port + "失败。" + ie.toString());
            }

        }
    }

    /**
     * Restores the unlock token after LOCAL_ACCEPT_DELAY_TIME ms; an interrupted sleep is printed
     * and the token is restored anyway.
     */
    class UnlockTokenController implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "开锁延时开始");
            try {
                Thread.sleep(LOCAL_ACCEPT_DELAY_TIME);

            } catch (InterruptedException e) {
                e.printStackTrace();

            }

            Log.d(TAG, "开锁延时结束");
            setUnlockTokenAvailable();
        }
    }


    /**
     * Single-image variant of the map-based unlockGate below, publishing mat as userName.jpg in
     * PUBLISH_LOCATION.
     */
    private void unlockGate(String userName, int recType, Mat resizeImage, Mat mat) {
        String msg = "";
        String rtnStr = "";
        String imgUri = this.PUBLISH_LOCATION + "/" + userName + ".jpg";

        Log.d(TAG, "推送识别图片：" + imgUri);
        if (isFileInDir(this.PUBLISH_LOCATION, imgUri)) {
            Imgcodecs.imwrite(imgUri, mat);
        } else {
            Log.e(TAG, "非法推送图片路径：" + imgUri);
        }

        switch (recType) {
            case 0:
                Log.d(TAG, userName + "本地开锁");
                msg = "{\"userID\":\"" + userName + "\",\"recType\":\"local\",\"imgUri\":\"" + imgUri + "\"}";
                Log.d(TAG, "向端口：" + this.LOCKSERVER_PORT + "发送本地信息：" + msg);

                new Thread(new MsgSender(LOCKSERVER_IP, this.LOCKSERVER_PORT, msg, null)).start();

                break;

            case 1:
                Log.d(TAG, userName + "云开锁");
                msg = "{\"userID\":\"" + userName + "\",\"recType\":\"cloud\",\"imgUri\":\"" + imgUri + "\"}";
                Log.d(TAG, "向端口：" + this.LOCKSERVER_PORT + "发送云信息：" + msg);
                MsgSender ms = new MsgSender(LOCKSERVER_IP, this.LOCKSERVER_PORT, msg, resizeImage);

                try {
                    rtnStr = ms.sendMsg();
                } catch (IOException ie) {
                    Log.e(TAG, "向调用方发送识别信息出错：" + ie.toString());
                }

                this.checkValidateOfUser(rtnStr, resizeImage);
                break;

            default:
                break;
        }

        {
            this.unlockToken = false;
            ExecutorService tempExecutors = Executors.newSingleThreadScheduledExecutor();
            tempExecutors.execute(new UnlockTokenController());
            tempExecutors.shutdown();

        }
    }

    /**
     * Publishes the recognition images, tells the lock server, then blocks further unlocks for
     * LOCAL_ACCEPT_DELAY_TIME. recType 0 is a local match sent fire-and-forget; 1 is a cloud match
     * sent synchronously, with the reply checked by checkValidateOfUser; other values send nothing
     * but still block unlocks.
     */
    private void unlockGate(String userName, int recType, Mat resizeImage, HashMap<String, Mat> frames) {
        String msg = "";
        String rtnStr = "";
        Date date = new Date();
        // "sssss" pads seconds to five digits, so 09:05:07 gives the time part "090500007" after
        // the "_".
        String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmsssss").format(date.getTime());
        String originalImgUri = this.PUBLISH_LOCATION + "/" + userName + dateStr + ".png";
        // Two images per event: the unmarked frame and the frame with boxes and text, marked "_c".
        // The message names only the unmarked one.
        String rectImgUri = this.PUBLISH_LOCATION + "/" + userName + dateStr + "_c.png";

        Log.d(TAG, "推送识别图片：" + originalImgUri);
        // Both paths must resolve directly inside PUBLISH_LOCATION; a userName containing path
        // segments stops the images from being written, but the unlock message is still sent.
        if (isFileInDir(this.PUBLISH_LOCATION, originalImgUri) && isFileInDir(this.PUBLISH_LOCATION, rectImgUri)) {
            Imgcodecs.imwrite(originalImgUri, frames.get("originalFrame"));
            Imgcodecs.imwrite(rectImgUri, frames.get("rectFrame"));
        } else {
            Log.e(TAG, "非法推送图片路径：" + originalImgUri);
        }

        switch (recType) {
            case 0:
                Log.d(TAG, userName + "本地开锁");
                msg = "{\"userID\":\"" + userName + "\",\"recType\":\"local\",\"imgUri\":\"" + originalImgUri + "\"}";
                Log.d(TAG, "向端口：" + this.LOCKSERVER_PORT + "发送本地信息：" + msg);

                new Thread(new MsgSender(LOCKSERVER_IP, this.LOCKSERVER_PORT, msg, null)).start();

                break;

            case 1:
                Log.d(TAG, userName + "云开锁");
                msg = "{\"userID\":\"" + userName + "\",\"recType\":\"cloud\",\"imgUri\":\"" + originalImgUri + "\"}";
                Log.d(TAG, "向端口：" + this.LOCKSERVER_PORT + "发送云信息：" + msg);
                MsgSender ms = new MsgSender(LOCKSERVER_IP, this.LOCKSERVER_PORT, msg, resizeImage);

                try {
                    // Blocks the frame thread for up to MAX_WAIT_TIME_OF_LOCKSERVER ms; on failure
                    // rtnStr stays empty and the validation below does nothing.
                    rtnStr = ms.sendMsg();
                } catch (IOException ie) {
                    Log.e(TAG, "向调用方发送识别信息出错：" + ie.toString());
                }

                this.checkValidateOfUser(rtnStr, resizeImage);
                break;

            default:
                break;
        }
        {
            // The token is cleared only after the message is sent; a one-shot executor runs the
            // restore, and shutdown lets that task finish first.
            this.unlockToken = false;
            ExecutorService tempExecutors = Executors.newSingleThreadScheduledExecutor();
            tempExecutors.execute(new UnlockTokenController());
            tempExecutors.shutdown();

        }
    }

    private void setUnlockTokenAvailable() {
        this.unlockToken = true;
    }

    /**
     * Closes the cloud window at once and reopens it from a new thread after delayTime ms, for
     * example 1000 ms for a 1-second reject delay with unit "ss".
     */
    private void delayAfterCloudRec(final int delayTime) {

        this.isCloudRecPermit = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException ex) {
                    Log.e(TAG, "云识别延时出错：" + ex.toString());
                }

                isCloudRecPermit = true;
            }
        }).start();

    }

    /**
     * Returns {label, distance} of the closest training image, where lower distances mean closer
     * faces, or {-1, 0} while no model is trained.
     */
    private double[] localFaceRecognition(Mat resizeImage) {
        if(!isModelReady) return new double[]{-1, 0};
        int[] faceLabelArray = new int[1];
        double[] faceScoreArray = new double[1];

        faceRecognizer.predict(resizeImage, faceLabelArray, faceScoreArray);
        return new double[]{faceLabelArray[0], faceScoreArray[0]};
    }


    /**
     * Toggles the camera: starts it when inactive, otherwise closes it unless a face is visible.
     */
    private void startCamera() {
        if (!cameraActive) {
            startScan();
        } else {
            stopScan(true);
        }
    }

    private JavaCameraView mOpenCvCameraView;
    /**
     * On the first call the view is found in contentView and given the listener; the OpenCV loader
     * callback then enables it, so init must run before initOpenCV. Later calls re-enable the
     * existing view. Returns cameraActive, which the listener sets once the preview starts, so a
     * successful request can still return false; exceptions are logged.
     */
    public boolean startScan() {
        try {
            if (mOpenCvCameraView == null) {
                Log.d(TAG, "摄像头启动中...");
                mOpenCvCameraView = (JavaCameraView) contentView.findViewById(R.id.fd_activity_surface_view);
                mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
                mOpenCvCameraView.setCvCameraViewListener(cvCameraViewListener2);

            } else {
                Log.d(TAG, "摄像头恢复中...");
                mOpenCvCameraView.enableView();
                mOpenCvCameraView.setVisibility(SurfaceView.VISIBLE);
            }

            // 98 selects the front camera, 99 the back camera
            switch (CAMERA_INDEX) {
                case 0:
                    mOpenCvCameraView.setCameraIndex(98);
                    Log.d(TAG, "启动前置摄像头");
                    break;

                case 1:
                    mOpenCvCameraView.setCameraIndex(99);
                    Log.d(TAG, "启动后置摄像头");
                    break;

                case 2:
                    mOpenCvCameraView.setCameraIndex(99);
                    Log.d(TAG, "启动后置摄像头");
                    break;

                default:
                    mOpenCvCameraView.setCameraIndex(98);
                    Log.d(TAG, "启动前置摄像头");

            }
            Log.d(TAG, "摄像头恢复完成");

        } catch (Exception ex) {
            Log.e(TAG, "摄像头启动失败：" + ex.toString());
        }
        return cameraActive;
    }

    /**
     * With lock true, closing is refused while the last frame had faces. Otherwise disableView
     * stops the preview, whose stop callback clears cameraActive; the result is the flag's state
     * at return.
     */
    public boolean stopScan(boolean lock) {
        if (lock && this.getCurDetectedFaces() > 0) {
            Log.i(TAG,"当前有人脸捕捉，拒绝关闭摄像头，人脸数："+this.getCurDetectedFaces());
            return false;
        }
        try {
            Log.d(TAG, "摄像头关闭中...");
            if (mOpenCvCameraView != null) {
                mOpenCvCameraView.disableView();
            }
            Log.d(TAG, "摄像头关闭完成");

        } catch (Exception ex) {
            Log.e(TAG, "关闭摄像头失败：" + ex.toString());
        }

        return !cameraActive;
    }

    /**
     * Rebuilds the model from scratch: clears all label maps, loads each image whose name passes
     * the suffix and index checks as grayscale, and gives each image its own label equal to its
     * load position. Several images of one user get different labels that map to the same display
     * name. With no usable file, nothing is trained and isModelReady stays false.
     */
    private void trainModel() {
        isModelReady = false;
        names.clear();
        label2imageIndexes.clear();
        File trainingDir = new File(TRAINED_PIC_DIR);
        final String extlist[] = MODEL_FILE_FILTER.split("\\,");
        FilenameFilter fnf = new FilenameFilter() {

            public boolean accept(File file, String name) {
                for (String ext : extlist) {
                    // The file name is lower-cased and compared with each trimmed suffix.
                    if (name.toLowerCase().endsWith(ext.trim())) {
                        return true;
                    }
                }

                return false;
            }

        };


        // listFiles decides the load order, so a label such as 0 or 1 can point to a different
        // file after each retrain.
        File[] candidateList = trainingDir.listFiles(fnf);
        List<Mat> modelFileMatContainer = new ArrayList<Mat>();
        modelFileNames.clear();
        ArrayList<File> list = filterModelFiles(candidateList);
        Mat labels = new Mat(list.size(), 1, CvType.CV_32SC1);
        int counter = 0;
        {

            for (File f : list) {
                String faceFileName = f.getName();
                Log.d(TAG, "当前建模文件：" + faceFileName);

                modelFileNames.add(faceFileName);
                // The numeric part between the first "_" and the first ".", already checked by
                // filterModelFiles; "u01_2.png" gives 2.
                Integer imageIndex = new Integer(faceFileName.substring(faceFileName.indexOf("_") + 1, faceFileName.indexOf(".")));
                String name = faceFileName.substring(0, faceFileName.indexOf("_"));
                Log.d(TAG, "当前建模文件标签：" + name);

                this.addImageIndex(name, imageIndex);
                // imread loads BGR colour, which is converted to one channel to match the gray
                // probe faces.
                Mat tempMat = Imgcodecs.imread(f.getAbsolutePath());

                Imgproc.cvtColor(tempMat, tempMat, Imgproc.COLOR_BGR2GRAY);
                names.put(counter, faceFileName);
                modelFileMatContainer.add(tempMat);
                labels.put(counter, 0, counter);
                counter++;
            }
        }
        Log.i(TAG, "文件数量：" + candidateList.length + "--建模文件数量: " + counter);

        if (counter > 0) {

            // The trained model is also saved to TRAINED_MODEL_FILE, but trainModel always
            // retrains from the images rather than loading that file.
            faceRecognizer.train(modelFileMatContainer, labels);
            faceRecognizer.save(TRAINED_MODEL_FILE);
            isModelReady = true;

        }

    }

    /**
     * Adds one image to the trained model under label names.size() + 1; with 3 images (labels 0 to
     * 2) the new label is 4. The model file on disk is not rewritten here.
     */
    public void updateModel(Mat mat, String name) {
        List<Mat> newMatList = new ArrayList<Mat>();
        newMatList.add(mat);

        Mat labels = new Mat(newMatList.size(), 1, CvType.CV_32SC1);
        int counter = names.size() + 1;

        names.put(counter, name);
        modelFileNames.add(name);
        labels.put(0, 0, counter);

        faceRecognizer.update(newMatList, labels);


    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because startScan later finds the camera view inside this layout.
        contentView = inflater.inflate(R.layout.content_face, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs before initOpenCV, so startScan has already set up the camera view when the
        // loader callback enables it; an init failure is logged and OpenCV setup still runs.
        super.onActivityCreated(savedInstanceState);

        try {
            init();
        } catch (Exception e) {
            Log.e(TAG, "初始化失败：" + e.toString());
        }

        initOpenCV();
    }

    /**
     * Volatile because MsgReceiverMonitor replaces it from its own thread while onDestroy reads
     * it.
     */
    volatile MsgReceiver msgReceiver = null;
    MsgReceiverMonitor msgReceiverMonitor =null;
    ExecutorService msgReceiverService = null;
    ExecutorService monitorService =null;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu check mark follows autoUnlock: unchecking turns automatic unlocking off and
        // checking turns it on.
        if (id == R.id.unlock_flag) {
            if (item.isChecked()) {
                item.setChecked(false);
                autoUnlock = false;
            } else {
                item.setChecked(true);
                autoUnlock = true;
            }

        } else if (id == R.id.camera_switch) {
            // A checked item is unchecked and opens the camera; an unchecked one is checked and
            // closes it. The close carries no mode, so it is refused while a face is visible, and
            // the reply text is discarded.
            if (item.isChecked()) {
                item.setChecked(false);
                parseMessage("{\"tranCode\":\"L_OPCAM\"}");
            } else {
                item.setChecked(true);
                parseMessage("{\"tranCode\":\"L_STCAM\"}");
            }

        } else if (id == R.id.exit) {
            // Ends the whole process right away, without running onDestroy's cleanup.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With bundled libraries, the callback is invoked directly with SUCCESS; otherwise loading
     * goes through OpenCV Manager, which calls the same callback when it finishes.
     */
    private void initOpenCV() {
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.4.0", getActivity(), mLoaderCallback);

        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(getActivity()) {
        @Override
        public void onManagerConnected(int status) {
            // On success, the camera view that startScan prepared is enabled, which starts frame
            // delivery; other statuses fall back to the base class handling.
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    Log.i(TAG, "OpenCV loaded successfully");

                    if (mOpenCvCameraView != null) {
                        mOpenCvCameraView.enableView();
                    }

                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the preview, then the receiver, heartbeat and purge services. Shutting down the
        // scheduled executor also cancels the periodic purge, and shutting down monitorService
        // ends the heartbeat loop after its current sleep.
        super.onDestroy();

        if (mOpenCvCameraView != null) {
            mOpenCvCameraView.disableView();
        }

        if(this.msgReceiverService !=null){
            this.msgReceiverService.shutdown();
        }

        if(this.msgReceiver !=null){
            // Closing the current receiver directly also stops one the monitor started on a plain
            // thread, which shutting down the executor would not reach.
            this.msgReceiver.closeServer();
        }

        if(this.monitorService !=null){
            this.monitorService.shutdown();
        }


        if (this.delFileService != null) {
            this.delFileService.shutdown();

        }


    }


}

/*
 * Manages the gate folder on external storage that holds unlock photos: it builds photo paths,
 * copies and shrinks images, and purges old ones. getDirPath creates the folder on demand, and the
 * other paths are built on it. getimage chains a sampled decode, JPEG compression to about 100 KB
 * and saveBitmap, which overwrites the source file with the smaller image. One instance is shared
 * through getInstance.
 */
package com.dortetix.gate.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dortetix.gate.GateApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManagerUtil {

    public static FileManagerUtil instance;
    private String gatePath = "gate/";
    private final int LIMIT_DAYS = 100;

    public static FileManagerUtil getInstance() {
        if (instance == null) {
            instance = new FileManagerUtil();
        }
        return instance;
    }

    public String getDirPath() {
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String dirPath = sdPath + gatePath;
        File f = new File(dirPath);
        // mkdir creates only the last folder level, and the path string is returned either way.
        if (!f.exists() || !f.isDirectory()) {
            System.out.println("构建gate目录：" + f);
            f.mkdir();

        } else {
            System.out.println(f + "目录存在");
        }
        return dirPath;
    }

    /**
     * Walks the whole gate folder recursively; only old image files are removed, and folders stay.
     */
    public void clearImg() {
        File f = new File(getDirPath());

        deleteFile(f);
    }

    private void deleteFile(File f) {
        if (f.isDirectory()) {
            File[] paths = f.listFiles();
            for (int i = 0; paths != null && i < paths.length; i++ ) {
                deleteFile(paths[i]);
            }

        } else {
            // Matches by substring, so a name containing .jpg, .jpeg or .png anywhere qualifies.
            if (f.exists() && (f.getName().contains(".jpg") || f.getName().contains(".jpeg") || f.getName().contains(".png"))) {
                long lastModify = f.lastModified();
                /*如果最后修改时间和当前时间差超过10天,则清除*/
                if (System.currentTimeMillis() - lastModify >= 10L * 24 * 60 * 60 * 1000) {
                    f.delete();
                }
            }

        }
    }

    /**
     * A missing source is skipped silently, and I/O errors are printed and swallowed, so callers
     * cannot tell whether the copy happened. An existing target is overwritten.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }

    /**
     * 返回拍照的保存路径
     */
    public String getPhotoPath() {
        // Path = gate folder + local name + yyyyMMddHHmmss + .jpg, so two calls within the same
        // second give the same file name.
        return getDirPath() + GateApplication.getInstance().getUserInfo(GateApplication.LOCALNAMESAVEKEY)
                + TimeUtil.getCurrentTimeFormatStr("yyyyMMddHHmmss")
                + ".jpg";
    }


    public Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Qualities tried are 100, 100, 90, 80 and so on, until the data is at most 100 KB by
        // integer division, i.e. under 101 × 1024 bytes.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Returns a new bitmap decoded from the compressed bytes; the input bitmap is not changed.
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        newOpts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 320f;
        float maxWidth = 480f;
        int sampleSize = 1;
        // Example: a 1920×1080 landscape image gives 1920/480 = 4; a 1080×1920 portrait gives
        // 1920/320 = 6. Square images take neither branch and keep sampleSize 1.
        if (w > h && w > maxWidth) {
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        if (sampleSize <= 0) sampleSize = 1;
        newOpts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap == null) { //原图不存在或无法解码
            return null;
        }

        // The compressed result is written back over srcPath.
        return saveBitmap(compressImage(bitmap), srcPath);
    }

    public Bitmap saveBitmap(Bitmap bitmap, String filePath) {
        File f = new File(filePath);
        try {
            File filefold = f.getParentFile();
            // Parent folders are created only when the file is new; the output stream truncates an
            // existing file.
            if (!f.exists()) {
                filefold.mkdirs();
                f.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

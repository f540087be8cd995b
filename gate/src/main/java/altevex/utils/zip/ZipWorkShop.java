/*
 * Packs a single file or a whole directory tree into a zip archive, and extracts an archive into a
 * directory. zipFiles writes one entry for a plain file, or hands a directory to recursionZip,
 * which walks the tree and names each entry by its path under the source folder's own name.
 * unzipFile reads entries in archive order, checks that each resolved path stays inside the target
 * directory, creates parent folders and copies the bytes. When overwrite is false, both methods
 * throw TargetFileExistException: zipping when the target exists as a file, extracting when it
 * exists as a directory.
 */
package altevex.utils.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipWorkShop {
    /**
     * 压缩文件夹或文件
     * 
     * @param sourcePath
     *            源文件路径，可以指定文件夹，也可以指定文件
     * @param zipPath
     *            压缩后的zip文件路径
     * @throws IOException
     */

    public static void zipFiles(String sourcePath, String zipPath, boolean overwrite) throws IOException, TargetFileExistException {
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            // 同名文件存在情况的判断
            File zipFile = new File(zipPath);
            // With overwrite true, an existing file is truncated by the FileOutputStream opened
            // below.
            if (zipFile.exists()) {
                if (zipFile.isFile() && (!overwrite)) {
                    throw new TargetFileExistException("target zipfile conflict with other file.");
                }
            }

            zos = new ZipOutputStream(new FileOutputStream(zipFile));

            File file = new File(sourcePath);
            // 准备压缩
            if (file.isDirectory()) {
                // The prefix keeps the top folder's name, so source D:/zip/face yields entries
                // such as face/a.png and face/sub/b.png.
                recursionZip(zos, file, file.getName() + "/");
            } else {
                // A lone file becomes one entry named by its bare file name, with no folder
                // prefix.
                byte[] buf = new byte[1024];
                fis = new FileInputStream(file);
                zos.putNextEntry(new ZipEntry(file.getName()));
                int len;
                while ((len = fis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
            }

        } finally {
            // 关闭流
            if (zos != null) {
                // Closing the ZipOutputStream finishes the archive by writing its central
                // directory; without it the zip cannot be read.
                zos.close();
            }

            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * 解压指定zip文件到指定文件夹下
     * 
     * @param zipPath
     *            待解压的zip文件路径
     * @param targetPath
     *            解压后的文件保存的路径
     * @throws TargetFileExistException
     */
    public static void unzipFile(String zipPath, String targetPath, boolean overwrite) throws TargetFileExistException,
            IOException {
        // 文件输出
        OutputStream os = null;
        InputStream is = null;
        ZipFile zipFile = null;
        try {
            // 创建解压目标目录
            File file = new File(targetPath);

            // 不允许覆盖时，目标目录已存在则报错
            if (!overwrite) {
                // Only an existing directory counts as a conflict; a missing target is created
                // just below.
                if ((file.exists()) && (file.isDirectory())) {
                    throw new TargetFileExistException("unzip target directory is conflict with other directory.");
                }
            }

            // 目标目录不存在时，创建该文件夹
            if (!file.exists())
                file.mkdir();

            // 使用zipFile方法
            zipFile = new ZipFile(zipPath);
            // Entries are visited in the order they are stored in the archive.
            Enumeration<?> entryEnum = zipFile.entries();

            ZipEntry zipEntry = null;
            while (entryEnum.hasMoreElements()) {
                // 如果当前指向的有下一个元素
                zipEntry = (ZipEntry) entryEnum.nextElement();
                String zipName = zipEntry.getName();

                // 获取当前元素的输入流，先关闭上一条目的输入流
                if (is != null) {
                    // Only one entry stream is open at a time; the previous one is closed before
                    // the next is opened.
                    is.close();
                }
                is = zipFile.getInputStream(zipEntry);

                // 生成解压文件路径
                String filePath = file + "/" + zipName;
                // 替换文件路径中的文件分隔符
                filePath = filePath.replace("\\", "/");

                // Canonical resolution collapses "..", so with target d:/zip/test an entry named
                // ../x.txt resolves outside it and is rejected before anything is written. The
                // appended separator stops a sibling such as d:/zip/test2 from matching the
                // prefix.
                File f = new File(filePath);
                // 条目路径不得超出解压目标目录
                if (!f.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry is outside of the target directory: " + zipName);
                }

                // 上级文件路径
                String parentPath = filePath.substring(0, filePath.lastIndexOf('/'));
                // For a directory entry such as sub/, the path ends in a slash, so cutting at the
                // last slash gives the directory itself, and mkdirs creates it here.
                File parentFile = new File(parentPath);

                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // 解压文件是目录的判断
                if (f.isDirectory()) {
                    // Directory entries were already created by the mkdirs above, so there is
                    // nothing to copy.
                    continue;
                } else {
                    // 输出文件
                    os = new FileOutputStream(filePath);
                    // 读取条目内容并写入文件
                    byte[] buffer = new byte[4096];
                    int readLen = 0;
                    while ((readLen = is.read(buffer)) > 0) {
                        os.write(buffer, 0, readLen);
                    }
                    // Closing after each entry releases the file before os is reused; the close in
                    // finally covers a failure partway through a copy.
                    os.close();
                }
            }
        } finally {
            // 关闭流
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }

    /**
     * 递归压缩文件夹
     * 
     * @param zos
     * @param file
     * @throws IOException
     */

    private static void recursionZip(ZipOutputStream zos, File file, String baseDir) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Subdirectories extend the prefix with their own name, while files keep the current
            // prefix and add their name when written.
            for (File f : files) {
                // 子目录追加目录名，文件沿用当前目录前缀
                recursionZip(zos, f, f.isDirectory() ? baseDir + f.getName() + "/" : baseDir);
            }
        } else {
            FileInputStream fis = null;
            try {
                byte[] buf = new byte[1024];
                fis = new FileInputStream(file);
                // The entry name is the accumulated prefix plus the file name, e.g. face/sub/ +
                // b.png. putNextEntry also closes the previous entry.
                zos.putNextEntry(new ZipEntry(baseDir + file.getName()));
                int len;
                while ((len = fis.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }
    }

    /**
     * Sample run that zips a folder and then extracts the result into another folder, with
     * overwriting allowed.
     */
    public static void main(String[] args) throws IOException, TargetFileExistException {
        zipFiles("D:/zip/face", "d:/zip/face.zip", true);
        unzipFile("d:/zip/face.zip", "d:/zip/test", true);
    }
}

/*
 * Runs package commands as root by opening a su shell and writing commands to its standard input.
 * upgradeRootPermission sets a file to mode 755, and install replaces an app from an APK with pm
 * install -r. Both wait for the shell to exit and then release the process. Paths pass through
 * shellQuote so the shell sees each one as a single literal word.
 */
package com.dortetix.gate.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class SilentInstall {
    /*升级需要权限问题*/
    public boolean upgradeRootPermission(String pkgCodePath) {
        Process process = null;
        DataOutputStream os = null;
        try {
            // Mode 755: the owner can read, write and execute; everyone else can read and execute.
            String cmd = "chmod 755 " + shellQuote(pkgCodePath);
            process = Runtime.getRuntime().exec("su"); //切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            // exit closes the su shell so waitFor can return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            // true means only that no exception was thrown; the shell's exit code is not read.
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }


    public boolean install(String apkPath) {
        DataOutputStream dataOutputStream = null;
        BufferedReader errorStream = null;
        boolean isSuccess = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            dataOutputStream = new DataOutputStream(process.getOutputStream());
            // -r replaces an installed package of the same name and keeps its data.
            String command = "pm install -r " + shellQuote(apkPath) + "\n";
            dataOutputStream.write(command.getBytes(Charset.forName("utf-8")));
            dataOutputStream.flush();
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            process.waitFor();
            // stderr is read after the shell exits. Any text containing Failure or denied marks
            // the install as failed; otherwise it counts as success.
            errorStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String msg = "";
            String line;
            while ((line = errorStream.readLine()) != null) {
                msg += line;
            }
            Log.d("TAG", "install msg is " + msg);
            if (!msg.contains("Failure") && (!msg.contains("denied"))) {
                isSuccess = true;
            }
        } catch (Exception e) {
            Log.e("TAG", e.getMessage(), e);
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
                if (process != null) {
                    process.getInputStream().close();
                    process.destroy();
                }
            } catch (IOException e) {
                Log.e("TAG", e.getMessage(), e);
            }
        }
        return isSuccess;
    }

    /*把路径用单引号包起来，避免被shell解释*/
    private static String shellQuote(String path) {
        // Each ' becomes '\'': close the quote, add an escaped quote, then reopen. Example:
        // a'b.apk gives 'a'\''b.apk'. A null path becomes 'null'.
        return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
    }

}

/*
 * Produces a device identifier that stays the same across calls. A cached value is returned when
 * one exists. Otherwise the seed is the telephony device id plus a network MAC address, or a
 * random UUID when both are empty. The seed is hashed with MD5 to 32 lowercase hex characters and
 * written to a hidden file. That file sits on external storage when it is mounted and in the app's
 * files directory otherwise.
 */
package com.braberen.health.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceIDUtils {

    private static final String WEB_KIT_DIR = "web_kit";
    private static final String CACHE_DIR = "sun_health/cache/devices";
    private static final String ID_FILE_NAME = ".DEVICES";

    // 取deviceid
    public static String getDeviceId(Context context) {
        // The cache is read first, so once an id is written it no longer depends on the hardware
        // lookups or on the random fallback.
        String cacheDeviceId = readCachedDeviceId(context);

        if (!TextUtils.isEmpty(cacheDeviceId))
            return cacheDeviceId;
        String result = "";
        try {
            // Any exception here leaves result empty, and the MAC step is still tried.
            result = getTelephonyDeviceId(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String mac = getMacAddress(context);
            // Colons are stripped, so 0A:FF joins as 0AFF. A failure here keeps whatever the
            // telephony step gave.
            result += mac.replace(":", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            // Only when both sources are empty does a random UUID become the seed; without dashes
            // it is 32 hex characters.
            result = UUID.randomUUID().toString().replace("-", "");
        }
        // MD5 turns any seed into a fixed 32-character lowercase hex form, and that form is what
        // gets cached.
        String finalId = md5(result, false);
        if (!TextUtils.isEmpty(result)) writeCachedDeviceId(finalId, context);
        return finalId;
    }

    public static String readCachedDeviceId(Context context) {
        File s = getDeviceIdFile(context);
        //will store the id from device
        StringBuffer str = new StringBuffer();

        try {
            //read from file
            FileInputStream inputStream = new FileInputStream(s);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            int i;
            // Reads character by character to the end, so the whole file content becomes the id.
            while ((i = bufferedReader.read()) > -1) {
                str.append((char) i);
            }

            bufferedReader.close();
        } catch (IOException eIO) {
            eIO.printStackTrace();
            // A missing or unreadable file gives null, which getDeviceId treats as no cache.
            return null;
        }
        return str.toString();
    }

    private static String getTelephonyDeviceId(Context context) {
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (TextUtils.isEmpty(deviceId)) return "";
        return deviceId;
    }

    private static String getMacAddress(Context context)
    {
        String ret = "";

        StringBuffer result = new StringBuffer();
        try {
            // Tries eth1 first and falls back to wlan0. If neither interface exists, the result is
            // empty.
            NetworkInterface networkEth = NetworkInterface
                    .getByName("eth1");    //EthernetDevice address
            if (networkEth == null){
                networkEth = NetworkInterface.getByName("wlan0");    //WifiDevice address
            }
            if (networkEth == null) {
                return ret;
            }

            byte[] address = networkEth.getHardwareAddress();

            for (byte b : address) {
                // Each byte becomes two uppercase hex digits plus a colon; for example, bytes 0x0A
                // and 0xFF give 0A:FF: before the trailing colon is removed below.
                result.append(String.format("%02X:", b));
            }
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }

            ret = result.toString();

        } catch (SocketException ex) {
            ex.printStackTrace();
            return ret;
        }
        if (!TextUtils.isEmpty(ret)) return ret;
        else return "";
    }

    public static void writeCachedDeviceId(String str, Context context) {
        File s = getDeviceIdFile(context);

        try {
            FileOutputStream outputStream = new FileOutputStream(s);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            outputStreamWriter.write(str);
            outputStreamWriter.close();
        } catch (IOException eIO) {

            eIO.printStackTrace();
        }
    }

    private static String md5(String string, boolean isCapital) {
        String md5 = "";
        try {
            // If the digest fails, the result stays the empty string.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            md5 = bytesToHex(hash, isCapital);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    private static String bytesToHex(byte[] bytes, boolean isCapital) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Bytes are signed, so -1 becomes 255 and prints as ff. Values below 16 get a leading
            // zero, so 10 prints as 0a, which keeps two digits per byte.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        if (isCapital) {
            return md5str.toString().toUpperCase();
        }
        return md5str.toString().toLowerCase();

    }

    private static File getDeviceIdFile(Context context) {
        File s;
        // External storage is used when mounted, otherwise the app's private files directory. Both
        // use the same CACHE_DIR and file name, and missing folders are created first.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File f = new File(Environment.getExternalStorageDirectory(), CACHE_DIR);
            //check folder if exists
            if (!f.exists())
                f.mkdirs();
            s = new File(f, ID_FILE_NAME);
        } else {
            File f = new File(context.getFilesDir(), CACHE_DIR);
            //check folder if exists
            if (!f.exists())
                f.mkdirs();
            s = new File(f, ID_FILE_NAME);
        }
        return s;
    }
}

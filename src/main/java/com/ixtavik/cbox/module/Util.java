/*
 * Static helpers that convert dotted IPv4 text to a packed long and back, tell whether a buffer
 * starts with an H.264 key NAL unit (an IDR slice, type 5, or a sequence parameter set, type 7),
 * and read the Android API level.
 */
package com.ixtavik.cbox.module;

import android.os.Build;

public class Util {
    static public String TAG = "BJ_CAST_SDK";

    static public long stringIPToLongIP(String ip){
        String[] tags = ip.split("\\.");
        long int_mask = 0;
        for(int i = 0; i < tags.length; i++){
            if(i > 0){
                int_mask <<= 8;
            }
            int_mask |= Integer.parseInt(tags[i]);
        }

        return int_mask;
    }

    static public String longIPToStringIP(long ip){
        return Long.toString((ip >> 24) & 0xFF) + "." +
                Long.toString((ip >> 16) & 0xFF) + "." +
                Long.toString((ip >> 8) & 0xFF) + "." +
                Long.toString((ip >> 0) & 0xFF);
    }

    /**
     * Takes the NAL type from the low 5 bits of the byte after a 3-byte or 4-byte start code.
     * Buffers shorter than 8 bytes, or with no start code, give false.
     */
    static public boolean isAvcKeyFrame(ComBuffer buf) {
        boolean result = false;
        int rec_type = 0;
        if (buf.getLen() >= 8) {
            byte[] data = buf.getBuffer();
            if ((data[0] == 0 && data[1] == 0 && data[2] == 1)) {
                int tag = data[3];
                rec_type = tag & 31;
            }
            else if((data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1)){
                int tag = data[4];
                rec_type = tag & 31;
            }

            if (rec_type == 7 || rec_type == 5) {
                result = true;
            }
        }

        return result;
    }

    static public int getApiLevel(){
        return Build.VERSION.SDK_INT;
    }
}

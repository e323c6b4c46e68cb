/*
 * Formats minute and second values as zero-padded text. Also sends the current local time to every
 * connected device as a nine-byte frame.
 */
package app.audio;

import com.tordadex.lightshow.MyApplication;

import java.util.Calendar;

public abstract class TimeFormatter {
    // 格式化时间文本
    public static String formatTime(int minute, int second) {
        // 格式化时间文本
        String minuteString, secondString;
        // Only single-digit values are padded: 5 and 7 give "05:07", while 125 minutes stays
        // "125".
        minuteString = (minute < 10) ? "0" + minute : minute + "";
        minuteString = minuteString + ":";
        secondString = (second < 10) ? "0" + second : second + "";
        return minuteString + secondString;
    }

    public static void sendCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // DAY_OF_WEEK counts Sunday as 1, so the subtraction sends Sunday as 0 through Saturday as
        // 6.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        byte[] data = new byte[9];
        data[0] = 0x7e;
        data[1] = 0x07;
        data[2] = -125;
        data[3] = (byte) hour;
        data[4] = (byte) minute;
        data[5] = (byte) second;
        data[6] = (byte) day;
        data[7] = -1;
        data[8] = -17;
        MyApplication.getInstance().writeToAll(data);
    }
}

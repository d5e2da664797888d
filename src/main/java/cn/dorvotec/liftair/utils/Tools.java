/*
 * Parses ten-digit yyMMddHHmm timestamps into dates. getErrorDate then moves a fault time by the
 * gap between the phone clock and a base clock. getErrorDate relies on str2Date for both parses,
 * and any parse failure comes out as an unchecked RuntimeException.
 */
package cn.dorvotec.liftair.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
    public static Date str2Date(String strDate){
        try {
            String y=strDate.substring(0,2);

            String mo=strDate.substring(2,4);

            String d=strDate.substring(4,6);

            String h=strDate.substring(6,8);

            String mi=strDate.substring(8,10);
            // The century is fixed at 20 and the seconds at 00. Input shorter than ten characters
            // throws in substring and is rethrown unchecked.
            String date = "20"+y+"/"+mo+"/"+d+" "+h+":"+mi+":"+"00";
            return (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).parse(date);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 获取故障时间：按手机当前时间与基准时间的差值换算故障时间
     * @param strBaseDate 基准时间（yyMMddHHmm）
     * @param strErrDate 故障时间（yyMMddHHmm）
     * @return 格式化后的故障时间
     */
    public static String getErrorDate(String strBaseDate,String strErrDate){
        try {

            Date phoneDate = new Date();
            Date baseDate = str2Date(strBaseDate);
            Date errDate = str2Date(strErrDate);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The result is the fault time plus (phone now minus base). If the phone clock is 5
            // minutes ahead of the base, the fault is shown 5 minutes later.
            return simpleDateFormat.format(new Date(errDate.getTime()+(phoneDate.getTime()-baseDate.getTime())));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

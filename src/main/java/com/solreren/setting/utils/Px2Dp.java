/*
 * Command-line tool, run through main, that reads a dimens XML file, halves every value written in
 * px and rewrites it in dp. It prints the result to standard output and does not save it. Entries
 * whose name ends in _px keep their px value. They are tagged with a temporary _nxf marker so the
 * search for "px<" skips them, and a second pass removes every marker.
 */
package com.solreren.setting.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;

public class Px2Dp {

    public void changeToDp() {
        String dimenStr = getDimenString();
        String tempStr = "";
        // Each pass converts the first remaining "px<" value, up to 2000 passes.
        for (int i = 0; i < 2000; i++) {
            int pxIndex = dimenStr.indexOf("px<");
            if (pxIndex < 0) {
                break;
            }
            boolean isFloat = false;
            // Walks back up to ten characters from the px suffix to find the '>' that opens the
            // value, noting any '.' on the way.
            for (int j = pxIndex; j > pxIndex - 10; j--) {

                char charWeight = dimenStr.charAt(j);

                if (charWeight == '.') {
                    isFloat = true;
                }
                if (charWeight == '>') {
                    // The three characters before the closing quote of the name attribute are the
                    // name's last three, so this is true for names ending in _px.
                    if (dimenStr.substring(j - 4, j - 1).equals("_px")) {
                        tempStr = dimenStr.substring(j + 1, pxIndex);
                        dimenStr = dimenStr.substring(0, j) + ">" + tempStr + "px_nxf<" + dimenStr.substring(pxIndex + 3, dimenStr.length());
                         break;
                    }
                    /**
                     * 对Dimen.xml做px到dp转化
                     */
                    tempStr = dimenStr.substring(j + 1, pxIndex);
                    double oldValue = 0;
                    if (isFloat) {
                        oldValue = Double.parseDouble(tempStr) / 2;
                    } else {
                        int temp = 0;
                        try {
                            temp = Integer.parseInt(tempStr);
                            // Integer values are halved to one decimal with half-up rounding, so
                            // 25 becomes 12.5.
                            oldValue = div(temp * 1.0, 2, 1);
                        } catch (Exception e) {
                            // 解析失败时按0处理
                        }
                    }
                    /**
                     * 保留一位小数
                     */
                    tempStr = String.format("%.1f", oldValue);
                    int indexPoint = tempStr.indexOf(".");
                    // When the decimal digit is under 5 it is dropped: 24 gives 12.0 and then
                    // "12", while 25 gives 12.5 and stays "12.5".
                    int num = Integer.parseInt(tempStr.substring(indexPoint + 1, tempStr.length()));
                    if (num < 5) {
                        tempStr = tempStr.substring(0, indexPoint);
                    }

                    // Replacing "px<" with "dp<" means the next indexOf finds the following entry.
                    dimenStr = dimenStr.substring(0, j) + ">" + tempStr + "dp<" + dimenStr.substring(pxIndex + 3, dimenStr.length());
                     break;
                }
            }
        }
        for (int i = 0; i < 2000; i++) {
            int nxfIndex = dimenStr.indexOf("_nxf");
            if (nxfIndex < 0) {
                break;
            }
            String sub1 = dimenStr.substring(0, nxfIndex);
            String sub2 = dimenStr.substring(nxfIndex + 4, dimenStr.length());
            dimenStr = sub1 + sub2;
        }

        System.out.print(dimenStr);
    }

    public String getDimenString() {
        String str = null;
        try {
            File urlFile = new File("D:/JMGOSettings/app/src/main/res/values/dimens.xml");
            // The buffer is sized from the file length; on any exception the error is printed and
            // null is returned.
            int len = (int) urlFile.length();
            byte[] buf = new byte[len];
            FileInputStream fs = new FileInputStream(urlFile);
            fs.read(buf);
            fs.close();
            str = new String(buf, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    /**
     * 提供精确的除法运算，结果四舍五入。
     *
     *  @param v1
     *  *            被除数
     *  @param v2
     *  *            除数
     *  @param scale
     *  *            表示需要精确到小数点以后几位。
     *  @return 两个参数的商
     */
    public double div(double v1, double v2, int scale) throws IllegalAccessException {
        if (scale < 0) {
            throw new IllegalAccessException("精确度不能小于0");
        }
        // Going through Double.toString gives BigDecimal the short decimal form of each double, so
        // 7 / 2 at scale 1 yields exactly 3.5.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static void main(String[] args) {

        Px2Dp p1 = new Px2Dp();
        p1.changeToDp();
    }
}

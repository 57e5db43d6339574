package com.ns.dcjh.enums;

import com.ns.dcjh.R;

/**
 * 提词器文字颜色：类型值 1011-1017，依次为白、灰、橙、红、蓝、绿、黑
 */
public enum TextColorEnum {
    WHITE(1011, "白色", R.color.text_color_white),
    GRAY(1012, "灰色", R.color.text_color_gray),
    ORANGE(1013, "橙色", R.color.text_color_orange),
    RED(1014, "红色", R.color.text_color_red),
    BLUE(1015, "蓝色", R.color.text_color_blue),
    GREEN(1016, "绿色", R.color.text_color_green),
    BLACK(1017, "黑色", R.color.text_color_black);

    private final int colorType;
    private final String colorName;
    private final int colorRes;

    TextColorEnum(int colorType, String colorName, int colorRes) {
        this.colorType = colorType;
        this.colorName = colorName;
        this.colorRes = colorRes;
    }

    public int getColorType() {
        return colorType;
    }

    public String getColorName() {
        return colorName;
    }

    /**
     * 按类型取颜色资源，未知类型按白色
     */
    public static int getColorByType(int type) {
        for (TextColorEnum tce : values()) {
            if (tce.colorType == type) {
                return tce.colorRes;
            }
        }
        return WHITE.colorRes;
    }
}

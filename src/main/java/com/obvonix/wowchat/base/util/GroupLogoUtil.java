/*
 * Maps a group's logo id to one of four matching skins: a drawable, a text color, a stroke color
 * and a round background. It also derives a two-character label from a group name. initialize must
 * run before the lookups, because the tables are static and start empty; colors start as four
 * nulls. Ids 1 to 4 select slots 0 to 3, and 0 or values above 4 fall back to slot 0. The String
 * overloads first turn empty or non-digit input into "1".
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.obvonix.wowchat.R;

import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群logo工具
 */
public class GroupLogoUtil {

    private static GroupLogoUtil ourInstance = new GroupLogoUtil();

    private static HashMap<Integer,Integer> logoMap = new HashMap<Integer, Integer>();
    /**
     * Filled from the strokeColor string array. Entries go through Color.parseColor, so they must
     * be color strings such as "#RRGGBB".
     */
    private static String[] logoColors = new String[4];
    private static int[] bgDrawable;
    public static GroupLogoUtil getInstance() {
        return ourInstance;
    }

    private GroupLogoUtil() {
    }

    /**
     * 初始化
     * @param context
     */
    public static void initialize(Context context){
        // Repeat calls overwrite the same keys and arrays.
        logoMap.put(0,R.drawable.group_skin_1);
        logoMap.put(1,R.drawable.group_skin_2);
        logoMap.put(2,R.drawable.group_skin_3);
        logoMap.put(3,R.drawable.group_skin_4);
        logoColors = context.getResources().getStringArray(R.array.strokeColor);
        bgDrawable = new int[]{
                R.drawable.bg_cricel_fae4d9,R.drawable.bg_cricel_fad9e4,
                R.drawable.bg_cricel_d9f1fa,R.drawable.bg_cricel_d9faf3};
    }

    /**
     * 获取群logo总数
     * @return
     */
    public int getLogoMapCount(){
        return logoMap.size();
    }

    /**
     * 3 gives slot 2, group_skin_3; 0 and 7 both give group_skin_1.
     */
    public int getLogoByLogoId(int logoId){
        if(Integer.valueOf(logoId) == null){
            logoId = 1;
        }
        logoId = logoId - 1;

        return logoId != -1 && logoId < 4 ? logoMap.get((Integer) logoId) : logoMap.get(0);
    }

    /**
     * "2" gives group_skin_2. "", "ab" and "-2" become "1", since '-' is not a digit.
     */
    public int getLogoByLogoId(String logoStrId){
        if(TextUtils.isEmpty(logoStrId) || !TextUtils.isDigitsOnly(logoStrId)){
            logoStrId = "1";
        }
        int logoId = Integer.parseInt(logoStrId);
        logoId = logoId - 1;

        return logoId != -1 && logoId < 4 ? logoMap.get((Integer) logoId) : logoMap.get(0);
    }

    public int getLogoTextColorByLogoId(int logoId){
        if(Integer.valueOf(logoId) == null){
            logoId = 1;
        }
        logoId = logoId - 1;
        return logoId != -1 && logoId < 4 ? Color.parseColor(logoColors[logoId]) : Color.parseColor(logoColors[0]);
    }

    public int getLogoTextColorByLogoId(String strLogoId){
        if(TextUtils.isEmpty(strLogoId) || !TextUtils.isDigitsOnly(strLogoId)){
            strLogoId = "1";
        }
        int logoId = Integer.parseInt(strLogoId);
        logoId = logoId - 1;
        return logoId != -1 && logoId < 4 ? Color.parseColor(logoColors[logoId]) : Color.parseColor(logoColors[0]);
    }

    /**
     * Returns the raw color string rather than a parsed color int.
     */
    public String getLogoStrokeColorByLogoId(int logoId){
        if(Integer.valueOf(logoId) == null){
            logoId = 1;
        }
        logoId = logoId - 1;
        return logoId != -1 && logoId < 4 ? logoColors[logoId] : logoColors[0];
    }

    public int getLogoBgByLogoId(int logoId){
        if(Integer.valueOf(logoId) == null){
            logoId = 1;
        }
        logoId = logoId - 1;
        return logoId != -1 && logoId < 4 ? bgDrawable[logoId] : bgDrawable[0];
    }

    public int getLogoBgByLogoId(String strLogoId){
        if(TextUtils.isEmpty(strLogoId) || !TextUtils.isDigitsOnly(strLogoId)){
            strLogoId = "1";
        }
        int logoId = Integer.parseInt(strLogoId);
        logoId = logoId - 1;
        return logoId != -1 && logoId < 4 ? bgDrawable[logoId] : bgDrawable[0];
    }

    /**
     * Picks slot 0 to 3 at random. Without initialize the map lookup returns null and unboxing it
     * throws.
     */
    public int getRandomLogo(){
        int lid = new Random().nextInt(4);
        return logoMap.get(lid);
    }

    /**
     * Rules apply in order. Null or empty gives "". Any ideograph in U+4E00 to U+9FA5 keeps the
     * last two chars. All digits, or any Latin letter, keeps the first two. Anything else keeps
     * the last two. Names shorter than 3 chars are returned whole. Examples: "研发部门" gives "部门",
     * "A研发" gives "研发", "12345" gives "12", "Team A" gives "Te", and "#@!" gives "@!".
     */
    public String getHeadName(String gid_name){
        if (TextUtils.isEmpty(gid_name)) {
            gid_name="";
        }else{
            //含有汉字（3个字符及以上），则取最后两个字符
            Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
            Matcher m = p.matcher(gid_name);
            if(m.find()){//如果是汉字
                if(gid_name.length() < 3){
                    return gid_name;
                }

                if(gid_name.length() >= 3){
                    gid_name = gid_name.substring(gid_name.length() - 2, gid_name.length());
                    return gid_name;
                }
            }

            //数字
            if(TextUtils.isDigitsOnly(gid_name)){
                if(gid_name.length() < 3){
                    return gid_name;
                }

                if(gid_name.length() >= 3){
                    gid_name = gid_name.substring(0, 2);
                    return gid_name;
                }
            }

            //字母 不区分大小写
            p = Pattern.compile("[a-zA-Z]");
            m = p.matcher(gid_name);
            if(m.find()){//如果是字母
                if(gid_name.length() < 3){
                    return gid_name;
                }

                if(gid_name.length() >= 3){
                    gid_name = gid_name.substring(0, 2);
                    return gid_name;
                }
            }

            if(gid_name.length() >= 3){
                if(gid_name.length() >= 3){
                    gid_name = gid_name.substring(gid_name.length() - 2, gid_name.length());
                }else{
                    gid_name = "";
                }
            }
        }

        return gid_name;
    }

    /**
     * Same resource as bgDrawable[0]; this default and getLogoDefault need no initialize.
     */
    public int getLogoBgDefault(){
       return R.drawable.bg_cricel_fae4d9;
    }

    /**
     * Reads logoColors, so it needs initialize first.
     */
    public int getLogoTextColorDefault(){
          return  Color.parseColor(logoColors[0]);
    }

    public int getLogoDefault(){
        return R.drawable.group_skin_1;
    }
}

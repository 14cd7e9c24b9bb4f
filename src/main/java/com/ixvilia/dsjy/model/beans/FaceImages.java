/*
 * Builds, once when the class loads, a static lookup table from bracketed emoji text to mipmap
 * resource ids, plus three page lists of those ids. The map keeps insertion order, so iterating it
 * gives the emoji in the order they are put here. The page lists hold only ids, 20 per page in
 * ascending order, and are linked to the map only by using the same resources. The getters hand
 * out all four mutable static collections directly, so every caller shares one instance and any
 * change a caller makes is seen by all.
 */
package com.ixvilia.dsjy.model.beans;

import com.ixvilia.dsjy.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情管理类
 * 两个集合
 * 第一个是key   String类型，表情文字
 * 第二个是value Integer类型，表情文字对应的图片id
 */
public class FaceImages {

    /**
     * Holds 61 keys. With the default load factor of 0.75, capacity 64 gives a resize threshold of
     * 48, so the table grows once during the static block. LinkedHashMap keeps the order in which
     * the entries are put.
     */
    private static Map<String, Integer> faceMap = new LinkedHashMap<>(64);

    // 三页表情
    private static List<Integer> list1 = new ArrayList<>(21);
    /**
     * Each page list receives exactly 20 ids, so an initial capacity of 21 means the list never
     * has to grow while it is filled here.
     */
    private static List<Integer> list2 = new ArrayList<>(21);
    private static List<Integer> list3 = new ArrayList<>(21);

    static {
        /*
         * 第一个集合 表情文字对应图片
         */
        faceMap.put("[微笑]", R.mipmap.expression_1);
        // Two keys point to expression_2, so the map has 61 keys but only 60 distinct images.
        // Finding the text for expression_2 by searching values can therefore return either key.
        faceMap.put("[憋嘴]", R.mipmap.expression_2);
        faceMap.put("[撇嘴]", R.mipmap.expression_2);   // 同憋嘴图片
        faceMap.put("[色]", R.mipmap.expression_3);
        faceMap.put("[发呆]", R.mipmap.expression_4);
        faceMap.put("[得意]", R.mipmap.expression_5);
        faceMap.put("[流泪]", R.mipmap.expression_6);
        faceMap.put("[害羞]", R.mipmap.expression_7);
        faceMap.put("[闭嘴]", R.mipmap.expression_8);
        faceMap.put("[睡]", R.mipmap.expression_9);
        faceMap.put("[大哭]", R.mipmap.expression_10);
        faceMap.put("[尴尬]", R.mipmap.expression_11);
        faceMap.put("[发怒]", R.mipmap.expression_12);
        faceMap.put("[调皮]", R.mipmap.expression_13);
        faceMap.put("[呲牙]", R.mipmap.expression_14);
        faceMap.put("[惊讶]", R.mipmap.expression_15);
        faceMap.put("[难过]", R.mipmap.expression_16);
        faceMap.put("[酷]", R.mipmap.expression_17);
        faceMap.put("[冷汗]", R.mipmap.expression_18);
        faceMap.put("[抓狂]", R.mipmap.expression_19);

        // The blank-line groups in the map (19, 19 and 22 images) do not line up with the 20-image
        // pages. Which page an emoji is on is decided only by list1 to list3 below.
        faceMap.put("[吐]", R.mipmap.expression_20);
        faceMap.put("[偷笑]", R.mipmap.expression_21);
        faceMap.put("[愉快]", R.mipmap.expression_22);
        faceMap.put("[白眼]", R.mipmap.expression_23);
        faceMap.put("[傲慢]", R.mipmap.expression_24);
        faceMap.put("[饥饿]", R.mipmap.expression_25);
        faceMap.put("[困]", R.mipmap.expression_26);
        faceMap.put("[惊恐]", R.mipmap.expression_27);
        faceMap.put("[流汗]", R.mipmap.expression_28);
        faceMap.put("[憨笑]", R.mipmap.expression_29);
        faceMap.put("[悠闲]", R.mipmap.expression_30);
        faceMap.put("[奋斗]", R.mipmap.expression_31);
        faceMap.put("[咒骂]", R.mipmap.expression_32);
        faceMap.put("[疑问]", R.mipmap.expression_33);
        faceMap.put("[嘘]", R.mipmap.expression_34);
        faceMap.put("[晕]", R.mipmap.expression_35);
        faceMap.put("[疯了]", R.mipmap.expression_36);
        faceMap.put("[衰]", R.mipmap.expression_37);
        faceMap.put("[骷髅]", R.mipmap.expression_38);

        faceMap.put("[敲打]", R.mipmap.expression_39);
        faceMap.put("[再见]", R.mipmap.expression_40);
        faceMap.put("[擦汗]", R.mipmap.expression_41);
        faceMap.put("[抠鼻]", R.mipmap.expression_42);
        faceMap.put("[鼓掌]", R.mipmap.expression_43);
        faceMap.put("[糗大了]", R.mipmap.expression_44);
        faceMap.put("[坏笑]", R.mipmap.expression_45);
        faceMap.put("[左哼哼]", R.mipmap.expression_46);
        faceMap.put("[右哼哼]", R.mipmap.expression_47);
        faceMap.put("[哈欠]", R.mipmap.expression_48);
        faceMap.put("[鄙视]", R.mipmap.expression_49);
        faceMap.put("[委屈]", R.mipmap.expression_50);
        faceMap.put("[快哭了]", R.mipmap.expression_51);
        faceMap.put("[阴险]", R.mipmap.expression_52);
        faceMap.put("[亲亲]", R.mipmap.expression_53);
        faceMap.put("[吓]", R.mipmap.expression_54);
        faceMap.put("[可怜]", R.mipmap.expression_55);
        faceMap.put("[菜刀]", R.mipmap.expression_56);
        faceMap.put("[西瓜]", R.mipmap.expression_57);
        faceMap.put("[啤酒]", R.mipmap.expression_58);
        faceMap.put("[篮球]", R.mipmap.expression_59);
        faceMap.put("[乒乓]", R.mipmap.expression_60);

        /*
         * 分页的图片id集合
         */
        // 第一页
        list1.add(R.mipmap.expression_1);
        // The lists carry only image ids. To match a chosen id back to its text, a caller has to
        // search faceMap's values, since the map is keyed by text.
        list1.add(R.mipmap.expression_2);
        list1.add(R.mipmap.expression_3);
        list1.add(R.mipmap.expression_4);
        list1.add(R.mipmap.expression_5);
        list1.add(R.mipmap.expression_6);
        list1.add(R.mipmap.expression_7);
        list1.add(R.mipmap.expression_8);
        list1.add(R.mipmap.expression_9);
        list1.add(R.mipmap.expression_10);
        list1.add(R.mipmap.expression_11);
        list1.add(R.mipmap.expression_12);
        list1.add(R.mipmap.expression_13);
        list1.add(R.mipmap.expression_14);
        list1.add(R.mipmap.expression_15);
        list1.add(R.mipmap.expression_16);
        list1.add(R.mipmap.expression_17);
        list1.add(R.mipmap.expression_18);
        list1.add(R.mipmap.expression_19);
        list1.add(R.mipmap.expression_20);

        // 第二页
        list2.add(R.mipmap.expression_21);
        // Page two continues the numbering, with ids 21 to 40.
        list2.add(R.mipmap.expression_22);
        list2.add(R.mipmap.expression_23);
        list2.add(R.mipmap.expression_24);
        list2.add(R.mipmap.expression_25);
        list2.add(R.mipmap.expression_26);
        list2.add(R.mipmap.expression_27);
        list2.add(R.mipmap.expression_28);
        list2.add(R.mipmap.expression_29);
        list2.add(R.mipmap.expression_30);
        list2.add(R.mipmap.expression_31);
        list2.add(R.mipmap.expression_32);
        list2.add(R.mipmap.expression_33);
        list2.add(R.mipmap.expression_34);
        list2.add(R.mipmap.expression_35);
        list2.add(R.mipmap.expression_36);
        list2.add(R.mipmap.expression_37);
        list2.add(R.mipmap.expression_38);
        list2.add(R.mipmap.expression_39);
        list2.add(R.mipmap.expression_40);

        // 第三页
        list3.add(R.mipmap.expression_41);
        // Page three holds ids 41 to 60, the last image in faceMap.
        list3.add(R.mipmap.expression_42);
        list3.add(R.mipmap.expression_43);
        list3.add(R.mipmap.expression_44);
        list3.add(R.mipmap.expression_45);
        list3.add(R.mipmap.expression_46);
        list3.add(R.mipmap.expression_47);
        list3.add(R.mipmap.expression_48);
        list3.add(R.mipmap.expression_49);
        list3.add(R.mipmap.expression_50);
        list3.add(R.mipmap.expression_51);
        list3.add(R.mipmap.expression_52);
        list3.add(R.mipmap.expression_53);
        list3.add(R.mipmap.expression_54);
        list3.add(R.mipmap.expression_55);
        list3.add(R.mipmap.expression_56);
        list3.add(R.mipmap.expression_57);
        list3.add(R.mipmap.expression_58);
        list3.add(R.mipmap.expression_59);
        list3.add(R.mipmap.expression_60);

    }

    /**
     * Returns the shared list itself, not a copy. Adding or removing items changes page one for
     * every later caller.
     */
    public static List<Integer> getList1() {
        return list1;
    }

    public static List<Integer> getList2() {
        return list2;
    }

    public static List<Integer> getList3() {
        return list3;
    }

    /**
     * Returns the shared map itself. A lookup such as get("[微笑]") gives the resource id, or null
     * for text that has no entry.
     */
    public static Map<String, Integer> getFaceMap() {
        return faceMap;
    }
}

package com.norvitix.android.cn.city;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The city list's index letters come from CharacterParser's pinyin and its order from
 * PinyinComparator: the GPS row, the hot cities as given, A-Z, then names without a letter.
 */
public class CityListOrderTest {

    private static SortModel row(String name, String letters) {
        SortModel model = new SortModel();
        model.setName(name);
        model.setSortLetters(letters);
        return model;
    }

    /** The letter as CitySelection takes it: the pinyin's first character, upper case, if A-Z. */
    private static SortModel region(String name) {
        String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
        return row(name, letter.matches("[A-Z]") ? letter : null);
    }

    @Test
    public void spellsAndOrdersTheCityList() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("beijing", parser.getSelling("北京"));
        assertEquals("chongqing", parser.getSelling("重庆"));
        assertEquals("lvliang", parser.getSelling("吕梁"));
        assertEquals("Macau", parser.getSelling("Macau"));

        List<SortModel> list = new ArrayList<SortModel>(Arrays.asList(
                region("重庆"), region("123"), row("上海", "@"), region("Macau"), region("北京"),
                row("北京", "@"), row("GPS", "-"), region("安庆")));
        Collections.sort(list, new PinyinComparator());

        List<String> order = new ArrayList<String>();
        for (SortModel model : list) {
            order.add(model.getSortLetters() + " " + model.getName());
        }
        assertEquals(Arrays.asList("- GPS", "@ 上海", "@ 北京", "A 安庆", "B 北京", "C 重庆", "M Macau", "null 123"), order);
    }
}

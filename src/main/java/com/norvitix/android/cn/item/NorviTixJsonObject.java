/*
 * Wraps a JSON object so that string values with line breaks come out of toString with real
 * newlines. Each instance picks a random number and builds a marker from it. addProperty swaps
 * every "\n" in a string value for that marker, and toString swaps the markers back after the
 * object is serialised. clone reparses the marked text and carries the same marker over to the
 * copy.
 */
package com.norvitix.android.cn.item;

import com.gt.snssharinglibrary.util.StringUtil;
import com.norvitix.gson.JsonObject;
import com.norvitix.gson.JsonParser;

import java.util.Random;

public class NorviTixJsonObject {
    private JsonObject jsonObject;
    /**
     * Example: a randomNum of 12345 gives "%nextLine12345%"; the random part makes it unlikely
     * that ordinary text already contains the marker.
     */
    private String nextLineKeyword;
    private int randomNum;

    public NorviTixJsonObject() {
        jsonObject = new JsonObject();
        init();
    }

    public NorviTixJsonObject(JsonObject jo) {
        if (jo != null) {
            jsonObject = jo;
        } else {
            jsonObject = new JsonObject();
        }
        init();
    }

    private void init() {
        Random gen = new Random();
        randomNum = gen.nextInt(Integer.MAX_VALUE);
        createNewLineKeyword();
    }

    private void createNewLineKeyword() {
        nextLineKeyword = new StringBuffer().append("%nextLine").append(randomNum).append("%").toString();
    }

    public void addProperty(String property, String value) {
        String newValue;
        // Values the library check treats as empty are stored unchanged.
        if (!StringUtil.isStringEmpty(value)) {
            newValue = value.replace("\n", nextLineKeyword);
        } else {
            newValue = value;
        }
        jsonObject.addProperty(property, newValue);
    }

    public void addProperty(String property, int value) {
        jsonObject.addProperty(property, Integer.valueOf(value));
    }

    public void addProperty(String property, Number value) {
        jsonObject.addProperty(property, value);
    }

    public void remove(String property) {
        jsonObject.remove(property);
    }

    @Override
    public String toString() {
        String newJsonObjectStr = jsonObject.toString();
        if (!StringUtil.isStringEmpty(newJsonObjectStr)) {
            // Every marker in the whole serialised text is replaced, including any inside keys.
            return newJsonObjectStr.replace(nextLineKeyword, "\n");
        }

        return newJsonObjectStr;
    }

    private String toStringWithoutReplace() {
        return jsonObject.toString();
    }

    @Override
    public NorviTixJsonObject clone() {
        JsonParser jsonParser = new JsonParser();
        // The marked text is parsed rather than toString's output, so the copy's values still hold
        // markers. Copying randomNum and the keyword then lets the copy's toString restore them;
        // with the fresh marker made by init, the old markers would stay in its output.
        JsonObject cloneJsonObject = (JsonObject) jsonParser.parse(toStringWithoutReplace());
        NorviTixJsonObject copy = new NorviTixJsonObject(cloneJsonObject);
        copy.randomNum = randomNum;
        copy.nextLineKeyword = nextLineKeyword;
        return copy;
    }
}

/*
 * Collects the parameters of one API request and keeps each in parallel forms: query pairs with
 * URL-encoded values, a JSON object and a flat key/value list for signing, and key and value lists
 * for copying. Temporary parameters sit in separate lists, so clearTempParams can drop them and
 * the wrapper can be reused. getApiParam reads only the encoded lists, the sign methods pass the
 * signing forms to ORAPILib, and clone rebuilds the request with the current token.
 */
package com.norvitix.android.cn.api;

import android.content.Context;
import android.util.Log;

import com.norvitix.android.cn.item.NorviTixJsonObject;
import com.norvitix.android.cn.util.HttpUtil;
import com.norvitix.android.cn.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ApiWrapper implements Cloneable {
    private List<String> params = new ArrayList<String>();
    private List<String> tempParams = new ArrayList<String>();
    private NorviTixJsonObject signItems = new NorviTixJsonObject();
    private ArrayList<String> signList = new ArrayList<String>();
    private List<String> encodeParams = new ArrayList<String>();
    private List<String>  encodeTempParams = new ArrayList<String>();
    /**
     * Parallel lists read together by clone: the value at index i belongs to the key at index i.
     */
    private List<String> keyList = new ArrayList<String>();
    private List<String> valueList = new ArrayList<String>();
    private List<String> tempKeyList = new ArrayList<String>();
    private List<String> tempValueList = new ArrayList<String>();
    /**
     * Splits on '&', then each piece on its first '=', and URL-decodes the value, so
     * "a=1&b=x%20y&c" adds a="1", b="x y" and c="". Empty pieces are skipped, and api_sig is
     * dropped by addParam.
     */
    public void addParams(String strParams) {
        Log.d("ApiWrapper", "addParams:" + strParams);
        if (StringUtil.isStringEmpty(strParams))
            return;

        String[] s = strParams.split("&");
        for (String p : s) {
            if (StringUtil.isStringEmpty(p))
                continue;

            String[] kvp = p.split("=", 2);

            if (kvp.length == 2) {
                String decodedValue = HttpUtil.urlDecode(kvp[1]);

                addParam(kvp[0], decodedValue);

            } else if (1 == kvp.length
                    && p.startsWith(kvp[0])) {
                addParam(kvp[0], "");
            }
        }
    }

    /**
     * Null keys and api_sig are ignored; the signature goes only through addApiSignToParam.
     */
    public void addParam(String key, String value) {
        if (key != null && !key.equals("api_sig")) {
            addParam(key, value, false);
        }
    }

    /**
     * Stores the signature, unencoded, only as a temporary query pair. It is therefore not itself
     * signed, clone does not copy it, and clearTempParams removes it.
     */
    public void addApiSignToParam(String key, String value){
        if (key != null && key.equals("api_sig")) {
            encodeTempParams.add(String.format("%s=%s", key, value));
        }
    }

    public void addParam(String key, int value) {
        if (key == null) {
            return;
        }
        Log.d("ApiWrapper", "addParams, key:" + key + ",value:" + value);
        signItems.addProperty(key, value);
        signList.add(key);
        signList.add(Integer.toString(value));
        params.add(String.format("%s=%d", key, value));
        encodeParams(encodeParams ,key, "" + value);
        keyList.add(key);
        valueList.add("" + value);
    }

    /**
     * A null value becomes "". needUrlEncode affects only params; encodeParams always gets the
     * encoded form.
     */
    public void addParam(String key, String value, boolean needUrlEncode) {
        if (key == null) {
            return;
        }

        if (value == null) {
            value = "";
        }
        Log.d("ApiWrapper", "addParams, key:" + key + ",value:" + value);
        signItems.addProperty(key, value);
        signList.add(key);
        signList.add(value);
        params.add(String.format("%s=%s", key, needUrlEncode ? HttpUtil.urlEncode(value) : value));
        encodeParams(encodeParams ,key, "" + value);
        keyList.add(key);
        valueList.add(value);
    }

    /**
     * Each key must be in signList. indexOf finds the key's first occurrence; a missing key gives
     * -1, which makes the removals throw IndexOutOfBoundsException. Afterwards tempKey and all
     * temporary lists are emptied.
     */
    public void clearTempParams(List<String> tempKey) {
        for(String k: tempKey){
            signItems.remove(k);
            int index = signList.indexOf(k);
            // The value is removed before its key. Removing the key first would shift the value
            // down to index, and the wrong entry would be removed.
            signList.remove(index + 1);
            signList.remove(index);

        }
        tempKey.clear();
        tempParams.clear();
        encodeTempParams.clear();
        tempKeyList.clear();
        tempValueList.clear();
    }

    /**
     * Uses the value's toString text, so 2.5 is stored as "2.5". Unlike the string variant, it
     * does not skip api_sig.
     */
    public void addTempParam(String key, Number value) {
        if (key == null) {
            return;
        }
        Log.d("ApiWrapper", "addTempParam, key:" + key + ",value:" + value);
        signItems.addProperty(key, value);
        signList.add(key);
        signList.add("" + value);
        tempParams.add(String.format("%s=%s", key, value));
        encodeParams(encodeTempParams ,key, "" + value);
        tempKeyList.add(key);
        tempValueList.add("" + value);
    }

    public void addTempParam(String key, String value) {
        addTempParam(key, value, false);
    }

    public void addTempParam(String key, String value, boolean needUrlEncode) {
        if (key == null) {
            return;
        }

        if (value == null) {
            value = "";
        }
        if(!key.equals("api_sig")) {
            Log.d("ApiWrapper", "addTempParam, key:" + key + ",value:" + value);
            signItems.addProperty(key, value);
            signList.add(key);
            signList.add(value);
            tempParams.add(String.format("%s=%s", key, needUrlEncode ? HttpUtil.urlEncode(value) : value));
            encodeParams(encodeTempParams ,key, "" + value);
            tempKeyList.add(key);
            tempValueList.add("" + value);
        }
    }

    private void encodeParams(List<String> list,String key,String value){
        String s = HttpUtil.urlEncode(value);
        list.add(String.format("%s=%s",key, s));
        Log.d("ApiWrapper", "encodeParams, key:" + key + ",value:" + s);
    }

    private String domain;
    public void setDomain(String d) {
        domain = d;
    }

    public ApiWrapper getApiUrl() {
        return this;
    }
    /**
     * With no query pairs the domain alone is returned; otherwise the result is domain?query.
     */
    public String getNewApiUrl() {
        String param = getApiParam();
        if (StringUtil.isStringEmpty(param))
            return domain;
        String apiUrl = String.format("%s?%s",domain,param);
        Log.d("ApiWrapper", "apiUrl:" + signItems.toString());
        return apiUrl;
    }

    /**
     * Permanent pairs come first and an empty side is left out. For example, "a=1" and "" give
     * "a=1", and "a=1" and "t=2" give "a=1&t=2".
     */
    public String getApiParam() {

        String pp = StringUtil.joinList(encodeParams, "&");
        String tp = StringUtil.joinList(encodeTempParams, "&");
        if(StringUtil.isStringEmpty(pp)){
            return tp;
        }else{
            if(StringUtil.isStringEmpty(tp)){
                return pp;
            }else{
                return String.format("%s&%s", pp, tp);
            }
        }
    }

    @Deprecated
    public String getSign() {
        return "";
    }
    public String getNewSign(Context context) {
        Log.d("ApiWrapper", "getSign, signItems:" + signItems.toString());
        return ORAPILib.getSigniture(context,signItems.toString());
    }

    /**
     * Signs the flat array k1, v1, k2, v2 in insertion order; the result may be null when ORAPILib
     * gets no signature.
     */
    public String getSignWithArray(Context context) {
        Log.d("ApiWrapper", "getSign with array: signItems:");
        String apiSig = "";
        if(signList!=null){
            String[] paramArray = signList.toArray(new String[signList.size()]);
            apiSig =  ORAPILib.getSigniture(context, paramArray);

        }
        return apiSig;
    }

    /**
     * A copy for sending the request again: the same address and parameters, rebuilt with the API
     * token held now, and without the signature, which belongs to the old token.
     */
    @Override
    public Object clone() {
        ApiWrapper apiWrapper = new ApiWrapper();
        apiWrapper.setDomain(domain);
        // Values are re-added as strings, so an int parameter becomes its text and needUrlEncode
        // is not kept for params. The encoded query pairs come out the same.
        for (int i = 0; i < keyList.size(); i++) {
            apiWrapper.addParam(keyList.get(i), "api_token".equals(keyList.get(i)) ? ORAPILib.getApiToken() : valueList.get(i));
        }
        // api_sig is not in tempKeyList, so the copy carries no signature.
        for (int i = 0; i < tempKeyList.size(); i++) {
            apiWrapper.addTempParam(tempKeyList.get(i), tempValueList.get(i));
        }
        return apiWrapper;
    }

    /**
     * The setters assign the caller's list itself. keyList and valueList, and the two temporary
     * lists, must keep equal lengths for clone.
     */
    public void setParams(List<String> params) {
        this.params = params;
    }

    public void setTempParams(List<String> tempParams) {
        this.tempParams = tempParams;
    }

    public void setSignItems(NorviTixJsonObject signItems) {
        this.signItems = signItems;
    }

    public void setEncodeParams(List<String> encodeParams) {
        this.encodeParams = encodeParams;
    }

    public void setEncodeTempParams(List<String> encodeTempParams) {
        this.encodeTempParams = encodeTempParams;
    }

    public void setTempKeyList(List<String> tempKeyList) {
        this.tempKeyList = tempKeyList;
    }

    public void setTempValueList(List<String> tempValueList) {
        this.tempValueList = tempValueList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }
}

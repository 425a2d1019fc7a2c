/*
 * Base response with the status, error and success fields common to API replies, plus a message in
 * two language variants.
 */
package com.norvitix.android.cn.api.response;

import com.norvitix.android.cn.util.LanguageUtil;

public class ApiResponse
{
    public String statusId = "";
    public String errorId = "";
    public String errorMessage = "";
    public String successStatus = "";
    public String messageLang1 = "";
    public String messageLang2 = "";

    public ApiResponse()
    {
        statusId = "";
        errorId = "";
        errorMessage = "";
    }

    public String message()
    {
        // Which of the two message variants is returned is decided inside
        // LanguageUtil.localizedContent.
        return LanguageUtil.localizedContent(messageLang1,messageLang2);
    }
}

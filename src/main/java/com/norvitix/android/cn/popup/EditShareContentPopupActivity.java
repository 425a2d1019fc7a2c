/*
 * Lets the user edit the text of a social-network post before it is sent. The launching intent
 * supplies a title, description, body text, link and snsCode, and the activity returns the edited
 * text with RESULT_OK, or RESULT_CANCELED with nothing. The body is cut to 140 characters on load
 * and kept within that by an input filter, and a live character count is shown beside it. The link
 * field is shown only when the link differs from Constants.WEIBO_REDIRECT_URL, and the link is
 * appended to the result only when that field holds text. All SNSServiceCallback methods are
 * empty.
 */
package com.norvitix.android.cn.popup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gt.snssharinglibrary.service.SNSServiceCallback;
import com.norvitix.android.cn.Constants;
import com.norvitix.android.cn.R;
import com.norvitix.android.cn.activity.AndroidProjectFrameworkActivity;
import com.umeng.analytics.MobclickAgent;

public class EditShareContentPopupActivity extends AndroidProjectFrameworkActivity
        implements SNSServiceCallback
{
    protected final String TAG = "EditShareContentPopupActivity";

    /**
     * This limit is applied both when the "content" extra is loaded and by the input filter set in
     * preset.
     */
    private int TWITTER_CHAR_LIMIT = 140;
    private TextView title;
    private TextView desc;
    private EditText contentLink;
    private EditText content;
    private TextView count;
    private TextView okBtn;
    private TextView cancelBtn;
    private View closeBtn;

    /**
     * Taken from the "snsCode" extra and returned unchanged with the edited text, so the caller
     * can match the result to a network.
     */
    private int snsCode;

    private String txt_title;
    private String txt_desc;
    private String txt_link;
    private String txt_content;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, 2130903182);
        // Views must be found before preset runs, since preset writes into them.
        init();

        Bundle b = getIntent().getExtras();
        if (b != null)
        {
            Log.d(TAG, "get it");
            txt_title = b.getString("title");
            txt_desc = b.getString("desc");
            txt_content = b.getString("content");
            txt_link = b.getString("link");
            // Example: 200 characters become the first 140, and exactly 140 stays as is. The cut
            // is needed because the length filter set in preset does not apply to text set before
            // it.
            if(txt_content.length() >= TWITTER_CHAR_LIMIT)
            {
                txt_content = txt_content.substring(0, TWITTER_CHAR_LIMIT);
            }
            snsCode = b.getInt("snsCode");
            preset(txt_title, txt_desc, txt_content, txt_link);
        }

    }

    private void init()
    {
        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);
        contentLink = (EditText) findViewById(R.id.contentLink);
        initWordCounting();
        initBtns();

    }

    private void initWordCounting()
    {
        content = (EditText) findViewById(R.id.content);
        count = (TextView) findViewById(R.id.count);

        content.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable arg0)
            {
                if (count != null)
                {
                    // Shows the current length, which the length filter keeps at 140 or below.
                    count.setText("" + content.getText().toString().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3)
            {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3)
            {
            }
        });
    }

    private void initBtns()
    {
        okBtn = (TextView) findViewById(2131493523);
        if (okBtn != null)
        {
            okBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    share();
                }
            });
        }

        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        if (cancelBtn != null)
        {
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });
        }

        closeBtn = findViewById(R.id.closeBtn);
        if (closeBtn != null)
        {
            closeBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });
        }
    }

    /**
     * Fills each view only if it was found. The length filter is added after setText, so it limits
     * later typing only. The link field keeps its layout visibility unless the link differs from
     * WEIBO_REDIRECT_URL, in which case it is filled and made visible.
     */
    public void preset(String _title, String _desc, String _content, String _link)
    {
        if (title != null)
        {
            title.setText(_title);
        }

        if (desc != null)
        {
            desc.setText(_desc);
        }

        if (content != null)
        {
            content.setText(_content);
            content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(TWITTER_CHAR_LIMIT) });
        }

        if (contentLink != null)
        {
            if (!_link.equals(Constants.WEIBO_REDIRECT_URL))
            {
                contentLink.setText(_link);
                contentLink.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back acts as cancel, so the caller always receives RESULT_CANCELED rather than no
        // explicit result.
        cancel();
    }

    private void share()
    {
        Intent returnIntent = new Intent();

        // Appends a space and the original txt_link whenever the link field is non-empty; the
        // field's own text is checked only for emptiness. Example: body "Hi", a visible field and
        // txt_link "x" return "Hi x".
        returnIntent.putExtra("content",
                content.getText().toString()
                        + ((contentLink.getText().toString().length() == 0) ? "" : " "
                        + txt_link));

        // The same snsCode that came in goes back out, whatever was edited.
        returnIntent.putExtra("snsCode", snsCode);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void cancel()
    {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void finish()
    {
        super.finish();

    }

    //implements SNSServiceCallback
    @Override
    public void getProfileStatus(int code, boolean isSuccess, Object errorObject)
    {

    }

    @Override
    public void logginStatus(int code, boolean isSuccess, Object errorObject)
    {

    }

    @Override
    public void loggoutStatus(int code, boolean isSuccess, Object errorObject)
    {

    }

    @Override
    public void postStatus(int snsCode, boolean isSuccess, Object errorObject)
    {

    }

    @Override
    public void getFeedsStatus(boolean isSuccess, Object data, Object errorObject)
    {

    }

    @Override
    public void getFriendsStatus(boolean isSuccess, Object data, Object errorObject)
    {

    }

    @Override
    public void likeFeedStatus(boolean isSuccess, Object data, Object errorObject)
    {

    }

    @Override
    public void requestPublishPermissionStatus(boolean isSuccess, int requestCode)
    {

    }
    //end implements SNSServiceCallback

    @Override
    protected void languageChanged()
    {
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Umeng page tracking runs only for the "cn" region, paired with onPageEnd in onPause.
        if (Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageStart("EditShareContentPopupActivity");
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (Constants.REGION.equals("cn"))
        {
            MobclickAgent.onPageEnd("EditShareContentPopupActivity");
            MobclickAgent.onPause(this);
        }
    }
}

/*
 * Shows a restaurant's name header with three score counts and a themed background.
 * restaurantDetailUpdated and restaurantDetailPrefill both fill in the name and scores. When
 * rMSDetail is present, its theme id picks the header background. Without it, only the update path
 * applies the default header and colours the name by status id. The award image is hidden in init
 * and not changed anywhere in this class.
 */
package com.norvitix.android.cn.activity.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.poi_detail.RestaurantDetail;
import com.norvitix.android.cn.util.StringUtil;

public class OverviewFaceNameView extends OverviewRelativeBaseView {

    private RelativeLayout root;
    private TextView name, smile, ok, cry;
    private ImageView award;

    public OverviewFaceNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public OverviewFaceNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public OverviewFaceNameView(Context context) {
        super(context);
        init(null);
    }

    @Override
    protected void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.overview_face_name_view, this);

        root = (RelativeLayout) findViewById(R.id.root);
        name = (TextView) findViewById(R.id.overview_face_name);
        smile = (TextView) findViewById(R.id.overview_face_smile);
        ok = (TextView) findViewById(R.id.overview_face_ok);
        cry = (TextView) findViewById(R.id.overview_face_cry);
        award = (ImageView) findViewById(R.id.overview_face_award);
        award.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void restaurantDetailUpdated(RestaurantDetail _detail) {
        // A null detail leaves the current name, scores and theme unchanged.
        if (_detail == null)
            return;

        setName(detail.getSR2FaceName());
        setNumber(_detail.scoreSmile,
                _detail.scoreOk,
                _detail.scoreCry);

        if (_detail.rMSDetail != null) {
            Log.d("rMSDetail", "rMSDetail theme " + _detail.rMSDetail.getPoiThemeID());
            setTheme(_detail.rMSDetail.getPoiThemeID());
        }
        else {
            // Without rMSDetail the default header background and name style are applied.
            root.setBackgroundResource(R.drawable.fulleat_header);
            name.setTextAppearance(getContext(), R.style.FulleatOverviewName);
        }

        // The status colour is applied only without rMSDetail, so it never overrides a themed name
        // style.
        if (_detail.statusId != null && _detail.rMSDetail == null) {
            setPoiNameTextStyle(_detail.statusId);
        }
    }

    private void setPoiNameTextStyle(String statusId) {
        // Status ids "1", "3" and "4" get the error colour; any other id, unknown ones included,
        // gets the normal colour.
        if ("1".equals(statusId) || "3".equals(statusId) || "4".equals(statusId)) {
            name.setTextColor(getResources().getColor(R.color.overview_txt_poi_name_error));
        } else {
            name.setTextColor(getResources().getColor(R.color.overview_txt_poi_name));
        }
    }


    /**
     * Each text is set only if its view was found; null values are passed to setText as they are.
     */
    public void setNumber(String _smile, String _ok, String _cry) {
        if (smile != null) {
            smile.setText(_smile);
        }
        if (ok != null) {
            ok.setText(_ok);
        }
        if (cry != null) {
            cry.setText(_cry);
        }
    }

    public void setName(String _name) {
        if (name != null) {
            name.setText(_name);
        }
    }

    public void setPoiId(String poiId) {
    }

    /**
     * An empty title is ignored, so the existing name stays.
     */
    public void setTmpTitle(String tmpTitle) {
        if (!StringUtil.isStringEmpty(tmpTitle)) {
            setName(tmpTitle);
        }
    }

    public void setTheme(int themeID) {

        // Theme 0 leaves the current background and style untouched. Ids 201 to 204 each pick
        // their own header, and any other id falls back to the original header. Every case uses
        // LargeInverse for the name.
        if (themeID == 0)
            return;

        switch (themeID) {
            case 201:
                root.setBackgroundResource(R.drawable.fulleat_header_original);
                name.setTextAppearance(getContext(), R.style.LargeInverse);
                break;
            case 202:
                root.setBackgroundResource(R.drawable.fulleat_header_premium);
                name.setTextAppearance(getContext(), R.style.LargeInverse);
                break;
            case 203:
                root.setBackgroundResource(R.drawable.fulleat_header_sandwich);
                name.setTextAppearance(getContext(), R.style.LargeInverse);
                break;
            case 204:
                root.setBackgroundResource(R.drawable.fulleat_header_newday);
                name.setTextAppearance(getContext(), R.style.LargeInverse);
                break;
            default:
                root.setBackgroundResource(R.drawable.fulleat_header_original);
                name.setTextAppearance(getContext(), R.style.LargeInverse);
                break;
        }
    }
	/**
	 * Unlike restaurantDetailUpdated, this has no branch for a missing rMSDetail, so without it
	 * the background and name colour stay as they are.
	 */
	public void restaurantDetailPrefill(RestaurantDetail _detail) {
		if (_detail == null)
            return;	
       setName(_detail.getSR2FaceName());
       setNumber(_detail.scoreSmile,
               _detail.scoreOk,
               _detail.scoreCry);
       if (_detail.rMSDetail != null) {
           Log.d("rMSDetail", "rMSDetail theme " + _detail.rMSDetail.getPoiThemeID());
           setTheme(_detail.rMSDetail.getPoiThemeID());
       }
	}

}

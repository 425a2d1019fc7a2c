/*
 * Draws a vertical price-range picker of seven dots, indexed 0 to 6, with two draggable thumbs:
 * thumb0 sets the lower index top and thumb1 sets the upper index bottom. Each drag snaps to the
 * nearest dot, repaints the dots, stores the index times 100 in the cell's rangeBegin or rangeEnd,
 * and moves the thumb and the bar padding. Values set from code before layout are held as a
 * pending prefill. A pre-draw listener places them once the bar has a height. setCell must be
 * called before any touch or prefill placement, because both write to the cell without a null
 * check.
 */
package com.norvitix.android.cn.activity.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvitix.android.cn.R;
import com.norvitix.android.cn.model.search.SearchItem;

import java.util.List;

public class DetailSearchPriceRangeView extends RelativeLayout {
	RefineSearchBaseActivity parent;
    DetailSearchCell currentCell;
    
    RelativeLayout root;	
    ImageView thumb0;
    ImageView thumb1;
    ImageView dot0;
    ImageView dot1;
    ImageView dot2;
    ImageView dot3;
    ImageView dot4;
    ImageView dot5;
    ImageView dot6;
    RelativeLayout bar;
    
    /**
     * Dot indexes of the two thumbs. The touch handlers keep top below bottom, so the thumbs are
     * always at least one step apart.
     */
    int top = 0; // 0-6
    int bottom = 6;
    /**
     * Pending positions from setSelectTopValue and setSelectBottomValue. The flags mark them for
     * placement at the next pre-draw after the bar is measured.
     */
    private int prefillTopValue = 0;
    private int prefillBottomValue = 0;
    private boolean isPrefillTopValue = false;
    private boolean isPrefillBottomValue = false;
    
    public DetailSearchPriceRangeView(Context context) {
        super(context);
        init(null);
    }

    public DetailSearchPriceRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DetailSearchPriceRangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v_detailsearch_pricearrive, this);
        root = (RelativeLayout)findViewById(R.id.v_detailsearch_pricerange_root);
        // Consumes every touch that reaches the root, so none propagate to enclosing views.
        root.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        	
        });
        
        dot0 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot0);
        dot1 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot1);
        dot2 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot2);
        dot3 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot3);
        dot4 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot4);
        dot5 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot5);
        dot6 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_dot6);
        thumb0 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_thumb0);
        thumb0.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				event.getRawX();
				float y = event.getRawY();
				// barpad offsets the first dot. heightF is the distance between neighbouring dots:
				// the usable bar height split into six steps. Example: a bar height of 640 with
				// barpad 40 gives heightF 100.
				float barpad = getContext().getResources().getDimension(R.dimen.fulls_screen_thumb_height);
				float heightF = ((float)bar.getHeight()-barpad)/6.0f;
				
				{	// Make y relative to dot0 by subtracting the offsets of it and its parents
					View view = dot0;
					while (view != null) {
						y -= view.getTop();
						Object p = view.getParent();
						if (p != null && (p instanceof View)) {
							view = (View)p;
						} else {
							view = null;
						}
					}
				}
				y-=barpad;
				// Touches lower than one step above the bottom thumb are consumed without moving
				// anything, so the thumbs cannot meet. Example: with bottom 4 and heightF 100, any
				// y over 300 is ignored.
				if (y > heightF*(bottom-1)) {
					return true;
				}
				float fix = y;
				// Snaps to the nearest dot: y 230 gives index 2. While dragging, fix follows the
				// finger at 230; on ACTION_UP it snaps to 200.
				int topVal = Math.round(y/heightF);
				if ( topVal >= bottom) {
					topVal = bottom-1;
					fix = heightF * topVal;
				}
				if ( topVal < 0) {
					topVal = 0;
					fix = heightF * topVal;
				}
				if ( event.getAction() == MotionEvent.ACTION_UP) {
					fix = heightF * topVal;
				}
				setTopVal(topVal);
				// rangeBegin is the index times 100, so index 2 stores "200".
				currentCell.rangeBegin = ""+(top*100);
				LayoutParams p = (LayoutParams)thumb0.getLayoutParams();
				// The thumb's top margin is barpad plus fix. The bar padding then spans from the
				// top thumb down to the bottom dot; for example, bottom 6 gives zero bottom
				// padding.
				p.setMargins(0, (int) (barpad + fix), 0, 0);
				thumb0.setLayoutParams(p);
				bar.setPadding(0, (int)fix, 0, (int) ((6-bottom)*heightF));
				return true;
			}
        	
        });
        thumb1 = (ImageView)findViewById(R.id.v_detailsearch_pricerange_thumb1);
        thumb1.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				event.getRawX();
				float y = event.getRawY();
				float barpad = getContext().getResources().getDimension(R.dimen.fulls_screen_thumb_height);
				float barh = ((float)bar.getHeight()-barpad);
				float heightF = ((float)bar.getHeight()-barpad)/6.0f;
				
				{	// Make y relative to dot0 by subtracting the offsets of it and its parents
					View view = dot0;
					while (view != null) {
						y -= view.getTop();
						Object p = view.getParent();
						if (p != null && (p instanceof View)) {
							view = (View)p;
						} else {
							view = null;
						}
					}
				}
				y-=barpad;
				// Mirrors thumb0: touches above one step below top are ignored, and the index is
				// clamped to the range top+1 to 6. Example: with heightF 100, y 420 gives index 4
				// and rangeEnd "400".
				if (y < heightF*(top+1)) {
					return true;
				}
				float fix = y;
				int bottomVal = Math.round(y/heightF);
				if (bottomVal <= top) {
					bottomVal = top+1;
					fix = heightF * bottomVal;
				}
				if ( bottomVal > 6) {
					bottomVal = 6;
					fix = 6*heightF;
				}
				if ( event.getAction() == MotionEvent.ACTION_UP) {
					fix = heightF * bottomVal;
				}
				setBottomVal(bottomVal);
				currentCell.rangeEnd = ""+(bottom*100);
				LayoutParams p = (LayoutParams)thumb1.getLayoutParams();
				p.setMargins(0, (int) (barpad + fix), 0, 0);
				thumb1.setLayoutParams(p);
				// The bottom padding is the bar height left below the thumb. With barh 600 and fix
				// 420 it is 180 while dragging and 200 after release.
				bar.setPadding(0, (int)(heightF*top), 0, (int) (barh-fix));
				return true;
			}
        	
        });
        bar = (RelativeLayout)findViewById(R.id.v_detailsearch_pricerange_bar);
        
        ViewTreeObserver viewTree = bar.getViewTreeObserver();
        // Runs before every draw, but the pending flags make each prefill happen once. Returning
        // true lets the frame draw.
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				performPrefillTopValue();
				performPrefillBottomValue();
				return true;
			}
        	
        });
    }
    
    private void setTopVal(int top) {
    	this.top = top;
    	reloadImg();
    }

    private void setBottomVal(int bottom) {
    	this.bottom = bottom;
    	reloadImg();
    }
    
    private void reloadImg() {
		// A dot shows the on image when its index lies between top and bottom inclusive, so top 2
		// and bottom 4 light dots 2, 3 and 4.
		dot0.setImageResource(top<=0&&0<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
		dot1.setImageResource(top<=1&&1<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
		dot2.setImageResource(top<=2&&2<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
		dot3.setImageResource(top<=3&&3<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
		dot4.setImageResource(top<=4&&4<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
		dot5.setImageResource(top<=5&&5<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
		dot6.setImageResource(top<=6&&6<=bottom?R.drawable.full_search_dot:R.drawable.full_search_dot_off);
    }
    
    /**
     * Label for one dot: 0 gives "$0", 1 to 5 give values such as "$300" for 3, 6 uses a string
     * resource, and any other index gives an empty string.
     */
    private String getDotPriceStr(int idx) {
    	if (idx > 6 || idx < 0)
    		return "";
    	else if ( 6 == idx)
    		return getResources().getString(R.string.priceArriveBarExceedFirstPrice);
    	else if ( 0 == idx)
    		return "$0";
    	else
    		return "$"+idx+"00";
    }
    
    /**
     * Joins the two labels with a dash; for example, top 1 and bottom 3 give "$100-$300".
     */
    public void setDesc() {
    	if ( currentCell != null)
    		currentCell.setCustomText(String.format("%s-%s", this.getDotPriceStr(top), getDotPriceStr(bottom)));
    }
    
    public void setCell(DetailSearchCell cell, List<SearchItem> list) {
    	currentCell = cell;
    }
    
    public void setDelegate(RefineSearchBaseActivity delegate) {
    	this.parent = delegate;
    }

    /**
     * Accepts only 0 to 6 and only below the current bottom, so call order matters. With the
     * defaults 0 and 6, top 4 then bottom 5 both apply, but bottom 2 then top 4 rejects the top.
     */
    public void setSelectTopValue(int topValue){
    	if (topValue >= 0 && topValue < 7 && (topValue < bottom)) {
    		isPrefillTopValue = true;
    		prefillTopValue = topValue;
    		setTopVal(prefillTopValue);
    	}
    }
    
    public void setSelectBottomValue(int bottomValue){

    	// Likewise needs a value above the current top, so moving the range upward must set the
    	// top first.
    	if (bottomValue >= 0 && bottomValue < 7 && (bottomValue > top)) {
    		isPrefillBottomValue = true;
    		prefillBottomValue = bottomValue;
    		setBottomVal(prefillBottomValue);
    	}
    }
    
    private void performPrefillTopValue(){
    	// Waits until the bar has been laid out, since every position comes from the bar height.
    	// The flag is cleared first so the placement runs once.
    	if (isPrefillTopValue && bar.getHeight() > 0) {
    		isPrefillTopValue = false;
    		// start update bar status
			float barpad = getContext().getResources().getDimension(R.dimen.fulls_screen_thumb_height);
			float heightF = ((float)bar.getHeight()-barpad)/6.0f;
			
			float fix = heightF * prefillTopValue;

			currentCell.rangeBegin = ""+(top*100);
			LayoutParams p = (LayoutParams)thumb0.getLayoutParams();
			p.setMargins(0, (int) (barpad + fix), 0, 0);
			thumb0.setLayoutParams(p);
			// If a bottom prefill is also pending, it runs right after this in the same pre-draw
			// and resets the padding using this top.
			bar.setPadding(0, (int) fix, 0, (int) ((6-bottom)*heightF));
			// end update bar status
			prefillTopValue = 0;
    	}
    }
    
    private void performPrefillBottomValue(){
    	if (isPrefillBottomValue && bar.getHeight() > 0) {
    		isPrefillBottomValue = false;
    		// start update bar status
			float barpad = getContext().getResources().getDimension(R.dimen.fulls_screen_thumb_height);
			float barh = ((float)bar.getHeight()-barpad);
			float heightF = ((float)bar.getHeight()-barpad)/6.0f;
			
			float fix = heightF * prefillBottomValue;

			currentCell.rangeEnd = ""+(bottom*100);
			LayoutParams p = (LayoutParams)thumb1.getLayoutParams();
			p.setMargins(0, (int) (barpad + fix), 0, 0);
			thumb1.setLayoutParams(p);
			// The top padding uses the current top, which keeps a top prefill placed earlier in
			// the same pre-draw.
			bar.setPadding(0, (int)(heightF*top), 0, (int) (barh-fix));
			// end update bar status
			prefillBottomValue = 0;
    	}
    }
    
}

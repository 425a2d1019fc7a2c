/*
 * Callback that receives a view's measured height and width, in that order.
 */
package com.norvitix.napi.widget;

public interface SelectionUpdateCallback{
    public void onFinishMeasuringView(int height, int width);
}

// Stand-in for the StartApp SDK's banner view, which no registry here serves. It shows as the
// plain area that the layout gives it.
package com.startapp.android.publish.banner.banner3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner3D extends View {

    public Banner3D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}

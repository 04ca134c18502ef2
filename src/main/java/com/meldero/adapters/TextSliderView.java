/*
 * Builds one slide for a header image slider from a ReturnObject. getView inflates the slide
 * layout and applies the custom font to its caption. It fills the caption from the object's names,
 * passes the preview image URL to the base class, and hands the view and its image view to
 * bindEventAndShow.
 */
package com.meldero.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.component.autoslider.BaseSliderView;
import com.meldero.dao.ReturnObject;
import com.meldero.utils.EPICPreferences;
import com.meldero.utils.FontUtils;

/**
 * This is a slider with a description TextView.
 */
public class TextSliderView extends BaseSliderView {
    public ReturnObject returnObject;

    public TextSliderView(Context context, ReturnObject returnObject) {
        super(context);
        this.returnObject = returnObject;
        // Fit scaling is chosen once, at construction, so it is in place before any view is built.
        setScaleType(BaseSliderView.ScaleType.Fit);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_header_slider, null);
        ImageView target = (ImageView) v.findViewById(R.id.daimajia_slider_image);
        TextView description = (TextView) v.findViewById(R.id.description);
        ImageView free_img = (ImageView) v.findViewById(R.id.free_image);
        FontUtils.setCustomFont(description, getContext().getAssets());
        setDescription(description);
        // The URL is set on the base class before bindEventAndShow, which is given the image view
        // as its target.
        image(returnObject.getPreviewImageUrl());
        bindEventAndShow(v, target);

        EPICPreferences epicPreferences = new EPICPreferences(mContext);
        return v;
    }

    /**
     * The caption uses the first non-null of show name, name and episode name. Name and episode
     * name are prefixed with two spaces; for example, a null show name and the name "X" give "
     * X". If all three are null, the caption is empty.
     */
    private void setDescription(TextView tv) {
        String heading = "";
        if (returnObject.getShowName() != null) {
            heading += returnObject.getShowName();
        } else if (returnObject.getName() != null) {
            heading += ("  " + returnObject.getName());
        } else if (returnObject.getEpisodeName() != null) {
            heading += ("  " + returnObject.getEpisodeName());
        }
        tv.setText(heading);
    }
}

/*
 * A list preference whose row shows a title and an image. The image is a drawable resource read
 * from the XML attributes until setImage supplies a bitmap, which is then drawn as a 200-pixel
 * circle. The bound image view is kept so that later setImage calls update the row at once.
 */
package com.peltelin.scorekeeper.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltelin.scorekeeper.R;
import com.peltelin.scorekeeper.utilities.StaticUtils;

public class SelectImagePreference extends ListPreference {

    /**
     * Null until the first bind, and replaced on each later bind.
     */
    private ImageView mImageView;

    private final String NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";
    private final String NAMESPACE_SCOREKEEPER = "http://www.peltelin.com/apk/res/scorekeeper";

    private final String title;
    private final int defaultDrawable;
    private Bitmap customDrawable;

    public SelectImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_select_image);
        // The custom "default" attribute names the fallback drawable; without it the account
        // circle drawable is used.
        this.defaultDrawable = attrs.getAttributeResourceValue(NAMESPACE_SCOREKEEPER, "default", R.drawable.circle_account);
        int titleResource = attrs.getAttributeResourceValue(NAMESPACE_ANDROID, "title", -1);
        // The title may be given as a string resource or as literal text; -1 marks that no
        // resource was found.
        this.title = titleResource != -1 ? context.getString(titleResource) : attrs.getAttributeValue(NAMESPACE_ANDROID, "title");
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(this.title);
        mImageView = (ImageView) view.findViewById(R.id.image);

        if (customDrawable == null) mImageView.setImageResource(defaultDrawable);
        else mImageView.setImageBitmap(StaticUtils.getRoundedBitmap(customDrawable, 200));
    }

    @Override
    protected View onCreateDialogView() {
        // Clears the stored value each time the dialog is built, so the list opens with no entry
        // selected.
        setValue(null);
        return super.onCreateDialogView();
    }

    public void setImage(Bitmap image) {
        customDrawable = image;
        if (mImageView != null)
            mImageView.setImageBitmap(StaticUtils.getRoundedBitmap(customDrawable, 200));
    }
}

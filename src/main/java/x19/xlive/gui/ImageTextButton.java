/*
 * A LinearLayout that acts as a button, showing an image followed by a text. Both child views
 * start hidden, and each setter fills one of them and makes it visible, so an unset part takes no
 * space. The layout takes focus and clicks itself, with x_btn_image as its background.
 */
package x19.xlive.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import x19.xlive.R;

public class ImageTextButton extends LinearLayout {
    ImageView image;
    TextView tvText;

    int bgNotFocus;
    int bgOnFocus;
    int bgOnClick;

    Context context;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        image = new ImageView(context);
        tvText = new TextView(context);

        setBackgroundResource(R.drawable.x_btn_image);

        // Focusable and clickable let the whole layout take presses, not only its children.
        setFocusable(true);
        setClickable(true);
        setSelected(true);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER_VERTICAL;

        // Kept GONE until setImageResource, so a button with text only has no empty image gap.
        image.setVisibility(View.GONE);
        addView(image, imageParams);

        tvText.setGravity(Gravity.CENTER_VERTICAL);
        // MATCH_PARENT height gives CENTER_VERTICAL room to centre the text beside a taller image.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        tvText.setVisibility(View.GONE);
        addView(tvText, textParams);

    }

    public void setText(String text) {
        tvText.setText(text);
        tvText.setVisibility(View.VISIBLE);
        invalidate();
    }

    public void setImageResource(int resid) {
        image.setImageResource(resid);
        image.setVisibility(View.VISIBLE);
        invalidate();
    }

    public void setText(String text, float size) {
        // TextView.setTextSize(float) reads the size in scaled pixels.
        tvText.setTextSize(size);
        tvText.setText(text);
        tvText.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * A resource id of 0 hides the image.
     */
    public void setImageText(int resid, String text) {
        // Hiding keeps the old drawable, which shows again on a later setImageResource. The text
        // is shown in both cases.
        if (resid == 0)
            image.setVisibility(View.GONE);
        else
            setImageResource(resid);
        setText(text);
    }
}

/*
 * Supplies images for Html.fromHtml. Each source gets an empty placeholder drawable at once while
 * Picasso loads the bitmap in the background. When the bitmap arrives, the placeholder wraps it,
 * sizes itself, and sets the TextView's text again so the layout takes in the new size. Without a
 * TextView the loaded bitmap is never attached, so that image stays blank.
 */
package com.ixlelio.gntutils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

public class HtmlImageGetter implements Html.ImageGetter
{
    private static final String TAG = HtmlImageGetter.class.getSimpleName();
    private TextView mTextView = null;


    public HtmlImageGetter() { }

    public HtmlImageGetter(TextView t)
    {
        mTextView = t;
    }

    @Override
    public Drawable getDrawable(String source)
    {
        ImageTarget target = new ImageTarget();
        Picasso.get()
         .load(source)
         .into(target);
        // Returned before the load finishes, with zero bounds until setDrawable runs.
        return target;
    }

    final class ImageTarget extends BitmapDrawable implements Target
    {
        protected Drawable drawable;

        @Override
        public final void draw(Canvas canvas)
        {
            if (drawable != null)
            {
                drawable.draw(canvas);
            }
        }

        @Override
        public final void onBitmapFailed(Exception e, Drawable errorDrawable)
        {

        }

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom)
        {
            if (mTextView != null)
            {
                setDrawable(new BitmapDrawable(mTextView.getResources(), bitmap));
            }
        }

        @Override
        public final void onPrepareLoad(Drawable placeHolderDrawable)
        {

        }

        public final void setDrawable(Drawable drawable)
        {
            this.drawable = drawable;

            // Intrinsic sizes go through Utils.convertDpToPixel. The inner drawable and this
            // wrapper get equal bounds, so the space the span reserves matches the area that draw
            // paints.
            int width = Utils.convertDpToPixel(drawable.getIntrinsicWidth());
            int height = Utils.convertDpToPixel(drawable.getIntrinsicHeight());

            drawable.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            if (mTextView != null)
            {
                // Setting the same text again makes the TextView rebuild its spans and measure the
                // image anew.
                mTextView.setText(mTextView.getText());
            }
        }
    }
}

/*
 * Shows a centered toast whose only content is a square success or error icon, loaded by Picasso
 * into a fresh ImageView, and the second constructor also rotates the image. Constructing the
 * object is what displays the toast, and a null context shows nothing.
 */
package com.ixlelio.wsutils.j.a;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlelio.gntutils.R;
import com.squareup.picasso.Picasso;

public class IconToast {
	private static final String TAG = "com.ixlelio.wsutils.j.a.IconToast";
	/**
	 * Side length passed through the conversion helper before resizing; width and height both use
	 * the result, so the icon stays square.
	 */
	private static final int SIZE = 350;

	public IconToast(Context context, boolean success) {
		if (context != null) {
			Toast toast = new Toast(context);
			ImageView imageView = new ImageView(context);
			int imageSize = com.ixlelio.gntutils.Utils.convertPixelsToDp(SIZE);
			if (success) {
				Picasso.get()
						.load(R.drawable.icon_ok)
						.resize(imageSize, imageSize)
						.into(imageView, null);
			} else {
				Picasso.get()
						.load(R.drawable.ic_icon_error)
						.resize(imageSize, imageSize)
						.into(imageView, null);
			}
			toast.setView(imageView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public IconToast(Context context, int rotation, boolean success) {
		if (context != null) {
			Toast toast = new Toast(context);
			ImageView imageView = new ImageView(context);
			int imageSize = com.ixlelio.gntutils.Utils.convertPixelsToDp(SIZE);
			if (success) {
				// The rotation int is cast to float and handed to Picasso as degrees, applied to
				// the resized image.
				Picasso.get()
						.load(R.drawable.icon_ok)
						.resize(imageSize, imageSize)
						.rotate((float) rotation)
						.into(imageView, null);
			} else {
				Picasso.get()
						.load(R.drawable.ic_icon_error)
						.resize(imageSize, imageSize)
						.rotate((float) rotation)
						.into(imageView, null);
			}
			toast.setView(imageView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}

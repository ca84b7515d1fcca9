package org.renbenex.medtracker.view.brand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.loader.MTDataLoader;

/**
 * Shows a logo: the image at the given URL (fetched through MTDataLoader, cached 24 h), or the
 * app's own logo when the key is empty.
 */
public class MTBrandImageView extends ImageView {

	private String mUrlKey;

	public MTBrandImageView(Context context) {
		super(context);
	}

	public MTBrandImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrlKey(final String urlKey) {
		mUrlKey = urlKey;
		if (TextUtils.isEmpty(urlKey)) {
			setImageResource(R.drawable.ic_header);
			return;
		}
		MTDataLoader.getInstance().getByteData(urlKey, 0, DateUtils.DAY_IN_MILLIS, new MTDataLoader.MTDataListener<byte[]>() {
			@Override
			public void onNewDataReceived(String url, byte[] data) {
				// A late answer for an earlier key is dropped.
				if (data == null || !urlKey.equals(mUrlKey)) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}
}

/*
 * Builds each recents row with the standard SimpleAdapter binding and styles its layout. It then
 * sets the row's image to the photo of the contact whose number matches the call in
 * PhoneService.recents, or to a default image otherwise. Any failure is logged and a row is still
 * returned.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/** Recents list adapter showing the contact image of each call, or a default image. */
public final class RecentCallsAdapter extends SimpleAdapter {

	public RecentCallsAdapter(Context context,
			List<? extends Map<String, ?>> data, String[] from, int[] to) {
		super(context, data, R.layout.phone_recent_row, from, to);
	}

	@Override
	public View getView(final int positionInList, View convertView, ViewGroup parent) {
		View view = null;
		try {
			view = super.getView(positionInList, convertView, parent);
			if (view != null) {
				final LinearLayout layout = (LinearLayout) view.findViewById(R.id.phone_recent_row_layout);
				AppHelper.getInstance().styleLayout(Phone.instance, layout, 3);
			}

			final ImageView ctImg = (ImageView) view
					.findViewById(R.id.recent_ct_img);
			boolean done = false;
			// The position is checked against PhoneService.recents, which is read apart from the
			// adapter's data; element 1 of each entry is the number.
			if (positionInList >= 0 && positionInList < PhoneService.recents.size()) {
				final List<?> list = (List<?>) PhoneService.recents.get(positionInList);
				final String number = (String) list.get(1);
				if (number != null && number.length() > 0) {
					final String id = Call.getContactIdFromNumber(number);
					// Long.parseLong throws on a non-numeric id, and the catch below logs it.
					if (id != null && id.length() > 0) {
						final Bitmap bmImg = AppHelper.getInstance().getContactPhoto(Long.parseLong(id));
						if (bmImg != null) {
							ctImg.setImageBitmap(bmImg);
							done = true;
						}
					}
				}
			}
			if (!done) {
				ctImg.setImageResource(R.drawable.default_contact_img);
			}

		} catch (Throwable t) {
			AppHelper.getInstance().logError(2, "phone SpecialAdapter getView", t);
			// If the failure came before super.getView returned, a fresh row is inflated so a view
			// is still returned.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_recent_row, parent, false);
			}
		}

		return view;
	}
}

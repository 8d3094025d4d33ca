/*
 * List adapter for chat message rows, built from the chat_row layout through SimpleAdapter's
 * key-to-view binding. After binding, the text in each row's LinearLayout is resized by AppHelper,
 * using Chat.instance as the context.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.List;

public final class ChatRowAdapter extends SimpleAdapter {
	
    public ChatRowAdapter(Context context, List data,
    		String[] from, int[] to) {
        super(context, data, R.layout.chat_row, from, to);
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
    	View view = null;
    	try {
	        view = super.getView(position, convertView, parent);
	        if(view != null) {
	            LinearLayout ll = (LinearLayout) view.findViewById(R.id.chat_row_layout);
	            AppHelper.getInstance().adjustTextSize(Chat.instance, ll, 3);
	        }
    	} catch (Throwable e) {
    		AppHelper.getInstance().logError(2, "chat SpecialAdapter getView", e);
    		view = null;
    	}
        return view;
    }
}

package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource build: R agrees with the numeric id classes, and the screens' layouts hold the views the code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** layout name, then id:class pairs that the screens cast findViewById's result to. */
    private static final String[][] LAYOUTS = {
        {"tab_widget", "tabhost:TabHost", "status:TextView", "presenceimg:ImageView", "ad_webview:webkit.WebView"},
        {"phone", "phonenumber:EditText", "listrecents:ListView", "did_list:Spinner", "btncall:ImageButton", "row_dialpad_1:TableRow"},
        {"adialog_calltransfer", "root_layout:view.View", "number_calltransfer:EditText", "transfer_pick_contact:ImageButton"},
        {"chat_list", "list:ListView", "message:EditText", "send:ImageButton", "msg_scroll:ScrollView", "chat_row_header:TableRow"},
        {"call_log_row", "call_type:ImageView", "callrec:ImageView", "duration:TextView"},
        {"contact_details", "layout_call_20:LinearLayout", "type_20:TextView", "data_message_20:TextView", "btn_ct_favorite:ImageButton"},
        {"add_edit_contacts", "phone_9:EditText", "btn_type_9:Button", "sipuri_4:EditText", "remove_sipuri_field_4:ImageButton"},
        {"new_user_reg", "form_content_layout:LinearLayout", "privacy_policy:CheckBox", "create:Button"},
        {"accounts_row", "radio_account:Checkable", "account_username:TextView"},
    };

    @Test
    public void rMatchesTheNumericIdClasses() throws Exception {
        int checked = 0;
        Class<?>[][] pairs = {{R.id.class, ResourceIds.class}, {R.string.class, StringResourceIds.class},
            {R.color.class, ColorIds.class}, {R.array.class, PhoneResourceIds.class}};
        for (Class<?>[] pair : pairs) {
            for (Field f : pair[0].getFields()) {
                Field pinned;
                try {
                    pinned = pair[1].getField(f.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                assertEquals(pair[0].getName() + "." + f.getName(), pinned.getInt(null), f.getInt(null));
                checked++;
            }
        }
        assertTrue(checked > 600);
        // Phone finds its call-access numbers by the name the string resource gives
        Context c = RuntimeEnvironment.getApplication();
        int id = PhoneResourceIds.class.getField(c.getString(R.string.call_access_list).trim()).getInt(null);
        assertEquals(c.getString(R.string.arrays_not_selected), c.getResources().getStringArray(id)[0]);
    }

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(c);
        for (String[] layout : LAYOUTS) {
            View root = inflater.inflate(R.layout.class.getField(layout[0]).getInt(null), null);
            for (int i = 1; i < layout.length; i++) {
                String[] pair = layout[i].split(":");
                int id = "tabhost".equals(pair[0]) ? android.R.id.tabhost : "list".equals(pair[0]) ? android.R.id.list
                        : R.id.class.getField(pair[0]).getInt(null);
                View v = root.getId() == id ? root : root.findViewById(id);
                assertNotNull(layout[0] + " has " + pair[0], v);
                String cls = (pair[1].contains(".") ? "android." : "android.widget.") + pair[1];
                assertTrue(layout[0] + "/" + pair[0] + " is a " + pair[1], Class.forName(cls).isInstance(v));
            }
        }
    }
}

package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;

import com.dravetor.stubs.ContactsStandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    private ContactsList list;

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(PhoneService.class).create();
        list = Robolectric.buildActivity(ContactsList.class).setup().get();
        list.addContact("Alice Smith", "5551");
        list.addContact("Bob Jones", "5552");
    }

    @Test
    public void contactsAreListedAndSearched() {
        list.searchField.setText("bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("Bob Jones", ContactsList.contactEntries.get(0).substring(0, ContactsList.contactEntries.get(0).indexOf("[ID_]")));
    }
}

package com.dravetor.GUI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.ContactsContract;

import com.dravetor.stubs.ContactsStandInProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    private ContactsList list;

    @Before
    public void contacts() {
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhoneService.serviceRunning = true;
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

    @Test
    public void contactPickedForTransferReturnsItsNumber() {
        PhoneService.pickAction = "transfer";
        list.searchField.setText("alice");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("5551", shadowOf(list).getResultIntent().getStringExtra("transfer_number"));
    }
}

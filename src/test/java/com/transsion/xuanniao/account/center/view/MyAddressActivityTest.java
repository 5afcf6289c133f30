/*
 * Robolectric tests for the address list screen, run against the account server that TestServer
 * starts with "al" signed in. Each test puts addresses into the server's list for "al" through
 * add, then opens the screen through open, which waits until the presenter holds the loaded list.
 * Rows are read through row and name, which force a layout first. Saving goes through edit, which
 * builds the editor the screen launched, saves in it and hands its result back, so the screen
 * reloads as it would after a real round trip.
 */
package com.transsion.xuanniao.account.center.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AddressesListRes.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.AccountServer;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {
    AccountServer server;
    /**
     * This is the very list the server map holds for "al", so adding to it changes what the server
     * returns, and the delete test reads it to see the server-side removal.
     */
    List<JsonObject> saved;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn("al");
        saved = server.addressesByName.get("al");
    }

    void add(int n) {
        // Gson parses leniently, so unquoted keys and values are accepted; add(2) appends
        // {id:s0,name:n0} and {id:s1,name:n1}.
        for (int i = 0; i < n; i++) saved.add(new Gson().fromJson("{id:s" + i + ",name:n" + i + "}", JsonObject.class));
    }

    MyAddressActivity open(Intent i) {
        MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class, i).setup().get();
        // setup() returns before the list has arrived, so await keeps running the main looper
        // until the presenter's list is set.
        TestServer.await(() -> a.presenter.addresses != null);
        return a;
    }

    View row(MyAddressActivity a, int i) {
        // Robolectric does not lay views out on its own, and unlaid RecyclerView rows have no
        // bound holder; 900 by 3000 gives room for the at most five rows these tests use.
        a.addressList.layout(0, 0, 900, 3000);
        return a.addressList.findViewHolderForAdapterPosition(i).itemView;
    }

    String name(MyAddressActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.name)).getText().toString();
    }

    void edit(MyAddressActivity a, String name) {
        Intent i = shadowOf(a).getNextStartedActivity();
        EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class, i).setup().get();
        e.name.setText(name);
        e.phone.setText(name);
        e.addressEdit.setText(name);
        e.findViewById(R.id.save).performClick();
        TestServer.await(e::isFinishing);
        // Passing the editor's result code and intent to the address screen stands in for the
        // system's return; this is what makes the screen reload.
        shadowOf(a).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    @Test
    public void loadsOrShowsGivenList() {
        Address g = new Gson().fromJson("{name:given}", Address.class);
        // With an "addresses" extra the screen shows that list: the server list is still empty
        // here, yet row 0 reads "given".
        MyAddressActivity b = open(new Intent().putExtra("addresses", new ArrayList<>(List.of(g))));
        // With no extra and an empty server list, the scroll view is still visible.
        assertEquals(View.VISIBLE, open(null).findViewById(R.id.scrollView).getVisibility());
        assertEquals("given", name(b, 0));
        add(1);
        // A screen opened without the extra loads from the server, so the address just added
        // appears.
        assertEquals("n0", name(open(null), 0));
    }

    @Test
    public void addReloadsUpToFive() {
        add(4);
        MyAddressActivity a = open(null);
        a.addAddressButton.performClick();
        // peek leaves the intent queued, so edit can still take it with getNextStartedActivity.
        assertEquals(R.string.xn_address_add, shadowOf(a).peekNextStartedActivity().getIntExtra("title", 0));
        edit(a, "new");
        assertEquals(a.getString(R.string.xn_save_success), ShadowToast.getTextOfLatestToast());
        // Four stored plus one saved makes five, and at five the add button is disabled.
        TestServer.await(() -> a.presenter.addresses.size() == 5);
        assertEquals("new", name(a, 4));
        assertFalse(a.addAddressButton.isEnabled());
    }

    @Test
    public void tapEdits() {
        add(1);
        MyAddressActivity a = open(null);
        row(a, 0).performClick();
        Intent i = shadowOf(a).peekNextStartedActivity();
        assertEquals(R.string.xn_edit_address, i.getIntExtra("title", 0));
        // The editor gets the tapped row's index in "pos".
        assertEquals(0, i.getIntExtra("pos", -1));
        edit(a, "re");
        TestServer.await(() -> "re".equals(a.presenter.addresses.get(0).name));
        assertEquals("re", name(a, 0));
    }

    @Test
    public void deleteRemoves() {
        add(2);
        MyAddressActivity a = open(null);
        row(a, 0).findViewById(R.id.delete).performClick();
        TestServer.await(() -> a.presenter.addresses.size() == 1);
        assertEquals("n1", name(a, 0));
        // The server list drops from two to one, so the delete reached the server and did not only
        // change the view.
        assertEquals(1, saved.size());
    }

    @Test
    public void noNetworkPageReloads() {
        TestServer.setOnline(false);
        // With no network and every server call failing, loading ends in a toast and the
        // no-network page.
        server.failAll = true;
        MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        TestServer.await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(a.noWifiPage.isShowing());
        TestServer.setOnline(true);
        server.failAll = false;
        a.noWifiPage.view.findViewById(R.id.reload).performClick();
        TestServer.await(() -> a.presenter.addresses != null);
        assertFalse(a.noWifiPage.isShowing());
    }

    @Test
    public void returnsAndKeepsList() {
        add(2);
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        p.findViewById(R.id.addressL).performClick();
        Intent i = shadowOf(p).getNextStartedActivity();
        MyAddressActivity a = open(i);
        a.onBackPressed();
        shadowOf(p).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // Backing out returns the list to the person info screen unchanged, two entries.
        assertEquals(2, p.addresses.size());
        p.findViewById(R.id.addressL).performClick();
        ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class,
                shadowOf(p).getNextStartedActivity()).setup();
        row(c.get(), 0).findViewById(R.id.delete).performClick();
        TestServer.await(() -> c.get().presenter.addresses.size() == 1);
        // recreate() rebuilds the activity; the list still shows the one address left after the
        // delete, without a new load.
        MyAddressActivity m = c.recreate().get();
        assertEquals(1, m.presenter.addresses.size());
        m.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(-1, shadowOf(m).getResultCode());
        // Home returns RESULT_OK (-1) carrying the presenter's own list object as "addresses".
        assertSame(m.presenter.addresses, shadowOf(m).getResultIntent().getSerializableExtra("addresses"));
    }
}

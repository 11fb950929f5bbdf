/*
 * Tests the home fragment after an admin login against the server's walls and signals. It checks
 * one pager tab per wall, and the current wall's window views placed at the wall's scale. It also
 * checks the signal picture list, the groups tree, filtering by search text with its empty-list
 * message, and updates when the server pushes a new wall or signal. The helpers read tab titles by
 * walking the tab's view tree, and reach the two signal adapters and the search field through the
 * fragment's root view.
 */
package com.fendatra.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import com.fendatra.main.home.adapter.SignCharAdapter;
import com.fendatra.main.home.adapter.SignPicAdapter;
import com.fendatra.main.home.bean.SignParentNode;
import com.fendatra.main.home.view.ScreeFrameLayout;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.view.SearchBox;
import com.fendatra.main.view.magicindictor.SimplePagerTitleView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.videowall.VideoWallServer;

/** The home page against the stand-in server: walls as tabs, windows, signals, groups, search, pushes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private VideoWallServer server;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        LoginActivity login = Session.login("admin", "admin");
        Session.await(login::isFinishing);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so the fragment's views are inflated with
        // the app's theme attributes.
        activity.setTheme(R.style.AppTheme);
        home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    @After
    public void tearDown() {
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    /**
     * Titles come back in the order their views sit in the tab strip, so list equality also checks
     * the tab order.
     */
    private List<String> tabs() {
        List<String> titles = new ArrayList<>();
        collectTitles(home.requireView().findViewById(R.id.my_tab), titles);
        return titles;
    }

    /**
     * Walks the tree depth first in child order. A title view is collected and not searched
     * further, and any other view group is searched through its children.
     */
    private static void collectTitles(View v, List<String> out) {
        if (v instanceof SimplePagerTitleView) out.add(((TextView) v).getText().toString());
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTitles(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Casts the list's adapter. It returns null if the list has no adapter yet.
     */
    private SignPicAdapter signs() {
        return (SignPicAdapter) ((RecyclerView) home.requireView().findViewById(R.id.rv_sign_pic)).getAdapter();
    }

    private SignCharAdapter groups() {
        return (SignCharAdapter) ((RecyclerView) home.requireView().findViewById(R.id.rv_sign_char)).getAdapter();
    }

    /**
     * The assertions that follow a search run without waiting, so the lists are filtered as soon
     * as the text changes.
     */
    private void search(String text) {
        ((SearchBox) home.requireView().findViewById(R.id.box_search)).getInputView().setText(text);
    }

    @Test
    public void wallsShowAsTabsWithTheCurrentWallsWindowsAndFollowPushes() throws Exception {
        Session.await(() -> tabs().equals(List.of("Main wall", "Side wall")));
        // Window views exist only once the current wall's fragment has built its view, so all
        // three conditions are polled together.
        Session.await(() -> home.getCurrentItemFragment() != null && home.getCurrentItemFragment().isViewInitialized()
                && ((ScreeFrameLayout) home.getCurrentItemFragment().getMview()).getSignViews().size() == 1);
        NewDragScaleView window = ((ScreeFrameLayout) home.getCurrentItemFragment().getMview()).getSignViews().get(0);
        assertEquals("1", window.getHandleId());
        assertEquals("RT_SIGNAL.1", window.getSignalId());
        assertEquals("PC 1", window.getMSignName());
        HomeItemFragment wall = home.getCurrentItemFragment();
        assertEquals(2, wall.getRowsCount());
        assertEquals(2, wall.getColsCount());
        // The window's margins and size are in view pixels, while the handle, signal and name come
        // from the server's window.
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) window.getLayoutParams();
        assertEquals(0, place.leftMargin);
        // The window spans 1920 wall units, and its width in pixels is that times the wall's
        // horizontal scale, rounded to the nearest pixel. For example, a scale of 0.125 gives 240
        // px.
        assertEquals((int) Math.rint(1920 * wall.getScaleW()), place.width);

        // A wall pushed by the server must appear as a third tab after the existing two.
        server.putResource("<item type='RT_WALL' oid='RT_WALL.3' name='Back wall'><row>1</row><column>1</column>"
                + "<wallwidth>1920</wallwidth><wallheight>1080</wallheight><window/></item>");
        Session.await(() -> tabs().equals(List.of("Main wall", "Side wall", "Back wall")));
    }

    @Test
    public void signalsGroupsSearchEmptyTextAndPushes() throws Exception {
        // Four signals in the server's data fill the picture list.
        Session.await(() -> signs().getData().size() == 4);
        assertEquals("PC 1", signs().getData().get(0).getName());

        // the groups tree: the default group (with the root's signals) and the root's groups
        home.requireView().findViewById(R.id.iv_sign_char).performClick();
        Session.await(() -> groups().getData().size() == 2);
        SignParentNode root = (SignParentNode) groups().getData().get(0);
        assertEquals("RT_SIGNAL.ROOT.ID", root.getGroupId());
        // The default group carries the two signals that sit directly under the root.
        assertEquals(2, root.getChildNode().size());
        assertEquals("Cameras", ((SignParentNode) groups().getData().get(1)).getTitle());

        // search by name, in the groups tab and in the picture tab, and the empty-list text
        search("Camera");
        assertEquals(2, groups().getData().size());
        home.requireView().findViewById(R.id.iv_sign_pic).performClick();
        // Two of the four signals match "Camera" in the picture tab too, so one search text
        // filters both tabs.
        assertEquals(2, signs().getData().size());
        search("nothing like it");
        assertEquals(0, signs().getData().size());
        // A search with no match shows the empty view with the no-search-data text.
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.ll_sign_empty).getVisibility());
        assertEquals(home.getString(R.string.no_search_data),
                ((TextView) home.requireView().findViewById(R.id.tv_sign_empty)).getText().toString());
        search("");
        // Clearing the search text hides the empty view again.
        assertTrue(home.requireView().findViewById(R.id.ll_sign_empty).getVisibility() != View.VISIBLE);

        // A new signal in the root group is pushed by the server.
        server.putResource("<item type='RT_SIGNAL' oid='RT_SIGNAL.9' name='PC 9' groupid='RT_SIGNAL.ROOT.ID'>"
                + "<output>HDMI</output><online>true</online><model>HDMI</model><PTZ>false</PTZ><matrixInport>9</matrixInport></item>");
        // The pushed signal must appear first in the list, ahead of the four it already had.
        Session.await(() -> signs().getData().size() == 5 && "PC 9".equals(signs().getData().get(0).getName()));
    }
}

/*
 * Tests the power tab. After logging in as admin against Session's VideoWallServer and opening the
 * tab, ElectricFragment must show four ports with names and on/off state. A switch, or the all-off
 * button, must then change the channel status in the server's state, which is read back by XPath.
 * tearDown dismisses any dialog left open, stops the network service and stops the server.
 */
package com.jalrotro.kommander.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import com.fendatra.main.net.response.EletricPortData;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.videowall.VideoWallServer;

/** The power tab: a box's channels with their state, switched one by one or all at once. */
@RunWith(RobolectricTestRunner.class)
public class PowerTest {
    private VideoWallServer server;
    private ElectricFragment power;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        MainActivity main = (MainActivity) Session.loginAsAdmin();
        main.findViewById(R.id.item_power).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ElectricFragment) power = (ElectricFragment) f;
        }
        // The data arrives after the tab opens; the setup waits until all four ports are in and
        // the second is enabled.
        Session.await(() -> power.getDatas().size() == 4 && power.getDatas().get(1).isEnable());
    }

    @After
    public void tearDown() {
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    private String status(int channel) {
        // Channels are numbered from 1, so list index 2 is channel 3; status "1" is on and "0" is
        // off.
        return server.xpath("item[@oid='RT_DVS.1']/inportoutput/item[channel='" + channel + "']/status");
    }

    @Test
    public void channelsShowStateAndSwitch() {
        List<EletricPortData.ItemBean> ports = power.getDatas();
        assertEquals("Power box 1", power.getEletricTxt().getText().toString());
        assertTrue(ports.get(0).getName().endsWith("Main wall"));
        assertTrue(ports.get(1).isOpen());
        assertTrue(!ports.get(2).isOpen());

        RecyclerView list = power.getView().findViewById(R.id.rv_content);
        // measure(0, 0) passes an unspecified size, which still lets the list create its rows at
        // layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(2).findViewById(R.id.switch_electric_tog).performClick();
        Session.await(() -> "1".equals(status(3)) && power.getDatas().get(2).isOpen());
    }

    @Test
    public void allChannelsOffAfterConfirm() {
        power.getView().findViewById(R.id.tv_off).performClick();
        // All-off goes through only after the confirmation dialog's button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Session.await(() -> "0".equals(status(1)) && "0".equals(status(2)) && !power.getDatas().get(1).isOpen());
    }
}

package com.cyroza.ecp.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyroza.baseapp.daobean.UserInfo;
import com.cyroza.ecp.Host;
import com.cyroza.ecp.R;
import com.cyroza.module.im.activity.IMChatMessageActivity;
import com.cyroza.module.im.bean.ChatMessageData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import server.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 帮助 (icon_contact_service) and 转人工. The working-hours check reads java.util.Calendar, i.e. the JVM's
 * own clock, which Robolectric's clock does not move; what a test can set is the device's time zone, so
 * the tests pick one that makes the present instant a chosen weekday and hour on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactServiceActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        // deviceTime sets the device's time zone. It is undone after every test, failing ones
        // included, so later tests do not run at a chosen weekday and hour.
        Host.restoreDeviceTime();
    }

    /** Categories (seed-service.json) list; a category opens its questions with their answers, from the cache. */
    @Test
    public void faqShowsCategoriesThenAnswers() throws Exception {
        ContactServiceActivity help = openHelp(Host.logIn("13800000001", "123456"));
        ListView types = (ListView) help.findViewById(R.id.list_lv);
        // The list fills only when the reply arrives. The seed has three categories.
        Host.until(() -> types.getCount() == 3);
        HashSet<String> shown = new HashSet<>();
        int orders = -1;
        for (int i = 0; i < types.getCount(); i++) {
            // The order of the categories is not checked, so they are compared as a set. The 订单处理
            // row is located by its text.
            shown.add((String) types.getItemAtPosition(i));
            orders = "订单处理".equals(types.getItemAtPosition(i)) ? i : orders;
        }
        assertEquals(new HashSet<>(Arrays.asList("账号与登录", "订单处理", "对账与结算")), shown);

        // performItemClick needs a row view. getView with no convertView builds one even for a row
        // that is not laid out.
        types.performItemClick(types.getAdapter().getView(orders, null, types), orders, orders);
        Intent intent = shadowOf(help).getNextStartedActivity();
        // The click only recorded the start, so the category screen is built from the recorded
        // intent.
        ContactServiceActivity category = Robolectric.buildActivity(ContactServiceActivity.class, intent).setup().get();
        // shown at once, before any reply could arrive: from the cache the first screen saved
        ExpandableListView questions = (ExpandableListView) category.findViewById(R.id.list_expand_lv);
        ExpandableListAdapter adapter = questions.getExpandableListAdapter();
        assertEquals(View.VISIBLE, questions.getVisibility());
        assertEquals(2, adapter.getGroupCount());
        assertEquals("1.待安装订单如何发货？", Host.text(adapter.getGroupView(0, true, null, questions), R.id.tv_title));
        assertEquals("在“待办”中打开待安装订单，点击“发货”，自送填写送货人与安装人，快递填写快递公司和单号。",
                Host.text(adapter.getChildView(0, 0, true, null, questions), R.id.tv_content));
    }

    /** 转人工 on a weekday morning asks for an agent and opens the chat with the online agent (imId 20001). */
    @Test
    public void transferOpensChatWithAgent() throws Exception {
        // This must be set before the click, because the working-hours check reads the time at the
        // click. Wednesday at 10 lies inside Mon–Fri 09:00–18:00.
        Host.deviceTime(Calendar.WEDNESDAY, 10);
        ContactServiceActivity help = openHelp(Host.logIn("13800000001", "123456"));
        help.findViewById(R.id.btn_contact).performClick();
        // peek leaves the intent queued, so the line below can still take it.
        Host.until(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent chat = shadowOf(help).getNextStartedActivity();
        assertEquals(IMChatMessageActivity.class.getName(), chat.getComponent().getClassName());
        ChatMessageData data = (ChatMessageData) chat.getSerializableExtra("im.chat.extra.data");
        // The data comes from the extra under the "im.chat.extra.data" key. It is a
        // ChatMessageData whose data field is the agent's UserInfo.
        assertEquals(1, data.chatType);
        assertEquals("20001", ((UserInfo) data.data).getImId());
        assertEquals("客服小王", ((UserInfo) data.data).getUserName());
    }

    /** Outside Mon–Fri 09:00–18:00 (a Saturday morning, a weekday evening) no agent is asked for. */
    @Test
    public void noTransferOutsideWorkingHours() throws Exception {
        ContactServiceActivity help = openHelp(Host.logIn("13800000001", "123456"));
        // Each pair is {weekday, hour}. Saturday is outside Mon–Fri, and 20 is after 18.
        for (int[] time : new int[][]{{Calendar.SATURDAY, 10}, {Calendar.WEDNESDAY, 20}}) {
            Host.deviceTime(time[0], time[1]);
            // The toast is reset so that a toast left from the previous round is not read as this
            // round's answer.
            ShadowToast.reset();
            help.findViewById(R.id.btn_contact).performClick();
            assertEquals("当前为非工作时间，无法转人工", ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity returns null only when nothing was started at all.
            assertNull(shadowOf(help).getNextStartedActivity());
        }
    }

    private static ContactServiceActivity openHelp(MainActivity main) {
        // onClick is given the tile's drawable id here, not a view id.
        main.onClick(R.drawable.icon_contact_service);
        return Robolectric.buildActivity(ContactServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}

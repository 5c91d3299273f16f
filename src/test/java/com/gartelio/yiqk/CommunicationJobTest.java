/*
 * Robolectric tests drive the communication tab of the main screen: the organisation tree, the
 * address book with its initial-letter sections and search, a colleague's card, private and group
 * chats, the conversation list, and importing a colleague into the device contacts. Most tests
 * start from commTab, which logs in, waits for the cached address book and switches to the tab
 * before any view is read. Each step then takes the Intent the current screen started with
 * nextStarted and opens or builds the next activity from it by hand. Results between screens are
 * handed back explicitly with ShadowActivity.receiveResult.
 */
package com.gartelio.yiqk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelio.yiqk.content.ChatGroupNameActivity;
import com.gartelio.yiqk.content.ChatRoomActivity;
import com.gartelio.yiqk.content.ChatSettingActivity;
import com.gartelio.yiqk.content.ChoosePeoActivity;
import com.gartelio.yiqk.content.ContactActivity;
import com.gartelio.yiqk.content.ContactInfoActivity;
import com.gartelio.yiqk.content.MineInviteActivity;
import com.gartelio.yiqk.fragment.ContactFragment;
import com.gartelio.yiqk.model.UserBean;
import com.gartelio.yiqk.utils.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.fragment.ConversationListFragment;

import static com.gartelio.yiqk.HubJobTest.mainScreen;
import static com.gartelio.yiqk.HubJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The communication tab, its organisation tree, contacts and chats. */
public class CommunicationJobTest extends JobTest {

	/** The main screen on its communication tab, once the address book has come in. */
	private static MainTabActivity commTab(String phone) throws Exception {
		// mainScreen logs in with the fixed password and returns once the hub's pager has an
		// adapter.
		MainTabActivity a = mainScreen(phone);
		// The tab's lists are built from the address book cached under the key "addressbook", so
		// switching before it arrives would leave them empty.
		waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsString("addressbook") != null);
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Committing the tab host's pending fragment transaction now attaches the tab's fragment,
		// so its views can be found straight after this call.
		a.getSupportFragmentManager().executePendingTransactions();
		// Running the posted main-thread work lets adapters be filled before the caller inspects
		// the views.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The position of the row whose view shows the text under the id. */
	private static int row(ListView list, int id, String shown) {
		// Each row is inflated fresh with no recycled view, so the text is read from the row's own
		// binding; rows lacking a TextView under the id are skipped, which lets callers look up
		// department names and people under different ids in the same list.
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			TextView t = (TextView) rows.getView(i, null, list).findViewById(id);
			if (t != null && shown.equals(t.getText().toString())) {
				return i;
			}
		}
		// A missing row fails here instead of returning -1, which would make position comparisons
		// such as those in the tree test pass or fail for the wrong reason.
		throw new AssertionError("no row " + shown);
	}

	private static void assertOpens(Activity from, Class<?> screen, String uid) throws Exception {
		// Each call consumes exactly one started Intent, so two starts in a row need two calls;
		// the colleague is identified by the "uid" extra.
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertEquals(uid, next.getStringExtra("uid"));
	}

	@Test
	public void organisationShowsTheDepartmentTreeAndOpensAColleague() throws Exception {
		MainTabActivity a = commTab("13800000001");
		// Before the organisation frame is clicked, the tab shows the conversation list as the
		// first child fragment of the "comm" fragment.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("comm").getChildFragmentManager().getFragments()
				.get(0) instanceof ConversationListFragment);
		click(a, R.id.commun_frame);
		final ListView tree = (ListView) a.findViewById(R.id.lv_frame_listView1);
		// The tree's adapter is attached asynchronously after the click, so reading rows before
		// this wait would throw.
		waitFor(() -> tree.getAdapter() != null);
		// Department rows come in a fixed order: 技术部 is listed after 总经办.
		assertTrue(row(tree, R.id.tv_treenode_pname, "技术部") > row(tree, R.id.tv_treenode_pname, "总经办"));
		int wang = row(tree, R.id.id_treenode_label, "王强");
		// A person is listed below their department's row, so 王强 must come after 技术部.
		assertTrue(wang > row(tree, R.id.tv_treenode_pname, "技术部"));
		tree.performItemClick(null, wang, wang);
		assertOpens(a, ContactInfoActivity.class, "3");
		// The tree's last row carries the invite button, which starts MineInviteActivity.
		tree.getAdapter().getView(tree.getAdapter().getCount() - 1, null, tree).findViewById(R.id.add_new_app).performClick();
		assertEquals(MineInviteActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void contactsListTheAddressBookByInitialAndSearch() throws Exception {
		MainTabActivity a = commTab("13800000002");
		click(a, R.id.commun_address_book);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.lv_contact_list);
		// When the contacts fragment sits inside the tab, the title bar two levels above the list
		// is hidden.
		assertFalse(((View) list.getParent().getParent()).findViewById(R.id.textTitleName).isShown());
		int wang = row(list, R.id.tv_contact_mtitle, "王强");
		// Walking back from the person's row to the nearest SECTION item finds the letter header
		// they are grouped under, here "W" for 王强.
		int section = wang;
		while (((ContactFragment.Item) list.getAdapter().getItem(section)).type != ContactFragment.Item.SECTION) {
			section--;
		}
		assertEquals("W", ((ContactFragment.Item) list.getAdapter().getItem(section)).text);
		// In this list the tv_contact_time field shows the colleague's phone number.
		assertEquals("13800000003", text(list.getAdapter().getView(wang, null, list), R.id.tv_contact_time));
		list.performItemClick(null, wang, wang);
		assertOpens(a, ContactInfoActivity.class, "3");
		// The search field takes letters as well as names; "wq" must bring 王强 to the top.
		type(a, R.id.et_search, "wq");
		ShadowLooper.idleMainLooper();
		// The list is looked up again after the search before its first item is read.
		list = (ListView) a.findViewById(R.id.lv_contact_list);
		assertEquals("王强", ((ContactFragment.Item) list.getAdapter().getItem(0)).userBean.getName());
	}

	/** The address book from the favourites: a phone number finds its owner. */
	@Test
	public void contactScreenFindsAColleagueByPhone() throws Exception {
		// commTab is used here only to log in and fill the address book cache; the activity under
		// test is ContactActivity opened on its own.
		commTab("13800000001");
		ContactActivity c = open(ContactActivity.class, null);
		// A full phone number narrows the list to exactly one row, which opens the colleague with
		// uid "2".
		type(c, R.id.et_search, "13800000002");
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) c.findViewById(R.id.lv_contact_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertOpens(c, ContactInfoActivity.class, "2");
	}

	/** A colleague's card shows their record; its chat button opens the conversation with them. */
	@Test
	public void contactInfoShowsTheColleagueAndStartsAChat() throws Exception {
		login("13800000002", "123456");
		final ContactInfoActivity info = open(ContactInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class).putExtra("uid", "1").putExtra("name", "张伟"));
		// The card is filled asynchronously, so the name is awaited before the other fields are
		// checked.
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_contact_info_name).equals("张伟"));
		assertEquals("总经办", text(info.getWindow().getDecorView(), R.id.tv_contact_info_dname));
		assertEquals("总经理", text(info.getWindow().getDecorView(), R.id.tv_contact_info_pname));
		assertEquals("男", text(info.getWindow().getDecorView(), R.id.tv_contact_info_sex));
		click(info, R.id.iv_contact_info_sns);
		// The chat Intent names no component class, so it is resolved through the package manager
		// to prove its data maps to ChatRoomActivity.
		Intent chat = nextStarted(info);
		assertEquals(ChatRoomActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, chat).setup().get();
		assertEquals("张伟", text(room.getWindow().getDecorView(), R.id.textTitleName));
		click(room, R.id.textTitleRight);
		ChatSettingActivity set = Robolectric.buildActivity(ChatSettingActivity.class, nextStarted(room)).setup().get();
		// In a private chat's settings the rename row is hidden.
		assertEquals(View.GONE, set.findViewById(R.id.de_set_chatroom_name).getVisibility());
	}

	/** A group chat from the "+" menu: people picked, the discussion opens, and its name is changed in the settings. */
	@Test
	public void groupChatIsCreatedAndRenamedInItsSettings() throws Exception {
		MainTabActivity a = commTab("13800000001");
		click(a, R.id.commun_new);
		// The "+" button shows a popup window, taken as the application's latest one.
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.pw_framework_addchat).performClick();
		Intent pick = nextStarted(a);
		// The people picker is started with the "request" extra 7, which marks a group-chat
		// selection.
		assertEquals(7, pick.getIntExtra("request", 0));
		ChoosePeoActivity choose = open(ChoosePeoActivity.class, pick);
		ListView people = (ListView) choose.findViewById(R.id.lv_chooselist);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			String name = ((UserBean) people.getAdapter().getItem(i)).getName();
			// Both colleagues are ticked; any other rows stay unselected.
			if (name.equals("李娜") || name.equals("王强")) {
				people.performItemClick(null, i, i);
			}
		}
		click(choose, R.id.textTitleRight2);
		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, nextStarted(choose)).setup().get();
		// The new discussion is titled with the chosen names joined by a comma in list order.
		assertEquals("李娜,王强", text(room.getWindow().getDecorView(), R.id.textTitleName));
		click(room, R.id.textTitleRight);
		Intent setting = nextStarted(room);
		final ChatSettingActivity set = Robolectric.buildActivity(ChatSettingActivity.class, setting).setup().get();
		waitFor(() -> text(set.getWindow().getDecorView(), R.id.de_chatroom_name).equals("李娜,王强"));
		click(set, R.id.de_set_chatroom_name);
		Intent rename = nextStarted(set);
		ChatGroupNameActivity name = open(ChatGroupNameActivity.class, rename);
		type(name, R.id.et_new_name, "项目小组");
		click(name, R.id.textTitleRight);
		// Saving finishes the rename screen asynchronously, so its result is only read once it is
		// finishing.
		waitFor(() -> name.isFinishing());
		Shadows.shadowOf(set).receiveResult(rename, Shadows.shadowOf(name).getResultCode(), Shadows.shadowOf(name).getResultIntent());
		assertEquals("项目小组", text(set.getWindow().getDecorView(), R.id.de_chatroom_name));
		// Going back from settings sets the result that the chat room then receives, which updates
		// its title.
		set.onBackPressed();
		Shadows.shadowOf(room).receiveResult(setting, Shadows.shadowOf(set).getResultCode(), Shadows.shadowOf(set).getResultIntent());
		assertEquals("项目小组", text(room.getWindow().getDecorView(), R.id.textTitleName));
		// A fresh settings screen built from the same Intent must load the new name, showing the
		// rename was stored and not only shown.
		final ChatSettingActivity again = Robolectric.buildActivity(ChatSettingActivity.class, setting).setup().get();
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.de_chatroom_name).equals("项目小组"));
	}

	/** A private chat and then a discussion are listed newest first with their titles; a tap reopens one. */
	@Test
	public void conversationListShowsTheStartedChatsNewestFirst() throws Exception {
		commTab("13800000001");
		final ContactInfoActivity info = open(ContactInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class).putExtra("uid", "2").putExtra("name", "李娜"));
		waitFor(() -> text(info.getWindow().getDecorView(), R.id.tv_contact_info_name).equals("李娜"));
		// The private chat with 李娜 is started first; nextStarted only consumes its Intent without
		// opening the room.
		click(info, R.id.iv_contact_info_sns);
		nextStarted(info);
		// The discussion is then started with 王强 alone through the same picker request 7.
		ChoosePeoActivity choose = open(ChoosePeoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChoosePeoActivity.class).putExtra("request", 7));
		ListView people = (ListView) choose.findViewById(R.id.lv_chooselist);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (((UserBean) people.getAdapter().getItem(i)).getName().equals("王强")) {
				people.performItemClick(null, i, i);
			}
		}
		click(choose, R.id.textTitleRight2);
		nextStarted(choose);
		// A new main screen reloads the conversation list, which now holds both chats.
		MainTabActivity a = commTab("13800000001");
		ListView list = (ListView) a.getSupportFragmentManager().findFragmentByTag("comm").getChildFragmentManager().getFragments().get(0).getView();
		// Newest first: the later discussion with 王强 is row 0 and the private chat with 李娜 row 1.
		assertEquals("王强", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("李娜", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		list.performItemClick(null, 1, 1);
		Intent chat = nextStarted(a);
		// The conversation title travels as the "title" query parameter of the Intent's data URI.
		assertEquals("李娜", chat.getData().getQueryParameter("title"));
		assertEquals(ChatRoomActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
	}

	/** The phone's contacts provider, keeping the rows that it is given. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * The static list is shared by every instance of the provider and keeps the inserted rows
		 * for the assertions that follow.
		 */
		static final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The returned id is the list size after the add, so the first insert yields id 1, the
			// second id 2.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Queries always return null; only inserts are recorded.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** A long press on a colleague in the contacts list, confirmed, puts the name and phone into the phone's contacts. */
	@Test
	public void aLongPressImportsTheColleagueIntoThePhonesContacts() throws Exception {
		// Registering PhoneBook under the contacts authority sends the app's contact inserts into
		// PhoneBook.rows.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		MainTabActivity a = commTab("13800000002");
		click(a, R.id.commun_address_book);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) a.findViewById(R.id.lv_contact_list);
		int wang = row(list, R.id.tv_contact_mtitle, "王强");
		// The long-click listener is called directly with the row position because the test has no
		// row view to press.
		list.getOnItemLongClickListener().onItemLongClick(list, null, wang, wang);
		assertEquals("是否导入本地联系人？", dialogText());
		// The dialog's left button confirms the import.
		ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
		// The rows' text is passed as the failure message so a failing run shows what was
		// inserted.
		assertTrue(PhoneBook.rows.toString(), PhoneBook.rows.toString().contains("王强"));
		assertTrue(PhoneBook.rows.toString().contains("13800000003"));
	}
}

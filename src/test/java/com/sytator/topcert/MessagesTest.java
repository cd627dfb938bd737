/*
 * Robolectric tests cover the Messages inbox fragment and the administrator's CreateMessage and
 * UsersList screens against the server through Controller's API. Helpers create users, log in as
 * the administrator, seed inboxes through createMessages and read them back with getMessages, so
 * each assertion checks both the views and the server's stored state. RecyclerView rows are forced
 * into existence by row(), which measures and lays out the list by hand, and asynchronous reloads
 * are detected by polling for a new adapter or a changed item count.
 */
package com.sytator.topcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sytator.topcert.Activities.CreateMessage;
import com.sytator.topcert.Activities.Login;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Adapter.UsersListAdapter;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Fragments.Messages;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages.GetMessages;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages.Message;
import com.sytator.topcert.ViewHolders.MessageHolder;
import com.sytator.topcert.ViewHolders.UsersListHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests rely on the session stored in SessionManager when they launch screens, so the helper
 * called last before launch decides which user the screen acts for.
 */
public class MessagesTest extends AppCase {

    @Test
    public void readsAndDeletesCheckedMessages() throws Exception {
        // Both messages are sent unread; the list shows them oldest first, so row 0 is "First".
        User user = withMessages("First", "Second");
        Messages fragment = openMessages();
        RecyclerView rv = fragment.getView().findViewById(R.id.listRV);
        assertTrue(((MessageHolder) row(rv, 0)).messageTV.getText().toString().startsWith("First"));
        assertEquals(View.VISIBLE, ((MessageHolder) row(rv, 0)).dotVw.getVisibility());
        assertEquals(View.VISIBLE, ((MessageHolder) row(rv, 1)).dotVw.getVisibility());

        // A reload after marking messages read installs a new adapter, so the old one is kept to
        // recognise the change.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        check(((MessageHolder) row(rv, 0)).checkBoxCB);
        click(fragment.getView().findViewById(R.id.readTV));
        waitFor(() -> rv.getAdapter() != before && rv.getAdapter().getItemCount() == 2);
        assertEquals(View.INVISIBLE, ((MessageHolder) row(rv, 0)).dotVw.getVisibility());
        assertEquals(View.VISIBLE, ((MessageHolder) row(rv, 1)).dotVw.getVisibility());
        // The server stores is_read as the strings "1" and "0", and only the checked message
        // changed.
        List<Message> inbox = inbox(user);
        assertEquals("1", inbox.get(0).getIsRead());
        assertEquals("0", inbox.get(1).getIsRead());

        // Row 1 is taken from the new adapter, so its checkbox starts unchecked.
        check(((MessageHolder) row(rv, 1)).checkBoxCB);
        click(fragment.getView().findViewById(R.id.deleteTV));
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(((MessageHolder) row(rv, 0)).messageTV.getText().toString().startsWith("First"));
        assertEquals(1, inbox(user).size());
        // The message that survives is the one not deleted, matched by its server id.
        assertEquals(inbox.get(0).getId(), inbox(user).get(0).getId());
    }

    @Test
    public void sendsNothingUncheckedAndShowsPlaceholderWhenAllDeleted() throws Exception {
        User user = withMessages("One", "Two");
        Messages fragment = openMessages();
        View root = fragment.getView();
        RecyclerView rv = root.findViewById(R.id.listRV);
        RecyclerView.Adapter<?> before = rv.getAdapter();
        // With nothing checked, read and delete send nothing: the adapter stays the same, no toast
        // or alert appears, and the server is unchanged.
        click(root.findViewById(R.id.readTV));
        click(root.findViewById(R.id.deleteTV));
        settle();
        assertSame(before, rv.getAdapter());
        assertNull(toast());
        assertNull(alertMessage());
        List<Message> inbox = inbox(user);
        assertEquals(2, inbox.size());
        assertEquals("0", inbox.get(0).getIsRead());
        assertEquals("0", inbox.get(1).getIsRead());

        check(((MessageHolder) row(rv, 0)).checkBoxCB);
        check(((MessageHolder) row(rv, 1)).checkBoxCB);
        click(root.findViewById(R.id.deleteTV));
        // Deleting every message shows the placeholder and leaves an empty adapter.
        waitFor(() -> root.findViewById(R.id.placeHolderTV).getVisibility() == View.VISIBLE);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, inbox(user).size());
    }

    @Test
    public void adminSendsToCheckedUsers() throws Exception {
        // Three users are registered so the test can check two and leave the middle one unchecked.
        User[] users = {register(email(), "secret1"), register(email(), "secret1"), register(email(), "secret1")};
        Login login = launch(Login.class);
        type(login, R.id.emailET, "admin@topcert.local");
        type(login, R.id.passwordET, "admin123");
        click(login.findViewById(R.id.loginBt));
        waitFor(() -> SessionManager.getInstance().getUser(login) != null);
        // An administrator login goes to CreateMessage and not to the navigation screen.
        Intent next = nextActivity(login);
        assertEquals(CreateMessage.class.getName(), next.getComponent().getClassName());

        CreateMessage create = launch(CreateMessage.class, next);
        type(create, R.id.titleET, "Renewal");
        type(create, R.id.typeMessageET, "Renew soon");
        click(create.findViewById(R.id.selectUsersBt));
        Intent list = nextActivity(create);
        assertEquals(UsersList.class.getName(), list.getComponent().getClassName());
        // The title and message travel to UsersList as extras and are sent from there.
        assertEquals("Renewal", list.getStringExtra("title"));
        assertEquals("Renew soon", list.getStringExtra("message"));

        UsersList screen = launch(UsersList.class, list);
        RecyclerView rv = usersOf(screen);
        // Users are found by email, because the row order comes from the server's list.
        UsersListHolder first = (UsersListHolder) row(rv, position(rv, users[0]));
        assertEquals("Dana Reyes", first.nameTV.getText().toString());
        assertEquals(users[0].getEmail(), first.emailTV.getText().toString());
        check(first.selectedCB);
        check(((UsersListHolder) row(rv, position(rv, users[2]))).selectedCB);
        click(screen.findViewById(R.id.sendBt));
        // The screen finishes after a successful send, so the test polls for that.
        waitFor(screen::isFinishing);
        assertEquals("Successfully Sent", toast());
        assertEquals("Renewal", inbox(users[0]).get(0).getTitle());
        assertEquals("Renew soon", inbox(users[0]).get(0).getDescription());
        assertEquals(0, inbox(users[1]).size());
        assertEquals(1, inbox(users[2]).size());
    }

    @Test
    public void sendToAllReachesEveryListedUser() throws Exception {
        User[] users = {register(email(), "secret1"), register(email(), "secret1")};
        User admin = adminSession();
        // The administrator session stored just before launch is the one UsersList uses to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsersList.class)
                .putExtra("title", "All hands").putExtra("message", "Hello");
        UsersList screen = launch(UsersList.class, intent);
        RecyclerView rv = usersOf(screen);
        List<User> listed = ((UsersListAdapter) rv.getAdapter()).getUserList();
        click(screen.findViewById(R.id.sendToAllBt));
        waitFor(screen::isFinishing);
        assertEquals("Successfully Sent", toast());
        for (User u : new User[]{users[0], users[1], admin}) {
            // Each recipient, the administrator included, must appear in the list, and the newest
            // message is the last one in its inbox.
            assertTrue(listed.stream().anyMatch(l -> l.getEmail().equals(u.getEmail())));
            List<Message> inbox = inbox(u);
            assertEquals("All hands", inbox.get(inbox.size() - 1).getTitle());
        }
    }

    @Test
    public void createMessageRequiresTitleAndMessage() throws Exception {
        adminSession();
        CreateMessage create = launch(CreateMessage.class);
        click(create.findViewById(R.id.selectUsersBt));
        // Validation checks the title before the message, and no next screen starts while either
        // is empty.
        assertEquals("Title Required", alertMessage());
        type(create, R.id.titleET, "Title");
        click(create.findViewById(R.id.selectUsersBt));
        assertEquals("Message Required", alertMessage());
        assertNull(nextActivity(create));
    }

    @Test
    public void logsOutFromBothAdminScreens() throws Exception {
        for (Class<? extends Activity> type : List.of(CreateMessage.class, UsersList.class)) {
            // Logout clears the session, so the administrator session is set again on each pass.
            adminSession();
            Activity screen = launch(type);
            click(screen.findViewById(R.id.logoutTV));
            assertNull(SessionManager.getInstance().getUser(screen));
            assertEquals(Login.class.getName(), nextActivity(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    private static String email() {
        // nanoTime gives every registration in one run its own address.
        return "user" + System.nanoTime() + "@example.com";
    }

    private static User adminSession() throws Exception {
        User admin = logIn("admin@topcert.local", "admin123");
        // Storing the user makes screens launched afterwards act as the administrator.
        SessionManager.getInstance().setUser(admin, RuntimeEnvironment.getApplication());
        return admin;
    }

    /** A logged-in user whose inbox holds one unread message per title, sent by the administrator. */
    private static User withMessages(String... titles) throws Exception {
        // The administrator token is read here because registerAndLogIn follows, and the seeding
        // below uses this token rather than the session.
        String admin = adminSession().getAuthorization();
        User user = registerAndLogIn();
        JSONArray items = new JSONArray();
        for (String t : titles) {
            // Each title becomes one array entry addressed to the new user, explicitly marked
            // unread with a null push token.
            items.put(new JSONObject().put("id", user.id).put("fcm_token", JSONObject.NULL)
                    .put("message", new JSONObject().put("notification", new JSONObject().put("title", t)
                            .put("body", t + " body").put("message_category", "0").put("is_read", "0"))));
        }
        Controller.getApi().createMessages("Bearer " + admin, json(items.toString())).execute();
        // Fails at once if the server did not store exactly one message per title.
        assertEquals(titles.length, inbox(user).size());
        return user;
    }

    private static List<Message> inbox(User user) throws Exception {
        String body = Controller.getApi().getMessages("Bearer " + user.getAuthorization()).execute().body();
        List<Message> data = new Gson().fromJson(body, GetMessages.class).getData();
        // A response without data gives an empty list, so callers can check size() without a null
        // test.
        return data == null ? new ArrayList<>() : data;
    }

    private Messages openMessages() {
        NavigationController nav = launch(NavigationController.class);
        click(nav.findViewById(R.id.messagesLL));
        // The poll ends only when view_stub holds Messages, its view exists and the list has rows,
        // so callers can read rows at once.
        waitFor(() -> {
            Fragment f = nav.getSupportFragmentManager().findFragmentById(R.id.view_stub);
            if (!(f instanceof Messages) || f.getView() == null) return false;
            RecyclerView.Adapter<?> a = ((RecyclerView) f.getView().findViewById(R.id.listRV)).getAdapter();
            return a != null && a.getItemCount() > 0;
        });
        return (Messages) nav.getSupportFragmentManager().findFragmentById(R.id.view_stub);
    }

    private static RecyclerView usersOf(UsersList screen) {
        RecyclerView rv = screen.findViewById(R.id.usersRV);
        // The user list loads asynchronously; an empty adapter counts as not ready.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static int position(RecyclerView rv, User user) {
        List<User> list = ((UsersListAdapter) rv.getAdapter()).getUserList();
        for (int i = 0; i < list.size(); i++) {
            if (user.getEmail().equals(list.get(i).getEmail())) return i;
        }
        // Failing here names the missing email instead of returning an invalid position.
        throw new AssertionError("not listed: " + user.getEmail());
    }

    private static void check(CheckBox box) {
        box.performClick();
        // performClick toggles the box, so a box that was already checked fails this assertion.
        assertTrue(box.isChecked());
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int i) {
        // Robolectric lays nothing out on its own: scrolling first, then measuring and laying out
        // a 1000×2000 area, makes sure the holder at position i is bound before it is looked up.
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(i);
    }
}

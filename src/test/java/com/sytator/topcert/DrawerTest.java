/*
 * Robolectric tests drive the NavigationController screen's side drawer against the server that
 * Controller's API reaches: its badges, header, menu items, profile photo and logout. Most tests
 * first set up server state through API helpers such as certificate and sendMessage, then launch
 * the activity with start(). Replies arrive asynchronously, so each test polls with waitFor until
 * a view or the session changes before it asserts on visibility, the title text, the fragment
 * shown or the next activity started. Helpers that need administrator rights log in again each
 * time through adminToken, and PickedImages acts as the gallery's content provider for the
 * photo-picking test.
 */
package com.sytator.topcert;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sytator.topcert.Activities.Login;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Fragments.AccessibilityFragment;
import com.sytator.topcert.Fragments.AddCertification;
import com.sytator.topcert.Fragments.Certifications;
import com.sytator.topcert.Fragments.HelpFragment;
import com.sytator.topcert.Fragments.Messages;
import com.sytator.topcert.Fragments.Organize;
import com.sytator.topcert.Fragments.PrivacyPolicyFragment;
import com.sytator.topcert.Fragments.Profile;
import com.sytator.topcert.Fragments.TermsFragment;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tests that need a signed-in user call registerAndLogIn before start(), so the activity already
 * finds that session when it launches; the logged-out test skips this and lands on Profile
 * instead.
 */
public class DrawerTest extends AppCase {


    @Test
    public void drawerOpensItemsAndShowsHeaderAndBadges() throws Exception {
        User user = registerAndLogIn();
        // The expiration date has already passed, and the test then expects both certificationsVW
        // and redCircleVw to show.
        certificate(user, "First Aid", "", "N1", "01/01/2020");
        NavigationController nav = start();
        // The certifications badge is set only after a server reply, so the test polls for it
        // instead of asserting straight after launch.
        waitFor(() -> visibility(nav, R.id.certificationsVW) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(nav, R.id.redCircleVw));
        // No message has been sent yet, so the messages badge starts out invisible.
        assertEquals(View.INVISIBLE, visibility(nav, R.id.messagesVw));
        assertEquals("Dana Reyes", text(nav, R.id.nameTV));
        assertEquals(View.VISIBLE, visibility(nav, R.id.newImageIV));
        assertTrue(fragment(nav) instanceof Certifications);
        assertEquals("Certifications", text(nav, R.id.titleTV));

        // each opening asks the server again
        sendMessage(user);
        // The message is sent after launch, so messagesVw can turn visible only if opening the
        // drawer fetches the messages again.
        DrawerLayout drawer = nav.findViewById(R.id.drawer_layout);
        click(nav.findViewById(R.id.menuIcon));
        // Without slide the drawer would stay at its starting offset and isDrawerOpen would not
        // change.
        slide(drawer);
        // The drawer is attached to the end edge, so it is checked with GravityCompat.END and not
        // START.
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        waitFor(() -> visibility(nav, R.id.messagesVw) == View.VISIBLE);
        // menuTV inside the open drawer closes it again, and the same slide is needed to finish
        // the animation.
        click(nav.findViewById(R.id.menuTV));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        // Each drawer item swaps the fragment and sets a matching title; the drawer does not have
        // to be open to click its rows here.
        click(nav.findViewById(R.id.messagesLL));
        assertTrue(fragment(nav) instanceof Messages);
        assertEquals("Messages", text(nav, R.id.titleTV));
        click(nav.findViewById(R.id.organizeCertificationLL));
        assertTrue(fragment(nav) instanceof Organize);
        assertEquals("Organize Certs", text(nav, R.id.titleTV));
    }

    @Test
    public void loggedOutShowsCreateAccountAndItemsGoToLogin() throws Exception {
        NavigationController nav = start();
        assertTrue(fragment(nav) instanceof Profile);
        assertEquals("Create Account", text(nav, R.id.titleTV));
        // The profile image is checked together with the menu rows because it, too, requires a
        // signed-in user.
        for (int id : new int[]{R.id.certificationsLL, R.id.messagesLL, R.id.organizeCertificationLL,
                R.id.editCertificationLL, R.id.addCertificationLL, R.id.imageCIV}) {
            click(nav.findViewById(id));
            assertEquals(Login.class.getName(), nextActivity(nav).getComponent().getClassName());
        }
        // Logging out with no session shows no confirmation dialog at all.
        click(nav.findViewById(R.id.logoutLL));
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No certificates exist for a logged-out user, so the red badge stays hidden.
        assertEquals(View.INVISIBLE, visibility(nav, R.id.redCircleVw));
    }

    @Test
    public void takesAndPicksTheProfilePhoto() throws Exception {
        registerAndLogIn();
        // Permissions are granted before the dialog opens; photoNeedsPermissionsAndAPicture shows
        // that no dialog appears without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        NavigationController nav = start();
        AlertDialog dialog = photoDialog(nav);
        assertEquals("Add Photo!", ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString());
        // Item order matters to the clicks below: 0 takes a photo, 1 picks from the library, 2
        // cancels.
        assertArrayEquals(new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        IntentForResult camera = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera uses request code 10 and the gallery uses 20, so the activity tells the two
        // results apart by these codes.
        assertEquals(10, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from a content provider with this authority, so the camera app
        // writes to a file the app shares with it.
        assertEquals("com.sytator.topcert.provider", output.getAuthority());
        // No camera runs here, so the test reads the private path the activity created and writes
        // a PNG there itself.
        Field path = NavigationController.class.getDeclaredField("currentPhotoPath");
        path.setAccessible(true);
        writePng(new File((String) path.get(nav)));
        // the system ends the app while the camera is open
        nav = recreate(nav);
        // The result is delivered to the recreated instance, and the upload check below passes
        // only if that instance still finds the photo file.
        shadowOf(nav).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The user had no image before, so any image path counts as a new upload.
        String taken = uploaded(nav, null);
        // Once an image is set, the "new image" hint disappears.
        assertEquals(View.GONE, visibility(nav, R.id.newImageIV));

        // The picked file lives in the cache dir, and PickedImages returns its path in the DATA
        // column for any query on the "picked" authority.
        File picked = new File(nav.getCacheDir(), "picked.png");
        writePng(picked);
        PickedImages.path = picked.getPath();
        Robolectric.setupContentProvider(PickedImages.class, "picked");
        shadowOf(photoDialog(nav)).clickOnItem(1);
        IntentForResult gallery = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(20, gallery.requestCode);
        shadowOf(nav).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        // Passing the first image path makes the check wait for a different one, so a second
        // upload really happened.
        uploaded(nav, taken);
    }

    @Test
    public void photoNeedsPermissionsAndAPicture() throws Exception {
        registerAndLogIn();
        NavigationController nav = start();
        click(nav.findViewById(R.id.imageCIV));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = photoDialog(nav);
        // Item 2 is Cancel: it dismisses the dialog and starts no activity.
        shadowOf(dialog).clickOnItem(2);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(nav).getNextStartedActivityForResult());
        shadowOf(photoDialog(nav)).clickOnItem(0);
        shadowOf(nav).receiveResult(shadowOf(nav).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // a picked image the content resolver can't find
        shadowOf(photoDialog(nav)).clickOnItem(1);
        // No provider is registered for the "nowhere" authority, so the activity cannot find a
        // file for this Uri.
        shadowOf(nav).receiveResult(shadowOf(nav).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nowhere/1")));
        settle();
        // After all three failures the session user still has no image, and the hint stays
        // visible.
        assertNull(SessionManager.getInstance().getUser(nav).image);
        assertEquals(View.VISIBLE, visibility(nav, R.id.newImageIV));
    }

    @Test
    public void editCertificationListFiltersAndOpensTheTappedOne() throws Exception {
        User user = registerAndLogIn();
        certificate(user, "First Aid", "", "N1", "01/01/2030");
        certificate(user, null, "Rope Access", null, "01/01/2030");
        certificate(user, "", "", "A12", "01/01/2030");
        NavigationController nav = start();
        click(nav.findViewById(R.id.editCertificationLL));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listview_dialog_jobs);
        // Each row shows the name if it is present, otherwise the custom name, otherwise the
        // number, in the order the certificates were created.
        assertEquals(Arrays.asList("First Aid", "Rope Access", "A12"), rows(list));
        ((EditText) dialog.findViewById(R.id.search_editText_dialog_jobs)).setText("ROPE");
        assertEquals(Arrays.asList("Rope Access"), rows(list));
        // Position 0 counts within the filtered list, so the click selects "Rope Access".
        list.performItemClick(null, 0, 0);
        assertFalse(dialog.isShowing());
        assertTrue(fragment(nav) instanceof AddCertification);
        assertEquals("Edit Certification", text(nav, R.id.titleTV));
        // The chosen certificate is handed to AddCertification through a static field, which is
        // why the test reads it there.
        assertEquals("Rope Access", AddCertification.selectedCertificate.getCustomCertification());

        // signed in on another phone, so this session's token is refused
        logIn(user.getEmail(), "secret1");
        // The stale token makes the list request fail: the test expects the retry message and the
        // progress indicator hidden again.
        click(nav.findViewById(R.id.editCertificationLL));
        waitFor(() -> "Please try again".equals(alertMessage()));
        assertFalse(progressShown());
    }

    @Test
    public void documentItemsOpenTheirPdf() throws Exception {
        NavigationController nav = start();
        Object[][] screens = {
                {R.id.helpLL, HelpFragment.class, "Help", "help.pdf"},
                {R.id.termsLL, TermsFragment.class, "Terms & Conditions", "TermsConditions.pdf"},
                {R.id.privacyLL, PrivacyPolicyFragment.class, "Privacy Policy", "PrivacyPolicy.pdf"},
                {R.id.accessibilityLL, AccessibilityFragment.class, "Accessibility", "accessibility.pdf"}};
        for (Object[] screen : screens) {
            click(nav.findViewById((int) screen[0]));
            Fragment shown = fragment(nav);
            assertEquals(screen[1], shown.getClass());
            assertEquals(screen[2], text(nav, R.id.titleTV));
            assertTrue(shown.getView().findViewById(R.id.pdfView) instanceof PDFView);
            // readNBytes(4) returns fewer bytes for a shorter file, so a missing or truncated
            // asset fails the "%PDF" comparison.
            try (InputStream in = nav.getAssets().open((String) screen[3])) {
                assertEquals("%PDF", new String(in.readNBytes(4)));
            }
        }
    }

    @Test
    public void logsOutAfterConfirmingAndDropsThePushToken() throws Exception {
        User user = registerAndLogIn();
        NavigationController nav = start();
        // The push token reaches the server some time after launch, so the test polls before
        // logging out.
        waitFor(() -> fcmToken(user) != null);
        click(nav.findViewById(R.id.logoutLL));
        // The negative button dismisses the dialog and leaves the session as it was.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(SessionManager.getInstance().isLoggedIn(nav));

        click(nav.findViewById(R.id.logoutLL));
        assertEquals("Are you sure you want to logout of TopCert?", alertMessage());
        // Confirming clears the stored user, opens Login and removes the token on the server,
        // which is polled for below.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(SessionManager.getInstance().getUser(nav));
        assertFalse(SessionManager.getInstance().isLoggedIn(nav));
        assertEquals(Login.class.getName(), nextActivity(nav).getComponent().getClassName());
        waitFor(() -> fcmToken(user) == null);
    }

    @Test
    public void sendsThePushTokenAndAnArrivingMessageRefreshesBadges() throws Exception {
        User user = registerAndLogIn();
        certificate(user, "First Aid", "", "N1", "01/01/2020");
        NavigationController nav = start();
        // The token the test expects is the one the Firebase instance ID reports on this device.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        waitFor(() -> token.equals(fcmToken(user)));
        // The initial badge refresh has to finish first, or its reply could be mistaken for the
        // refresh under test.
        waitFor(() -> visibility(nav, R.id.certificationsVW) == View.VISIBLE);
        sendMessage(user);
        settle();
        // A message arriving on the server alone does not change the badge while the screen is
        // open.
        assertEquals(View.INVISIBLE, visibility(nav, R.id.messagesVw));
        // Delivering a push with a title to the messaging service triggers the refetch that shows
        // messagesVw.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(Map.of("title", "Hi")));
        waitFor(() -> visibility(nav, R.id.messagesVw) == View.VISIBLE);
    }

    private NavigationController start() throws Exception {
        return launch(NavigationController.class);
    }

    /** Plays the drawer's slide: Robolectric draws no frames, and frames run the drag helper. */
    private static void slide(DrawerLayout drawer) {
        // 50 steps of 20 ms advance one second of main-looper time, and each computeScroll moves
        // the drawer one step towards its resting position.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // String.valueOf turns a null item into "null", so the list comparison still runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static AlertDialog photoDialog(NavigationController nav) {
        click(nav.findViewById(R.id.imageCIV));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void writePng(File file) throws Exception {
        // A 40×30 solid red ARGB bitmap is saved as PNG; PNG is lossless, so the quality value 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits for a new image on the session user and checks what the server serves there. */
    private static String uploaded(Activity nav, String before) throws Exception {
        // before is null for the first upload or the previous image path, so the poll ends only on
        // a newly stored path.
        waitFor(() -> {
            String image = SessionManager.getInstance().getUser(nav).image;
            return image != null && !image.equals(before);
        });
        String image = SessionManager.getInstance().getUser(nav).image;
        try (okhttp3.Response served = new OkHttpClient().newCall(
                new Request.Builder().url(Controller.API_BASE_URL + image).build()).execute()) {
            assertEquals(200, served.code());
            byte[] bytes = served.body().bytes();
            // CompressedFile's JPEG copy of the PNG given
            assertTrue(bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8);
        }
        // The path is returned so a later call can wait for it to change.
        return image;
    }

    private static void certificate(User user, String name, String custom, String number, String expiration) throws Exception {
        // org.json's put with a null value removes the key, so a null field is left out of the
        // body entirely, while "" is sent as an empty string.
        JSONObject body = new JSONObject().put("certification", name).put("custom_certification", custom)
                .put("certification_number", number).put("expiration", expiration);
        // The response is not checked here; the tests detect a failed create through the views
        // that depend on it.
        Controller.getApi().createCertificate(json(body.toString()), "Bearer " + user.getAuthorization()).execute();
    }

    private static String adminToken() throws Exception {
        // Each call logs in again, so every administrator request carries a fresh token.
        return "Bearer " + logIn("admin@topcert.local", "admin123").getAuthorization();
    }

    private static void sendMessage(User user) throws Exception {
        JSONObject notification = new JSONObject().put("title", "Renewal").put("body", "Renew soon");
        // The body is an array with one entry per recipient: the user id and a notification with
        // title and body.
        JSONArray body = new JSONArray().put(new JSONObject().put("id", user.id)
                .put("message", new JSONObject().put("notification", notification)));
        Controller.getApi().createMessages(adminToken(), json(body.toString())).execute();
    }

    /** The user's push token as the administrator's user list shows it. */
    private static String fcmToken(User user) {
        try {
            JSONArray users = new JSONArray(Controller.getApi().getAllUsers(adminToken()).execute().body());
            for (int i = 0; i < users.length(); i++) {
                JSONObject listed = users.getJSONObject(i);
                if (listed.getInt("id") == user.id) {
                    return listed.isNull("fcm_token") ? null : listed.getString("fcm_token");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A gallery whose every picked image is the file at path. */
    public static class PickedImages extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

/*
 * Drives the certification screens end to end against the API server that AppCase starts. Each
 * test registers a fresh user, seeds certificates through direct API calls, launches the main
 * screen and acts on its views, then reads the server's copy back to check what the app sent. The
 * auth and nav fields carry one test's token and main screen between helpers; JUnit builds a new
 * instance for each test, so both start empty. Screen helpers wait through waitFor for the
 * fragment, its view and the expected row count before touching anything, because list and look-up
 * replies reach the main looper later.
 */
package com.sytator.topcert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Activities.ViewCertification;
import com.sytator.topcert.Adapter.OrganizeCertsAdapter;
import com.sytator.topcert.Classes.ItemMoveCallback;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Classes.ShowCertificationsEvent;
import com.sytator.topcert.Classes.Utils;
import com.sytator.topcert.Fragments.AddCertification;
import com.sytator.topcert.Fragments.Certifications;
import com.sytator.topcert.Fragments.Organize;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CertificationsTest extends AppCase {

    /**
     * Image bytes used both as the upload body and as the file the camera step writes; the
     * download check compares the saved file to them byte for byte.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
    /**
     * Granted together before the camera and download steps; before the grant, the viewer test
     * expects a download click to leave neither toast nor file.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by logIn as "Bearer " plus the new user's token; add, upload and certs all send it, so
     * logIn must run first.
     */
    private String auth;
    /**
     * Main screen of the current test; edit launches it only while it is still null.
     */
    private NavigationController nav;

    @Test
    public void listsCertificationsAndOpensTheirScreens() throws Exception {
        logIn();
        // Seeded before launch so the list's first fetch already holds both; the 2020 date is past
        // and the 2099 one is not, which drives the red circle checks below.
        int old = add("certification", "Old Cert", "certification_number", "N-1", "expiration", "01/01/2020");
        add("custom_certification", "Mine", "certification_number", "N-2", "expiration", "12/31/2099");
        RecyclerView rv = launch();
        // row waits for exactly two items and lays the list out, so both holders exist.
        RecyclerView.ViewHolder first = row(rv, 2, 0), second = row(rv, 2, 1);
        assertEquals(View.GONE, view(R.id.placeHolderTV).getVisibility());
        assertEquals("Old Cert", text(first, R.id.titleTV));
        assertEquals("N-1", text(first, R.id.credentialTV));
        assertEquals("01/01/2020", text(first, R.id.expirationTV));
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.redCircle).getVisibility());
        assertEquals("Mine", text(second, R.id.titleTV));
        assertEquals("12/31/2099", text(second, R.id.expirationTV));
        // isShown is false for a hidden circle however it was hidden, so this does not tie the
        // test to GONE versus INVISIBLE.
        assertFalse(second.itemView.findViewById(R.id.redCircle).isShown());

        click(first.itemView.findViewById(R.id.viewTV));
        Intent view = nextActivity(nav);
        assertEquals(ViewCertification.class.getName(), view.getComponent().getClassName());
        // The viewer gets the whole certificate as a Parcelable extra; matching the id the server
        // gave shows the first row maps to the first seeded record.
        assertEquals(old, ((Certificate) view.getParcelableExtra("certificate")).getId());

        click(second.itemView.findViewById(R.id.updateTV));
        assertTrue(fragment(nav) instanceof AddCertification);
        // The edit form reads the chosen record from the static
        // AddCertification.selectedCertificate, and its delete button shows here but stays gone
        // when adding.
        assertEquals("Mine", AddCertification.selectedCertificate.getCustomCertification());
        assertEquals(View.VISIBLE, view(R.id.deleteBt).getVisibility());

        // Posting the event from outside is enough to bring the list back; listed then waits for
        // the Certifications fragment and its two rows.
        EventBus.getDefault().post(new ShowCertificationsEvent());
        listed(2);
        click(view(R.id.organizeBt));
        assertTrue(fragment(nav) instanceof Organize);
        // The organize list must load the same two records.
        row((RecyclerView) view(R.id.listRV), 2, 0);
    }

    @Test
    public void addsAPickedCertificationWithAPhoto() throws Exception {
        logIn();
        launch();
        // With no certificates, the placeholder shows once the empty reply has arrived.
        waitFor(() -> view(R.id.placeHolderTV).getVisibility() == View.VISIBLE);
        click(view(R.id.addIV));
        assertTrue(fragment(nav) instanceof AddCertification);
        assertEquals(View.GONE, view(R.id.deleteBt).getVisibility());
        // Picked in order industry, occupation, certification; pick waits for each spinner to hold
        // more than one entry, so a spinner filled by a later look-up is picked only after its
        // items load.
        pick(R.id.industrySP, "Construction");
        pick(R.id.occupationSP, "Electrician");
        pick(R.id.certificationSP, "Master Electrician License");
        pick(R.id.reminderSP, "60 days before");
        type(nav, R.id.certificationNumberET, "ME-77");
        type(nav, R.id.countryET, "USA");
        click(view(R.id.expirationTV));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: month 4 is May, so 2031, 4, 6 shows as 05/06/2031.
        picker.updateDate(2031, 4, 6);
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("05/06/2031", ((TextView) view(R.id.expirationTV)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, STORAGE[0], STORAGE[1]);
        click(view(R.id.addImageTV));
        // Item 0 of the image source list must lead to the camera capture intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(nav).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part: the image goes into the app's external Pictures folder under
        // the name the app put in EXTRA_OUTPUT, because the result below carries no data intent
        // and the app must find the picture at the path it chose.
        Files.write(new File(nav.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), PNG);
        shadowOf(nav).receiveResult(camera, Activity.RESULT_OK, null);
        click(view(R.id.saveBt));
        listed(1);
        JsonObject saved = only(certs());
        assertEquals("Construction", str(saved, "industry"));
        assertEquals("Electrician", str(saved, "occupation"));
        assertEquals("Master Electrician License", str(saved, "certification"));
        assertEquals("ME-77", str(saved, "certification_number"));
        assertEquals("05/06/2031", str(saved, "expiration"));
        assertEquals("60 days before", str(saved, "reminder"));
        assertEquals("USA", str(saved, "country"));
        // Stored image paths carry a 'Z', as upload also checks; the viewer test cuts the local
        // file name at the last one.
        assertTrue(str(saved, "image").contains("Z"));
    }

    @Test
    public void addNeedsACertificationAndShowsServerRefusals() throws Exception {
        logIn();
        add("custom_certification", "Kept", "expiration", "12/31/2099");
        row(launch(), 1, 0);
        click(view(R.id.addIV));
        // Saving with neither a picked nor a custom certification must not reach the server.
        click(view(R.id.saveBt));
        assertEquals("Please select a certification or enter a custom certification", alertMessage());
        // settle gives a wrongly sent create call time to land, so a count still of one shows
        // nothing was saved.
        settle();
        assertEquals(1, certs().size());
        assertTrue(fragment(nav) instanceof AddCertification);

        type(nav, R.id.customCertificationET, "Rope Access L1");
        type(nav, R.id.certificationNumberET, "RA-1");
        click(view(R.id.saveBt));
        RecyclerView rv = listed(2);
        JsonObject custom = certs().get(1).getAsJsonObject();
        assertEquals("Rope Access L1", str(custom, "custom_certification"));
        // A custom-only record is saved with an empty certification name, not a null one.
        assertEquals("", str(custom, "certification"));
        assertEquals("RA-1", str(custom, "certification_number"));

        // The certificate vanishes on the server while its edit screen is open.
        click(row(rv, 2, 0).itemView.findViewById(R.id.updateTV));
        // Deleted straight through the API, so the app still holds the record and learns of the
        // loss only from the save reply.
        Controller.getApi().deleteCertificate(String.valueOf(AddCertification.selectedCertificate.getId()), auth).execute();
        click(view(R.id.saveBt));
        waitFor(() -> "Certificate not found".equals(alertMessage()));
        assertTrue(fragment(nav) instanceof AddCertification);
    }

    @Test
    public void editsRemovesTheImageAndDeletes() throws Exception {
        logIn();
        int id = add("industry", "Construction", "occupation", "Electrician", "certification", "Master Electrician License",
                "certification_number", "N1", "expiration", "03/04/2030", "country", "Canada", "reminder", "30 days before");
        // Uploaded before editing, so the later save can be checked to keep the image.
        upload(id);
        edit();
        assertEquals("N1", text(R.id.certificationNumberET));
        assertEquals("03/04/2030", text(R.id.expirationTV));
        assertEquals("Canada", text(R.id.countryET));
        assertEquals("30 days before", ((Spinner) view(R.id.reminderSP)).getSelectedItem());
        // The certification spinner gets its value only after its look-up list loads, so this
        // waits; occupation is then already set.
        waitFor(() -> "Master Electrician License".equals(((Spinner) view(R.id.certificationSP)).getSelectedItem()));
        assertEquals("Electrician", ((Spinner) view(R.id.occupationSP)).getSelectedItem());
        type(nav, R.id.certificationNumberET, "N2");
        click(view(R.id.saveBt));
        listed(1);
        JsonObject saved = only(certs());
        assertEquals("N2", str(saved, "certification_number"));
        assertEquals("Master Electrician License", str(saved, "certification"));
        assertTrue(str(saved, "image").contains("Z"));

        // Saved at once, before the look-ups have refilled the spinners: the saved names stay.
        edit();
        // removeImageTV clears the image only in the form; the server's field turns JSON null once
        // the form is saved.
        click(view(R.id.removeImageTV));
        click(view(R.id.saveBt));
        listed(1);
        saved = only(certs());
        assertTrue(saved.get("image").isJsonNull());
        assertEquals("Construction", str(saved, "industry"));
        assertEquals("Master Electrician License", str(saved, "certification"));

        edit();
        click(view(R.id.deleteBt));
        // Deleting returns to the list by itself; both waits are needed because the fragment's
        // view and the empty reply arrive at different times.
        waitFor(() -> fragment(nav) instanceof Certifications && fragment(nav).getView() != null);
        waitFor(() -> view(R.id.placeHolderTV).getVisibility() == View.VISIBLE);
        assertEquals(0, certs().size());
    }

    @Test
    public void organizeReordersCancelsAndDeletes() throws Exception {
        logIn();
        add("custom_certification", "A", "expiration", "01/01/2020");
        add("custom_certification", "B", "expiration", "12/31/2099");
        add("custom_certification", "C", "expiration", "12/31/2099");
        // All three rows, A expired by its 2020 date, must load before Organize opens so it sees
        // every one.
        row(launch(), 3, 0);
        click(view(R.id.organizeBt));
        RecyclerView rv = (RecyclerView) view(R.id.listRV);
        assertEquals("[A, B, C]", titles(rv).toString());
        // expiredVW marks only the past date: shown for A, not shown for B and C.
        assertEquals(View.VISIBLE, row(rv, 3, 0).itemView.findViewById(R.id.expiredVW).getVisibility());
        assertFalse(row(rv, 3, 1).itemView.findViewById(R.id.expiredVW).isShown());
        assertFalse(row(rv, 3, 2).itemView.findViewById(R.id.expiredVW).isShown());

        // Moving row 0 to row 1 swaps A and B in the adapter, so [A, B, C] becomes [B, A, C].
        move(rv, 0, 1);
        assertEquals("[B, A, C]", titles(rv).toString());
        click(view(R.id.saveBt));
        // serverOrder reads the custom names back in the server's order; settle then leaves room
        // for a late error alert that must not come.
        waitFor(() -> "[B, A, C]".equals(serverOrder()));
        settle();
        assertNull(alertMessage());

        move(rv, 2, 0);
        // Kept to compare by identity: cancel must put a new adapter in place, whose titles show
        // the saved [B, A, C] rather than the unsaved move of C to the top.
        RecyclerView.Adapter<?> moved = rv.getAdapter();
        click(view(R.id.cancelBt));
        waitFor(() -> rv.getAdapter() != moved);
        assertEquals("[B, A, C]", titles(rv).toString());

        // Row 2 is C; its delete icon removes it both from the list and on the server.
        click(row(rv, 3, 2).itemView.findViewById(R.id.deleteIV));
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("[B, A]", serverOrder());

        // signed in on another phone: this session's order is refused, and the screen says so
        logIn(SessionManager.getInstance().getUser(nav).getEmail(), "secret1");
        // After the refusal, the progress overlay must also be hidden, not only the alert shown.
        click(view(R.id.saveBt));
        waitFor(() -> "Unable to save the order".equals(alertMessage()));
        assertFalse(progressShown());
    }

    @Test
    public void viewsDownloadsAndSendsTheImage() throws Exception {
        logIn();
        // One record without an image and one with, to check the placeholder in both states.
        add("custom_certification", "Bare");
        upload(add("custom_certification", "Pictured"));
        Gson gson = new Gson();
        ViewCertification bare = viewer(gson.fromJson(certs().get(0), Certificate.class));
        assertEquals(View.VISIBLE, bare.findViewById(R.id.placeHolderTV).getVisibility());

        Certificate pictured = gson.fromJson(certs().get(1), Certificate.class);
        ViewCertification screen = viewer(pictured);
        assertEquals(View.GONE, screen.findViewById(R.id.placeHolderTV).getVisibility());
        // The expected local file is named by the image path from its last 'Z' on; for
        // "uploads/Zlost.png" that gives "Zlost.png".
        File file = new File(Utils.getRootDirPath(screen),
                pictured.getImage().substring(pictured.getImage().lastIndexOf('Z')));
        click(screen.findViewById(R.id.downloadBt));
        // Without storage permission the download must yield neither toast nor file; settle gives
        // a stray download time to show.
        settle();
        assertNull(toast());
        assertFalse(file.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(screen.findViewById(R.id.downloadBt));
        waitFor(() -> "Downloaded".equals(toast()));
        // The saved file must hold exactly the uploaded bytes.
        assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));

        click(screen.findViewById(R.id.sendBt));
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(send).getItems();
        // Three choices in this order; item 0 is Email and item 1 is Text, which the loop at the
        // end relies on.
        assertEquals("[Email, Text, Cancel]", Arrays.toString(items));
        shadowOf(send).clickOnItem(0);
        // A one-slot array lets the lambda keep the intent it found; nextActivity takes it off the
        // queue, so it must be kept the first time it is not null.
        Intent[] sent = new Intent[1];
        waitFor(() -> (sent[0] = nextActivity(screen)) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        Uri stream = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the FileProvider authority as a content URI, whose last
        // segment is the downloaded file's name.
        assertEquals("content", stream.getScheme());
        assertEquals("com.sytator.topcert.provider", stream.getAuthority());
        assertEquals(file.getName(), stream.getLastPathSegment());

        // an image the server no longer has: Email and Text each end their progress and say why
        JsonObject lost = certs().get(1).getAsJsonObject();
        // Only the image path changes; the record itself still exists on the server.
        lost.addProperty("image", "uploads/Zlost.png");
        ViewCertification missing = viewer(gson.fromJson(lost, Certificate.class));
        // Runs item 0, Email, then item 1, Text, against the same missing image.
        for (int item = 0; item < 2; item++) {
            click(missing.findViewById(R.id.sendBt));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            // String.valueOf turns a missing alert into "null", so the wait keeps looping instead
            // of throwing.
            waitFor(() -> String.valueOf(alertMessage()).contains("404"));
            assertFalse(progressShown());
        }
    }

    @Test
    public void expiredMeansBeforeToday() {
        // Locale.US fixes the MM/dd/yyyy output, the same format the tests store.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        String today = f.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = f.format(day.getTime());
        // Starting from tomorrow, minus two days gives yesterday, the one date here that must
        // count as expired.
        day.add(Calendar.DAY_OF_MONTH, -2);
        assertTrue(Utils.isExpired(f.format(day.getTime())));
        assertFalse(Utils.isExpired(today));
        assertFalse(Utils.isExpired(tomorrow));
        // A month of 13, a word and null must each count as not expired.
        assertFalse(Utils.isExpired("13/45/2020"));
        assertFalse(Utils.isExpired("soon"));
        assertFalse(Utils.isExpired(null));
    }

    private void logIn() throws Exception {
        // registerAndLogIn also stores the user as the session user, which the launched screens
        // read.
        auth = "Bearer " + registerAndLogIn().getAuthorization();
    }

    /**
     * Launches the main screen and waits until it shows Certifications with its view built, since
     * view looks inside that view.
     */
    private RecyclerView launch() {
        nav = launch(NavigationController.class);
        waitFor(() -> fragment(nav) instanceof Certifications && fragment(nav).getView() != null);
        return (RecyclerView) view(R.id.recyclerView);
    }

    /**
     * Starts ViewCertification directly with the certificate as its parcel extra, without going
     * through the list.
     */
    private ViewCertification viewer(Certificate certificate) {
        return launch(ViewCertification.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewCertification.class).putExtra("certificate", certificate));
    }

    /**
     * Looks inside the current fragment's view; before that view exists getView is null, hence the
     * waits in launch and listed.
     */
    private View view(int id) {
        return fragment(nav).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the list fragment to be current, then for exactly count rows, and returns the
     * list.
     */
    private RecyclerView listed(int count) {
        waitFor(() -> fragment(nav) instanceof Certifications && fragment(nav).getView() != null);
        RecyclerView rv = (RecyclerView) view(R.id.recyclerView);
        row(rv, count, 0);
        return rv;
    }

    /**
     * Opens the edit form of the only record; the list must hold exactly one row.
     */
    private void edit() {
        if (nav == null) {
            launch();
        }
        click(row(listed(1), 1, 0).itemView.findViewById(R.id.updateTV));
        assertTrue(fragment(nav) instanceof AddCertification);
    }

    /**
     * Selects the entry equal to name, idles the looper so the spinner's selection handling runs,
     * and fails unless name ends up selected.
     */
    private void pick(int spinnerId, String name) {
        Spinner spinner = (Spinner) view(spinnerId);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, spinner.getSelectedItem());
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int count, int i) {
        // Waits for an exact count, not a minimum, so a missing or extra row makes the wait time
        // out.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        // A list measured and laid out at 1000 by 3000 has bound its holders; without this layout
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv.findViewHolderForAdapterPosition(i);
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // n is read once and passed to row for each index, so a count that changes meanwhile makes
        // the wait time out.
        int n = rv.getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            titles.add(text(row(rv, n, i), R.id.titleTV));
        }
        return titles;
    }

    // What ItemTouchHelper does when a dragged row passes another.
    private static void move(RecyclerView rv, int from, int to) {
        int n = rv.getAdapter().getItemCount();
        new ItemMoveCallback((OrganizeCertsAdapter) rv.getAdapter()).onMove(rv, row(rv, n, from), row(rv, n, to));
    }

    /**
     * Takes key, value pairs in turn: add("custom_certification", "A", "expiration", "01/01/2020")
     * sends those two fields. Returns data.id from the create reply.
     */
    private int add(String... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        String reply = Controller.getApi().createCertificate(json(body.toString()), auth).execute().body();
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("id").getAsInt();
    }

    private void upload(int id) throws Exception {
        // Sent as the multipart field "image" with file name card.png; the reply must contain a
        // 'Z', as the stored image path does.
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", "card.png",
                RequestBody.create(MediaType.parse("image/png"), PNG));
        assertTrue(Controller.getApi().uploadCertificateImage(String.valueOf(id), auth, part).execute().body().contains("Z"));
    }

    private JsonArray certs() throws Exception {
        // Reads the user's records through the API, in the server's order, which serverOrder
        // compares.
        String reply = Controller.getApi().getCertifications(auth).execute().body();
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data");
    }

    private String serverOrder() {
        // Wraps the checked exception in an AssertionError so this can run inside a waitFor
        // condition, which cannot throw checked exceptions.
        try {
            List<String> names = new ArrayList<>();
            certs().forEach(c -> names.add(str(c.getAsJsonObject(), "custom_certification")));
            return names.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject only(JsonArray certs) {
        // Fails unless exactly one record exists, then returns it.
        assertEquals(1, certs.size());
        return certs.get(0).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        // Maps a JSON null to Java null, so a cleared field stays distinct from an empty string
        // such as the custom record's certification.
        return o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }
}

/*
 * Hosts the signed-in area of the app: a drawer that opens from the end edge, a header with the
 * user's name and photo, and one container (view_stub) whose fragment is swapped for each screen,
 * each swap also setting the header title. onCreate binds the views first, then sets state and
 * listeners, sends the Firebase instance token to the server, and picks a first screen from the
 * stored session. Fragments talk back through EventBus events, which arrive only between onStart
 * and onStop. Two request codes, 10 for the camera and 20 for the gallery, link photo capture to
 * onActivityResult, which either passes the image to the add/edit certification screen or uploads
 * it as the profile photo.
 */
package com.sytator.topcert.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytator.topcert.Classes.CompressedFile;
import com.sytator.topcert.Classes.Messages.EditCertificate;
import com.sytator.topcert.Classes.Messages.NewNotificationReceived;
import com.sytator.topcert.Classes.Messages.ShowTermsEvent;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Classes.ShowAddCertification;
import com.sytator.topcert.Classes.ShowCertificationsEvent;
import com.sytator.topcert.Classes.ShowOrganizeCertEvent;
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
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.GetCertifications;
import com.sytator.topcert.Libraries.Retrofit.Responses.SideMenu.Data;
import com.sytator.topcert.Libraries.Retrofit.Responses.SideMenu.SideMenu;
import com.sytator.topcert.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * showProgressDialog, hideProgressDialog, showErrorAlert and hideSoftKeyboard are called here
 * without being defined in this class, so they come from Base or one of its supertypes.
 */
public class NavigationController extends Base
{
    /**
     * Filled by both initView and setDrawer from the same layout id. The drawer is always opened
     * and closed at GravityCompat.END.
     */
    private DrawerLayout drawerLayout;
    private ImageView menuIcon;
    private TextView menuTV, nameTV, titleTV;
    private CircleImageView imageCIV;
    private FrameLayout viewStub;
    private NavigationView navigationNV;
    private ImageView closeMenuIcon;
    /**
     * Drawer rows. Each row's click listener is attached in setListeners.
     */
    private LinearLayout certificationsLL,organizeCertificationLL, editCertificationLL,
            addCertificationLL, profileLL, helpLL, logoutLL, termsLL, privacyLL, accessibilityLL;
    private LinearLayout messagesLL;
    /**
     * certificationsVW and messagesVw are per-row badges. redCircleVw is the combined badge and is
     * shown when either of them is shown; getSideMenuData sets all three.
     */
    private View certificationsVW, messagesVw, redCircleVw;
    private View view;
    /**
     * Set by createImageFile just before the camera is launched, saved in onSaveInstanceState, and
     * read back in onActivityResult for request code 10.
     */
    String currentPhotoPath;
    File imageFile;
    private ImageView newImageIV;
    Gson gson;
    /**
     * The certificate list behind the open search dialog. Its click handler matches the tapped
     * label against these entries.
     */
    GetCertifications certifications;
    /**
     * Null until showCertificationsList runs for the first time; dismissAlertDialogSelection
     * checks for that.
     */
    AlertDialog alertDialogSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before initView, whose findViewById calls look in this layout.
        setContentView(R.layout.app_base_layout);

        // The camera may outlive this instance: the photo's path comes back from the saved state.
        if (savedInstanceState != null)
        {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }

        try {
            // Any exception from hiding the keyboard is swallowed so the rest of onCreate still
            // runs.
            hideSoftKeyboard(NavigationController.this);
        }catch (Exception e)
        {
        }
        // Initialised here, before updateFCM asks FirebaseInstanceId for a token.
        FirebaseApp.initializeApp(this);

        // Must run first: initialize, setListeners, setUserData and the fragment helpers all
        // dereference the view fields it fills.
        initView();

        initialize();

        setDrawer();

        setListeners();

        updateFCM();
        // setUserData replaces the container again on both of its branches, with Certifications or
        // with Profile. So the add screen committed here is only a back-stack entry, and the title
        // ends up as the later screen's. This call also resets
        // AddCertification.selectedCertificate to null.
        addCertificationFragment();
        setUserData();
    }

    /**
     * Fetches the instance token asynchronously. When it arrives and a user with an authorization
     * is stored, the method posts {"fcm_token": token} with a Bearer header. A progress dialog
     * covers the request and is hidden on both success and failure. A failed token fetch is
     * ignored.
     */
    private void updateFCM()
    {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
                {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult)
                    {
                        // The session is checked when the token arrives, not when updateFCM is
                        // called, so a logout in between means nothing is sent.
                        if (SessionManager.getInstance().getUser(NavigationController.this) != null &&
                                SessionManager.getInstance().getUser(NavigationController.this).getAuthorization() != null) {

                            String newToken = instanceIdResult.getToken();

                            Log.d("FCM_TEST", "onSuccess: " + newToken);

                            JSONObject jsonObject = new JSONObject();

                            try{
                                // If put throws, the exception is swallowed and the request still
                                // goes out with the body {}.
                                jsonObject.put("fcm_token", newToken);
                            }catch (Exception e)
                            {
                                e.getLocalizedMessage();
                            }

                            RequestBody requestBody = RequestBody.create(
                                    MediaType.parse("application/json"),
                                    jsonObject.toString());

                            showProgressDialog();
                            Controller.getApi()
                                    .updateFCM(requestBody, "Bearer " + SessionManager.getInstance()
                                            .getUser(NavigationController.this).getAuthorization())
                                    .enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            hideProgressDialog();
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable t) {
                                            hideProgressDialog();
                                        }
                                    });
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    private void initialize() {
        // The shared parser used by both getSideMenuData and loadCertifications.
        gson = new Gson();

        // Both row badges start hidden until side-menu data comes back.
        messagesVw.setVisibility(View.INVISIBLE);
        certificationsVW.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the header from the stored user. The name is shown only when both first and last name
     * are non-null. The photo path is relative and is loaded as API_BASE_URL + image, and when
     * there is a photo the newImageIV prompt is hidden. With no stored user, the combined badge is
     * hidden and the Profile screen is shown under the title "Create Account".
     */
    private void setUserData()
    {
        if (SessionManager.getInstance().getUser(this) != null)
        {
            User user = SessionManager.getInstance().getUser(this);

            if (user.getFirstName() != null && user.getLastName() != null)
            {
                nameTV.setText(user.getFirstName() + " " + user.getLastName());
            }
            if (user.image != null)
            {
                newImageIV.setVisibility(View.GONE);

                Glide.with(NavigationController.this)
                        .load(Controller.API_BASE_URL+user.image)
                        .apply(new RequestOptions().centerCrop())
                        .into(imageCIV);
            } else {
                newImageIV.setVisibility(View.VISIBLE);
            }
            // When a user is stored, the first screen is always Certifications, whether or not the
            // user has an authorization.
            setCertificationsFragment();
        }
        else
        {
            redCircleVw.setVisibility(View.INVISIBLE);
            setProfileFragment();
            titleTV.setText("Create Account");
        }
    }

    /**
     * Uses the same pattern as every other screen helper here: replace the view_stub fragment, add
     * the transaction to the back stack, and set the title. The back button finishes the activity
     * instead of popping these entries.
     */
    private void setCertificationsFragment()
    {
        Certifications certifications = new Certifications();

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, certifications);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);

        titleTV.setText("Certifications");

        transaction.commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the two calls must stay paired.
        // EventBus throws if the same subscriber is registered twice, and events sent while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshes the drawer badges each time the activity comes back to the foreground.
        getSideMenuData();
    }

    /**
     * Does nothing without a stored user and an authorization. Otherwise it parses the body into
     * SideMenu with Gson. A certificate or messages value of "1" (any case) turns that row's badge
     * on, and the combined badge follows. Example: certificate "1" and messages "0" give
     * certificationsVW visible, messagesVw invisible and redCircleVw visible. A null body, null
     * data, a parse exception or a network failure leave the badges as they were.
     */
    private void getSideMenuData()
    {
        if (SessionManager.getInstance().getUser(this) == null)
        {
            return;
        }

        if (SessionManager.getInstance().getUser(this).getAuthorization() != null)
        {
            Controller.getApi()
                    .getSideMenuData("Bearer " + SessionManager.getInstance().getUser(this).getAuthorization())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.body() != null)
                            {
                                try
                                {
                                    SideMenu sideMenu =
                                            gson.fromJson(response.body(), SideMenu.class);

                                    if (sideMenu.getData() == null)
                                    {
                                        return;
                                    }

                                    // Becomes true if either row badge is switched on, and then
                                    // drives redCircleVw.
                                    Boolean applyMainRedCircle = false;
                                    Data data = sideMenu.getData();

                                    if (data.getCertificate() != null && data.getCertificate().equalsIgnoreCase("1"))
                                    {
                                        certificationsVW.setVisibility(View.VISIBLE);
                                        applyMainRedCircle = true;
                                    } else {
                                        certificationsVW.setVisibility(View.INVISIBLE);
                                    }

                                    if (data.getMessages() != null && data.getMessages().equalsIgnoreCase("1"))
                                    {
                                        messagesVw.setVisibility(View.VISIBLE);
                                        applyMainRedCircle = true;
                                    } else {
                                        messagesVw.setVisibility(View.INVISIBLE);
                                    }

                                    if (applyMainRedCircle)
                                    {
                                        redCircleVw.setVisibility(View.VISIBLE);
                                    } else {
                                        redCircleVw.setVisibility(View.INVISIBLE);
                                    }
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Unregisters to match the registration in onStart.
        EventBus.getDefault().unregister(this);
    }
    private void setOrganizeFragment()
    {
        // The Organize screen. It can be opened from its drawer row or by a ShowOrganizeCertEvent.
        Organize organize = new Organize();

        titleTV.setText("Organize Certs");

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, organize);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    private void setProfileFragment()
    {
        Profile profile = new Profile();

        // Uses the full isLoggedIn check, so a session flag without a user or authorization still
        // shows "Create Account".
        if (isLoggedIn())
        {
            titleTV.setText("Profile");
        }
        else{
            titleTV.setText("Create Account");
        }

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, profile);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Posted by the search dialog's click handler, and possibly from elsewhere. The certificate
     * goes into AddCertification's static selectedCertificate before a new AddCertification is
     * created; addCertificationFragment sets the same field to null instead. An event with no
     * certificate is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditCertificate certificate)
    {
        if (certificate != null && certificate.certificate != null)
        {
            AddCertification.selectedCertificate = certificate.certificate;
            showEditCertificateFragment();
        }
    }

    /**
     * A new notification only refreshes the badges; the current screen stays as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NewNotificationReceived event)
    {
        getSideMenuData();
    }

    /**
     * Reuses AddCertification under a different title. It depends on selectedCertificate having
     * been set by the caller.
     */
    private void showEditCertificateFragment() {
        titleTV.setText("Edit Certification");

        AddCertification addCertification = new AddCertification();

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, addCertification);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void addCertificationFragment()
    {
        titleTV.setText("Add Certifications");
        // Cleared so the new AddCertification does not pick up a certificate left over from an
        // earlier edit.
        AddCertification.selectedCertificate = null;

        AddCertification addCertification = new AddCertification();

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, addCertification);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Assumes a stored user with an authorization; the only caller checks isLoggedIn first. A null
     * body shows "Please try again", a network failure shows the error's message, and a response
     * whose data is null shows nothing.
     */
    private void loadCertifications()
    {
        showProgressDialog();
        Controller.getApi()
                .getCertifications("Bearer " + SessionManager.getInstance().getUser(NavigationController.this).getAuthorization())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call,
                                           Response<String> response)
                    {
                        hideProgressDialog();
                        if (response.body() != null)
                        {
                            GetCertifications certifications =
                                    gson.fromJson(response.body(), GetCertifications.class);

                            if (certifications.getData() != null)
                            {
                                showCertificationsList(certifications);
                            }
                        }
                        else
                        {
                            showErrorAlert("Please try again");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t)
                    {
                        hideProgressDialog();
                        showErrorAlert(t.getLocalizedMessage());
                    }
                });
    }
    /**
     * These four fields belong to the search dialog and are replaced each time
     * showCertificationsList runs.
     */
    List<String> dataList;
    List<String> filteredList;
    ListView listView;
    EditText searchField;
    /**
     * Builds one label per certificate from the first non-empty value among certification, custom
     * certification and certification number. Example: certification "" and custom "Forklift" give
     * "Forklift". A certificate with all three empty gets no row, so row positions need not match
     * getData indexes, and clicks are resolved by label text instead.
     */
    void showCertificationsList(GetCertifications getCertifications)
    {
        // Kept in a field because the list's click handler looks up certificates here after this
        // method returns.
        certifications = getCertifications;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_search, null);

        builder.setView(viewDialog);

        dataList = new ArrayList<>();

        for (Certificate data : getCertifications.getData())
        {
            // Debug logs of the label lengths. The first one measures the trimmed value, but the
            // check below does not trim, so a label of only spaces still becomes a row.
            Log.d("showCertificationsList", "showCertificationsList: " + (data.getCertification() == null ? 0 : data.getCertification().trim().length()));
            Log.d("showCertificationsList", "showCertificationsList: " + (data.getCertificationNumber() == null ? 0 : data.getCertificationNumber().length()));

            if (data.getCertification() != null && data.getCertification().toCharArray().length>0)
            {
                dataList.add(data.getCertification());
            }
            else if(data.getCustomCertification() != null && data.getCustomCertification().toCharArray().length>0)
            {
                dataList.add(data.getCustomCertification());
            }
            else if(data.getCertificationNumber() != null && data.getCertificationNumber().toCharArray().length>0)
            {
                dataList.add(data.getCertificationNumber());
            }

        }

        // Until the first keystroke, filteredList and dataList are the same list, so a tap on the
        // unfiltered list resolves against the full label list.
        filteredList = dataList;

        // Both views come from the inflated dialog_search layout, not from the activity layout.
        listView = viewDialog.findViewById(R.id.listview_dialog_jobs);

        searchField = viewDialog.findViewById(R.id.search_editText_dialog_jobs);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // filterList replaces the filteredList field and does not just return a result, so
                // the adapter set next and the click handler both read the same filtered list.
                filterList(dataList,s.toString());
                // Example: with dataList ["Adult CPR", "First Aid"], typing "aid" leaves
                // filteredList as ["First Aid"] and rebuilds the adapter with that one row.
                setDialogAdapter(filteredList);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alertDialogSelection = builder.create();
        // The first adapter is set after show; listView already exists because the dialog view was
        // inflated above.
        alertDialogSelection.show();

        setDialogAdapter(dataList);
    }
    /**
     * Safe to call before any dialog exists, because of the null check.
     */
    void dismissAlertDialogSelection()
    {
        if(alertDialogSelection != null)
        {
            alertDialogSelection.dismiss();
        }
    }
    /**
     * An empty query returns a copy of the whole list; otherwise it keeps items whose lowercase
     * form contains the lowercase query anywhere. For example, "cpr" keeps "Adult CPR" and drops
     * "First Aid". The same list is also stored in filteredList.
     */
    private List<String> filterList(List<String> searchList, String searchString)
    {
        if (searchString.length() == 0)
        {
            filteredList = new ArrayList<>(searchList);
        }
        else
        {
            filteredList = new ArrayList<>();

            searchString = searchString.toLowerCase();

            for (String searchListItem : searchList)
            {
                String lowerCase = searchListItem.toLowerCase();

                if (lowerCase.contains(searchString))
                {
                    filteredList.add(searchListItem);
                }
            }
        }
        return filteredList;
    }
    /**
     * Creates a fresh ArrayAdapter on every call and attaches a click handler to the list. The
     * handler reads the row from filteredList, not from the argument. The two are the same list
     * both on the first call and after each keystroke, so a position always refers to the rows
     * that are shown.
     */
    void setDialogAdapter(List<String> arrayList)
    {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayList);

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Finds the first certificate whose certification, custom certification or number
                // equals the label, ignoring case. equalsIgnoreCase(null) is false, so null fields
                // never match. Duplicate labels resolve to the earliest matching certificate.
                for (Certificate data : certifications.getData())
                {
                    if (filteredList.get(position).equalsIgnoreCase(data.getCertification()) ||
                            filteredList.get(position).equalsIgnoreCase(data.getCustomCertification()) ||
                            filteredList.get(position).equalsIgnoreCase(data.getCertificationNumber()))
                    {
                        // Handled by onMessageEvent(EditCertificate) on the main thread, which
                        // opens the edit screen.
                        EventBus.getDefault().post(new EditCertificate(data));

                        dismissAlertDialogSelection();

                        break;
                    }

                    dismissAlertDialogSelection();
                }
            }
        });
    }

    /**
     * Ends the activity directly, so the fragment back stack built by the screen helpers is never
     * walked back.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOrganizeCerts(ShowOrganizeCertEvent organizeCertEvent)
    {
        // Each of these EventBus handlers runs on the main thread and just opens the matching
        // screen.
        setOrganizeFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCertifications(ShowCertificationsEvent event)
    {
        setCertificationsFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAddCertification(ShowAddCertification showAddCertification)
    {
        // Runs first to refresh the header and commit Certifications or Profile. The Add
        // Certifications screen is committed after it, so that is the screen that ends up shown.
        setUserData();
        addCertificationFragment();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showTerms(ShowTermsEvent event)
    {
        showTermsFragment();
    }

    private void showTermsFragment()
    {
        TermsFragment termsFragment = new TermsFragment();

        titleTV.setText("Terms & Conditions");

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, termsFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    private void showAccessibilityFragment()
    {
        AccessibilityFragment accessibilityFragment = new AccessibilityFragment();

        titleTV.setText("Accessibility");

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, accessibilityFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showPrivacyPolicy()
    {
        PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();

        titleTV.setText("Privacy Policy");

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, privacyPolicyFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void setMessagesFragment()
    {
        Messages messages = new Messages();

        titleTV.setText("Messages");

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, messages);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Drawer rows are tapped while the drawer is open, so the openOrCloseDrawer call at the start
     * of each handler closes it. Profile, terms, privacy, accessibility and help open without a
     * login check. The other rows send a logged-out user to Login instead, and logout does nothing
     * when logged out.
     */
    private void setListeners()
    {
        logoutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (isLoggedIn())
                {
                    showLogoutPopup();
                }
            }
        });
        newImageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (isLoggedIn())
                {
                    addCertificationFragment();
                }
                else {
                    // The login screen is started with CLEAR_TOP and CLEAR_TASK, unlike the other
                    // Login starts in this method, which add no flags.
                    startActivity(new Intent(NavigationController.this, Login.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });
        menuTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();
            }
        });
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();
            }
        });
        profileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();
                setProfileFragment();
            }
        });
        addCertificationLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();
                if (isLoggedIn())
                {
                    addCertificationFragment();
                }
                else
                {
                    startActivity(new Intent(NavigationController.this, Login.class));
                }
            }
        });
        // termsLL gets a second listener further down; setOnClickListener keeps only the last one
        // set.
        termsLL.setOnClickListener(view -> {
            openOrCloseDrawer();
            showTermsFragment();
        });
        privacyLL.setOnClickListener(view -> {
            openOrCloseDrawer();
            showPrivacyPolicy();
        });
        accessibilityLL.setOnClickListener(view -> {
            openOrCloseDrawer();
            showAccessibilityFragment();
        });
        termsLL.setOnClickListener(view -> {
            openOrCloseDrawer();

            showTermsFragment();
        });
        editCertificationLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();
                if (isLoggedIn())
                {
                    // Opens the searchable picker, not the edit screen itself; the screen opens
                    // only after the user taps a row.
                    loadCertifications();
                }
                else
                {
                    startActivity(new Intent(NavigationController.this, Login.class));
                }
            }
        });
        organizeCertificationLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();

                if (isLoggedIn())
                {
                    setOrganizeFragment();
                }
                else
                {
                    startActivity(new Intent(NavigationController.this, Login.class));
                }
            }
        });
        messagesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();
                if (isLoggedIn())
                {
                    setMessagesFragment();
                }
                else
                {
                    startActivity(new Intent(NavigationController.this, Login.class));
                }
            }
        });
        certificationsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                openOrCloseDrawer();

                if (isLoggedIn())
                {
                    setCertificationsFragment();
                }
                else
                {
                    startActivity(new Intent(NavigationController.this, Login.class));
                }
            }
        });
        imageCIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks only the session flag, not the stored user or authorization that
                // uploadImage later needs.
                if (SessionManager.getInstance().isLoggedIn(NavigationController.this))
                {
                    addPictureDialog();
                }
                else {
                    startActivity(new Intent(NavigationController.this, Login.class));
                }
            }
        });
        helpLL.setOnClickListener(view -> {
            openOrCloseDrawer();
            showHelpFragment();
        });
    }

    private void showHelpFragment()
    {
        HelpFragment helpFragment = new HelpFragment();

        titleTV.setText("Help");

        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.view_stub, helpFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * On Yes, it reads the authorization before clearing the user, because removeToken needs it
     * and setUser(null) drops it. It then resets the header, opens Login and finishes. If any step
     * throws, for example because no user is stored, the catch still clears the login flag and the
     * user.
     */
    private void showLogoutPopup()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NavigationController.this)
                .setMessage("Are you sure you want to logout of TopCert?")
                .setTitle("Alert")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    String authorization =
                            SessionManager.getInstance().getUser(NavigationController.this).getAuthorization();
                    SessionManager.getInstance().setLogin(NavigationController.this, false);
                    SessionManager.getInstance().setUser(null, NavigationController.this);
                    // Called after the session is cleared; the request carries the authorization
                    // captured above.
                    removeToken(authorization);

                    titleTV.setText("Create Account");
                    // Shows Profile under "Create Account" for the moment before the activity
                    // finishes.
                    setProfileFragment();
                    nameTV.setText("");
                    Glide.with(NavigationController.this).load(R.drawable.profile_placeholder)
                            .into(imageCIV);
                    newImageIV.setVisibility(View.VISIBLE);
                    openOrCloseDrawer();
                    startActivity(new Intent(NavigationController.this, Login.class));
                    finish();

                }catch (Exception e)
                {
                    SessionManager.getInstance().setLogin(NavigationController.this, false);
                    SessionManager.getInstance().setUser(null, NavigationController.this);
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Sends deleteFCM with the given authorization. The activity finishes straight after this
     * call, so neither outcome changes anything on screen.
     */
    private void removeToken(String authorization)
    {
        hideProgressDialog();
        Controller.getApi()
                .deleteFCM("Bearer " + authorization)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
    }
    /**
     * True only when the session flag is set and a stored user with a non-null authorization
     * exists. Every API call here builds its "Bearer " header from that authorization.
     */
    private boolean isLoggedIn()
    {
        return SessionManager.getInstance().isLoggedIn(this)
                && SessionManager.getInstance().getUser(this) != null
                && SessionManager.getInstance().getUser(this).getAuthorization() != null;

    }
    /**
     * isDrawerVisible is also true while the drawer is sliding, so a second tap during the
     * animation closes it. Opening the drawer also fetches the badge data again.
     */
    public void openOrCloseDrawer()
    {
        if (drawerLayout.isDrawerVisible(GravityCompat.END))
        {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
        else
        {
            getSideMenuData();
            drawerLayout.openDrawer(GravityCompat.END);
        }
    }

    /**
     * Environment.isExternalStorageManager exists only from API 30, so any caller has to check
     * Build.VERSION.SDK_INT first.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    Boolean hasPermission()
    {
        return Environment.isExternalStorageManager();
    }

    /**
     * Clears AddCertification.changeImageCalledFromFragment, so the chosen photo goes to the
     * header instead of the certification screen. Storage read/write and camera permissions are
     * requested together; the photo choice appears only when all of them are granted, and a denial
     * does nothing.
     */
    public void addPictureDialog()
    {
        AddCertification.changeImageCalledFromFragment = false;

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        Permissions.check(this, permissions,
                "Please provide Read External Storage Permission so that you can Pick Photos.",
                new Permissions.Options().setRationaleDialogTitle("Info").setSettingsDialogTitle("Warning"),
                new PermissionHandler()
                {
                    @Override
                    public void onGranted()
                    {
                        showPopup();
                    }
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    }
                });
    }

    /**
     * The chosen row is found by comparing its text, so the items array and the comparisons below
     * must use the same strings.
     */
    private void showPopup()
    {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        TextView title = new TextView(this);
        title.setText("Add Photo!");
        title.setBackgroundColor(Color.BLACK);
        title.setPadding(10, 15, 15, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("Take Photo"))
                {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Choose from Library"))
                {
                    pickImageFromGallery();
                } else if (items[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds generated characters between this prefix and ".jpg", so two photos
        // taken in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Stored before the camera runs, because the capture result carries no path and
        // onActivityResult reads the file from here.
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null)
        {
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this,
                    "com.sytator.topcert.provider",
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Request code 10 is the camera branch in onActivityResult.
            startActivityForResult(takePictureIntent, 10);
        }
    }

    /**
     * Adds the last captured photo to the media scanner. It reads currentPhotoPath, so it is only
     * meaningful after createImageFile has run.
     */
    private void galleryAddPic()
    {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the path so it survives the activity being recreated while the camera is in
        // front.
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Any result other than RESULT_OK is ignored. Example: a camera result with RESULT_OK while
     * AddCertification is shown and its flag is set goes to that fragment's setImage and stops
     * there. With the flag cleared by addPictureDialog, the photo is loaded into the header and
     * uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            // After recreation, currentPhotoPath here is the value restored in onCreate.
            imageFile = new File(currentPhotoPath);
            if (handImageToAddCertification(imageFile)) return;
            Glide.with(this).load(imageFile).apply(new RequestOptions().centerCrop()).into(imageCIV);

            uploadImage(imageFile);

            Log.d("AddPicDialog", "onActivityResult: Parent");
        }
        else if (requestCode == 20 && resultCode == RESULT_OK)
        {
            try
            {
                // The file path comes from the MediaStore DATA column. A null cursor, an empty
                // result or a missing column throws, is caught here, and nothing is shown or
                // uploaded; the cursor is closed either way.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                String picturePath;
                try (Cursor cursor = getContentResolver().query(
                        selectedImage,
                        filePathColumn, null, null, null))
                {
                    cursor.moveToFirst();
                    picturePath =
                            cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }

                File f = new File(picturePath);
                if (handImageToAddCertification(f)) return;
                Glide.with(this).load(f).apply(new RequestOptions().centerCrop()).into(imageCIV);
                uploadImage(f);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands a picture asked for by the add/edit certification screen to it, instead of the header.
     */
    private boolean handImageToAddCertification(File file)
    {
        // Both conditions must hold: the fragment's static flag is set, and the fragment now in
        // view_stub is an AddCertification. Otherwise the image goes to the header path in
        // onActivityResult.
        Object fragment = getSupportFragmentManager().findFragmentById(R.id.view_stub);
        if (AddCertification.changeImageCalledFromFragment && fragment instanceof AddCertification)
        {
            ((AddCertification) fragment).setImage(file);
            return true;
        }
        return false;
    }

    /**
     * Opens the system all-files-access screen for this package. If that start throws, it retries
     * with the generic settings action and no package data. requestCode is passed through to
     * onActivityResult, where only 10 and 20 are handled. A failure to show the dialog is caught.
     */
    public void showPermissionsDialog(int requestCode)
    {
        // this request is sent to open the MANAGE_ALL_FILES_ACCESS_PERMISSION screen
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NavigationController.this)
                .setTitle("Alert")
                .setMessage("Please enable Access All Files permissions from settings for picking Image From Gallery.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse(String.format("package:%s",getApplicationContext().getPackageName())));
                            startActivityForResult(intent, requestCode);
                        } catch (Exception e)
                        {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, requestCode);
                        }
                    }
                });
        try
        {
            alertDialog.create().show();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks only for the camera permission, then shows the same photo source choice as
     * addPictureDialog.
     */
    private void checkCameraPermission()
    {
        Permissions.check(this, new String[]{Manifest.permission.CAMERA},
                "Please provide Read External Storage Permission so that you can Capture Photos.",
                new Permissions.Options().setRationaleDialogTitle("Info").setSettingsDialogTitle("Warning"),
                new PermissionHandler()
                {
                    @Override
                    public void onGranted()
                    {
                        showPopup();
                    }
                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                    }
                });
    }

    private void pickImageFromGallery()
    {
        // Request code 20 is the gallery branch in onActivityResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 20);
    }

    /**
     * Compresses through CompressedFile and falls back to the original file if that returns null.
     * The file goes up as the multipart field "image" under the original file name with type
     * image/png. The call assumes a stored user with an authorization. On success, the returned
     * relative path is saved into the session user and loaded into the header.
     */
    void uploadImage(File fileSelected)
    {
        File file = CompressedFile.getCompressedImageFile(fileSelected, this);

        MultipartBody.Part part = MultipartBody.Part.createFormData("image", fileSelected.getName() == null ? String.valueOf(new Random(4000).nextInt()) : fileSelected.getName(),
                RequestBody.create(MediaType.parse("image/png"), file != null ? file : fileSelected));

        showProgressDialog();
        Controller.getApi()
                .uploadImageLogin("Bearer " + SessionManager.getInstance().getUser(this).getAuthorization(),
                        part).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response)
                    {
                        hideProgressDialog();
                        try {
                            // A null body makes this constructor throw; the catch below then
                            // leaves the header and session as they were.
                            JSONObject jsonObject = new JSONObject(response.body());

                            // getJSONObject throws instead of returning null when "data" is
                            // missing, so that case also ends in the catch.
                            if (jsonObject.getJSONObject("data") != null)
                            {
                                String image = jsonObject.getJSONObject("data").getString("image");

                                User user = SessionManager.getInstance().getUser(NavigationController.this);
                                // The session user is changed and then written back with setUser,
                                // so setUserData later loads the same photo path.
                                user.image = image;

                                SessionManager.getInstance().setUser(user, NavigationController.this);

                                Glide.with(NavigationController.this).load(Controller.API_BASE_URL+image)
                                        .apply(new RequestOptions().centerCrop())
                                        .into(imageCIV);

                                newImageIV.setVisibility(View.GONE);
                            }

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t)
                    {
                        hideProgressDialog();
                    }
                });
    }

    private void setDrawer()
    {
        drawerLayout = findViewById(R.id.drawer_layout);
        // The string resource ids are 0 and the open/close overrides only call super. The toggle's
        // effect is just to be registered as a drawer listener.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
    }

    /**
     * Binds every view field by id from app_base_layout. An id missing from that layout leaves its
     * field null, and the first use in initialize, setListeners or setUserData throws. The
     * fragment helpers address the container by R.id.view_stub, not through viewStub.
     */
    private void initView()
    {
        drawerLayout = findViewById(R.id.drawer_layout);
        view = findViewById(R.id.view);
        imageCIV = findViewById(R.id.imageCIV);
        nameTV = findViewById(R.id.nameTV);
        menuIcon = findViewById(R.id.menuIcon);
        menuTV = findViewById(R.id.menuTV);
        titleTV = findViewById(R.id.titleTV);
        viewStub = findViewById(R.id.view_stub);
        navigationNV = findViewById(R.id.navigation_drawer);
        closeMenuIcon = findViewById(R.id.closeMenuIcon);
        certificationsLL = findViewById(R.id.certificationsLL);
        certificationsVW = findViewById(R.id.certificationsVW);
        addCertificationLL = findViewById(R.id.addCertificationLL);
        editCertificationLL = findViewById(R.id.editCertificationLL);
        organizeCertificationLL = findViewById(R.id.organizeCertificationLL);
        profileLL = findViewById(R.id.profileLL);
        helpLL = findViewById(R.id.helpLL);
        termsLL = findViewById(R.id.termsLL);
        messagesLL = findViewById(R.id.messagesLL);
        messagesVw = findViewById(R.id.messagesVw);
        redCircleVw = findViewById(R.id.redCircleVw);
        logoutLL = findViewById(R.id.logoutLL);
        newImageIV = findViewById(R.id.newImageIV);
        accessibilityLL = findViewById(R.id.accessibilityLL);
        privacyLL = findViewById(R.id.privacyLL);
    }
}

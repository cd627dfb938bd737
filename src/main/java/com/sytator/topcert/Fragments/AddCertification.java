/*
 * Drives the certification form. Three chained look-ups fill the industry, occupation and
 * certification spinners, and each selection loads the next list; the other fields are typed or
 * picked directly. Saving creates or updates the record depending on the static
 * selectedCertificate, then chains an image upload or image delete before posting
 * ShowCertificationsEvent. In edit mode the saved names wait in the pending fields until their
 * look-up lists arrive. The picture comes back from the hosting NavigationController through
 * setImage. The progress overlay stays up across the whole save chain and is hidden at its last
 * step.
 */
package com.sytator.topcert.Fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Classes.CompressedFile;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Classes.ShowCertificationsEvent;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.CertNames.CertNamesItem;
import com.sytator.topcert.Libraries.Retrofit.Responses.CertNames.CertsNamesResponse;
import com.sytator.topcert.Libraries.Retrofit.Responses.CreateCertificate.CreateCertificate;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.Libraries.Retrofit.Responses.Industries.DataItem;
import com.sytator.topcert.Libraries.Retrofit.Responses.Occupations.Occupation;
import com.sytator.topcert.Libraries.Retrofit.Responses.Occupations.OccupationsResponse;
import com.sytator.topcert.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a certification, or edits and deletes the one in selectedCertificate. The certification is
 * picked through industry, occupation and certification look-ups, or typed in as a custom one.
 */
public class AddCertification extends Base {

    /**
     * The certificate to edit; null adds a new one. Set by the main screen before this fragment is
     * created.
     */
    public static Certificate selectedCertificate;

    /**
     * True while this screen waits for a picture from the main screen's photo choice.
     */
    public static boolean changeImageCalledFromFragment;

    /**
     * Reminders are saved as this display text, and an edited certificate's reminder is matched
     * back by the same text.
     */
    private static final String[] REMINDERS = {"None", "30 days before", "60 days before", "90 days before"};

    private Spinner industrySP, occupationSP, certificationSP, reminderSP;
    private EditText customCertificationET, certificationNumberET, countryET;
    private TextView expirationTV, addImageTV, removeImageTV;
    private ImageView certificateIV;
    private Button saveBt, deleteBt;

    Gson gson;
    /**
     * Once setSpinner has filled a spinner, position 0 is its prompt, so item n in these lists
     * sits at spinner position n + 1.
     */
    List<DataItem> industries = new ArrayList<>();
    List<Occupation> occupations = new ArrayList<>();
    List<CertNamesItem> certNames = new ArrayList<>();

    // Saved names still to be selected once their look-up list arrives (edit mode).
    String pendingIndustry, pendingOccupation, pendingCertification;

    /**
     * A newly chosen picture waiting to be uploaded. imageRemoved records that the user cleared
     * the picture, and on save that deletes the server image only when one exists and no new
     * picture was chosen.
     */
    File imageFile;
    boolean imageRemoved;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_certification, container, false);
        // Order matters: the views are bound first, initialize sets the prompt-only spinners and
        // the edit values before any listener exists, and the industry look-up starts last.
        initView(v);
        initialize();
        setListeners();
        loadIndustries();
        return v;
    }

    private void initialize() {
        gson = new Gson();
        reminderSP.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, REMINDERS));
        // Prompt-only lists, so the dependent spinners show just a prompt until their parent is
        // picked.
        setSpinner(occupationSP, "Select Occupation", new ArrayList<>(), null);
        setSpinner(certificationSP, "Select Certification", new ArrayList<>(), null);

        Certificate certificate = selectedCertificate;
        deleteBt.setVisibility(certificate != null ? View.VISIBLE : View.GONE);
        if (certificate == null) {
            return;
        }
        // Kept pending instead of selected now, because the spinners have no entries yet; each one
        // is applied and cleared when its look-up arrives.
        pendingIndustry = certificate.getIndustry();
        pendingOccupation = certificate.getOccupation();
        pendingCertification = certificate.getCertification();
        customCertificationET.setText(certificate.getCustomCertification());
        certificationNumberET.setText(certificate.getCertificationNumber());
        expirationTV.setText(certificate.getExpiration());
        countryET.setText(certificate.getCountry());
        // An unknown or null reminder makes indexOf return -1, which max turns into 0, "None".
        reminderSP.setSelection(Math.max(0, Arrays.asList(REMINDERS).indexOf(certificate.getReminder())));
        if (hasServerImage()) {
            Glide.with(this).load(Controller.API_BASE_URL + certificate.getImage())
                    .apply(new RequestOptions().centerCrop())
                    .into(certificateIV);
        }
    }

    private void setListeners() {
        industrySP.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                // A new industry empties both lists below it.
                setSpinner(occupationSP, "Select Occupation", new ArrayList<>(), null);
                setSpinner(certificationSP, "Select Certification", new ArrayList<>(), null);
                // Position 0 is the prompt, so only a real choice loads anything; position 2 reads
                // industries[1].
                if (position > 0) {
                    loadOccupations(industries.get(position - 1).getId());
                }
            }
        });

        occupationSP.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                setSpinner(certificationSP, "Select Certification", new ArrayList<>(), null);
                if (position > 0) {
                    loadCertificationNames(occupations.get(position - 1).getId());
                }
            }
        });

        expirationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        addImageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main screen's photo choice is reused; it resets the flag first, so it is set
                // after the call. The picture comes back through setImage.
                ((NavigationController) getActivity()).addPictureDialog();
                changeImageCalledFromFragment = true;
            }
        });

        removeImageTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing imageFile means a picture chosen earlier is not uploaded; the flag lets
                // saveImage delete the stored image.
                imageFile = null;
                imageRemoved = true;
                certificateIV.setImageDrawable(null);
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCertificate();
            }
        });

        deleteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                // Deletion shares finishCallback, so success shows the list just as a save does.
                Controller.getApi().deleteCertificate(String.valueOf(selectedCertificate.getId()), token()).enqueue(finishCallback());
            }
        });
    }

    /**
     * Keeps the picture chosen through the main screen and shows it; it is uploaded on save.
     */
    public void setImage(File file) {
        changeImageCalledFromFragment = false;
        imageFile = file;
        Glide.with(this).load(file).apply(new RequestOptions().centerCrop()).into(certificateIV);
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months count from 0, hence month + 1. Month 2, day 5 gives "03/05/"
                // followed by the four-digit year, the MM/dd/yyyy form that Utils.isExpired reads.
                expirationTV.setText(String.format(Locale.US, "%02d/%02d/%04d", month + 1, day, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void loadIndustries() {
        Controller.getApi().getIndustries().enqueue(new LookupCallback() {
            @Override
            void onBody(String body) throws Exception {
                JSONArray data = new JSONObject(body).getJSONArray("data");
                // Arrays.asList gives a fixed-size list backed by the array; after this it is only
                // read.
                industries = Arrays.asList(gson.fromJson(data.toString(), DataItem[].class));
                List<String> names = new ArrayList<>();
                for (DataItem item : industries) {
                    names.add(item.getIndustry());
                }
                // Selecting the pending industry fires the industry listener, which loads its
                // occupations, where the pending occupation is applied in turn. Clearing the field
                // afterwards stops later reloads from jumping back to the saved name.
                setSpinner(industrySP, "Select Industry", names, pendingIndustry);
                pendingIndustry = null;
            }
        });
    }

    private void loadOccupations(int industryId) {
        Controller.getApi().occupations(jsonBody("industry_id", industryId)).enqueue(new LookupCallback() {
            @Override
            void onBody(String body) {
                OccupationsResponse response = gson.fromJson(body, OccupationsResponse.class);
                // A missing data array becomes an empty list, which leaves only the prompt.
                occupations = response.getData() != null ? response.getData() : new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (Occupation item : occupations) {
                    names.add(item.getOccupation());
                }
                setSpinner(occupationSP, "Select Occupation", names, pendingOccupation);
                pendingOccupation = null;
            }
        });
    }

    private void loadCertificationNames(int occupationId) {
        Controller.getApi().certificates(jsonBody("occupation_id", occupationId)).enqueue(new LookupCallback() {
            @Override
            void onBody(String body) {
                CertsNamesResponse response = gson.fromJson(body, CertsNamesResponse.class);
                certNames = response.getData() != null ? response.getData() : new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (CertNamesItem item : certNames) {
                    names.add(item.getCertificateDetails());
                }
                setSpinner(certificationSP, "Select Certification", names, pendingCertification);
                pendingCertification = null;
            }
        });
    }

    /**
     * Fills a spinner with the prompt followed by the names, selecting the given name if listed.
     */
    private void setSpinner(Spinner spinner, String prompt, List<String> names, String selected) {
        List<String> items = new ArrayList<>();
        items.add(prompt);
        items.addAll(names);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items));
        // A null or unlisted name gives -1 and leaves the prompt selected; names ["A","B"] with
        // "B" select position 2.
        int index = names.indexOf(selected);
        if (index >= 0) {
            spinner.setSelection(index + 1);
        }
    }

    /**
     * The picked name in a look-up spinner, "" while its prompt is shown, or the saved one while
     * its look-up list has not arrived yet (edit mode).
     */
    private String picked(Spinner spinner, String pending) {
        // A pending name wins while it is set, so saving before the look-ups arrive keeps the
        // stored values instead of sending an empty prompt.
        if (pending != null) {
            return pending;
        }
        return spinner.getSelectedItemPosition() > 0 ? spinner.getSelectedItem().toString() : "";
    }

    private void saveCertificate() {
        String certification = picked(certificationSP, pendingCertification);
        String custom = customCertificationET.getText().toString().trim();
        // At least one of a picked or a custom certification is required; both may be sent.
        if (certification.isEmpty() && custom.isEmpty()) {
            showErrorAlert("Please select a certification or enter a custom certification");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("industry", picked(industrySP, pendingIndustry));
            jsonObject.put("occupation", picked(occupationSP, pendingOccupation));
            jsonObject.put("certification", certification);
            jsonObject.put("custom_certification", custom);
            jsonObject.put("certification_number", certificationNumberET.getText().toString().trim());
            jsonObject.put("expiration", expirationTV.getText().toString().trim());
            jsonObject.put("reminder", reminderSP.getSelectedItem().toString());
            jsonObject.put("country", countryET.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // Only selectedCertificate decides the request: null creates a record, otherwise the
        // stored id is updated.
        Call<String> call = selectedCertificate == null
                ? Controller.getApi().createCertificate(body, token())
                : Controller.getApi().updateCertificate(String.valueOf(selectedCertificate.getId()), body, token());

        // The overlay shown here stays up until saveImage or its callback ends the chain.
        showProgressDialog();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body parses to null and is reported with the generic message.
                CreateCertificate result = gson.fromJson(response.body(), CreateCertificate.class);
                if (result == null || !"1".equals(result.getStatus()) || result.getData() == null) {
                    hideProgressDialog();
                    showErrorAlert(result != null ? result.getMessage() : "Unable to save the certification");
                    return;
                }
                // The id comes from the server's answer, so a new certificate's picture is
                // attached to the record just created.
                saveImage(String.valueOf(result.getData().getId()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgressDialog();
                showErrorAlert(t.getLocalizedMessage());
            }
        });
    }

    /**
     * After the certificate is saved: uploads a chosen picture, or deletes the server image the
     * user removed, then shows the list.
     */
    private void saveImage(String id) {
        // A new picture takes precedence over a removal; with neither, nothing more is sent and
        // the list is shown.
        if (imageFile != null) {
            // Built as the main screen builds its photo upload: the compressed copy when there is
            // one, else the original.
            File compressed = CompressedFile.getCompressedImageFile(imageFile, getActivity());
            // The part keeps the original file name even when the compressed copy is the one sent.
            MultipartBody.Part part = MultipartBody.Part.createFormData("image", imageFile.getName(),
                    RequestBody.create(MediaType.parse("image/png"), compressed != null ? compressed : imageFile));
            Controller.getApi().uploadCertificateImage(id, token(), part).enqueue(finishCallback());
        } else if (imageRemoved && hasServerImage()) {
            Controller.getApi().deleteCertificateImage(id, token()).enqueue(finishCallback());
        } else {
            hideProgressDialog();
            EventBus.getDefault().post(new ShowCertificationsEvent());
        }
    }

    /**
     * Ends a save or delete: shows the list when the server agreed, else its message.
     */
    private Callback<String> finishCallback() {
        return new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();
                CreateCertificate result = gson.fromJson(response.body(), CreateCertificate.class);
                if (result != null && "1".equals(result.getStatus())) {
                    EventBus.getDefault().post(new ShowCertificationsEvent());
                } else {
                    showErrorAlert(result != null ? result.getMessage() : "Request failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgressDialog();
                showErrorAlert(t.getLocalizedMessage());
            }
        };
    }

    private boolean hasServerImage() {
        // Used both to load the current picture in edit mode and to decide whether a removal needs
        // a server delete.
        return selectedCertificate != null && selectedCertificate.getImage() != null && selectedCertificate.getImage().length() >= 3;
    }

    private String token() {
        // Read from the stored session user on each request.
        return "Bearer " + SessionManager.getInstance().getUser(getActivity()).getAuthorization();
    }

    private RequestBody jsonBody(String key, int id) {
        // Builds a one-field JSON body by hand: key "industry_id" with id 7 gives
        // {"industry_id":7}.
        return RequestBody.create(MediaType.parse("application/json"), "{\"" + key + "\":" + id + "}");
    }

    private void initView(View v) {
        industrySP = v.findViewById(R.id.industrySP);
        occupationSP = v.findViewById(R.id.occupationSP);
        certificationSP = v.findViewById(R.id.certificationSP);
        customCertificationET = v.findViewById(R.id.customCertificationET);
        certificationNumberET = v.findViewById(R.id.certificationNumberET);
        expirationTV = v.findViewById(R.id.expirationTV);
        reminderSP = v.findViewById(R.id.reminderSP);
        countryET = v.findViewById(R.id.countryET);
        certificateIV = v.findViewById(R.id.certificateIV);
        addImageTV = v.findViewById(R.id.addImageTV);
        removeImageTV = v.findViewById(R.id.removeImageTV);
        saveBt = v.findViewById(R.id.saveBt);
        deleteBt = v.findViewById(R.id.deleteBt);
    }

    /**
     * Spinner selections, each handled once: a spinner may report the same selection again, which
     * would reload (and reset) the lists below it.
     */
    private abstract static class SelectionListener implements AdapterView.OnItemSelectedListener {
        private Object lastAdapter;
        private int lastPosition = -1;

        abstract void onSelected(int position);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's identity is part of the check: setSpinner installs a new adapter, so
            // position 0 on the new list counts as a fresh selection even when the last one was
            // also 0.
            if (parent.getAdapter() == lastAdapter && position == lastPosition) {
                return;
            }
            lastAdapter = parent.getAdapter();
            lastPosition = position;
            onSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Look-up answers: a readable body goes to onBody; failures leave the list as it is.
     */
    private abstract class LookupCallback implements Callback<String> {
        abstract void onBody(String body) throws Exception;

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // getActivity is null once the fragment is detached, and setSpinner needs it for its
            // ArrayAdapter, so late answers are dropped.
            if (response.body() == null || getActivity() == null) {
                return;
            }
            try {
                onBody(response.body());
            } catch (Exception e) {
                // A malformed body leaves the spinner as it was.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    }
}

/*
 * Fetches the signed-in user's certificates and lists them, or shows a placeholder when none come
 * back; the add icon and organize button only post events on the default EventBus, leaving the
 * response to whatever subscribes. onCreateView finds the views, creates the Gson parser and wires
 * listeners before starting the request, because the asynchronous callback uses both the parser
 * and the views.
 */
package com.sytator.topcert.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Adapter.CertificationsAdapter;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Classes.ShowAddCertification;
import com.sytator.topcert.Classes.ShowOrganizeCertEvent;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.GetCertifications;
import com.sytator.topcert.R;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Certifications extends Base {

    Gson gson;


    private ImageView addIV;
    private Button organizeBt;
    private RecyclerView recyclerView;
    TextView placeHolderTV;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_certifications, container, false);
        initView(v);
        initialize();
        setListeners();

        loadCertifications();
        return v;
    }

    private void setListeners() {
        addIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The event objects carry no data; their type alone is the signal.
                EventBus.getDefault().post(new ShowAddCertification());
            }
        });

        organizeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ShowOrganizeCertEvent());

            }
        });
    }

    private void loadCertifications() {
        // The progress dialog is hidden in both callbacks, so every request ends with it closed
        // whether it succeeds or fails.
        showProgressDialog();

        // The token is sent as a bearer header, e.g. a stored authorization of abc becomes "Bearer
        // abc"; the reply comes back as a raw string and is parsed here.
        Controller.getApi().getCertifications("Bearer " + SessionManager.getInstance().getUser(getActivity()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();
                // A null body, as Retrofit gives for error status codes, changes nothing on
                // screen.
                if (response.body() != null) {
                    GetCertifications getCertifications = gson.fromJson(response.body(), GetCertifications.class);
                    // Only a non-empty data list fills the list; a null or empty one shows the
                    // placeholder instead.
                    if (getCertifications.getData() != null && getCertifications.getData().size() > 0) {

                        setRecyclerView(getCertifications.getData());
                        placeHolderTV.setVisibility(View.GONE);
                    } else {
                        placeHolderTV.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures only close the dialog; no message is shown.
                hideProgressDialog();
            }
        });


    }

    private void initialize() {
        gson = new Gson();
    }

    private void setRecyclerView(List<Certificate> certificates) {
        // Each load installs a fresh layout manager and a new adapter over the returned list
        // rather than updating an existing one.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CertificationsAdapter certificationsAdapter = new CertificationsAdapter(certificates, getActivity());
        recyclerView.setAdapter(certificationsAdapter);
    }

    private void initView(View v) {
        placeHolderTV = v.findViewById(R.id.placeHolderTV);
        recyclerView = v.findViewById(R.id.recyclerView);
        addIV = v.findViewById(R.id.addIV);
        organizeBt = v.findViewById(R.id.organizeBt);
    }

}

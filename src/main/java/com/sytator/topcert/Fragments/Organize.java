/*
 * Loads the user's certificates into a list the user can reorder by dragging, then saves the new
 * order or discards it by refetching. Each load builds a fresh adapter with this fragment as its
 * drag listener, plus an ItemTouchHelper that performs drags when requestDrag is called; saving
 * walks the adapter's current list and sends each certificate's id with its index. Save does
 * nothing until a load has produced an adapter, and cancel simply repeats the load.
 */
package com.sytator.topcert.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Adapter.OrganizeCertsAdapter;
import com.sytator.topcert.Classes.ItemMoveCallback;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Interfaces.StartDragListener;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.GetCertifications;
import com.sytator.topcert.R;
import com.sytator.topcert.ViewHolders.OrganizeHolder;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Organize extends Base implements StartDragListener {

    private TextView cancelBt, saveBt;
    private ConstraintLayout deleteTV;
    private RecyclerView listRV;
    private TextView placeHolderTV;
    Gson gson;
    /**
     * Null until the first non-empty load; its list order is what gets saved.
     */
    OrganizeCertsAdapter organizeCertsAdapter;

    /**
     * Set on each load; requestDrag calls it, so it must exist before any row asks to drag.
     */
    ItemTouchHelper touchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_organize, container, false);
        initView(v);
        // Gson must exist before loadCertifications, whose callback parses with it.
        initialize();
        loadCertifications();
        setListeners();
        return v;
    }

    private void setListeners() {
        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an adapter there is nothing to order, so the click is ignored.
                if (organizeCertsAdapter != null) {
                    try {
                        callReOrderApi();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling refetches from the server, which replaces the adapter and throws away
                // any unsaved drags.
                loadCertifications();
            }
        });
    }

    private void callReOrderApi() throws JSONException {
        List<Certificate> certificates = organizeCertsAdapter.getCertificates();
        JSONArray jsonArray = new JSONArray();

        // Positions are zero-based indices in the dragged order: if the list now reads ids 9, 4,
        // 7, the body is [{"id":9,"position":0},{"id":4,"position":1},{"id":7,"position":2}].
        for (int i = 0; i < certificates.size(); i++) {
            Certificate certificate = certificates.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", certificate.getId());
            jsonObject.put("position", i);
            jsonArray.put(jsonObject);
        }

        showProgressDialog();
        // Unlike the message requests, the body is the bare array with no wrapping object.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonArray.toString());
        // Uses the application context to fetch the stored user, then sends its authorization as a
        // bearer token.
        Controller.getApi().reOrder(requestBody, "Bearer " + SessionManager.getInstance().getUser(getActivity().getApplicationContext()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a status of "1" means the order was saved; anything else is said.
                hideProgressDialog();
                // The reply is parsed with the certificate response model only to read its status
                // and message; a null body counts as failure.
                GetCertifications result = response.body() == null ? null : gson.fromJson(response.body(), GetCertifications.class);
                if (result == null || !"1".equals(result.getStatus())) {
                    // Prefers the server's message and falls back to a fixed text when there is no
                    // parsed reply or no message.
                    showErrorAlert(result != null && result.getMessage() != null ? result.getMessage() : "Unable to save the order");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgressDialog();
                showErrorAlert(t.getLocalizedMessage());
            }
        });

    }

    private void loadCertifications() {

        showProgressDialog();

        Controller.getApi().getCertifications("Bearer " + SessionManager.getInstance().getUser(getActivity()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();

                if (response.body() != null) {
                    GetCertifications getCertifications = gson.fromJson(response.body(), GetCertifications.class);
                    if (getCertifications.getData() != null && getCertifications.getData().size() > 0) {
                        placeHolderTV.setVisibility(View.GONE);
                        setRecyclerView(getCertifications.getData());
                    } else {
                        // An empty or null data list empties the current adapter, if any, and
                        // shows the placeholder.
                        if (organizeCertsAdapter != null) {
                            organizeCertsAdapter.clearAll();
                        }
                        placeHolderTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Unlike an empty list, a null body, as Retrofit gives for error status codes,
                    // raises an alert.
                    showErrorAlert("Please try again");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgressDialog();
                showErrorAlert(t.getLocalizedMessage());
            }
        });
    }

    private void initialize() {
        gson = new Gson();
        saveBt.setText("SAVE");
        cancelBt.setText("CANCEL");
    }

    private void setRecyclerView(List<Certificate> certificates) {
        // A reload replaces the last load's touch helper and divider instead of stacking new ones.
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            // Index 0 is the divider added by the previous load, as it is the only decoration this
            // fragment adds.
            listRV.removeItemDecorationAt(0);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        listRV.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), manager.getOrientation());
        listRV.addItemDecoration(decoration);
        organizeCertsAdapter = new OrganizeCertsAdapter(certificates, this, this);
        // The adapter is handed to the move callback, which the touch helper consults during
        // drags.
        ItemMoveCallback callback = new ItemMoveCallback(organizeCertsAdapter);

        touchHelper = new ItemTouchHelper(callback);

        // The helper is attached before the adapter is set; both replace what the previous load
        // installed.
        touchHelper.attachToRecyclerView(listRV);
        listRV.setAdapter(organizeCertsAdapter);
    }

    private void initView(View v) {
        deleteTV = v.findViewById(R.id.deleteTV);
        listRV = v.findViewById(R.id.listRV);
        placeHolderTV = v.findViewById(R.id.placeHolderTV);
        cancelBt = v.findViewById(R.id.cancelBt);
        saveBt = v.findViewById(R.id.saveBt);
    }

    @Override
    public void requestDrag(OrganizeHolder viewHolder) {
        // Starts a drag for the given row at once, without needing a long press.
        touchHelper.startDrag(viewHolder);
    }
}

/*
 * Lists the user's messages and lets the user mark chosen ones read or delete them; both actions
 * collect the checked messages from the current adapter, send their ids in one JSON request, and
 * reload the list on success so the screen reflects the server. The adapter field is replaced on
 * every successful load and is null until the first one, which is why the click handlers test it
 * before use. Every request shows the progress dialog and hides it in both callbacks.
 */
package com.sytator.topcert.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Adapter.MessagesAdapter;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages.GetMessages;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetMessages.Message;
import com.sytator.topcert.R;
import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Messages extends Base {

    private TextView readTV;
    private TextView deleteTV;
    private RecyclerView listRV;
    private TextView placeHolderTV;
    Gson gson;
    /**
     * Holds the adapter from the latest load; the read and delete handlers take the selection from
     * it.
     */
    MessagesAdapter messagesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_messages, container, false);
        initView(v);
        // The Gson parser must exist before loadMessages, whose callback parses with it.
        initialize();
        setListeners();
        loadMessages();
        return v;
    }

    private void setListeners() {

        deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the first non-empty load do nothing, since no adapter exists yet.
                if (messagesAdapter != null) {
                    if (messagesAdapter.getMessages() != null) {
                        deleteSelectedMessages(messagesAdapter.getMessages());
                    }
                }
            }
        });

        readTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (messagesAdapter != null) {
                    if (messagesAdapter.getMessages() != null) {
                        readSelectedMessages(messagesAdapter.getMessages());
                    }
                }
            }
        });

    }

    private void readSelectedMessages(List<Message> messages) {
        // An empty list returns before any request is made.
        if (messages.size() == 0) {
            return;
        }

        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();


        try {

            boolean listHasSelectedMessages = false;
            // Only messages whose isChecked is true are collected; null and false are skipped
            // alike. Example: ids 3 (checked), 5 (unchecked) and 7 (null) give [{"id":3}].
            for (int i = 0; i < messages.size(); i++) {
                JSONObject idObject = new JSONObject();
                if (messages.get(i).isChecked != null) {
                    if (messages.get(i).isChecked) {
                        idObject.put("id", messages.get(i).getId());
                        jsonArray.put(idObject);
                        listHasSelectedMessages = true;
                    }
                }
            }
            // With nothing selected the method returns here, so no request is sent and no dialog
            // appears.
            if (!listHasSelectedMessages) {
                return;
            }

            // The array goes in as its JSON text rather than as a nested array, so the server
            // receives messages_ids as a quoted string such as [{"id":3}].
            jsonObject.put("messages_ids", jsonArray.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }


        // The JSON is sent as the raw request body with an application/json content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        showProgressDialog();

        // The user's authorization is sent as a bearer token alongside the body.
        Controller.getApi().readAllMessages(body, "Bearer " + SessionManager.getInstance().getUser(getActivity()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();

                // Success is judged by the body containing the character 1 anywhere; on success a
                // banner is shown and the list is fetched again.
                if (response.body() != null && response.body().contains("1")) {
                    Sneaker.with(getActivity())
                            .setTitle("Read Successfully")
                            .setMessage("")
                            .sneakSuccess();

                    loadMessages();


                } else {
                    showErrorAlert("Unable to Read Messages");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hideProgressDialog();
                // Network failures show the exception's localized message.
                showErrorAlert(t.getLocalizedMessage());

            }
        });
    }

    /**
     * Mirrors readSelectedMessages with the same payload built from checked ids, but calls the
     * delete endpoint and reports deletion.
     */
    private void deleteSelectedMessages(List<Message> messages) {
        if (messages.size() == 0) {
            return;
        }
        JSONObject jsonObject = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        try {

            boolean listHasSelectedMessages = false;
            for (int i = 0; i < messages.size(); i++) {
                JSONObject idObject = new JSONObject();
                if (messages.get(i).isChecked != null) {
                    if (messages.get(i).isChecked) {
                        idObject.put("id", messages.get(i).getId());
                        jsonArray.put(idObject);
                        listHasSelectedMessages = true;
                    }
                }
            }
            if (!listHasSelectedMessages) {
                return;
            }

            jsonObject.put("messages_ids", jsonArray.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        showProgressDialog();

        Controller.getApi().deleteAllMessages(body, "Bearer " + SessionManager.getInstance().getUser(getActivity()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();

                // The same contains-1 test decides success, after which the list is refetched.
                if (response.body() != null && response.body().contains("1")) {
                    Sneaker.with(getActivity())
                            .setTitle("Deleted Successfully")
                            .setMessage("")
                            .sneakSuccess();

                    loadMessages();


                } else {
                    showErrorAlert("Unable to delete Messages");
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
    }

    private void loadMessages() {
        showProgressDialog();

        Controller.getApi().getMessages("Bearer " + SessionManager.getInstance().getUser(getActivity()).getAuthorization()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hideProgressDialog();
                // A null body leaves the current list and placeholder as they were.
                if (response.body() != null) {
                    GetMessages getMessages = gson.fromJson(response.body(), GetMessages.class);
                    // A non-empty list replaces the adapter; otherwise the existing adapter is
                    // emptied so rows gone on the server, such as just-deleted ones, vanish, and
                    // the placeholder appears.
                    if (getMessages.getData() != null && getMessages.getData().size() > 0) {
                        placeHolderTV.setVisibility(View.GONE);
                        setRecyclerView(getMessages.getData());
                    } else {
                        if (messagesAdapter != null) {
                            messagesAdapter.clear();
                        }
                        placeHolderTV.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Load failures only close the dialog without any alert.
                hideProgressDialog();
            }
        });


    }

    private void setRecyclerView(List<Message> data) {
        listRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This new adapter is what the click handlers later read the selection from.
        messagesAdapter = new MessagesAdapter(data, getActivity());
        listRV.setAdapter(messagesAdapter);

    }

    private void initView(View v) {
        deleteTV = v.findViewById(R.id.deleteTV);
        listRV = v.findViewById(R.id.listRV);
        placeHolderTV = v.findViewById(R.id.placeHolderTV);
        readTV = v.findViewById(R.id.readTV);
    }
}

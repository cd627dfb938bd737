/*
 * Backs the reorderable certificate list. The ItemTouchHelper callback calls onRowMoved while a
 * row is dragged, and that shifts the shared list in place so its order follows the screen. Drags
 * start only through the StartDragListener, when a row's handle is pressed. The delete icon sends
 * a delete request and removes the row only when the server answers with status "1". The Organize
 * fragment supplies the progress overlay, the error alerts and the activity used to read the
 * session token.
 */
package com.sytator.topcert.Adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Classes.ItemMoveCallback;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Classes.Utils;
import com.sytator.topcert.Fragments.Organize;
import com.sytator.topcert.Interfaces.StartDragListener;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.R;
import com.sytator.topcert.ViewHolders.OrganizeHolder;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows of the Organize screen. The handle starts a drag, moves reorder the list in place (so
 * getCertificates is the order to save), and the delete icon deletes the certification on the
 * server.
 */
public class OrganizeCertsAdapter extends RecyclerView.Adapter<OrganizeHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Held by reference and changed by moves and deletes; getCertificates returns this same list,
     * so the caller reads the current order.
     */
    private final List<Certificate> certificates;
    private final StartDragListener startDragListener;
    private final Organize organize;

    public OrganizeCertsAdapter(List<Certificate> certificates, StartDragListener startDragListener, Organize organize) {
        this.certificates = certificates;
        this.startDragListener = startDragListener;
        this.organize = organize;
    }

    public List<Certificate> getCertificates() {
        return certificates;
    }

    public void clearAll() {
        certificates.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OrganizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_organize, parent, false);
        return new OrganizeHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizeHolder holder, int position) {
        Certificate certificate = certificates.get(position);

        holder.titleTV.setText(CertificationsAdapter.titleOf(certificate));
        holder.expiredVW.setVisibility(Utils.isExpired(certificate.getExpiration()) ? View.VISIBLE : View.INVISIBLE);

        holder.rearrangeIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the press starts a drag; returning false leaves the touch unconsumed, so
                // the view's other touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDragListener.requestDrag(holder);
                }
                return false;
            }
        });

        holder.deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCertificate(certificate);
            }
        });
    }

    /**
     * Deletes the certification on the server, then removes its row. Refusals show the server's
     * message.
     */
    private void deleteCertificate(Certificate certificate) {
        organize.showProgressDialog();
        String token = "Bearer " + SessionManager.getInstance().getUser(organize.getActivity()).getAuthorization();
        Controller.getApi().deleteCertificate(String.valueOf(certificate.getId()), token).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                organize.hideProgressDialog();
                try {
                    // A null or non-JSON body makes this throw, and the catch below shows a
                    // generic message instead.
                    JSONObject jsonObject = new JSONObject(response.body());
                    if ("1".equals(jsonObject.optString("status"))) {
                        // The row is looked up again instead of using the bound position, because
                        // drags or other deletes may have moved it while the request ran. An index
                        // of -1 means it is no longer in the list (for example after clearAll),
                        // and then nothing is removed.
                        int index = certificates.indexOf(certificate);
                        if (index >= 0) {
                            certificates.remove(index);
                            notifyItemRemoved(index);
                        }
                    } else {
                        organize.showErrorAlert(jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    organize.showErrorAlert("Unable to delete the certification");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                organize.hideProgressDialog();
                organize.showErrorAlert(t.getLocalizedMessage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift every row between the two positions by one, instead of exchanging
        // the two ends. For example, moving 1 to 3 swaps (1,2) and then (2,3): the dragged item
        // lands at 3, and the items that were at 2 and 3 move up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(certificates, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(certificates, i, i - 1);
            }
        }
        // One move notification matches the shifted list, so the RecyclerView animates the drag
        // without rebinding rows.
        notifyItemMoved(fromPosition, toPosition);
    }
}

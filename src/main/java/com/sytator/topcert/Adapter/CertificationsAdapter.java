/*
 * Binds a list of certificates to rows and routes the two row actions. View starts
 * ViewCertification with the certificate in the "certificate" extra. Update posts an
 * EditCertificate event on the default EventBus for whichever subscriber handles editing. The list
 * is held by reference, not copied, so later changes to it show once the caller notifies the
 * adapter. titleOf is shared with OrganizeCertsAdapter, so both lists label a certificate the same
 * way.
 */
package com.sytator.topcert.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.topcert.Activities.ViewCertification;
import com.sytator.topcert.Classes.Messages.EditCertificate;
import com.sytator.topcert.Classes.Utils;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.R;
import com.sytator.topcert.ViewHolders.CertificationsHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows of the Certifications screen: title, number, expiration and a red dot when expired. View
 * opens the certificate's image screen; Update asks the main screen for the edit screen.
 */
public class CertificationsAdapter extends RecyclerView.Adapter<CertificationsHolder> {

    private final List<Certificate> certificates;
    private final Activity activity;

    public CertificationsAdapter(List<Certificate> certificates, Activity activity) {
        this.certificates = certificates;
        this.activity = activity;
    }

    @NonNull
    @Override
    public CertificationsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_certification, parent, false);
        return new CertificationsHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CertificationsHolder holder, int position) {
        // The listeners below capture this certificate, so each bind replaces a recycled row's old
        // listeners with ones for its new item.
        Certificate certificate = certificates.get(position);

        holder.titleTV.setText(titleOf(certificate));
        holder.credentialTV.setText(certificate.getCertificationNumber());
        holder.expirationTV.setText(certificate.getExpiration());
        // Utils.isExpired treats null or unreadable expiration text as not expired, so such rows
        // show no dot; INVISIBLE keeps the dot's space in the layout.
        holder.redCircle.setVisibility(Utils.isExpired(certificate.getExpiration()) ? View.VISIBLE : View.INVISIBLE);

        holder.viewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ViewCertification.class);
                intent.putExtra("certificate", certificate);
                activity.startActivity(intent);
            }
        });

        holder.updateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EditCertificate(certificate));
            }
        });
    }

    @Override
    public int getItemCount() {
        return certificates.size();
    }

    /**
     * The picked certification name, or the custom one when none was picked.
     */
    static String titleOf(Certificate certificate) {
        // An empty picked name falls through to the custom one, the same as a null one does; the
        // custom name may itself be null.
        if (certificate.getCertification() != null && certificate.getCertification().length() > 0) {
            return certificate.getCertification();
        }
        return certificate.getCustomCertification();
    }
}

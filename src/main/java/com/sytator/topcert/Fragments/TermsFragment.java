/*
 * Shows the terms-and-conditions PDF bundled in the app's assets inside a PDFView. onCreateView
 * inflates the layout, initView looks up the PDFView, and loadView configures and loads the
 * document, in that order.
 */
package com.sytator.topcert.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytator.topcert.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

public class TermsFragment extends Base {

    private PDFView pdfView;
    public TermsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        // loadView uses pdfView, so the lookup in initView has to come first.
        initView(view);
        loadView();
        return view;
    }

    private void loadView() {

        // load pdf of terms and conditions from assets
        pdfView.fromAsset("TermsConditions.pdf")
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent event) {
                        // Returning false reports the tap as not handled by this listener.
                        return false;
                    }
                })
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true)
                .load();
    }

    private void initView(View view) {
        pdfView = view.findViewById(R.id.pdfView);
    }
}

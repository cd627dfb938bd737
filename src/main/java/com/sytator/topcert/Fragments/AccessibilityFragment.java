/*
 * Shows the bundled accessibility PDF in a vertically scrolling viewer inside the shared terms
 * layout; onCreateView inflates the layout, finds the PDFView, then starts loading, so the view
 * must be found before loadView runs.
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

public class AccessibilityFragment extends Base {
    private PDFView pdfView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_terms, container, false);
        initView(v);
        loadView();
        return v;
    }

    private void loadView() {

        // Opens the document from the app's assets folder at its first page, with no password and
        // no scroll handle.
        pdfView.fromAsset("accessibility.pdf")
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        // Returning false marks the tap as not consumed, so the viewer's own tap
                        // handling still runs.
                        return false;
                    }
                })
                .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .load();


    }

    private void initView(View v) {
        pdfView = v.findViewById(R.id.pdfView);
    }


}

package com.sytator.topcert.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytator.topcert.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * Shows the bundled help.pdf asset in a vertically scrolling viewer, using the shared
 * fragment_terms layout with its pdfView.
 */
public class HelpFragment extends Base {
    private PDFView pdfView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_terms, container, false);
        // Binding must come first, because loadView uses pdfView.
        initView(v);
        loadView();
        return v;
    }

    private void loadView() {

        // The tap handler returns false, so taps are left to the viewer's default handling.
        pdfView.fromAsset("help.pdf")
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onTap(e -> false)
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

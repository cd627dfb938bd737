package com.sytator.topcert.ViewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Callers receive read-only LiveData; values are set through the package-visible mutable fields.
 * Each holder is made once, so every observer and later value meet the same one.
 */
public class CertificationsModel extends ViewModel {
    MutableLiveData<String> certifications;
    MutableLiveData<String> error;

    public LiveData<String> getCertifications() {
        if (certifications == null) {
            certifications = new MutableLiveData<>();
        }
        if (error == null) {
            error = new MutableLiveData<>();
        }
        return certifications;
    }

    public LiveData<String> errors() {
        if (error == null) {
            error = new MutableLiveData<>();
        }
        return error;
    }
}

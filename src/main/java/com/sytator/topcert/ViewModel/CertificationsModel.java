package com.sytator.topcert.ViewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Callers receive read-only LiveData; values are set through the package-visible mutable fields.
 */
public class CertificationsModel extends ViewModel {
    MutableLiveData<String> certifications;
    MutableLiveData<String> error;

    public LiveData<String> getCertifications() {
        certifications = new MutableLiveData<>();
        error = new MutableLiveData<>();
        return certifications;
    }

    public LiveData<String> errors() {
        error = new MutableLiveData<>();
        return error;
    }
}

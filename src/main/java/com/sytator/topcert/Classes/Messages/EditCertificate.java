package com.sytator.topcert.Classes.Messages;

import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;

/**
 * Asks the main screen to open this certificate in the edit screen.
 */
public class EditCertificate {
    public Certificate certificate;

    public EditCertificate(Certificate certificate) {
        this.certificate = certificate;
    }
}

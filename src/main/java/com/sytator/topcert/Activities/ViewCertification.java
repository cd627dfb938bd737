/*
 * Shows one certificate image passed in through the launching intent and lets the user save it to
 * a local folder or share it by email or text message. onCreate reads the parcelable certificate,
 * binds the views, initializes the networking library, loads the image with Glide and wires the
 * buttons. Each save or share action first asks for storage permissions, then downloads the image
 * from the API base URL plus the certificate's relative path into the directory from
 * Utils.getRootDirPath. When the download completes it either shows a notice or hands a
 * FileProvider URI to an ACTION_SEND intent. The certificate field is the shared state that every
 * action reads.
 */
package com.sytator.topcert.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sytator.topcert.Classes.Utils;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.GetCertifications.Certificate;
import com.sytator.topcert.R;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.irozon.sneaker.Sneaker;
import com.jsibbold.zoomage.ZoomageView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

public class ViewCertification extends Base {

    /**
     * Set once by getIntentFromExtras and stays null when the intent has no extras; its image path
     * drives the preview and every download.
     */
    Certificate certificate;

    private ImageView closeIV;

    private ZoomageView imageZV;

    /**
     * Plain TextViews that act as the save and share buttons through the click listeners set in
     * setListeners.
     */
    private TextView downloadBt, sendBt;

    private View view2;

    /**
     * Made visible by setData when the certificate has no usable image path, and hidden when the
     * image is loaded.
     */
    private TextView placeHolderTV;

    private ConstraintLayout constraintLayout;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 2005;

    /**
     * Request codes passed to startActivityForResult by showPermissionsDialog and matched again in
     * onActivityResult.
     */
    private static final int PICK_EMAIL = 2007;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_certificate);

        // The certificate must be read before setData runs, and initView must bind the views
        // before setData and setListeners touch them.
        getIntentFromExtras();

        initView();

        // The networking library is initialized here so it is ready before any button can start a
        // download.
        initialize();

        setData();

        setListeners();

    }

    private void initialize() {

        AndroidNetworking.initialize(getApplicationContext());
    }

    private void getIntentFromExtras() {
        if (getIntent().getExtras() != null) {
            // The extra must be stored under the key "certificate"; a missing key leaves the field
            // null.
            certificate = getIntent().getParcelableExtra("certificate");
        }
    }

    private void setListeners() {
        downloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A path of length 0 to 2 counts as no image, the same rule setData uses with its
                // length >= 3 test. So "ab" is ignored and "a/b" proceeds.
                if (certificate.getImage() == null || certificate.getImage().length() <= 2) {
                    return;
                }

                downloadImageAndSave();
            }
        });

        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (certificate.getImage() == null || certificate.getImage().length() <= 2) {
                    return;
                }
                // Sharing goes through a bottom sheet that lets the user choose email or text
                // before any permission request or download starts.
                showBottomSheet();
            }
        });

        closeIV.setOnClickListener(v -> finish());
    }

    private void showBottomSheet() {
        // All three buttons dismiss the sheet after their action. Email leads to sendViaEmail,
        // Text to addToSMS, and Cancel only closes the sheet.
        new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle("Alert")
                .setMessage("Would you like to email or text this certification?")
                .addButton("Email", getResources().getColor(R.color.white), getResources().getColor(R.color.white), CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {
                    sendViaEmail();
                    dialog.dismiss();
                })
                .addButton("Text", getResources().getColor(R.color.white), getResources().getColor(R.color.white), CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {
                    addToSMS();
                    dialog.dismiss();
                })
                .addButton("Cancel", getResources().getColor(R.color.white), getResources().getColor(R.color.white), CFAlertDialog.CFAlertActionStyle.DEFAULT, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialog, which) -> {

                    dialog.dismiss();
                })
                .show();
    }

    private void setData() {

        // With no certificate, nothing is loaded and the placeholder keeps its layout visibility.
        if (certificate == null) {
            return;
        }

        if (certificate.getImage() != null && certificate.getImage().length() >= 3) {

            placeHolderTV.setVisibility(View.GONE);

            // The certificate image is a path relative to the API base, so a value such as
            // "uploads/x.png" is appended directly to Controller.API_BASE_URL. Glide center-crops
            // it into the zoomable view.
            Glide.with(this).load(Controller.API_BASE_URL + certificate.getImage())
                    .apply(new RequestOptions().centerCrop())
                    .into(imageZV);

        } else {

            placeHolderTV.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Writes the bitmap as PNG into the app-private "imageDir" directory under the fixed name
     * profile.jpg, replacing any earlier file. It returns the directory path, not the file path.
     * PNG is lossless, so the quality value 100 has no effect.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }


    @RequiresApi(api = Build.VERSION_CODES.R)
    Boolean hasPermission() {
        return Environment.isExternalStorageManager();
    }

    /**
     * Offers a Settings button that opens the all-files access screen for this package. The given
     * requestCode comes back to onActivityResult when the user returns.
     */
    public void showPermissionsDialog(int requestCode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setTitle("Alert").setMessage("Please enable Access All Files permissions from settings for picking Image From Gallery.").setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.R)
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    // If starting the package-specific screen throws, the catch retries with the
                    // same action but without package data, which opens the general list.
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, requestCode);
                }

            }
        });

        try {
            alertDialog.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void downloadImageAndSave() {

        // Asks for read and write storage permissions through the permissions library. Only
        // onGranted continues to the download, and a denial leaves the screen unchanged.
        Permissions.check(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "Please provide Read External Storage Permission so that you can Pick Photos.", new Permissions.Options().setRationaleDialogTitle("Info").setSettingsDialogTitle("Warning"), new PermissionHandler() {
            @Override
            public void onGranted() {

                downloadImageAndSaveToGallery();

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // permission denied, block the feature.
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only after the user returns from the settings screen with RESULT_OK. On API 30 and
        // later it rechecks all-files access before retrying the action. Below API 30 nothing
        // happens.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean granted = Environment.isExternalStorageManager();
                if (granted) {
                    downloadImageAndSaveToGallery();
                } else {
                    showErrorAlert("Please allow permissions from Media Manager.");
                }
            }

        } else if (requestCode == PICK_EMAIL && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean granted = Environment.isExternalStorageManager();
                if (granted) {
                    attachImageToEmail();
                } else {
                    showErrorAlert("Please allow permissions from Media Manager.");
                }
            }

        } else if (requestCode == PICK_EMAIL && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                boolean granted = Environment.isExternalStorageManager();
                if (granted) {
                    attachToSMS();
                } else {
                    showErrorAlert("Please allow permissions from Media Manager.");
                }
            }

        }

    }

    private void downloadImageAndSaveToGallery() {
        showProgressDialog();

        // The local file name is the part of the path from its last "Z" onward, so
        // "certs/2021Zab12.png" yields "Zab12.png". The same rule in attachImageToEmail and
        // attachToSMS makes all three actions write to the same file.
        int nameStart = certificate.getImage().lastIndexOf("Z");
        String filename = certificate.getImage().substring(nameStart);

        // An empty file is created first. If creation fails, the error is shown but the download
        // below is still started.
        File file = new File(Utils.getRootDirPath(ViewCertification.this), filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                showErrorAlert(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        // Downloads into the same directory and name as the file above, so it replaces the empty
        // placeholder or an earlier copy. The shared tag "downloadTest" is also used by the email
        // and text downloads, and the progress callback is left empty.
        AndroidNetworking.download(Controller.API_BASE_URL + certificate.getImage(), Utils.getRootDirPath(ViewCertification.this), filename).setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {

                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The progress dialog opened at the start of this method is closed on both
                        // the success and the error path.
                        hideProgressDialog();
                        Sneaker.with(ViewCertification.this).setTitle("Downloaded").setMessage("").sneakSuccess();
                    }

                    @Override
                    public void onError(ANError error) {

                        hideProgressDialog();
                        showErrorAlert(error.getLocalizedMessage());
                    }
                });
    }

    public void sendViaEmail() {
        Permissions.check(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "Please provide Read External Storage Permission so that you can Pick Photos.", new Permissions.Options().setRationaleDialogTitle("Info").setSettingsDialogTitle("Warning"), new PermissionHandler() {
            @Override
            public void onGranted() {

                // Runs only once both storage permissions are granted, and performs the download
                // followed by the email hand-off.
                attachImageToEmail();

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // permission denied, block the feature.
            }
        });

    }

    private void attachImageToEmail() {
        // Downloads the image exactly as downloadImageAndSaveToGallery does, then builds the share
        // intent only after the file is complete, so the attached URI never points to a partial
        // download.
        showProgressDialog();

        int nameStart = certificate.getImage().lastIndexOf("Z");
        String filename = certificate.getImage().substring(nameStart);

        File file = new File(Utils.getRootDirPath(ViewCertification.this), filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                showErrorAlert(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        AndroidNetworking.download(Controller.API_BASE_URL + certificate.getImage(), Utils.getRootDirPath(ViewCertification.this), filename).setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {

                // hidding the progress
                hideProgressDialog();

                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // Empty recipient, BCC and subject values leave these fields for the user to fill
                // in the mail app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                emailIntent.putExtra(Intent.EXTRA_BCC, new String[0]);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                // The read grant lets the receiving app open the content URI. The authority is the
                // package name plus ".provider", which has to match the FileProvider declared for
                // this app.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ViewCertification.this, getApplicationContext().getPackageName() + ".provider", file));

                // The type is text/html while the stream is an image, so the system offers apps
                // that accept text/html shares.
                emailIntent.setType("text/html");

                startActivity(emailIntent);


            }

            @Override
            public void onError(ANError error) {

                hideProgressDialog();
                showErrorAlert(error.getLocalizedMessage());
            }
        });
    }

    private void attachToSMS() {
        // Follows the same download-then-share sequence as attachImageToEmail, with a different
        // intent.
        showProgressDialog();

        int nameStart = certificate.getImage().lastIndexOf("Z");
        String filename = certificate.getImage().substring(nameStart);

        File file = new File(Utils.getRootDirPath(ViewCertification.this), filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                showErrorAlert(e.getLocalizedMessage());
                e.printStackTrace();
            }
        }

        AndroidNetworking.download(Controller.API_BASE_URL + certificate.getImage(), Utils.getRootDirPath(ViewCertification.this), filename).setTag("downloadTest")
                .setPriority(Priority.MEDIUM)
                .build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {

            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {

                // hidding the progress
                hideProgressDialog();

                // This intent carries only the image stream and no message text. Its type is
                // image/gif, so the system lists apps that accept that type.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ViewCertification.this, getApplicationContext().getPackageName() + ".provider", file));
                sendIntent.setType("image/gif");
                startActivity(sendIntent);


            }

            @Override
            public void onError(ANError error) {

                hideProgressDialog();
                showErrorAlert(error.getLocalizedMessage());
            }
        });
    }

    public void addToSMS() {
        Permissions.check(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "Please provide Read External Storage Permission so that you can Pick Photos.", new Permissions.Options().setRationaleDialogTitle("Info").setSettingsDialogTitle("Warning"), new PermissionHandler() {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onGranted() {

                // Called only when both storage permissions are granted, and goes straight to the
                // download and share step.
                attachToSMS();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // permission denied, block the feature.
            }
        });

    }

    /**
     * Copies a response body into Downloads/TopCert as fileName plus ".png", creating the folder
     * if needed and deleting any existing file of that name first. It reads in 4096-byte chunks
     * until read returns -1, then flushes and returns true.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String fileName) {
        try {
            File filesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/TopCert");
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

            File destinationFile = new File(filesDir, fileName + ".png");

            if (destinationFile.exists()) {
                destinationFile.delete();
            }
            destinationFile.createNewFile();

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(destinationFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                }

                outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error during the copy returns false. An error while creating the file or
                // closing the streams is caught by the outer handler and also returns false.
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initView() {

        closeIV = findViewById(R.id.closeIV);
        imageZV = findViewById(R.id.imageZV);
        downloadBt = findViewById(R.id.downloadBt);
        sendBt = findViewById(R.id.sendBt);
        view2 = findViewById(R.id.view2);
        placeHolderTV = findViewById(R.id.placeHolderTV);
        constraintLayout = findViewById(R.id.constraintLayout);
    }


}

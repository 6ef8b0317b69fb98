/*
 * Lets a fragment get a photo from the camera or the gallery. showImageSourceDialog offers the two
 * sources. The choice then checks the needed runtime permissions and either starts the matching
 * activity or requests them; in that case onPermissionResult resumes the launch once every
 * permission is granted. Camera shots go to a new file in an external-storage folder, exposed
 * through a FileProvider URI that getImageUri returns and onCameraResult revokes. clearTempFolder
 * deletes that folder.
 */
package plus.stream.footballtip.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.soccer.gfb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plus.stream.footballtip.widget.dialog.ListOneChoiceDialog;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class ImagePicker {

    private Fragment fragment;
    /**
     * Replaced on each launchCamera call, so only the latest capture's URI is held.
     */
    private Uri imageUri;

    public ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The position follows the order of R.array.images: 0 is camera and 1 is gallery. Any other
     * position only closes the dialog. Request codes 100 and 101 must match those in
     * onPermissionResult.
     */
    private void onPermissionChoice(ListOneChoiceDialog choiceDialog, int position) {
        if (position == 0) {
            // Camera
            String[] missCameraPermissions = PermissionUtil.getMissingCameraPermissions(fragment.getContext());
            if (missCameraPermissions.length == 0) {
                launchCamera();
            } else {
                int REQUEST_CAMERA = 100;
                fragment.requestPermissions(missCameraPermissions, REQUEST_CAMERA);
            }
        } else if (position == 1) {
            // Gallery
            String[] missingStoragePermission = PermissionUtil.getMissingStoragePermissions(fragment.getContext());
            if (missingStoragePermission.length == 0) {
                launchGallery();
            } else {
                int REQUEST_GALLERY = 101;
                fragment.requestPermissions(missingStoragePermission, REQUEST_GALLERY);
            }
        }
        choiceDialog.dismiss();
    }

    /**
     * Deletes depth-first: children go before their directory, and the first failure stops the
     * walk and returns false. A directory that cannot be listed counts as a failure.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] files = fileOrDirectory.listFiles();
                if (files == null) {
                    return false;
                }
                for (File child : files) {
                    if (!deleteRecursive(child)) {
                        return false;
                    }
                }
            }
            return fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture app writes to this content URI. The authority must match a FileProvider
        // declared by the app.
        imageUri = FileProvider.getUriForFile(fragment.getActivity(), "com.soccer.gfb.provider", new File(createImagePath()));
        List<ResolveInfo> resolvedIntentActivities = fragment.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every activity able to handle the capture intent gets read and write access, since the
        // one the user picks is not known in advance.
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;
            fragment.getActivity().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // onCameraResult checks request code 4; the gallery uses 5.
        fragment.startActivityForResult(intent, 4);
    }

    private void launchGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(galleryIntent, 5);
    }

    public String createImagePath() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), "FootballtipApp");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file is named by the current time in milliseconds, so two calls in the same
        // millisecond yield the same path.
        return folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
    }

    public void onCameraResult(int requestCode) {
        // Undoes the grants from launchCamera; getImageUri still returns the URI.
        if (fragment.getContext() != null && requestCode == 4 && imageUri != null)
            fragment.getContext().revokeUriPermission(imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * A single denied result aborts the flow. An empty result array, as when the request is
     * cancelled, also aborts the flow.
     */
    public void onPermissionResult(int RequestCode, int[] grantResults) {
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PERMISSION_GRANTED) {
                    return;
                }
            }
        } else {
            return;
        }

        // Only all-granted results reach here. Codes other than 100 and 101 are ignored.
        if (RequestCode == 100) {
            launchCamera();
        } else if (RequestCode == 101) {
            launchGallery();
        }
    }

    public void showImageSourceDialog(String title) {
        try {
            String[] strModes = fragment.getResources().getStringArray(R.array.images);
            ArrayList<String> listModes = new ArrayList<>(Arrays.asList(strModes));
            ListOneChoiceDialog choiceDialog = ListOneChoiceDialog.newInstance(listModes, title);
            choiceDialog.setListener(position -> onPermissionChoice(choiceDialog, position));
            choiceDialog.show(fragment.getFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearTempFolder() {
        // Removes the folder that createImagePath fills, the folder itself included. The next
        // createImagePath recreates it.
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getPath(), "FootballtipApp"));
    }

    public Uri getImageUri() {
        return imageUri;
    }
}

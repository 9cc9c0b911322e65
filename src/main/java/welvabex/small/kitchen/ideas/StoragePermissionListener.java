/*
 * Handles the buttons of the storage-permission rationale dialog: OK requests write-storage
 * permission with the activity's stored request code, so the grant reaches its
 * onRequestPermissionsResult; Cancel does nothing.
 */
package welvabex.small.kitchen.ideas;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class StoragePermissionListener implements DialogInterface.OnClickListener {

    final Gallery115408 activity;

    StoragePermissionListener(Gallery115408 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, activity.permissionRequestCode);
                break;

        }
    }

}

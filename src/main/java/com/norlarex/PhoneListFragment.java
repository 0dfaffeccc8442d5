/*
 * Lists the saved VcPhone numbers through ContactPhoneAdapter, with menu actions to add numbers,
 * open other screens, and back up, restore or clear the list. reloadAdapter rebuilds the adapter
 * from PhoneHelper.getActivePhones; several overrides call it, and so does a confirmed restore.
 * Backup and restore first check that external storage is mounted, and from Android M they also
 * check a storage permission. After a refused request, storagePermissionDenied decides whether the
 * next attempt opens the app settings page instead of asking again. Entries can be removed through
 * a modal multi-choice action mode or a one-item context menu, and each path updates both
 * PhoneHelper and the adapter.
 */
package com.norlarex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.b.aa;
import android.support.v4.c.d;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.voiceplus.VcPhone;

import java.util.ArrayList;

public class PhoneListFragment extends aa {

    /**
     * reloadAdapter replaces this field, and the listeners read it when they run, so they always
     * use the current adapter.
     */
    private ContactPhoneAdapter adapter;
    /**
     * Tracks the checked rows during an action mode; it is created in d(Bundle) and cleared when a
     * new mode starts.
     */
    private ArrayList<VcPhone> selectedPhones;
    /**
     * Set only while the modal action mode is active; the list-click override uses it to decide
     * whether to toggle selection.
     */
    private ActionMode actionMode;
    /**
     * When true, the backup and restore menu items open app settings instead of requesting the
     * permission again.
     */
    private boolean storagePermissionDenied = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private AbsListView.MultiChoiceModeListener createMultiChoiceListener() {
        return new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean rv = true;
                switch (item.getItemId()) {
                    case R.id.context_remove:
                        // Removes every selected entry from PhoneHelper and the adapter, then
                        // saves once before the mode ends.
                        for (VcPhone p : selectedPhones) {
                            PhoneHelper.removePhone(i(), p);
                            adapter.remove(p);
                        }
                        PhoneHelper.savePhones(i());
                        // Finishing the mode calls onDestroyActionMode, which clears actionMode.
                        actionMode.finish();
                        break;
                    default:
                        rv = false;
                }
                return rv;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                // Selections left over from an earlier mode are dropped before the new mode
                // collects rows.
                selectedPhones.clear();
                mode.getMenuInflater().inflate(R.menu.main_context, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int pos,
                                                  long id, boolean checked) {
                // The title shows the current checked count, for example "3 Selected".
                mode.setTitle(a().getCheckedItemCount() + " Selected");
                if (checked) {
                    // Unchecking removes the first entry in the list equal to that row's item.
                    selectedPhones.add(adapter.getItem(pos));
                } else {
                    selectedPhones.remove(adapter.getItem(pos));
                }
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }
        };
    }

    /**
     * Checks run in this order: storage mounted, then a non-empty list, then a confirmation
     * dialog. Nothing is written unless the user answers Yes.
     */
    private void backupList() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(i(), "No SD card found", Toast.LENGTH_LONG).show();
            return;
        }

        if (PhoneHelper.getActivePhones(i()).isEmpty()) {
            Toast.makeText(
                    i(),
                    "Nothing to backup - Your list is empty",
                    Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(i());
        builder.setTitle("Backup").setIcon(R.drawable.ic_dialog_backup)
                .setMessage("Backup current list to SD card?\n\nThis will replace any existing backup(!)")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The boolean from backupPhoneList selects the toast, with the external
                        // storage root passed as the target directory.
                        if (PhoneHelper.backupPhoneList(i(),
                                Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            Toast.makeText(i(), "Backup successful", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(i(), "Failed to backup to SD card", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    /**
     * Unlike backup, restore does not check whether the current list is empty; it only asks for
     * confirmation.
     */
    private void restoreList() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(i(), "No SD card found", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(i());
        builder.setTitle("Restore").setIcon(R.drawable.ic_dialog_restore)
                .setMessage("Restore list from backup?\n\nThis will overwrite your current list(!)")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PhoneHelper.restoreBackup(i(),
                                Environment.getExternalStorageDirectory().getAbsolutePath());
                        // The adapter is rebuilt after restoreBackup returns, so the rows show
                        // whatever list it leaves.
                        reloadAdapter();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    private void confirmClearList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(i());
        builder.setTitle("Clear list")
                .setIcon(R.drawable.ic_dialog_clear)
                .setMessage("Remove all numbers?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored list first, then empties the adapter and redraws the
                        // list rows.
                        PhoneHelper.clearPhones(i());
                        adapter.clear();
                        a().invalidateViews();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Either storage permission being granted is enough for restore; backup checks for write.
     */
    public boolean hasStoragePermission() {
        // Only the restore path calls this; the backup path checks the write permission alone.
        return d.a(i(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
                || d.a(i(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void reloadAdapter() {
        // Each call builds a new adapter, which queries the contacts again and may save renamed
        // entries.
        adapter = new ContactPhoneAdapter(i(), R.layout.main_row_new,
                PhoneHelper.getActivePhones(i()));
        a(adapter);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        c(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_view, container, false);
        TextView tvEmpty = (TextView) root.findViewById(android.R.id.empty);
        tvEmpty.setText("Specific phone numbers to filter go here.\n\n" +
                "Press Contacts button to get started");
        return root;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        reloadAdapter();
    }

    @Override
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        super.a(requestCode, permissions, grantResults);
        // An empty result array returns without changing any state.
        if (grantResults.length < 1) {
            return;
        }
        switch (requestCode) {
            // Request code 0 comes from the backup menu (write permission), and code 1 comes from
            // the restore menu (read permission).
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    backupList();
                } else {
                    // Stores the negation of a(String) for the refused permission, and the menu
                    // uses this flag on the next attempt.
                    storagePermissionDenied = !a(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restoreList();
                } else {
                    storagePermissionDenied = !a(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void a(ListView l, View v, int position, long id) {
        // While an action mode is active, a click only flips the row's selected state instead of
        // going to super.
        if (actionMode != null) {
            v.setSelected(!v.isSelected());
        } else {
            super.a(l, v, position, id);
        }
    }

    @Override
    public boolean a(MenuItem item) {
        // Below Android M storage permissions are granted at install, so legacyMd skips the
        // runtime checks.
        boolean legacyMd = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        switch (item.getItemId()) {
            case R.id.action_contacts:
                // The contacts picker and manual entry both use request code 0.
                a(new Intent(i(), ContactPhoneList.class), 0);
                break;
            case R.id.action_add_number:
                a(new Intent(i(), ManualEntry.class), 0);
                break;
            case R.id.action_settings:
                a(new Intent(i(), LicensingUtility.class));
                break;
            case R.id.action_backup:
                // On M and later without write permission, the first press requests it with code
                // 0, and a grant then runs backupList from the result handler. Once
                // storagePermissionDenied is set, a press opens settings instead.
                if (legacyMd || d.a(i(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    backupList();
                } else {
                    if (storagePermissionDenied) {
                        openAppSettings();
                    } else {
                        a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                }
                break;
            case R.id.action_restore:
                // Restore accepts either storage permission, but it requests only read access,
                // with code 1.
                if (legacyMd || hasStoragePermission()) {
                    restoreList();
                } else {
                    if (storagePermissionDenied) {
                        openAppSettings();
                    } else {
                        a(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
                break;
            case R.id.action_clear:
                confirmClearList();
                break;
        }
        // Returns true for every item, including IDs that no case matches.
        return true;
    }

    /**
     * Shows a toast, then opens this app's details page in system settings through a package: URI.
     */
    public void openAppSettings() {
        Toast.makeText(i(), "Allow Storage Permission & Try Again", Toast.LENGTH_LONG).show();
        Intent permsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        permsIntent.setData(Uri.fromParts("package", i().getPackageName(),
                null));
        a(permsIntent);
    }

    @Override
    public boolean b(MenuItem item) {
        // Returns false to leave the item unhandled when o() is false.
        if (!o()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The context-menu position indexes the adapter directly.
        int listPosition = info.position;
        VcPhone p = adapter.getItem(listPosition);

        switch (item.getItemId()) {
            // ID 1 is the "Remove From List" item added in onCreateContextMenu; unlike the action
            // mode, this path saves after each single removal.
            case 1:
                PhoneHelper.removePhone(i(), p);
                PhoneHelper.savePhones(i());
                adapter.remove(p);
                break;
        }
        return true;
    }

    // -------------------------------------
    // Support for devices with Android < 3
    // -------------------------------------

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Created here before the choice-mode listener below can add to it.
        selectedPhones = new ArrayList<VcPhone>();

        // Honeycomb and later get modal multi-choice with the action-mode listener, and older
        // versions get plain multiple choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            a().setChoiceMode(
                    ListView.CHOICE_MODE_MULTIPLE_MODAL);
            a().setMultiChoiceModeListener(
                    createMultiChoiceListener());
        } else {
            a().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            a(a());
        }
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // ID 1 here matches case 1 in b(MenuItem).
        menu.add(0, 1, 0, "Remove From List");
    }

    @Override
    public void r() {
        super.r();
        // Rebuilds the adapter after super.r() runs.
        reloadAdapter();
    }

}

// Stands in for the Android support library's fragment (android.support.v4.b.m).
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class m extends Fragment {
    private ab loaders;

    // Framework callbacks handed on to the short names the subclasses override.
    @Override public void onCreate(Bundle state) { super.onCreate(state); a(state); }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) { return a(inflater, container, state); }
    @Override public void onActivityCreated(Bundle state) { super.onActivityCreated(state); d(state); }
    @Override public void onResume() { super.onResume(); r(); }
    @Override public void onPause() { super.onPause(); e(); }
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { a(menu, inflater); }
    @Override public boolean onOptionsItemSelected(MenuItem item) { return a(item); }
    @Override public boolean onContextItemSelected(MenuItem item) { return b(item); }
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { a(requestCode, permissions, grantResults); }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle state) { return null; }
    public void a(Bundle state) {}
    public void d(Bundle state) {}
    public void r() {}
    public void e() {}
    public void a(Menu menu, MenuInflater inflater) {}
    public boolean a(MenuItem item) { return false; }
    public boolean b(MenuItem item) { return false; }
    public void a(int requestCode, int resultCode, Intent data) {}
    public void a(int requestCode, String[] permissions, int[] grantResults) {}

    public Activity i() { return getActivity(); }
    /**
     * A new wrapper on each call, where the support library returns one shared manager object.
     */
    public r k() { return new r(getFragmentManager()); }
    public boolean o() { return getUserVisibleHint(); }

    public ab p() {
        // Held by this fragment object only, so a recreated fragment loses its loaders; the
        // support library keeps them across configuration changes.
        if (loaders == null) loaders = new ab();
        return loaders;
    }

    public void c(boolean hasMenu) { setHasOptionsMenu(hasMenu); }
    public void a(Intent intent) { startActivity(intent); }
    public void a(Intent intent, int requestCode) { startActivityForResult(intent, requestCode); }
    public void a(String[] permissions, int requestCode) { requestPermissions(permissions, requestCode); }
    public boolean a(String permission) { return shouldShowRequestPermissionRationale(permission); }
    public void a(View view) { registerForContextMenu(view); }
}

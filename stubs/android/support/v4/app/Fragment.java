// Stands in for the Android support library's Fragment: a fragment (m) whose subclasses override onCreateView.
package android.support.v4.app;

public class Fragment extends android.support.v4.b.m {
}

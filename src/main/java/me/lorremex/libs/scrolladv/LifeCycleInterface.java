/*
 * Callbacks an implementer receives for resume, pause and destroy, plus saving and restoring its
 * state in an Android Bundle.
 */
package me.lorremex.libs.scrolladv;

import android.os.Bundle;

public interface LifeCycleInterface {
    public void onResume();
    public void onPause();
    public void onDestroy();
    public void onSaveInstanceState(Bundle bundle);
    public void onRestoreInstanceState(Bundle bundle);
}

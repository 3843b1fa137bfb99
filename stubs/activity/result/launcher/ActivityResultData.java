/*
 * Part of the activity-result stand-in (see ResultLauncher): one activity result.
 */
package activity.result.launcher;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultData {
    private final int resultCode;
    private final Intent data;

    public ActivityResultData(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public boolean isOk() {
        return resultCode == Activity.RESULT_OK;
    }
}

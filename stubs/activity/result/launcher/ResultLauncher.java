/*
 * Stand-in for the activity-result library (activity.result.launcher), which no registry serves:
 * only the members the app calls. start() launches the intent for a result from a headless
 * fragment, and the result that comes back is handed to the subscriber.
 */
package activity.result.launcher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ResultLauncher {

    public static Observable<ActivityResultData> start(Activity activity, Intent intent, int requestCode) {
        ResultFragment fragment = new ResultFragment();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "result_" + requestCode).commitNow();
        fragment.startActivityForResult(intent, requestCode);
        return fragment.result;
    }

    public static class ResultFragment extends Fragment {
        final PublishSubject<ActivityResultData> result = PublishSubject.create();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            result.onNext(new ActivityResultData(resultCode, data));
            result.onComplete();
        }
    }
}

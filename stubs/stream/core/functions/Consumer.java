/*
 * Part of the activity-result stand-in (see activity.result.launcher.ResultLauncher): the
 * subscriber type, handed on to RxJava's Consumer.
 */
package stream.core.functions;

public interface Consumer<T> extends io.reactivex.functions.Consumer<T> {
    @Override
    void accept(T t);
}

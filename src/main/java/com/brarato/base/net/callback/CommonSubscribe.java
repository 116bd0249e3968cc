package com.brarato.base.net.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * An observer that hands each value to a consumer; an error is only printed. The "WithOutProgress"
 * one shows no loading dialog.
 */
public class CommonSubscribe<T> implements Observer<T> {

    private final Consumer<T> onNext;

    private CommonSubscribe(Consumer<T> onNext) {
        this.onNext = onNext;
    }

    public static <T> CommonSubscribe<T> newInstanceWithOutProgress(Consumer<T> onNext) {
        return new CommonSubscribe<>(onNext);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        try {
            onNext.accept(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}

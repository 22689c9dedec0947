/*
 * Points the fields inherited from SummaryRxJava at static registries, so every RxJava instance
 * shares one observable map, one observer map and one CompositeSubscription, and their entries
 * outlive any single instance until they are cleared. visibilityChange supplies the editable
 * form's OnVisibilityChange.
 */
package com.jaltara.invitation.formbuilder;

import android.util.SparseArray;

import rx.Observable;
import rx.Observer;
import rx.subscriptions.CompositeSubscription;

/**
 * SummaryRxJava for the editable form: its own registries, which OnclickEvents fills and
 * Presenter subscribes and clears, and observers that drive OnVisibilityChange.
 */
class RxJava extends SummaryRxJava {

    static SparseArray<Observable> listOfObservable = new SparseArray<>();
    static SparseArray<Observer> listOfObserver = new SparseArray<>();
    static CompositeSubscription compositeSubscription = new CompositeSubscription();

    RxJava() {
        observables = listOfObservable;
        observers = listOfObserver;
        subscriptions = compositeSubscription;
    }

    @Override
    OnVisibilityChange visibilityChange() {
        return new OnVisibilityChange();
    }
}

/*
 * Holds shared registries that link dependent views to the views they follow: RxJava 1 observables
 * and observers in SparseArrays keyed by view id, plus a CompositeSubscription. The instance
 * fields alias static collections, so all instances read and write the same maps.
 * subscribeForEvent creates and stores an observer for a dependent view, and addObservableToList
 * stores the source side. The presenter later subscribes each observer to the observables of the
 * ids it depends on.
 */
package com.jaltara.invitation.formbuilder;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

class SummaryRxJava {

    private static final String TAG = SummaryRxJava.class.getSimpleName();
    /**
     * Keyed by view id; a second put for the same id replaces the earlier entry.
     */
    static SparseArray<Observable> listOfObservable = new SparseArray<>();
    static SparseArray<Observer> listOfObserver = new SparseArray<>();
    static CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * The registries this instance fills: the static ones above here, RxJava's own in the
     * editable form, which points these at them.
     */
    SparseArray<Observable> observables = listOfObservable;
    SparseArray<Observer> observers = listOfObserver;
    CompositeSubscription subscriptions = compositeSubscription;

    /**
     * What the observers drive: the summary's visibility rules.
     */
    OnVisibilityChange visibilityChange() {
        // A new instance is returned on every call, so each onNext builds its own.
        return new SummaryOnVisibilityChange();
    }

    void subscribeForEvent(Context context, View view) {
        try {
            //Observer to react to events
            final Observer observer = new Observer() {
                @Override
                public void onCompleted() {
                    try {
                        Log.d(TAG, "in onCompleted of viewID: " + view.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg:" + e.getMessage());
                    } catch (Exception e1) {
                        e.printStackTrace();
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onNext(Object o) {
                    try {
                        Log.d(TAG, "in OnNext() of viewID: " + view.getId() + ", ");

                        int viewId = view.getId();
                        OnVisibilityChange onVisibilityChange = visibilityChange();
                        if (o != null) {
                            Log.d(TAG, "viewID: " + viewId + ", value received: " + o.toString());
                        } else
                            Log.d(TAG, "value received is null");
                        // Whatever value arrived, null included, the view is set to VISIBLE; the
                        // value itself is only logged, and nothing here hides the view again.
                        onVisibilityChange.changeVisibility(view, View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            Log.d(TAG, "creating Observer for view: " + view.getId());
            addObserverToList(view, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addObserverToList(View view, Observer observer) {
        try {
            // Registering a second observer for the same view id replaces the first, so the
            // presenter only finds the latest one.
            observers.put(view.getId(), observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addObservableToList(View view, Observable observable, Subscription subscription) {
        try {
            // When both the observable and the subscription are present, both are stored; when
            // only the subscription is missing, only the observable is stored; a null view or
            // observable stores nothing.
            if (observable != null && subscription != null && view != null) {
                observables.put(view.getId(), observable);
                subscriptions.add(subscription);
            } else if (view != null && observable != null) {
                observables.put(view.getId(), observable);
            } else {
                Log.d(TAG, "Discarding registering of observable, received null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

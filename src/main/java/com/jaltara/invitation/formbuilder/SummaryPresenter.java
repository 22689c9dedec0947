/*
 * Builds a summary screen from layout entries and links views that depend on other views, so that
 * a dependent view appears when its source emits. The constructor stores a themed context in a
 * static field and puts the root view in SummaryFormBuilder's static rootView. init() then runs
 * build(), which adds each entry's view to the root, sets click handlers, creates observers for
 * views whose tag attributes name dependent_on_viewid, and subscribes each observer to the
 * observables already registered for those ids. onResume() reloads saved data, onDestroy() empties
 * the shared registries and builder collections, and back or home asks before finishing the
 * activity.
 */
package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jaltara.invitation.R;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.queries.SelectQueries;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

public class SummaryPresenter implements ISummaryMethods {

    private static final String TAG = SummaryPresenter.class.getSimpleName();
    /**
     * Static, so a later constructor call replaces the context for every presenter; init() does
     * nothing while it is null, and onResume() reads it directly inside its try block.
     */
    public static ContextThemeWrapper contextThemeWrapper;
    /**
     * The builder and the event registries the screen is wired through; Presenter sets the
     * editable form's.
     */
    SummaryFormBuilder formBuilder;
    /**
     * Its three registries alias SummaryRxJava's static collections, so every presenter shares the
     * same observers, observables and subscriptions, and onDestroy() empties them for all of them.
     */
    SummaryRxJava rxJava = new SummaryRxJava();

    SummaryPresenter() {
    }

    public SummaryPresenter(String pageTitle, Activity context, View rootView) {
        contextThemeWrapper = new ContextThemeWrapper(context, R.style.TextLabel);

        // The root view goes into the builder's static field before the builder is created;
        // onResume() tests that same static field to decide whether to reload saved data.
        SummaryFormBuilder.rootView = rootView;
        formBuilder = new SummaryFormBuilder();
    }

    public void init() {
        Log.d(TAG, "init()");

        try {
            // Without a themed context nothing is built; any exception from build() or the
            // settings lookup, including a null setting value, ends in the catch below without
            // being rethrown.
            if (contextThemeWrapper != null) {

                build();

                // When the stored current data id has no characters, a short toast is shown after
                // the screen has been built.
                if (SelectQueries.getSetting(contextThemeWrapper.getBaseContext(), Settings.CURRENT_DATAID).length() <= 0)
                    Toast.makeText(contextThemeWrapper.getBaseContext(), "", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout's entries into the root, then wires their events and dependencies.
     */
    void build() {
        ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
        // Entries are addressed by index 0 to size-1; when knowView returns null for an index,
        // that entry is logged and skipped instead of added.
        int size = formBuilder.getJSONLength(contextThemeWrapper.getBaseContext());

        for (int i = 0; i < size; i++) {
            View view = formBuilder.knowView(i, contextThemeWrapper.getBaseContext(), null);
            if (view != null) {
                Log.d(TAG, i + " VIEW IS INITIALIZED");
                formBuilder.addViewToMainLayout(formBuilder.root(), view);
            } else Log.d(TAG, i + " VIEW IS NULL");

        }

        // Order matters: initSubscribers() creates the observers that initdependency() looks up by
        // view id, so swapping them would leave initdependency() with no observers from this
        // build.
        initClickEvents();
        initSubscribers();
        initdependency();
    }

    private void initClickEvents() {
        Log.d(TAG, "initClickEvents()");
        ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
        // Same list object as formBuilder.ids, not a copy; ids with no matching view under the
        // root are skipped.
        ArrayList<Integer> temp_viewIDs = formBuilder.ids;
        Log.d(TAG, "VIEW IDS: " + temp_viewIDs);

        if (contextThemeWrapper != null) {
            // One try block covers the whole loop, so an exception on one view stops handlers from
            // being set on every view after it.
            try {
                for (int i = 0; i < temp_viewIDs.size(); i++) {
                    View view = formBuilder.root().findViewById(temp_viewIDs.get(i));

                    if (view != null) {
                        formBuilder.setOnClicks(view, contextThemeWrapper);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initSubscribers() {
        Log.d(TAG, "in initSubscribers()");

        ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
        // Without a root, a context or an id list, no observers are created in this pass.
        if (formBuilder.root() != null && contextThemeWrapper != null && formBuilder.ids != null) {
            try {
                ArrayList<Integer> temp_viewIDs = formBuilder.ids;
                Log.d(TAG, "VIEW IDS: " + temp_viewIDs);
                for (int i = 0; i < temp_viewIDs.size(); i++) {
                    View view = formBuilder.root().findViewById(temp_viewIDs.get(i));
                    if (view != null) {
                        // A tag that is not a JSONObject throws here and, since the try wraps the
                        // loop, ends the scan for the remaining views.
                        JSONObject jsonObject = (JSONObject) view.getTag();
                        if (jsonObject != null) {
                            JSONObject attributes = jsonObject.optJSONObject("attributes");
                            if (attributes != null) {
                                // Only the key's presence matters here; its comma-separated value
                                // is parsed later in initdependency().
                                if (attributes.has("dependent_on_viewid")) {
                                    Log.d(TAG, "Subscriber created for viewId: " + view.getId());
                                    // Stores an observer for this view in rxJava.observers under
                                    // its id; that observer makes the view visible on each value
                                    // it receives.
                                    rxJava.subscribeForEvent(contextThemeWrapper.getBaseContext(), view);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initdependency() {
        Log.d(TAG, "in initdependency()");

        ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
        if (formBuilder.root() != null && contextThemeWrapper != null && formBuilder.ids != null) {
            try {
                ArrayList<Integer> temp_viewIDs = formBuilder.ids;
                Log.d(TAG, "VIEW IDS: " + temp_viewIDs);

                for (int i = 0; i < temp_viewIDs.size(); i++) {
                    final int id = temp_viewIDs.get(i);
                    View view = formBuilder.root().findViewById(id);
                    if (view != null) {
                        JSONObject jsonObject = (JSONObject) view.getTag();
                        JSONObject attributes = jsonObject != null ? jsonObject.optJSONObject("attributes") : null;

                        if (attributes != null && attributes.has("dependent_on_viewid")) {
                            // A view may depend on several sources: "12,15" gives two ids, and the
                            // same observer is subscribed to both observables, so either source
                            // can make this view visible.
                            String[] viewIds = attributes.optString("dependent_on_viewid").split(",");
                            for (String viewIdz : viewIds) {
                                //dependent on viewid
                                int viewId = formBuilder.getValidInt(viewIdz);
                                // Ids that getValidInt turns into zero or less are skipped without
                                // logging.
                                if (viewId > 0) {
                                    // A source with no registered observable is skipped silently,
                                    // whereas a missing observer is logged below.
                                    if (rxJava.observables.indexOfKey(viewId) >= 0) {
                                        final Observable observable = rxJava.observables.get(viewId);
                                        if (observable != null && rxJava.observers.indexOfKey(id) >= 0) {
                                            final Observer observer = rxJava.observers.get(id);
                                            Log.d(TAG, "observer of view :" + id + " listening for view :" + viewId);

                                            // The base context must be an Activity, or the cast
                                            // throws and only this pair is skipped; runOnUiThread
                                            // runs the subscribe at once when already on the UI
                                            // thread, otherwise it queues it.
                                            try {
                                                ((Activity) contextThemeWrapper.getBaseContext()).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Subscription subscription = observable.subscribe(observer);
                                                        // Keeping the subscription in the composite lets
                                                        // onDestroy() unsubscribe it through clear().
                                                        rxJava.subscriptions.add(subscription);
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            Log.d(TAG, "Observer not found for view: " + id + ", failed to observer for event");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "in onClick()");
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume(rootView)");
        try {
            // Reload runs only once a root view has been set, with fetchAndDisplayNew before
            // fetchAndDisplayMetaData.
            if (SummaryFormBuilder.rootView != null) {
                //fetch and display saved data from DB
                SummarySaveAndReload reload = new SummarySaveAndReload();
                reload.fetchAndDisplayNew(contextThemeWrapper.getBaseContext());
                reload.fetchAndDisplayMetaData(contextThemeWrapper.getBaseContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Subscriptions are cleared first, which unsubscribes every observer before the maps are
        // emptied; one try covers all steps, so an exception in any step skips the rest,
        // clearRoot() included.
        try {
            //Unsubscribing observers
            rxJava.subscriptions.clear();
            rxJava.observables.clear();
            rxJava.observers.clear();

            //CLearing all static variables
            formBuilder.variables.clear();
            formBuilder.spinners.clear();
            formBuilder.keysToViews.clear();
            formBuilder.ids.clear();
            formBuilder.clearRoot();

            Log.d(TAG, "RXJAVA : UNsubscribing all observers");
            Log.d(TAG, "RXJAVA : Clearing list of Observables and Observers");
            Log.d(TAG, "Clearing all static variables");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The exit prompt appears only when the builder has a presenter context; otherwise
            // this method does nothing.
            if (formBuilder.getPresenterContext() != null) {
                alert();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOptionsItemSelected(Activity activity, MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button goes through the same exit prompt; other menu items are ignored.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
    }

    private void alert() {
        try {
            ContextThemeWrapper contextThemeWrapper = formBuilder.getPresenterContext();
            Log.d(TAG, "in alert()");
            if (contextThemeWrapper != null) {
                // The base context is cast to Activity because the Yes button finishes it; a
                // non-Activity context throws, and no dialog appears.
                final Activity activity = (Activity) contextThemeWrapper.getBaseContext();

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Are you sure you want to exit ?");
                // Cancelable, so back dismisses the dialog without finishing the activity.
                builder.setCancelable(true);

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes shows the toast and then finishes the hosting activity.
                        Toast.makeText(activity, "Data has been saved. You can edit it from Incomplete Upload Page", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                });


                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

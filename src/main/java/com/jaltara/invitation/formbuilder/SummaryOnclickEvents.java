/*
 * Wires click, check, text and selection events of views built from JSON form descriptions to
 * handlers, and runs the JSON "onclick" actions those views carry. initClicks picks a branch by
 * the view's runtime class, subscribes an RxBinding stream on the main thread and hands the stream
 * and its subscription to SummaryRxJava. On each event it mostly calls clickJson with the JSON
 * object stored in the view's tag, often followed by Presenter.onClick. clickJson runs validation,
 * records values in the shared dynamicVariables store, drives a send-OTP, verify-OTP and reset
 * sequence by enabling, disabling and relabelling views found in the shared rootView, and can
 * launch another activity. A radio button with id 10 or 11 relabels a fixed set of views from
 * static English or Hindi tables, and every view lookup goes through SummaryFormBuilder's static
 * rootView, which must be set before any event fires.
 */
package com.jaltara.invitation.formbuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltara.invitation.ImageActivity;
import com.jaltara.invitation.R;
import com.jaltara.invitation.Settings;
import com.jaltara.invitation.entities.Metadata_Entity;
import com.jaltara.invitation.queries.SelectQueries;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import static com.jaltara.invitation.formbuilder.SummaryFormBuilder.dynamicVariables;
import static com.jaltara.invitation.formbuilder.SummaryFormBuilder.rootView;

/**
 * Instances hold no state of their own; the lookup tables live in static fields that the
 * constructor fills on first use, and both initClicks and clickJson read SummaryFormBuilder's
 * static rootView and dynamicVariables.
 */
class SummaryOnclickEvents {
    private final static String TAG = SummaryOnclickEvents.class.getSimpleName();


    /**
     * View ids whose text is replaced on a language switch; the same ids key both translation
     * tables. Being static, it is shared by every instance and filled only once.
     */
    private static ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Hindi label for each id in ids, keyed by view id, so a lookup with the id of the view being
     * relabelled returns its text directly.
     */
    private static SparseArray<String> hindi_translations = new SparseArray<>();
    /**
     * English label for each id in ids. Like the Hindi table, it has an entry for every one of the
     * 16 ids, so the relabel loops never pass a missing (null) entry for these ids.
     */
    private static SparseArray<String> english_translations = new SparseArray<>();

    /**
     * Fills each of the three static tables only while it is empty, so building many instances
     * adds each entry once. The tables are never cleared here.
     */
    SummaryOnclickEvents() {
        if (ids.size() == 0) {
            ids.add(725);
            ids.add(726);
            ids.add(727);
            ids.add(819);
            ids.add(820);
            ids.add(821);
            ids.add(822);
            ids.add(830);
            ids.add(831);
            ids.add(832);
            ids.add(840);
            ids.add(841);
            ids.add(842);
            ids.add(850);
            ids.add(910);
            ids.add(960);

        }
        if (hindi_translations.size() == 0) {
            hindi_translations.put(725, "क्या ग्राहक ने उत्पाद खरीदा ?");
            hindi_translations.put(726, "हाँ");
            hindi_translations.put(727, "नहीं");

            hindi_translations.put(819, "इस बातचीत के बाद, क्या आप इस उत्पाद को खरीदना चाहेंगे ?");
            hindi_translations.put(820, "हाँ");
            hindi_translations.put(821, "नहीं");
            hindi_translations.put(822, "शायद");

            hindi_translations.put(830, "क्या आप इस बातचीत से पहले टैम्पन के बारे में जानते थे ?");
            hindi_translations.put(831, "हाँ");
            hindi_translations.put(832, "नहीं");

            hindi_translations.put(840, "क्या आपने इस उत्पाद के बारे में एक विज्ञापन देखा है ?");
            hindi_translations.put(841, "हाँ");
            hindi_translations.put(842, "नहीं");

            hindi_translations.put(850, "आपने विज्ञापन कहाँ देखा है ?");

            hindi_translations.put(910, "अवधि के दौरान आप नियमित रूप से किस उत्पाद का उपयोग करते हैं ?");
            hindi_translations.put(960, "आप कौन से ब्रांड का पैड पसंद करते हैं ?");
        }

        if (english_translations.size() == 0) {
            english_translations.put(725, "Did the customer buy the product ?");
            english_translations.put(726, "Yes");
            english_translations.put(727, "No");

            english_translations.put(819, "After this interaction, would you like to buy this product ?");
            english_translations.put(820, "Yes");
            english_translations.put(821, "No");
            english_translations.put(822, "Maybe");

            english_translations.put(830, "Did you know about tampons before this interaction ?");
            english_translations.put(831, "Yes");
            english_translations.put(832, "No");

            english_translations.put(840, "Have you seen an Ad about this product ?");
            english_translations.put(841, "Yes");
            english_translations.put(842, "No");

            english_translations.put(850, "Where have you seen it ?");

            english_translations.put(910, "Which product do you regularly use during periods ?");
            english_translations.put(960, "Which brand of pads do you prefer ?");
        }
    }

    /**
     * Subscribes one handler to the view according to its class and registers it with a fresh
     * SummaryRxJava. Branch order matters because of Android's class hierarchy: RadioButton is
     * tested before Button because it is a Button, and ImageButton is tested before ImageView for
     * the same reason. Any exception while wiring is printed and leaves the view with whatever
     * subscription was made before it.
     */
    void initClicks(final View view, final Context context) {
        Log.d(TAG, "visibilityDependency()");

        try {
            // Both helpers are made per call. formbuilder is captured by the handlers below for
            // getValidInt and getPresenterContext.
            SummaryRxJava rx = new SummaryRxJava();
            SummaryFormBuilder formbuilder = new SummaryFormBuilder();
            // This if stands apart from the chain below. CheckBox extends Button, so a checkbox
            // also reaches the Button branch and gets a second, click subscription that runs
            // clickJson and Presenter.onClick.
            if (view instanceof CheckBox) {

                // share() lets every later subscriber reuse one listener on the checkbox instead
                // of attaching another.
                Observable<Boolean> checkBoxObservable = RxCompoundButton.checkedChanges((CheckBox) view)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription = checkBoxObservable
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "in onCompleted() of viewID" + view.getId());

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "in  onError of viewID: " + view.getId() + ", errorMsg: " + e.getMessage());

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                try {
                                    Log.d(TAG, "in onNext of viewID: " + view.getId() + ", Checkbox clicked value: " + aBoolean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                rx.addObservableToList(view, checkBoxObservable, subscription);


            }


            // Starts the class chain. EditText is tested first, and none of the later types is an
            // EditText.
            if (view instanceof EditText) {
                final EditText editText = (EditText) view;
                // The tag is read once at wiring time and captured, so this handler does not see a
                // tag replaced later. The branches below that read the tag inside onNext see its
                // current value instead.
                final JSONObject jsonObject = (JSONObject) view.getTag();

                // textChanges emits the current text on subscription and then again on every edit,
                // so clickJson runs once during wiring and again per keystroke.
                Observable<CharSequence> editTextObservable = RxTextView.textChanges(editText);

                // Unlike the other branches, this stream is not shared, and the observable passed
                // on at the end is the bare textChanges source rather than this scheduled chain.
                Subscription subscription =
                        editTextObservable
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<CharSequence>() {
                                    @Override
                                    public void call(CharSequence charSequence) {
                                        try {
                                            Log.d(TAG, "in onNext of viewID: " + view.getId() + ", Edittext afterTextChanged");
                                            // Each change re-runs the tag's validation and onclick
                                            // actions. If the tag was null, clickJson's own catch
                                            // prints the resulting exception.
                                            clickJson(view, jsonObject);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                rx.addObservableToList(view, editTextObservable, subscription);

            } else if (view instanceof RadioGroup) {
                final RadioGroup radioGroup = (RadioGroup) view;
                // Emits the checked child's id, starting with the current one at subscription, so
                // onNext also fires once during wiring.
                Observable<Integer> viewObservable = RxRadioGroup.checkedChanges(radioGroup)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription =
                        viewObservable
                                .subscribe(new Observer<Integer>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "in onCompleted() of viewID: " + view.getId());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());

                                    }

                                    @Override
                                    public void onNext(Integer integer) {
                                        try {
                                            Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", RadioButton clicked");
                                            // The tag is reread on each change, so it reflects
                                            // whatever tag the group holds at that moment.
                                            JSONObject jsonObject = (JSONObject) radioGroup.getTag();
                                            clickJson(view, jsonObject);
                                            // Runs after clickJson has finished all of its actions
                                            // for this change.
                                            new Presenter().onClick(view);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                rx.addObservableToList(view, viewObservable, subscription);
            } else if (view instanceof RadioButton) {
                final RadioButton radioButton = ((RadioButton) view);
                // Emits true when checked and false when unchecked, beginning with the current
                // state at subscription. A button with id 10 or 11 that starts checked therefore
                // relabels the form during wiring.
                Observable<Boolean> viewObservable = RxCompoundButton.checkedChanges(radioButton)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription =
                        viewObservable
                                .subscribe(new Observer<Boolean>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "in onCompleted() of viewID: " + view.getId());

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());

                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        try {
                                            Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", RadioButton clicked");
                                            JSONObject jsonObject = (JSONObject) radioButton.getTag();
                                            // clickJson runs on both check and uncheck; the
                                            // language switch below runs only on check.
                                            clickJson(view, jsonObject);
                                            // view id 10 switches the labels to English, 11 to Hindi
                                            if (view.getId() == 10 && aBoolean) {

                                                // Walks every id in ids. A view missing from
                                                // rootView is skipped, and an exception for one id
                                                // is printed without stopping the remaining ids.
                                                for (Integer my_id : ids) {
                                                    try {
                                                        Log.d(TAG, "ID : " + my_id);
                                                        final View childView = rootView.findViewById(my_id);
                                                        if (childView != null) {
                                                            if (childView instanceof EditText) {
                                                                ((EditText) childView).setText(english_translations.get(my_id));
                                                            } else if (childView instanceof RadioGroup) {
                                                                // A RadioGroup has no text of its own, so the label
                                                                // goes to the view whose id is stored in the group's
                                                                // tag under "label_id". With no such key, "-1" is
                                                                // passed to getValidInt. This reassigns the
                                                                // handler's local jsonObject, which is not read
                                                                // again after the loop.
                                                                jsonObject = (JSONObject) childView.getTag();
                                                                if (jsonObject != null) {
                                                                    int id = formbuilder.getValidInt(jsonObject.optString("label_id", "-1"));
                                                                    View textView = rootView.findViewById(id);
                                                                    if (textView != null && textView instanceof TextView) {
                                                                        ((TextView) textView).setText(english_translations.get(my_id));
                                                                    }
                                                                }
                                                            } else if (childView instanceof RadioButton) {
                                                                ((RadioButton) childView).setText(english_translations.get(my_id));
                                                            } else if (childView instanceof TextView) {
                                                                ((TextView) childView).setText(english_translations.get(my_id));
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (view.getId() == 11 && aBoolean) {

                                                // Same walk as the English branch, using the Hindi
                                                // table instead.
                                                for (Integer my_id : ids) {
                                                    try {
                                                        Log.d(TAG, "ID : " + my_id);
                                                        final View childView = rootView.findViewById(my_id);
                                                        if (childView != null) {
                                                            if (childView instanceof EditText) {
                                                                ((EditText) childView).setText(hindi_translations.get(my_id));
                                                            } else if (childView instanceof RadioGroup) {
                                                                jsonObject = (JSONObject) childView.getTag();
                                                                if (jsonObject != null) {
                                                                    int id = formbuilder.getValidInt(jsonObject.optString("label_id", "-1"));
                                                                    View textView = rootView.findViewById(id);
                                                                    if (textView != null && textView instanceof TextView) {
                                                                        ((TextView) textView).setText(hindi_translations.get(my_id));
                                                                    }
                                                                }
                                                            } else if (childView instanceof RadioButton) {
                                                                ((RadioButton) childView).setText(hindi_translations.get(my_id));
                                                            } else if (childView instanceof TextView) {
                                                                ((TextView) childView).setText(hindi_translations.get(my_id));
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            // Runs for every emission, checked or unchecked, after
                                            // any relabelling.
                                            new Presenter().onClick(view);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                rx.addObservableToList(view, viewObservable, subscription);
            } else if (view instanceof Button) {

                // Also reached by CheckBox and by any other Button subclass not caught by an
                // earlier branch.
                Observable<Void> buttonObservable = RxView.clicks((Button) view)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription =
                        buttonObservable
                                .subscribe(new Observer<Void>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "in onCompleted() of viewID: " + view.getId());

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());


                                    }

                                    @Override
                                    public void onNext(Void aVoid) {
                                        try {
                                            Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", Button clicked");
                                            // The tag is reread per click. clickJson then
                                            // dispatches its "onclick" method, for example
                                            // sendSMS, verifyOTP or reset.
                                            JSONObject jsonObject = (JSONObject) view.getTag();
                                            clickJson(view, jsonObject);
                                            new Presenter().onClick(view);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                rx.addObservableToList(view, buttonObservable, subscription);
            } else if (view instanceof Spinner) {
                final Spinner spinner = (Spinner) view;
                // Read once and captured for every selection. A null tag makes the following line
                // throw; the outer catch prints it and the spinner is left unsubscribed.
                final JSONObject jsonObject = (JSONObject) view.getTag();
                jsonObject.optJSONObject("attributes"); //TODO remove this, no need

                // itemSelections emits the selected position, including the current one at
                // subscription. The raw Observable type is what lets it subscribe with an
                // Observer<Integer>.
                Observable viewObservable = RxAdapterView.itemSelections(spinner)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription =
                        viewObservable
                                .subscribe(new Observer<Integer>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "in onCompleted() of viewID: " + view.getId());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());

                                    }

                                    @Override
                                    public void onNext(Integer integer) {
                                        try {
                                            Log.d(TAG, "in onNext() of viewID:" + view.getId() + ",clicked Spinner item position: " + integer);
                                            // The position itself is only logged. clickJson gets
                                            // the same captured tag on every selection.
                                            clickJson(view, jsonObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                rx.addObservableToList(view, viewObservable, subscription);

            } else if (view instanceof ImageButton) {
                final ImageButton imageButton = (ImageButton) view;
                Observable<Void> viewObservable = RxView.clicks(imageButton)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription =
                        viewObservable
                                .subscribe(new Observer<Void>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "in onCompleted() of viewID: " + view.getId());

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());

                                    }

                                    @Override
                                    public void onNext(Void aVoid) {
                                        try {
                                            Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", ImageButton clicked");
                                            JSONObject jsonObject = (JSONObject) imageButton.getTag();
                                            clickJson(view, jsonObject);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                rx.addObservableToList(view, viewObservable, subscription);
            } else if (view instanceof ImageView) {
                final ImageView imageView = (ImageView) view;
                // Plain ImageViews run no tag actions; a click opens stored images instead.
                Observable<Void> viewObservable = RxView.clicks(imageView)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                Subscription subscription =
                        viewObservable
                                .subscribe(new Observer<Void>() {
                                    @Override
                                    public void onCompleted() {
                                        Log.d(TAG, "in onCompleted() of viewID: " + view.getId());

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());

                                    }

                                    @Override
                                    public void onNext(Void aVoid) {
                                        try {
                                            Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", ImageView clicked");


                                            // open the image stored for this view in the current data's metadata
                                            String currentDataID = SelectQueries.getSetting(context, Settings.CURRENT_DATAID);
                                            // Every metadata row for the current data id is
                                            // checked. Each row whose positive VIEWID equals this
                                            // view's id starts its own ImageActivity, so two
                                            // matching rows open two screens. A VIEWID of 0 or
                                            // below never matches.
                                            for (Metadata_Entity metadata_entity : SelectQueries.getMetadataFromDataId(context, currentDataID)) {
                                                int viewid = metadata_entity.VIEWID;
                                                if (viewid > 0 && imageView.getId() == viewid) {
                                                    // A null PATH is sent as an empty string rather than
                                                    // left out of the extras.
                                                    String image_path = metadata_entity.PATH != null ? metadata_entity.PATH : "";
                                                    // The activity is started from the presenter context
                                                    // held by SummaryFormBuilder. The context passed to
                                                    // initClicks is used only for the two queries.
                                                    ContextThemeWrapper presenterContext = formbuilder.getPresenterContext();
                                                    Intent intent = new Intent(presenterContext, ImageActivity.class);
                                                    intent.putExtra("path", image_path);
                                                    presenterContext.startActivity(intent);
                                                }
                                            }


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                rx.addObservableToList(view, viewObservable, subscription);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a view's tag-driven actions in a fixed order: validation when "javascript" is present,
     * then the optional "method" step, then "goto_activity". The "method" and "goto_activity"
     * steps both live inside "onclick" and are independent, so one click can do both. Every
     * failure, including a null jsonObject despite the annotation, is printed by the outer catch.
     */
    private void clickJson(final @NonNull View view, final @NonNull JSONObject jsonObject) {
        Log.d(TAG, "clickJson()");
        try {
            SummaryFormBuilder formbuilder = new SummaryFormBuilder();
            if (jsonObject.has("javascript")) {
                new Validation().initValidate(jsonObject, view);
            }
            if (jsonObject.has("onclick")) {
                // optJSONObject returns null when "onclick" is not an object. The following has
                // call then throws, and the exception is caught below.
                final JSONObject onclick = jsonObject.optJSONObject("onclick");


                if (onclick.has("method")) {
                    final String method = onclick.optString("method");
                    // Stores the click time in whole seconds under the named variable before the
                    // method runs; for example, 123456789 ms becomes "123456". sendSMS later
                    // overwrites this value with "true" once its call completes.
                    if (onclick.has("fill_variable")) {
                        String variable = onclick.optString("fill_variable");
                        if (variable != null) {
                            dynamicVariables.put(variable, String.valueOf(System.currentTimeMillis() / 1000));
                            Log.d(TAG, dynamicVariables.toString());
                        }
                    }

                    // Methods are matched ignoring case. An unknown name does nothing here but
                    // still lets goto_activity run.
                    if (method.equalsIgnoreCase("sendSMS")) {
                        try {
                            // valueFromId names the view in rootView that holds the phone number.
                            // A missing key gives getValidInt an empty string.
                            int textviewId = formbuilder.getValidInt(onclick.optString("valueFromId"));
                            final View textView = rootView.findViewById(textviewId);

                            if (textView != null) {
                                String number = new SaveAndReload().getValueFromView(textView);
                                // The number must be exactly 10 characters as returned by
                                // getValueFromView. An entry of 9 or 11 characters takes the else
                                // branch, which marks the field invalid.
                                if (number.length() == 10) {
                                    final ContextThemeWrapper contextThemeWrapper = formbuilder.getPresenterContext();
                                    // Without a presenter context, nothing is sent and no error is
                                    // shown.
                                    if (contextThemeWrapper != null) {
                                        // The current data id from settings, read through the
                                        // wrapper's base context, goes to the web call together
                                        // with the number.
                                        String dataId = SelectQueries.getSetting(contextThemeWrapper.getBaseContext(), Settings.CURRENT_DATAID);
                                        // afterExecution switches the form into its
                                        // waiting-for-code state: it relabels the clicked button,
                                        // shows 4600 and locks the number controls.
                                        WebServiceCalls webServiceCalls = new WebServiceCalls(contextThemeWrapper.getApplicationContext(), dataId, number) {
                                            @Override
                                            public void afterExecution() {
                                                Log.d(TAG, "in afterExecution() of WebServiceCalls for SendSMS");
                                                ((Button) view).setText("OTP Sent");
                                                ((Button) view).setTextColor(contextThemeWrapper.getResources().getColor(R.color.purchase));
                                                ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                                // Reveals view 4600, disables 3601 and 3602 so the
                                                // number cannot be sent again, then enables and
                                                // shows 3663. reset later re-enables 3601 and 3602.
                                                View linear4600 = rootView.findViewById(4600);
                                                if (linear4600 != null) {
                                                    linear4600.setVisibility(View.VISIBLE);
                                                }

                                                View button = rootView.findViewById(3601);
                                                if (button != null) {
                                                    button.setEnabled(false);
                                                }
                                                button = rootView.findViewById(3602);
                                                if (button != null) {
                                                    button.setEnabled(false);
                                                }

                                                button = rootView.findViewById(3663);
                                                if (button != null) {
                                                    button.setEnabled(true);
                                                    button.setVisibility(View.VISIBLE);
                                                }


                                                // Replaces the timestamp written before the call
                                                // with "true", so the variable tells a pending click
                                                // apart from a completed send.
                                                if (onclick.has("fill_variable")) {
                                                    String variable = onclick.optString("fill_variable");
                                                    if (variable != null) {
                                                        dynamicVariables.put(variable, "true");
                                                        Log.d(TAG, dynamicVariables.toString());
                                                    }
                                                }
                                            }
                                        };
                                    }
                                } else {
                                    // Re-enables the number field and sets an error on it. The
                                    // cast requires the valueFromId view to be an EditText;
                                    // otherwise the ClassCastException is caught below.
                                    textView.setEnabled(true);
                                    ((Button) view).setText("Send OTP");
                                    ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                    ((EditText) textView).setError("Invalid Mobile Number");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (method.equalsIgnoreCase("verifyOTP")) {
                        try {
                            // valueFromId here names the view that holds the typed code.
                            int textviewId = formbuilder.getValidInt(onclick.optString("valueFromId"));
                            final View textView = rootView.findViewById(textviewId);

                            if (textView != null) {
                                String otp = new SaveAndReload().getValueFromView(textView);
                                // Three failures, a length mismatch, a wrong code and no presenter
                                // context, all give the same "Invalid OTP" label and field error.
                                final ContextThemeWrapper contextThemeWrapper = formbuilder.getPresenterContext();

                                if (contextThemeWrapper != null) {
                                    // The required length is the character count of the OTP_LENGTH
                                    // setting string itself, not a parsed number; a setting stored
                                    // as four characters means a four-character entry.
                                    int otplength = SelectQueries.getSetting(contextThemeWrapper.getBaseContext(), Settings.OTP_LENGTH).length();
                                    if (otp.length() == otplength) {
                                        // The expected code is the "otpinput" value kept in
                                        // dynamicVariables. reset sets it to an empty string,
                                        // after which no non-empty entry can match until it is set
                                        // again.
                                        String otpinput = dynamicVariables.get("otpinput").toString();
                                        // The comparison ignores case, so letter codes match
                                        // whatever their case.
                                        if (otpinput.equalsIgnoreCase(otp)) { //matching otp with otpinput
                                            // On a match, the code is also stored under "otp".
                                            // Controls 3601, 4601, 3602 and 4602 are then
                                            // disabled, and 3663 is disabled and hidden.
                                            dynamicVariables.put("otp", otpinput);
                                            ((Button) view).setText("OTP Verified");
                                            ((Button) view).setTextColor(contextThemeWrapper.getResources().getColor(R.color.purchase));
                                            Toast.makeText(contextThemeWrapper.getBaseContext(), "Otp Verified", Toast.LENGTH_SHORT).show();
                                            ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                            View button = rootView.findViewById(3601);
                                            if (button != null) {
                                                button.setEnabled(false);
                                            }
                                            button = rootView.findViewById(4601);
                                            if (button != null) {
                                                button.setEnabled(false);
                                            }
                                            button = rootView.findViewById(3602);
                                            if (button != null) {
                                                button.setEnabled(false);
                                            }
                                            button = rootView.findViewById(4602);
                                            if (button != null) {
                                                button.setEnabled(false);
                                            }

                                            button = rootView.findViewById(3663);
                                            if (button != null) {
                                                button.setEnabled(false);
                                                button.setVisibility(View.GONE);
                                            }
                                        } else {
                                            ((Button) view).setText("Invalid OTP");
                                            ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                            ((EditText) textView).setError("Invalid OTP Number");
                                        }
                                    } else {
                                        ((Button) view).setText("Invalid OTP");
                                        ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                        ((EditText) textView).setError("Invalid OTP Number");
                                    }
                                } else {
                                    ((Button) view).setText("Invalid OTP");
                                    ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                    ((EditText) textView).setError("Invalid OTP Number");
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (method.equalsIgnoreCase("reset")) {
                        try {

                            // reset expects a presenter context. If it is null, the background
                            // calls below throw after 3601 and 4601 are already re-enabled, and
                            // the catch prints the exception.
                            ContextThemeWrapper contextThemeWrapper = formbuilder.getPresenterContext();
                            // Clearing the expected code means verifyOTP rejects every non-empty
                            // entry until a new one is stored.
                            dynamicVariables.put("otpinput", "");

                            // The clicked view hides and disables itself, so it cannot be clicked
                            // again until something shows it again.
                            view.setEnabled(false);
                            view.setVisibility(View.GONE);

                            // Re-enables the controls that sendSMS and verifyOTP disabled, and
                            // restores 3602 and 4602 to their starting labels and drawable. Those
                            // two casts require the views to be Buttons.
                            View button = rootView.findViewById(3601);
                            if (button != null) {
                                button.setEnabled(true);
                            }
                            button = rootView.findViewById(4601);
                            if (button != null) {
                                button.setEnabled(true);
                            }
                            button = rootView.findViewById(3602);
                            if (button != null) {
                                button.setEnabled(true);
                                button.setBackground(contextThemeWrapper.getResources().getDrawable(R.drawable.button_drawable));
                                ((Button) button).setText("Send OTP");
                                ((Button) button).setTextColor(Color.parseColor("#070F61"));

                            }

                            button = rootView.findViewById(4602);
                            if (button != null) {
                                button.setEnabled(true);
                                ((Button) button).setText("Verify OTP");
                                button.setBackground(contextThemeWrapper.getResources().getDrawable(R.drawable.button_drawable));
                                ((Button) button).setTextColor(Color.parseColor("#070F61"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Launches an activity named by its fully qualified class name. Class.forName
                // throws for an unknown name, and the catch prints it.
                if (onclick.has("goto_activity")) {
                    String activity = onclick.optString("goto_activity");
                    try {
                        ContextThemeWrapper contextThemeWrapper = formbuilder.getPresenterContext();
                        if (contextThemeWrapper != null) {
                            // activity_for_result defaults to "false". When it is true, the view's
                            // id becomes the request code, so the result can be matched back to
                            // the clicked view.
                            boolean result = formbuilder.getValidBoolean(onclick.optString("activity_for_result", "false"));
                            JSONObject dataToSend = onclick.optJSONObject("data_to_send");
                            int req_code = view.getId();
                            Class<?> cls = Class.forName(activity);
                            Intent intent = new Intent(contextThemeWrapper.getBaseContext(), cls);
                            // Extras are added only when data_to_send is an object. "data" gets
                            // its JSON text, and when the tag's jsonkey names a stored value,
                            // "previous_json" gets that value's string form.
                            if (dataToSend != null) {
                                String jsonKey = jsonObject.optString("jsonkey");
                                if (dynamicVariables.get(jsonKey) != null) {      // putting previous json & data in extra for new activity
                                    intent.putExtra("previous_json", dynamicVariables.get(jsonKey).toString());
                                }
                                intent.putExtra("data", String.valueOf(dataToSend));
                            }
                            // startActivityForResult needs the wrapper's base context to be an
                            // Activity; otherwise the cast throws and the exception is printed.
                            if (result)
                                ((Activity) contextThemeWrapper.getBaseContext()).startActivityForResult(intent, req_code);
                            else contextThemeWrapper.getBaseContext().startActivity(intent);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Wires Rx listeners onto the views of a form built from JSON and runs the actions each view's
 * JSON tag describes when the user interacts with it. initClicks picks a listener by view type,
 * subscribes to it and registers the stream with RxJava; most events are then routed into
 * clickJson with the view's JSON tag. clickJson reads the tag's "javascript" and "onclick" keys
 * and dispatches to FormBuilder, Validation, WebServiceCalls or an Activity launch. Views are
 * found by numeric id in the static FormBuilder.rootView, and the static dynamicVariables map
 * carries values between clicks. Two radio buttons, ids 10 and 11, also rewrite a fixed set of
 * labels in English or Hindi from the static tables below.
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
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import static com.jaltara.invitation.formbuilder.FormBuilder.dynamicVariables;
import static com.jaltara.invitation.formbuilder.FormBuilder.rootView;

/**
 * Package-private helper; instances hold no state of their own, so a new instance per view is
 * enough and all shared data sits in the static fields.
 */
class OnclickEvents {

    private static final String TAG = "OnclickEvents";
    /**
     * View ids whose text is rewritten when the language changes; it lists the same 16 keys as
     * both translation tables, so every lookup in the language loops finds an entry.
     */
    private static ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Hindi label text keyed by view id; used when the radio button with id 10 or 11 is checked,
     * and read through SparseArray.get, which gives null for a key that is absent.
     */
    private static SparseArray<String> hindi_translations = new SparseArray<String>();
    /**
     * English label text keyed by the same view ids as the Hindi table.
     */
    private static SparseArray<String> english_translations = new SparseArray<String>();

    /**
     * Fills the three static tables on first construction only; later instances see non-empty
     * tables and skip the puts, so the data is shared across all instances.
     */
    OnclickEvents() {

        // The size check keeps repeated construction from adding the ids again, which would make
        // the language loops visit each view twice.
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

        // Same once-only guard as above.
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

        // Same once-only guard; both tables must keep the same keys as ids.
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
     * Subscribes one Rx stream to the given view according to its runtime type and hands the
     * stream and its Subscription to RxJava. Type checks run most specific first: RadioButton
     * before Button and ImageButton before ImageView, because each is a subclass of the later
     * type. The CheckBox check is a separate if, so a CheckBox, which is also a Button, gets a
     * checked-change subscription here and a click subscription in the Button branch below. Any
     * exception while building the streams is caught and printed, and that view is left without
     * listeners.
     */
    void initClicks(final View view, final Context context) {

        Log.d(TAG, "visibilityDependency()");

        try {
            // A fresh RxJava and FormBuilder per call; FormBuilder is used here only for its
            // helpers and the shared rootView and presenter context.
            final RxJava rxJava = new RxJava();
            final FormBuilder formBuilder = new FormBuilder();

            // CheckBox changes are only logged; no JSON action and no Presenter call run for them.
            if (view instanceof CheckBox) {

                // share() multicasts one underlying listener to every subscriber, and the
                // observeOn/subscribeOn pair keeps both subscription and delivery on the main
                // thread, where views may be touched.
                Observable<Boolean> checkBoxObservable = RxCompoundButton.checkedChanges((CheckBox) view)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();
                // The Subscription returned by subscribe is passed along with the stream and the
                // view so RxJava holds all three together.
                rxJava.addObservableToList(view, checkBoxObservable,
                        checkBoxObservable.subscribe(new Observer<Boolean>() {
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
                        }));

            }

            // Starts the if/else chain that gives each non-CheckBox view at most one branch.
            if (view instanceof EditText) {

                EditText editText = (EditText) view;
                // The JSON tag is read once here and captured, so a tag set on the EditText later
                // is not seen by its text handler.
                final JSONObject jsonObject = (JSONObject) view.getTag();

                // textChanges emits the current text as soon as it is subscribed, so clickJson
                // also runs once at setup, before any typing.
                Observable<CharSequence> charSequenceObservable = RxTextView.textChanges(editText);
                rxJava.addObservableToList(view, charSequenceObservable,
                        charSequenceObservable
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<CharSequence>() {
                                    @Override
                                    public void call(CharSequence charSequence) {
                                        Log.d(TAG, "in onNext of viewID: " + view.getId() + ", Edittext afterTextChanged");

                                        try {
                                            clickJson(view, jsonObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }));

            } else if (view instanceof RadioGroup) {

                // RadioGroup changes run the JSON actions and then notify the Presenter; the tag
                // is read from the group on each event.
                final RadioGroup radioGroup = (RadioGroup) view;

                Observable<Integer> checkedChangesObservable = RxRadioGroup.checkedChanges(radioGroup)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                rxJava.addObservableToList(view, checkedChangesObservable, checkedChangesObservable.subscribe(new Observer<Integer>() {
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

                            // clickJson runs before the Presenter, so any dynamicVariables it
                            // writes are already in place when presenter.onClick sees the click.
                            clickJson(view, (JSONObject) radioGroup.getTag());

                            // A new Presenter per event; onClick receives the group itself, not
                            // the checked button.
                            Presenter presenter = new Presenter();
                            presenter.onClick(view);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));

            } else if (view instanceof RadioButton) {

                final RadioButton radioButton = (RadioButton) view;

                // checkedChanges emits on both check and uncheck, so clickJson and the Presenter
                // run in both cases, while the language switch below needs aBoolean true.
                Observable<Boolean> checkedChangesObservable = RxCompoundButton.checkedChanges(radioButton)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();

                rxJava.addObservableToList(view, checkedChangesObservable, checkedChangesObservable.subscribe(new Observer<Boolean>() {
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

                            clickJson(view, (JSONObject) radioButton.getTag());

                            // Checking the radio button with id 10 writes the English texts;
                            // unchecking it, or any other id, skips this block.
                            if (view.getId() == 10 && aBoolean) {

                                // Each id is handled in its own try, so one failing view does not
                                // stop the remaining labels from being set.
                                for (Integer i : ids) {

                                    try {
                                        Log.d(TAG, "ID : " + i);
                                        // findViewById returns null for an id not in the current
                                        // layout, and such ids are skipped.
                                        View childView = rootView.findViewById(i);
                                        if (childView != null) {
                                            // EditText and RadioButton are tested before TextView
                                            // because both extend TextView; the RadioButton and
                                            // TextView branches set the same text and differ only
                                            // in order.
                                            if (childView instanceof EditText) {
                                                ((EditText) childView).setText(english_translations.get(i));
                                            } else if (childView instanceof RadioGroup) {

                                                // A RadioGroup shows no text of its own, so its
                                                // label view is found through the "label_id" in its
                                                // JSON tag.
                                                JSONObject jso = (JSONObject) childView.getTag();
                                                if (jso != null) {
                                                    // A missing "label_id" falls back to "-1", which
                                                    // getValidInt turns into the id looked up next; a
                                                    // result that is not a TextView is left alone.
                                                    int id = formBuilder.getValidInt(jso.optString("label_id", "-1"));
                                                    View textView = rootView.findViewById(id);
                                                    if (textView != null && textView instanceof TextView) {
                                                        ((TextView) textView).setText(english_translations.get(i));
                                                    }
                                                }

                                            } else if (childView instanceof RadioButton) {

                                                ((RadioButton) childView).setText(english_translations.get(i));

                                            } else if (childView instanceof TextView) {
                                                ((TextView) childView).setText(english_translations.get(i));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (view.getId() == 11 && aBoolean) {

                                // Same walk as the English block, driven by the radio button with
                                // id 11 and the Hindi table, e.g. a RadioButton with id 726 gets
                                // "हाँ".
                                for (Integer i : ids) {

                                    try {
                                        Log.d(TAG, "ID : " + i);
                                        View childView = rootView.findViewById(i);
                                        if (childView != null) {
                                            if (childView instanceof EditText) {
                                                ((EditText) childView).setText(hindi_translations.get(i));
                                            } else if (childView instanceof RadioGroup) {

                                                JSONObject jso = (JSONObject) childView.getTag();
                                                if (jso != null) {
                                                    int id = formBuilder.getValidInt(jso.optString("label_id", "-1"));
                                                    View textView = rootView.findViewById(id);
                                                    if (textView != null && textView instanceof TextView) {
                                                        ((TextView) textView).setText(hindi_translations.get(i));
                                                    }
                                                }

                                            } else if (childView instanceof RadioButton) {

                                                ((RadioButton) childView).setText(hindi_translations.get(i));

                                            } else if (childView instanceof TextView) {
                                                ((TextView) childView).setText(hindi_translations.get(i));
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Every RadioButton event reaches the Presenter after the JSON actions
                            // and any label change.
                            Presenter presenter = new Presenter();
                            presenter.onClick(view);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));

            } else if (view instanceof Button) {

                // Reached for plain Buttons and for CheckBoxes, since CheckBox extends Button;
                // each click runs the tag's JSON actions and then the Presenter.
                Observable<Void> buttonObservable = RxView.clicks((Button) view)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();
                rxJava.addObservableToList(view, buttonObservable,
                        buttonObservable.subscribe(new Observer<Void>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "in onCompleted() of viewID: " + view.getId());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());
                            }

                            @Override
                            public void onNext(Void s) {
                                try {
                                    Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", Button clicked");

                                    // The tag is cast on each click; a view without a JSON tag
                                    // passes null, and the exception it causes in clickJson is
                                    // caught and printed there.
                                    clickJson(view, (JSONObject) view.getTag());

                                    Presenter presenter = new Presenter();
                                    presenter.onClick(view);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));

            } else if (view instanceof Spinner) {

                //observe for spinner item click
                Spinner spinner = (Spinner) view;
                // The tag is read at setup; if it is null the next line throws, the outer catch
                // prints it and the Spinner gets no listener.
                final JSONObject jsonObject = (JSONObject) view.getTag();
                final JSONObject attributes = jsonObject.optJSONObject("attributes");

                // itemSelections emits the current position on subscribe and on every later
                // selection; only clickJson runs, with no Presenter call.
                Observable<Integer> spinnerObservable = RxAdapterView.itemSelections(spinner)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();
                rxJava.addObservableToList(view, spinnerObservable,
                        spinnerObservable.subscribe(new Observer<Integer>() {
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

                                    clickJson(view, jsonObject);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));


            } else if (view instanceof ImageButton) {

                final ImageButton imageButton = (ImageButton) view;

                // ImageButton must come before ImageView since it extends ImageView; its clicks
                // only run the JSON actions.
                Observable<Void> imageButtonObservable = RxView.clicks(imageButton)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();
                rxJava.addObservableToList(view, imageButtonObservable,
                        imageButtonObservable.subscribe(new Observer<Void>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "in onCompleted() of viewID: " + view.getId());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());
                            }

                            @Override
                            public void onNext(Void s) {
                                try {
                                    Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", ImageButton clicked");

                                    clickJson(view, (JSONObject) imageButton.getTag());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));

            } else if (view instanceof ImageView) {

                final ImageView imageView = (ImageView) view;

                // ImageView clicks skip clickJson and open ImageActivity for the image stored
                // against this view's id.
                Observable<Void> imageButtonObservable = RxView.clicks(imageView)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .share();
                rxJava.addObservableToList(view, imageButtonObservable,
                        imageButtonObservable.subscribe(new Observer<Void>() {
                            @Override
                            public void onCompleted() {
                                Log.d(TAG, "in onCompleted() of viewID: " + view.getId());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "in onError() of viewID: " + view.getId() + ", ErrorMsg: " + e.getMessage());
                            }

                            @Override
                            public void onNext(Void s) {
                                try {
                                    Log.d(TAG, "in onNext() of viewID: " + view.getId() + ", ImageView clicked");

                                    // The current data id comes from settings, and all metadata
                                    // rows saved under it are loaded on each click.
                                    String current_dataid = SelectQueries.getSetting(context, Settings.CURRENT_DATAID);
                                    List<Metadata_Entity> metadata_entities = SelectQueries.getMetadataFromDataId(context, current_dataid);

                                    for (Metadata_Entity metadata_entity : metadata_entities) {

                                        // Only rows with a positive VIEWID can match; a row whose
                                        // VIEWID equals this view's id supplies the image path.
                                        int id = metadata_entity.VIEWID;

                                        if (id > 0) {

                                            if (imageView.getId() == id) {

                                                // A null PATH is sent as an empty string, so
                                                // ImageActivity always gets a "path" extra; each
                                                // matching row starts its own ImageActivity.
                                                String path = "";

                                                if (metadata_entity.PATH != null) {
                                                    path = metadata_entity.PATH;
                                                }

                                                // The Activity is started from the presenter context
                                                // held by FormBuilder, not the context passed to
                                                // initClicks.
                                                Context contextTheme = formBuilder.getPresenterContext();

                                                Intent intent = new Intent(contextTheme, ImageActivity.class);
                                                intent.putExtra("path", path);
                                                contextTheme.startActivity(intent);

                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the actions described in a view's JSON tag. "javascript" validation runs first; then
     * "onclick" is read in three steps: one of "popup" or "method" (popup wins when both are
     * present), then "capture_in_bg", then "goto_activity". All steps share one outer try, so an
     * exception in an earlier step, such as a bad "result_on", skips the later ones; sendSMS,
     * verifyOTP, reset and the activity launch each catch their own errors and let the rest
     * continue.
     */
    private void clickJson(@NonNull final View view, @NonNull final JSONObject jsonObject) {

        Log.d(TAG, "clickJson()");

        try {

            final FormBuilder formBuilder = new FormBuilder();

            // Any tag with a "javascript" key is validated on every event from its view, before
            // and apart from the onclick handling.
            if (jsonObject.has("javascript")) {

                Validation validation = new Validation();
                validation.initValidate(jsonObject, view);

            }

            // Tags without "onclick" end here after the optional validation.
            if (jsonObject.has("onclick")) {

                int result_on = 0;
                final JSONObject clickObject = jsonObject.optJSONObject("onclick");

                // "popup" opens a date or time picker through FormBuilder; other popup values do
                // nothing.
                if (clickObject.has("popup")) {

                    String popup = clickObject.optString("popup");

                    if (popup.equalsIgnoreCase("date")) {
                        formBuilder.getDate(rootView, clickObject);
                    } else if (popup.equalsIgnoreCase("time")) {
                        formBuilder.getTime(rootView, clickObject);
                    }

                } else if (clickObject.has("method")) {

                    String method = clickObject.optString("method");

                    // When present, "fill_variable" names a dynamicVariables entry set to the
                    // current Unix time in whole seconds before the method runs, e.g. 1234567 ms
                    // becomes "1234"; sendSMS later overwrites the same entry with "true" when its
                    // callback runs.
                    if (clickObject.has("fill_variable")) {

                        String fillName = clickObject.optString("fill_variable");
                        if (fillName != null) {
                            dynamicVariables.put(fillName, String.valueOf(System.currentTimeMillis() / 1000L));
                            Log.d(TAG, dynamicVariables.toString());
                        }
                    }

                    // back_navigate lowers the page count before rebuilding the layout; the order
                    // matters because updatePageWiseLayout draws the page that count names.
                    if (method.equalsIgnoreCase("back_navigate")) {

                        formBuilder.decrementPageCount();
                        formBuilder.updatePageWiseLayout();

                    } else if (method.equalsIgnoreCase("submit")) {

                        // submit runs the same Validation as the "javascript" key, so a tag with
                        // both keys is validated twice for one click.
                        Validation validation = new Validation();
                        validation.initValidate(jsonObject, view);

                    } else if (method.equalsIgnoreCase("update")) {

                        formBuilder.update();

                    } else if (method.equalsIgnoreCase("capture_image")) {

                        if (jsonObject.optJSONObject("attributes") != null) {
                            // "result_on" is parsed from the tag's attributes with "0" as default;
                            // a non-numeric value throws NumberFormatException, caught by the
                            // outer catch, so no camera call is made.
                            result_on = Integer.parseInt(jsonObject.optJSONObject("attributes").optString("result_on", "0"));
                        }
                        formBuilder.checkForCameraPermissions(result_on);

                    } else if (method.equalsIgnoreCase("capture_location")) {

                        formBuilder.captureLocationOnClick();

                    } else if (method.equalsIgnoreCase("sendSMS")) {

                        try {
                            // "valueFromId" names the view holding the phone number; its value is
                            // read through SaveAndReload.
                            int id = formBuilder.getValidInt(clickObject.optString("valueFromId"));
                            final View editText = rootView.findViewById(id);
                            if (editText != null) {
                                SaveAndReload saveAndReload = new SaveAndReload();
                                String enteredNumber = saveAndReload.getValueFromView(editText);
                                // Exactly 10 characters passes; any other length, e.g. 9 or 11,
                                // takes the else branch and shows an error on the input.
                                if (enteredNumber.length() == 10) {
                                    final ContextThemeWrapper contextTheme = formBuilder.getPresenterContext();
                                    if (contextTheme != null) {
                                        // The data id is read now and passed with the number to
                                        // WebServiceCalls, whose afterExecution override carries
                                        // the UI changes for a sent OTP.
                                        final String current_dataid = SelectQueries.getSetting(contextTheme.getBaseContext(), Settings.CURRENT_DATAID);
                                        new WebServiceCalls(contextTheme.getApplicationContext(), current_dataid, enteredNumber) {
                                            @Override
                                            public void afterExecution() {

                                                Log.d(TAG, "in afterExecution() of WebServiceCalls for SendSMS");

                                                ((Button) view).setText("OTP Sent");
                                                ((Button) view).setTextColor(contextTheme.getResources().getColor(R.color.purchase));
                                                ((Button) view).setTextColor(Color.parseColor("#070F61"));

                                                // After sending, the view with id 4600 is shown, ids
                                                // 3601 and 3602 are disabled and id 3663 is enabled
                                                // and shown; each lookup is null-checked, so a
                                                // layout lacking one of them still gets the rest.
                                                View otpInputEditText = rootView.findViewById(4600);
                                                if (otpInputEditText != null) {
                                                    otpInputEditText.setVisibility(View.VISIBLE);
                                                }

                                                View verifyButton = rootView.findViewById(3601);
                                                if (verifyButton != null) {
                                                    verifyButton.setEnabled(false);
                                                }
                                                View sendOtpButton = rootView.findViewById(3602);
                                                if (sendOtpButton != null) {
                                                    sendOtpButton.setEnabled(false);
                                                }

                                                View resendButton = rootView.findViewById(3663);
                                                if (resendButton != null) {
                                                    resendButton.setEnabled(true);
                                                    resendButton.setVisibility(View.VISIBLE);
                                                }

                                                // clickObject is captured by the callback, so the
                                                // "fill_variable" entry is set to "true" only once
                                                // afterExecution runs.
                                                if (clickObject.has("fill_variable")) {
                                                    String name_variable = clickObject.optString("fill_variable");
                                                    if (name_variable != null) {
                                                        dynamicVariables.put(name_variable, "true");
                                                        Log.d(TAG, dynamicVariables.toString());
                                                    }
                                                }
                                            }
                                        };
                                    }
                                } else {

                                    // Re-enables the number input and resets the button label so
                                    // the user can correct the number and try again.
                                    editText.setEnabled(true);
                                    ((Button) view).setText("Send OTP");
                                    ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                    ((EditText) editText).setError("Invalid Mobile Number");

                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else if (method.equalsIgnoreCase("verifyOTP")) {

                        try {

                            // "valueFromId" names the view with the typed OTP; nothing happens if
                            // that view is absent.
                            int otpInputID = formBuilder.getValidInt(clickObject.optString("valueFromId"));
                            View otpInputEditText = rootView.findViewById(otpInputID);

                            if (otpInputEditText != null) {

                                SaveAndReload saveAndReload = new SaveAndReload();
                                String otpEntered = saveAndReload.getValueFromView(otpInputEditText);

                                ContextThemeWrapper contextTheme = formBuilder.getPresenterContext();
                                if (contextTheme != null) {

                                    // The entered OTP must have the same number of characters as
                                    // the stored OTP_LENGTH setting string, e.g. a four-character
                                    // setting needs four typed characters, before any comparison.
                                    String otpLength = SelectQueries.getSetting(contextTheme.getBaseContext(), Settings.OTP_LENGTH);
                                    if (otpEntered.length() == otpLength.length()) {

                                        // The expected code is read from dynamicVariables under
                                        // "otpinput" and compared case-insensitively; a missing
                                        // entry throws and is caught by this branch's catch.
                                        String generatedOTP = dynamicVariables.get("otpinput").toString();
                                        if (generatedOTP.equalsIgnoreCase(otpEntered)) {

                                            // On a match the code is copied to "otp" in
                                            // dynamicVariables, where later steps can read it.
                                            dynamicVariables.put("otp", generatedOTP);

                                            ((Button) view).setText("OTP Verified");
                                            ((Button) view).setTextColor(contextTheme.getResources().getColor(R.color.purchase));
                                            Toast.makeText(contextTheme.getBaseContext(), "Otp Verified", Toast.LENGTH_SHORT).show();
                                            ((Button) view).setTextColor(Color.parseColor("#070F61"));

                                            // After a match, ids 3601, 4601, 3602 and 4602 are
                                            // disabled and id 3663 is disabled and hidden, each
                                            // only if present.
                                            View verifyButton = rootView.findViewById(3601);
                                            if (verifyButton != null) {
                                                verifyButton.setEnabled(false);
                                            }
                                            View verifyPhoneNoEditText = rootView.findViewById(4601);
                                            if (verifyPhoneNoEditText != null) {
                                                verifyPhoneNoEditText.setEnabled(false);
                                            }

                                            View sendOtpButton = rootView.findViewById(3602);
                                            if (sendOtpButton != null) {
                                                sendOtpButton.setEnabled(false);
                                            }
                                            View phoneNoEditText = rootView.findViewById(4602);
                                            if (phoneNoEditText != null) {
                                                phoneNoEditText.setEnabled(false);
                                            }
                                            View resendOtpButton = rootView.findViewById(3663);
                                            if (resendOtpButton != null) {
                                                resendOtpButton.setEnabled(false);
                                                resendOtpButton.setVisibility(View.GONE);
                                            }

                                        } else {
                                            ((Button) view).setText("Invalid OTP");
                                            ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                            ((EditText) otpInputEditText).setError("Invalid OTP Number");

                                        }

                                    } else {
                                        ((Button) view).setText("Invalid OTP");
                                        ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                        ((EditText) otpInputEditText).setError("Invalid OTP Number");

                                    }

                                } else {
                                    ((Button) view).setText("Invalid OTP");
                                    ((Button) view).setTextColor(Color.parseColor("#070F61"));
                                    ((EditText) otpInputEditText).setError("Invalid OTP Number");

                                }

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                    } else if (method.equalsIgnoreCase("reset")) {

                        // reset clears "otpinput" so no earlier code can match, then hides this
                        // view and re-enables ids 3601, 4601, 3602 and 4602.
                        try {
                            Context contextTheme = formBuilder.getPresenterContext();
                            dynamicVariables.put("otpinput", "");
                            view.setEnabled(false);
                            view.setVisibility(View.GONE);

                            View verifyButton = rootView.findViewById(3601);
                            if (verifyButton != null) {
                                verifyButton.setEnabled(true);
                            }
                            View verifyPhoneNoEditText = rootView.findViewById(4601);
                            if (verifyPhoneNoEditText != null) {
                                verifyPhoneNoEditText.setEnabled(true);
                            }
                            View sendOtpButton = rootView.findViewById(3602);
                            if (sendOtpButton != null) {
                                sendOtpButton.setEnabled(true);
                                sendOtpButton.setBackground(contextTheme.getResources().getDrawable(R.drawable.button_drawable));
                                ((Button) sendOtpButton).setText("Send OTP");
                                ((Button) sendOtpButton).setTextColor(Color.parseColor("#070F61"));
                            }
                            View phoneNoEditText = rootView.findViewById(4602);
                            if (phoneNoEditText != null) {
                                phoneNoEditText.setEnabled(true);
                                ((Button)phoneNoEditText).setText("Verify OTP");
                                phoneNoEditText.setBackground(contextTheme.getResources().getDrawable(R.drawable.button_drawable));
                                ((Button)phoneNoEditText).setTextColor(Color.parseColor("#070F61"));
                            }

                        }catch (Exception e){

                            e.printStackTrace();
                        }


                    }
                }

                // Runs after any popup or method, and only for the value "camera".
                if (clickObject.has("capture_in_bg")) {
                    if (clickObject.optString("capture_in_bg").equalsIgnoreCase("camera")) {
                        formBuilder.capture_Img_In_Bg();
                    }
                }

                // Starts the Activity whose fully qualified class name is the "goto_activity"
                // value; an unknown name throws ClassNotFoundException, which is caught here.
                if (clickObject.has("goto_activity")) {

                    String activityToBeStarted = clickObject.optString("goto_activity");

                    try {

                        //starting the activity whose class name is given in the json
                        ContextThemeWrapper contextTheme = formBuilder.getPresenterContext();

                        if (contextTheme != null) {

                            // "activity_for_result" defaults to "false" and is read through
                            // getValidBoolean.
                            boolean activity_for_result = formBuilder.getValidBoolean(clickObject.optString("activity_for_result", "false"));
                            JSONObject dataToSend = clickObject.optJSONObject("data_to_send");
                            int viewId = view.getId();

                            // The class is loaded by name at runtime, so the JSON must name a
                            // class present in the app.
                            Class<?> c = Class.forName(activityToBeStarted);

                            Intent intent = new Intent(contextTheme.getBaseContext(), c);

                            if (dataToSend != null) {
                                // With "data_to_send" present, "previous_json" is added from the
                                // dynamicVariables entry named by the tag's "jsonkey" when that
                                // entry exists, and "data" carries the JSON object as a string.
                                String key = jsonObject.optString("jsonkey");
                                if (dynamicVariables.get(key) != null) {
                                    intent.putExtra("previous_json", dynamicVariables.get(key).toString());
                                }
                                intent.putExtra("data", String.valueOf(dataToSend));
                            }

                            // For a result, the clicked view's id is the request code, so the
                            // returning result can be matched to this view; this path needs the
                            // base context to be an Activity.
                            if (activity_for_result) {
                                ((Activity) contextTheme.getBaseContext()).startActivityForResult(intent, viewId);
                            } else {
                                // Without a result request the Activity is started from the base
                                // context.
                                contextTheme.getBaseContext().startActivity(intent);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        } catch (Exception e) {
            // Catches any exception from the onclick steps, including parse errors, so a failing
            // action never propagates into the Rx subscriber that called it.
            e.printStackTrace();
        }
    }
}
